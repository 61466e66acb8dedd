/*
 * Edits a caption's outline. A horizontal palette picks the stroke color, and two seek bars from 0
 * to 100 set its opacity and width, with each change going straight to the host editor. Picking a
 * color resets opacity to 100 and width to 50 before highlighting the swatch. setCaption reads an
 * existing caption's outline color, alpha and width back into the controls, and initCaption
 * restores the defaults.
 */
package com.telnevia.edit.ui.fragment.word;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telnevia.edit.R;
import com.telnevia.edit.adapter.word.ViStrokAdapter;
import com.telnevia.edit.base.ViBaseFragment;
import com.telnevia.edit.mssdk.MediaClipManager;
import com.telnevia.edit.ui.activity.ViMediaClipActivity;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsTimelineCaption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 字幕描边
 */
public class ViStrorkFragment extends ViBaseFragment{

    private static final String TAG = "ViStrorkFragment";

    private RecyclerView mRecyclerView;
    private ViStrokAdapter mAdapter = null;
    private List<String> data = new ArrayList<>();
    private Context mContext;
    private ViMediaClipActivity mActivity;
    private SeekBar mSbAlpha;
    private SeekBar mSbWidth;

    /**
     * Stroke colors in list order; the adapter shows the same strings, and position 0 is the
     * default that initCaption highlights.
     */
    private String[] fontStrokeColors = {"#00ffffff", "#ffffff", "#000000", "#999999", "#703800", "#f3382c", "#ff852b",
            "#ffbf00", "#fff52f", "#95ed31",
            "#2cc542", "#3fddc1", "#436cff",
            "#7319c9", "#c11cb4", "#ff4fad"};

    @Override
    protected int getContentView() {
        return R.layout.fragment_word_strok;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = (ViMediaClipActivity)getActivity();
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        mRecyclerView = contentView.findViewById(R.id.strokRecyclerview);
        mSbAlpha = contentView.findViewById(R.id.sb_alpha);
        mSbWidth = contentView.findViewById(R.id.sb_width);

        initData();
        initListener();
    }

    private void initData(){
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL,false);
        mRecyclerView.setLayoutManager(manager);
        data = Arrays.asList(fontStrokeColors);

        mAdapter = new ViStrokAdapter(data);
        mRecyclerView.setAdapter(mAdapter);

        // Ranges and defaults are set before initListener attaches listeners, so these calls do
        // not reach the host.
        mSbAlpha.setMax(100);
        mSbAlpha.setProgress(100);
        mSbWidth.setMax(100);
        mSbWidth.setProgress(50);
    }

    private void initListener(){
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Resetting both bars after the color fires their listeners when the values
                // differ, so the host also receives alpha 100 and width 50.
                mActivity.setFontStrokeColor(Color.parseColor(fontStrokeColors[position]));
                mSbAlpha.setProgress(100);
                mSbWidth.setProgress(50);
                mAdapter.setSelectPos(position);
            }
        });

        mSbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is passed through unscaled, for drags and programmatic changes alike.
                mActivity.setFontStrokeAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSbWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Width is sent as the raw 0 to 100 progress; setCaption maps the caption's
                // outline width back into this range.
                mActivity.setFontStrokeWidth(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void setCaption(NvsTimelineCaption caption){
        NvsColor nvsColor = caption.getOutlineColor();
        if (nvsColor == null || mAdapter == null)
            return;
        // The alpha fraction is truncated to a percentage, e.g. 0.5 gives 50.
        int alpha = (int) (nvsColor.a * 100);
        mSbAlpha.setProgress(alpha);
        // Colors are matched on r, g and b only, so a palette entry's alpha plays no part; the
        // last match stays highlighted, and no match leaves the highlight unchanged.
        for (int i = 0; i < fontStrokeColors.length; i++) {
            int color = Color.parseColor(fontStrokeColors[i]);
            NvsColor nvsColor1 = MediaClipManager.convertHexToRGB(color);
            if (nvsColor.g == nvsColor1.g && nvsColor.r == nvsColor1.r && nvsColor.b == nvsColor1.b){
                mAdapter.setSelectPos(i);
            }
        }
        // The outline width is scaled by 100/6 and truncated, e.g. 3.0 gives 50 and 4.0 gives 66;
        // results above 100 are clamped by the seek bar to its max.
        int width = (int) (caption.getOutlineWidth() * 100 / 6);
        mSbWidth.setProgress(width);
    }

    public void initCaption(){
        // Skipped until initView has created the adapter.
        if (mAdapter == null)
            return;
        mSbAlpha.setProgress(100);
        mSbWidth.setProgress(50);
        mAdapter.setSelectPos(0);
    }
}
