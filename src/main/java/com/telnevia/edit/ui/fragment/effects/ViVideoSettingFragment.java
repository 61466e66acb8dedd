/*
 * Backs the editor's settings panel: it inflates fragment_video_setting and keeps the context and
 * host activity from onAttach, with its data and listener hooks left empty.
 */
package com.telnevia.edit.ui.fragment.effects;

import android.content.Context;
import android.view.View;

import com.telnevia.edit.R;
import com.telnevia.edit.base.ViBaseFragment;
import com.telnevia.edit.ui.activity.ViMediaClipActivity;

/**
 * 编辑界面-设置 Fragment
 */
public class ViVideoSettingFragment extends ViBaseFragment {

    private Context mContext;
    private ViMediaClipActivity mActivity;

    @Override
    protected int getContentView() {
        return R.layout.fragment_video_setting;
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        initData();
        initListener();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast requires the host activity to be a ViMediaClipActivity; any other host throws
        // ClassCastException here.
        mActivity = (ViMediaClipActivity) getActivity();
    }

    private void initData(){

    }

    private void initListener(){

    }
}
