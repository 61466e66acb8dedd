package com.telnevia.gimbalCamera;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.snail.commons.utils.AppUtils;
import com.telnevia.basic.BaseApplication;
import com.telnevia.basic.util.UtilsKt;
import com.telnevia.gimbalCamera.model.entity.AppNewVerInfo;
import com.telnevia.router.gimbal.IGimbalModule;

import java.util.Locale;

/**
 * The app: routing and the gimbal module come up with it; both {@code instance} and
 * {@code getInstance()} reach it.
 */
public class MyApplication extends BaseApplication {
    public static MyApplication instance;

    /**
     * Set by the Google Play check; only read when the app is of type googlePlay.
     */
    private boolean hasNewVersionInGooglePlay;
    private AppNewVerInfo appNewVerInfo;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate(), so anything the base class runs there can already reach
        // getInstance().
        instance = this;
        super.onCreate();
        if (AppUtils.isRunInDebugOf(this)) {
            // Logging and debug mode are switched on before init, and only in debug builds.
            ARouter.openLog();
            ARouter.openDebug();
        }
        ARouter.init(this);
        IGimbalModule gimbalModule = ARouter.getInstance().navigation(IGimbalModule.class);
        // The gimbal module may not be on the route table; then it is simply not set up.
        if (gimbalModule != null) {
            gimbalModule.initGimbalModule(this);
        }
    }

    /**
     * Applies the language saved under "locale_info" ("zh-CN", "en-", ...; none = the system's)
     * to each activity as it is created.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        super.onActivityCreated(activity, bundle);
        String info = UtilsKt.getMMKV().decodeString("locale_info");
        Locale locale = getSysDefaultLocale();
        if (info != null) {
            // The -1 limit keeps trailing empties, so "en-" gives ("en", "") and "zh-CN" gives
            // ("zh", "CN"). With no hyphen, the country is empty.
            String[] parts = info.split("-", -1);
            locale = new Locale(parts[0], parts.length > 1 ? parts[1] : "");
        }
        Locale.setDefault(locale);
        // Both the application's and the activity's resources get the locale, so strings from
        // either context match.
        for (Resources res : new Resources[]{getResources(), activity.getResources()}) {
            Configuration config = res.getConfiguration();
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    public boolean getHasNewVersionInGooglePlay() {
        return hasNewVersionInGooglePlay;
    }

    public void setHasNewVersionInGooglePlay(boolean hasNewVersionInGooglePlay) {
        this.hasNewVersionInGooglePlay = hasNewVersionInGooglePlay;
    }

    public AppNewVerInfo getAppNewVerInfo() {
        return appNewVerInfo;
    }

    public void setAppNewVerInfo(AppNewVerInfo appNewVerInfo) {
        this.appNewVerInfo = appNewVerInfo;
    }

    /**
     * Whether this build is of the given flavour, one of {@link Constants.AppType}.
     */
    public boolean isType(String type) {
        // True only when the build flavour's name equals the given type exactly.
        return BuildConfig.FLAVOR.equals(type);
    }
}
