/*
 * Lists the resolution names from the vi_resolution_name string array and highlights the index
 * passed in through the "mediaSettingsBean" extra. Each tap moves the highlight and updates
 * currentPosition. The title-bar confirm button returns currentPosition as the "currentPosition"
 * extra with result code 30 and closes the screen.
 */
package com.telnevia.edit.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telnevia.edit.R;
import com.telnevia.edit.adapter.ViMediaResolutionAdapter;
import com.telnevia.edit.base.ViMediaBaseActivity;
import com.telnevia.edit.model.media.ViMediaSettingsBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViMediaResolutionActivity extends ViMediaBaseActivity {

    private TextView mTvTitleBarTitle;
    private ImageView mIvTitleBarRight;
    private static final String TAG = "ViMediaResolutionActivity";
    private RecyclerView mRecyclerView;
    private ViMediaSettingsBean mediaSettingsBean;
    private List<String> data =new ArrayList<>();
    private ViMediaResolutionAdapter mediaResolutionAdapter =null;
    /**
     * This is an index into vi_resolution_name. It stays 0 unless the incoming bean or a tap sets
     * it.
     */
    private int currentPosition = 0;


    @Override
    protected int getContentView() {
        return R.layout.ac_media_resolution;
    }

    @Override
    protected void initView() {
        super.initView();
        mTvTitleBarTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        mIvTitleBarRight = (ImageView) findViewById(R.id.iv_title_bar_right);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerviewResolution);
        mIvTitleBarRight.setImageResource(R.drawable.selector_settings_determine);
        initData();
        initListener();
    }

    private void initListener() {
        mIvTitleBarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ViMediaResolutionActivity.this,ViMediaSettingActivity.class);
                intent.putExtra("currentPosition",currentPosition);
                // ViMediaSettingActivity reads the "currentPosition" extra from this result under
                // its own request code.
                setResult(30,intent);
                finish();

            }
        });
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    private void initData() {
        if(getIntent()!=null){
            // The key must be "mediaSettingsBean", which matches the extra that
            // ViMediaSettingActivity puts when it starts this screen.
            mediaSettingsBean = (ViMediaSettingsBean) getIntent().getSerializableExtra("mediaSettingsBean");
        }
        // Arrays.asList returns a fixed-size list backed by the array, and it replaces the initial
        // empty ArrayList.
        data = Arrays.asList(getResources().getStringArray(R.array.vi_resolution_name));
        mediaResolutionAdapter = new ViMediaResolutionAdapter(this,data);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mediaResolutionAdapter);

        mediaResolutionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The highlight and currentPosition change together, so the highlighted row is
                // always the one that gets returned.
                mediaResolutionAdapter.setSelectPos(position);
                currentPosition = position;
            }
        });
        // The incoming selection is applied last. For example, a bean resolutionPosition of 2
        // highlights the third name, and with no bean the first name is highlighted.
        if(mediaSettingsBean!=null){
            currentPosition = mediaSettingsBean.getResolutionPosition();
        }
        mediaResolutionAdapter.setSelectPos(currentPosition);

    }
}
