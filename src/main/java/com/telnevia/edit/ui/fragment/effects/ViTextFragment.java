/*
 * Hosts the caption styling panel: one tab whose content area shows a single ViColorFragment
 * child. initView creates the child and the tab, then attaches the tab listener. addCaption and
 * setCaption are entry points for the activity. Each shows the color panel, selects tab 0 and
 * forwards to the child, addCaption to start a new caption and setCaption with an existing one.
 * Both need initView to have run first.
 */
package com.telnevia.edit.ui.fragment.effects;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.telnevia.edit.R;
import com.telnevia.edit.base.ViBaseFragment;
import com.telnevia.edit.ui.activity.ViMediaClipActivity;
import com.telnevia.edit.ui.fragment.word.ViColorFragment;
import com.telnevia.edit.utils.ViLogUtils;
import com.google.android.material.tabs.TabLayout;
import com.meicam.sdk.NvsTimelineCaption;

public class ViTextFragment extends ViBaseFragment {
    private static final String TAG = "ViTextFragment";
    private Context mContext;
    private FrameLayout mFrameLayout;
    private TabLayout mTabLayout;
    private ViColorFragment mColorfragment;
    private ViMediaClipActivity mActivity;

    @Override
    protected int getContentView() {
        return R.layout.fragment_text;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mFrameLayout = view.findViewById(R.id.framlayout_text);
        mTabLayout = view.findViewById(R.id.tablayout_text);

        initData();
        initListener();
    }

    private void initData() {
        ViLogUtils.d(TAG, "initData");
        // One child instance, reused for tab selection and for both entry points.
        mColorfragment = new ViColorFragment();
        // The tab is added before the listener is attached, so its automatic selection fires no
        // callback; the child is shown directly instead.
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.vi_word_color));
        showChildFragment(R.id.framlayout_text, mColorfragment);
    }

    private void initListener() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ViLogUtils.d(TAG, " tab.getPosition:" + tab.getPosition());
                // Only tab 0 exists; other positions fall through with no action.
                switch (tab.getPosition()) {
                    case 0:
                        showChildFragment(R.id.framlayout_text, mColorfragment);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = (ViMediaClipActivity) getActivity();
    }

    //    打开字幕颜色界面并初始化字幕
    public void addCaption() {
        showChildFragment(R.id.framlayout_text, mColorfragment);
        // Relies on the tab added in initData. If it is already selected, select() leads to
        // onTabReselected, which does nothing.
        mTabLayout.getTabAt(0).select();
        // Called after the color panel is shown.
        mColorfragment.initCaption();
    }

    /**
     * Same path as addCaption, but passes an existing caption to the child instead of starting a
     * new one.
     */
    public void setCaption(NvsTimelineCaption caption) {
        showChildFragment(R.id.framlayout_text, mColorfragment);
        mTabLayout.getTabAt(0).select();
        mColorfragment.setCaption(caption);
    }

}
