/*
 * Edits the filter and resolution settings. It reads a settings bean and a filter list from its
 * intent, lists the filters horizontally, and restores the chosen filter index, filter package id
 * and resolution index. Tapping the resolution row opens ViMediaResolutionActivity for a result,
 * and the returned index updates the resolution label. The click listeners share filterPosition,
 * mFxPackageId and resolutionPosition. Confirm packs those three values into a new bean and
 * returns it with RESULT_SETTING.
 */
package com.telnevia.edit.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telnevia.edit.R;
import com.telnevia.edit.adapter.ViFilterAdapter;
import com.telnevia.edit.base.ViMediaBaseActivity;
import com.telnevia.edit.model.ViFilterBean;
import com.telnevia.edit.model.media.ViMediaSettingsBean;
import com.telnevia.edit.utils.ViLogUtils;

import java.util.List;

public class ViMediaSettingActivity extends ViMediaBaseActivity {

    private static final String TAG = "ViMediaSettingActivity";
    private RecyclerView mRecyclerView;
    private ViFilterAdapter filterAdapter = null;
    private TextView mTvVideoResolution;
    private RelativeLayout rl_video_resolution;
    private ViMediaSettingsBean mSettingsBean;
    /**
     * This request code starts the resolution picker, and onActivityResult handles only this code.
     */
    private static final int REQEST_RESOLUTION = 20;
    /**
     * The result code sent back to the caller together with the chosen settings.
     */
    private static final int RESULT_SETTING = 11;
    private int resolutionPosition = 0;
    private int filterPosition = 0;
    private ImageView iv_title_bar_right;
    private List<ViFilterBean.FiltersBean> mFilters;
    private String mFxPackageId;


    @Override
    protected int getContentView() {
        return R.layout.ac_media_setting;
    }

    @Override
    protected void initView() {
        super.initView();
        mRecyclerView = (RecyclerView) findViewById(R.id.filter_recycleview);
        mTvVideoResolution = (TextView) findViewById(R.id.tv_video_resolution);
        rl_video_resolution = (RelativeLayout) findViewById(R.id.rl_video_resolution);
        iv_title_bar_right = (ImageView) findViewById(R.id.iv_title_bar_right);
        iv_title_bar_right.setImageResource(R.drawable.selector_settings_determine);
        initData();

    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    private void initData() {

        Intent intent = getIntent();
        if (intent != null) {
            // The incoming key "mSettingsBean" differs from "mediaSettingsBean", which is used on
            // the outgoing intents.
            mSettingsBean = (ViMediaSettingsBean) intent.getSerializableExtra("mSettingsBean");
            mFilters = (List<ViFilterBean.FiltersBean>) intent.getSerializableExtra("mFilters");
        }

        if (mFilters != null) {
            filterAdapter = new ViFilterAdapter(this, mFilters);
        }
        // The layout is horizontal and not reversed, so filters run left to right.
        LinearLayoutManager manager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);

        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(filterAdapter);

        filterAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                filterPosition = position;
                filterAdapter.setSelectPosition(position);
                //选中的滤镜id
                mFxPackageId = mFilters.get(position).getFilterPackageId();
                ViLogUtils.d(TAG, "mFxPackageId:" + mFxPackageId);

            }
        });
        // Values from the incoming bean replace the defaults of 0, 0 and null. They are read
        // before the highlight and the label are set just below.
        if (mSettingsBean != null) {
            ViLogUtils.d(TAG, "mSettingsBean != null");
            filterPosition = mSettingsBean.getFilterPosition();
            mFxPackageId = mSettingsBean.getFilterFxPackageId();
            resolutionPosition = mSettingsBean.getResolutionPosition();

        }
        ViLogUtils.d(TAG, "resolutionPosition:" + resolutionPosition);

        filterAdapter.setSelectPosition(filterPosition);
        String[] arrCity = getResources().getStringArray(R.array.vi_resolution_name);
        // resolutionPosition indexes the same array that the picker lists. For example, index 1
        // shows the second name, so the value must be within the array's length.
        mTvVideoResolution.setText(arrCity[resolutionPosition]);


        rl_video_resolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh bean captures the current three values, so the picker opens with the
                // current resolution index highlighted.
                ViMediaSettingsBean bean = new ViMediaSettingsBean();
                bean.setFilterFxPackageId(mFxPackageId);
                bean.setFilterPosition(filterPosition);
                bean.setResolutionPosition(resolutionPosition);
                Intent intent = new Intent(ViMediaSettingActivity.this, ViMediaResolutionActivity.class);
                intent.putExtra("mediaSettingsBean", bean);
                startActivityForResult(intent, REQEST_RESOLUTION);

            }
        });

        iv_title_bar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same three values go back to the caller under "mediaSettingsBean", and then
                // this screen closes.
                ViMediaSettingsBean bean = new ViMediaSettingsBean();
                bean.setFilterFxPackageId(mFxPackageId);
                bean.setFilterPosition(filterPosition);
                bean.setResolutionPosition(resolutionPosition);
                Intent intent = new Intent(ViMediaSettingActivity.this, ViMediaClipActivity.class);
                intent.putExtra("mediaSettingsBean", bean);
                setResult(RESULT_SETTING, intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the picker closes without setting a result, such as on a back press, data is null and
        // the current resolution is kept.
        if (data == null) {
            return;
        }
        switch (requestCode) {

            case REQEST_RESOLUTION:
                // A missing extra falls back to 0. A value of -1 leaves the label unchanged.
                resolutionPosition = data.getIntExtra("currentPosition", 0);
                if (resolutionPosition != -1) {
                    String[] arrCity = getResources().getStringArray(R.array.vi_resolution_name);
                    mTvVideoResolution.setText(arrCity[resolutionPosition]);
                }

                break;
        }
    }

}
