/*
 * Lets the user pick a caption text color from a fixed palette and set its opacity with a seek
 * bar, sending each change to the host editor. Picking a color resets opacity to 100 and
 * highlights the swatch, and moving the seek bar forwards its progress to setFontAlpha. setCaption
 * reads a caption's color back into the seek bar and the highlighted swatch, and initCaption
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
import com.telnevia.edit.adapter.word.ViColorAdapter;
import com.telnevia.edit.base.ViBaseFragment;
import com.telnevia.edit.mssdk.MediaClipManager;
import com.telnevia.edit.ui.activity.ViMediaClipActivity;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsTimelineCaption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViColorFragment extends ViBaseFragment{

    private RecyclerView mRecyclerView;
    private List<String> data = new ArrayList<>();
    private Context mContext;
    private ViColorAdapter mAdapter;
    private ViMediaClipActivity mActivity;
    /**
     * Palette in list order; the adapter shows these same strings, so a click position indexes
     * both this array and data.
     */
    private String[] fontColors = {"#ffffff", "#000000", "#999999", "#703800", "#f3382c", "#ff852b",
            "#ffbf00", "#fff52f", "#95ed31",
            "#2cc542", "#3fddc1", "#436cff",
            "#7319c9", "#c11cb4", "#ff4fad"};
    private SeekBar sbColor;

    @Override
    protected int getContentView() {
        return R.layout.fragment_word_color;
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        mRecyclerView = contentView.findViewById(R.id.colorRecyclerview);
        sbColor = contentView.findViewById(R.id.sb_color);

        initData();
        initListener();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = (ViMediaClipActivity)getActivity();
    }

    private void initData(){
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL,false);
        mRecyclerView.setLayoutManager(manager);
        data = Arrays.asList(fontColors);

        mAdapter = new ViColorAdapter(data);
        mRecyclerView.setAdapter(mAdapter);

        // Starts at full opacity; the listener is only attached later in initListener, so this
        // call does not reach the host.
        sbColor.setProgress(100);
    }

    private void initListener(){
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Applying a color also resets opacity to 100, which calls setFontAlpha(100)
                // through the seek bar listener when the progress was different.
                mActivity.setFontColor(Color.parseColor(data.get(position)));
                sbColor.setProgress(100);
                mAdapter.setSelectPosition(position);
            }
        });

        sbColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for programmatic setProgress alike, because fromUser is
                // not checked, so setCaption and initCaption also push alpha to the host.
                mActivity.setFontAlpha(progress);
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
        NvsColor textColor = caption.getTextColor();
        if (textColor == null || mAdapter == null)
            return;
        // The caption's alpha fraction is truncated to a percentage, e.g. a = 0.756 gives progress
        // 75.
        int progress = (int) (textColor.a * 100);
        sbColor.setProgress(progress);
        // Each palette color is converted and compared on r, g and b only; matches are applied in
        // turn, so the last one stays highlighted, and a color outside the palette leaves the
        // highlight unchanged.
        for (int i = 0; i < fontColors.length; i++) {
            int fontColor = Color.parseColor(fontColors[i]);
            NvsColor nvsColor = MediaClipManager.convertHexToRGB(fontColor);
            if (textColor.r == nvsColor.r && textColor.g == nvsColor.g && textColor.b == nvsColor.b){
                mAdapter.setSelectPosition(i);
            }
        }
    }

    public void initCaption(){
        // Does nothing before initView has created the adapter and seek bar.
        if (mAdapter == null)
            return;
        mAdapter.setSelectPosition(0);
        sbColor.setProgress(100);
    }
}
