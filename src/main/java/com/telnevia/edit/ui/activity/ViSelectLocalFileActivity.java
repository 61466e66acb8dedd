/*
 * Shows photo and video pickers as two swipeable tabs and returns the combined selection to the
 * caller. A MagicIndicator navigator is bound to the ViewPager, so tapping a title switches the
 * page and swiping moves the indicator. The select button gathers the photo fragment's selection
 * followed by the video fragment's and hands both back in one list, while the back button closes
 * the page without setting a result.
 */
package com.telnevia.edit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.telnevia.edit.R;
import com.telnevia.edit.adapter.ViMediaSelectPageAdapter;
import com.telnevia.edit.base.ViMediaBaseActivity;
import com.telnevia.edit.customize.ViScaleTransitionPagerTitleView;
import com.telnevia.edit.model.album.ViAlbumFile;
import com.telnevia.edit.ui.fragment.album.ViMediaPhotoFragment;
import com.telnevia.edit.ui.fragment.album.ViMediaVideoFragment;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 导入文件页
 */
public class ViSelectLocalFileActivity extends ViMediaBaseActivity {

    private static final String TAG = "ViSelectLocalFileActivity";
    /**
     * Used as the result code, not as a request code, when the selection is returned.
     */
    private static final int REQUEST_MEDIA = 100;

    private ViewPager mViewPager;
    private MagicIndicator mMagicIndicator;
    private List<String> mTitleList;

    private TextView mTvSelect;
    private ImageView iv_title_bar_right;
    private ViMediaPhotoFragment mPhotoFragment;
    private ViMediaVideoFragment mVideoFragment;

    @Override
    protected int getContentView() {
        return R.layout.ac_select_local_file;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected void initView() {
        super.initView();
        TextView tv_title_bar_left = (TextView) findViewById(R.id.tv_title_bar_left);
        iv_title_bar_right = (ImageView) findViewById(R.id.iv_title_bar_right);
        mMagicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTvSelect = (TextView) findViewById(R.id.tv_select);

        tv_title_bar_left.setText(getString(R.string.vi_please_select_import));
        iv_title_bar_right.setImageResource(R.drawable.selector_settings_back);
        initData();
        initListener();
    }

    private void initData() {
        // Tab titles are in page order, with photo at index 0 and video at index 1, matching the
        // fragments taken from the page adapter below.
        mTitleList = new ArrayList<>();
        mTitleList.add(getString(R.string.vi_edit_index_photo));
        mTitleList.add(getString(R.string.vi_edit_index_video));

        ViMediaSelectPageAdapter pageAdapter = new ViMediaSelectPageAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pageAdapter);

        // The fragments are fetched from the adapter by position and cast, so the adapter must
        // return a photo fragment at 0 and a video fragment at 1.
        mPhotoFragment = (ViMediaPhotoFragment) pageAdapter.getItem(0);
        mVideoFragment = (ViMediaVideoFragment) pageAdapter.getItem(1);
    }

    private void initListener() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles across the full width, each with weight 1 from
        // getTitleWeight, and the line indicator is drawn above the titles.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setIndicatorOnTop(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // Returns zero while the title list is null, so the navigator shows no tabs
                // instead of failing.
                return mTitleList == null ? 0 : mTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each title is labelled from mTitleList and jumps to its own page when tapped;
                // index is final so the click handler can capture it.
                SimplePagerTitleView simplePagerTitleView = new ViScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(mTitleList.get(index));
                simplePagerTitleView.setTextSize(18);
                simplePagerTitleView.setNormalColor(Color.parseColor("#4C4C4C"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#00AFEC"));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // The indicator is a line sized to the title text and offset by 8 dp; it
                // accelerates when leaving a tab and decelerates when arriving at one.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                indicator.setYOffset(UIUtil.dip2px(context, 8));
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(Color.parseColor("#00AFEC"));
                return indicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // Binding keeps the indicator in step with page swipes.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);

        mTvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ViAlbumFile> dataPhoto = mPhotoFragment.getSelectData();//获取选择图片列表
                List<ViAlbumFile> dataVideo = mVideoFragment.getSelectData();//获取选择视频列表

                // Photos come first, then videos, in the order each fragment returns them; when
                // both lists are empty, nothing is returned and the page stays open.
                List<ViAlbumFile> data = new ArrayList<>();
                data.addAll(dataPhoto);
                data.addAll(dataVideo);
                if (data.size() == 0)
                    return;
                Intent intent = new Intent(ViSelectLocalFileActivity.this, ViMediaClipActivity.class);
                // The merged list is an ArrayList, so the cast to the parcelable list type holds.
                intent.putParcelableArrayListExtra("datas", (ArrayList<? extends Parcelable>) data);
                // The caller receives REQUEST_MEDIA (100) as the result code, with the list stored
                // under "datas".
                setResult(REQUEST_MEDIA, intent);
                finish();
            }
        });


        iv_title_bar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the page without setting a result.
                finish();
            }
        });

    }
}
