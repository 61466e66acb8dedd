/*
 * Fills a HomePresenter's gimbleModule and mediaEditModule fields by looking each interface up
 * through ARouter's service navigation, and HomePresenter's init block triggers it by calling
 * ARouter.getInstance().inject(this).
 */
package com.telnevia.gimbalCamera.presenter;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.telnevia.router.gimbal.IGimbalModule;
import com.telnevia.router.media.IMediaEditModule;

public class HomePresenter$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast throws ClassCastException for any target other than a HomePresenter.
    HomePresenter substitute = (HomePresenter)target;
    substitute.gimbleModule = ARouter.getInstance().navigation(IGimbalModule.class);
    substitute.mediaEditModule = ARouter.getInstance().navigation(IMediaEditModule.class);
  }
}
