/*
 * Hosts the clip-editing panel, where a bar of four custom tabs switches the content frame between
 * the speed, beauty, rotate and split child fragments. initView finds the frame and the tab bar.
 * initData then builds the children and tabs and shows the speed child, and initListener swaps
 * children and recolors tab titles as the selection changes. setVideoClip is called when a clip is
 * chosen: it returns to the first tab and passes the clip's speed and its first effect's beauty
 * value into the matching children. mContext comes from onAttach and is needed to inflate the tab
 * views.
 */
package com.telnevia.edit.ui.fragment.effects;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnevia.edit.R;
import com.telnevia.edit.base.ViBaseFragment;
import com.telnevia.edit.ui.fragment.clip.ViBeautyFragment;
import com.telnevia.edit.ui.fragment.clip.ViRotateFragment;
import com.telnevia.edit.ui.fragment.clip.ViSpeedFragment;
import com.telnevia.edit.ui.fragment.clip.ViSplitFragment;
import com.telnevia.edit.utils.ViLogUtils;
import com.google.android.material.tabs.TabLayout;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;

/**
 * 编辑界面-剪辑Fragment
 */
public class ViVideoClipFragment extends ViBaseFragment{

    private static final String TAG = "ViVideoClipFragment";

    private FrameLayout mFramlayoutContent;
    private TabLayout mTablayout;
    private Context mContext;
    private ViSpeedFragment mSpeedFragment;
    private ViBeautyFragment mBeautyFragment;
    private ViRotateFragment mRotateFragment;
    private ViSplitFragment mSplitFragment;

    /**
     * 变速 美颜 旋转 分割
     */
    private int[] title = new int[]{
            R.string.vi_tv_clip_speed,
            R.string.vi_tv_clip_beauty,
            R.string.vi_tv_clip_rotate,
            R.string.vi_tv_clip_split};

    /**
     * Selector drawables for the tab icons, in the same order as title.
     */
    private int[] titleIcon = new int[]{
            R.drawable.selector_clip_speed,
            R.drawable.selector_clip_beauty,
            R.drawable.selector_clip_rotate,
            R.drawable.selector_clip_split,};

    @Override
    protected int getContentView() {
        return R.layout.fragment_video_clip;
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        mFramlayoutContent = contentView.findViewById(R.id.framlayout_content);
        mTablayout = contentView.findViewById(R.id.tablayout);

        initData();
        initListener();
    }

    /**
     * Creates the four children each time the view is built and adds tabs 0 to 3 in title order,
     * so a tab's position is also its index into title, titleIcon and the switch in onTabSelected.
     */
    private void initData(){
        mSpeedFragment = new ViSpeedFragment();
        mBeautyFragment = new ViBeautyFragment();
        mRotateFragment = new ViRotateFragment();
        mSplitFragment = new ViSplitFragment();

        /*初始化Tablayout*/
        mTablayout.addTab(mTablayout.newTab().setCustomView(getTabView(0)));
        mTablayout.addTab(mTablayout.newTab().setCustomView(getTabView(1)));
        mTablayout.addTab(mTablayout.newTab().setCustomView(getTabView(2)));
        mTablayout.addTab(mTablayout.newTab().setCustomView(getTabView(3)));

        // The speed child is shown first to match tab 0, the first tab added.
        showChildFragment(R.id.framlayout_content,mSpeedFragment);
    }

    private void initListener(){
        mTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ViLogUtils.d(TAG," tab.getPosition:"+tab.getPosition());
                // A position outside 0 to 3 leaves the current child in place, but its title is
                // still recolored below.
                switch (tab.getPosition()){
                    case 0:
                        showChildFragment(R.id.framlayout_content,mSpeedFragment);
                        break;

                    case 1:
                        showChildFragment(R.id.framlayout_content,mBeautyFragment);
                        break;

                    case 2:
                        showChildFragment(R.id.framlayout_content,mRotateFragment);
                        break;

                    case 3:
                        showChildFragment(R.id.framlayout_content,mSplitFragment);
                        break;
                }
                changeTabSelect(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Resets the previous tab's title to white so that only the selected tab carries
                // the theme color.
                changeTabNormal(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for getTabView's inflater and as the attached check in setVideoClip.
        mContext = context;
    }

    /**
     * 设置Tablayout View
     */
    public View getTabView(int pos){
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tab,null);
        ((TextView)view.findViewById(R.id.tv_title)).setText(title[pos]);
        ((ImageView)view.findViewById(R.id.img_title)).setImageResource(titleIcon[pos]);
        return view;
    }

    /*改变选中的状态  选中*/
    private void changeTabSelect(TabLayout.Tab tab) {
        // Relies on the tab's custom view from getTabView containing tv_title.
        TextView textView = tab.getCustomView().findViewById(R.id.tv_title);
        textView.setTextColor(getResources().getColor(R.color.colorTheme));
    }

    /*改变选中的状态   默认*/
    private void changeTabNormal(TabLayout.Tab tab) {
        TextView textView = tab.getCustomView().findViewById(R.id.tv_title);
        textView.setTextColor(Color.WHITE);
    }

    public void setVideoClip(NvsVideoClip clip){
        // Returns quietly when the fragment was never attached, since the tab bar and children may
        // not exist yet.
        if (mContext == null)
            return;
        showChildFragment(R.id.framlayout_content,mSpeedFragment);
        // Selecting tab 0 keeps the tab bar in step with the speed child just shown; if another
        // tab was selected, this also fires onTabSelected and recolors the titles.
        mTablayout.getTabAt(0).select();

        //设置当前clip 的变速值
        double d = clip.getSpeed();
        mSpeedFragment.setSpeedProgress(d);

        //设置当前clip 的美颜数值
        NvsVideoFx videoBeautyFx = clip.getFxByIndex(0);
        if (videoBeautyFx != null) {
            double beautyData = videoBeautyFx.getFloatVal("Beauty");
            mBeautyFragment.setBeautyProgress(beautyData);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
