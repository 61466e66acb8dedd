/*
 * Shows caption animation styles in a horizontal list and applies the chosen one to the host
 * editor. onAttach takes the streaming context from the host activity. initData installs asset
 * packages using mCaptionAnimation and fills the list from getCaptionStyles. A click sends the
 * matching mCaptionAnimation entry to setFontStyle. setCaption and initCaption move the highlight
 * to match a caption or reset it to the first item.
 */
package com.telnevia.edit.ui.fragment.word;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telnevia.edit.R;
import com.telnevia.edit.adapter.word.ViAnimationAdapter;
import com.telnevia.edit.base.ViBaseFragment;
import com.telnevia.edit.mssdk.FontAnimationStyle;
import com.telnevia.edit.mssdk.MediaClipManager;
import com.telnevia.edit.ui.activity.ViMediaClipActivity;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimelineCaption;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕动画
 */
public class ViAnimationFragment extends ViBaseFragment{

    private RecyclerView mRecyclerView;
    private List<FontAnimationStyle> data = new ArrayList<>();
    private Context mContext;
    private ViAnimationAdapter mAdapter;
    private ViMediaClipActivity mActivity;
    private NvsStreamingContext m_streamingContext;

    @Override
    protected int getContentView() {
        return R.layout.fragment_word_animation;
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        mRecyclerView = contentView.findViewById(R.id.animationRecyclerview);

        initData();
        initListener();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = (ViMediaClipActivity)getActivity();
        // initData needs this value, so onAttach must have run before the view is built.
        m_streamingContext = mActivity.getM_streamingContext();
    }

    private void initData(){
        // mCaptionAnimation is handed over here before any click reads it; its four builders are
        // read back by position in the click handler and in setCaption.
        MediaClipManager.installAnimationAssetPackage(m_streamingContext,mCaptionAnimation);
        LinearLayoutManager manager = new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false);
        mRecyclerView.setLayoutManager(manager);
        data = MediaClipManager.getCaptionStyles(mContext);
        mAdapter = new ViAnimationAdapter(data);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initListener(){
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The list position indexes mCaptionAnimation directly, so it must be below that
                // array's length of four.
                mActivity.setFontStyle(mCaptionAnimation[position].toString());
                mAdapter.setSelectPos(position);
            }
        });
    }

    public void setCaption(NvsTimelineCaption caption){
        String captionId = caption.getCaptionStylePackageId();
        // A caption with no style package id, null or empty, maps to the first item.
        if (TextUtils.isEmpty(captionId)){
            mAdapter.setSelectPos(0);
        }else {
            // Every entry whose text contains the caption's package id is checked with no early
            // exit, so the last match wins; with no match the selection stays unchanged.
            for (int i = 0; i < mCaptionAnimation.length; i++) {
                String str = mCaptionAnimation[i].toString();
                if (str.contains(captionId)){
                    mAdapter.setSelectPos(i);
                }
            }
        }
    }

    public void initCaption(){
        // Skipped until initView has created the adapter.
        if (mAdapter == null)
            return;
        mAdapter.setSelectPos(0);
    }

    StringBuilder[] mCaptionAnimation = new StringBuilder[]{new StringBuilder(), new StringBuilder(), new StringBuilder(), new StringBuilder()};
}
