/*
 * Lists the available font faces horizontally and applies the tapped one to the host editor by
 * position. The list comes from MediaClipManager.getFontFaces in initData. A click both calls
 * setFontface and moves the highlight. setCaption and initCaption only move the highlight to
 * reflect a caption or the default.
 */
package com.telnevia.edit.ui.fragment.word;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telnevia.edit.R;
import com.telnevia.edit.adapter.word.ViFontAdapter;
import com.telnevia.edit.base.ViBaseFragment;
import com.telnevia.edit.mssdk.FontStyle;
import com.telnevia.edit.mssdk.MediaClipManager;
import com.telnevia.edit.ui.activity.ViMediaClipActivity;
import com.meicam.sdk.NvsTimelineCaption;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑界面-字体
 */
public class ViFontFragment extends ViBaseFragment{

    private static final String TAG = "ViFontFragment";

    private RecyclerView mRecyclerView;
    private ViFontAdapter mAdapter = null;
    private List<FontStyle> data = new ArrayList<>();
    private Context mContext;
    private ViMediaClipActivity mActivity;

    @Override
    protected int getContentView() {
        return R.layout.fragment_word_font;
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        mRecyclerView = contentView.findViewById(R.id.recyclerviewFont);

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
        data = MediaClipManager.getFontFaces();

        mAdapter = new ViFontAdapter(data);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initListener(){
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is passed unchanged, so the host's font indexing must follow the
                // order returned by getFontFaces.
                mActivity.setFontface(position);
                mAdapter.setSelectPosition(position);
            }
        });
    }

    public void setCaption(NvsTimelineCaption caption){
        // Both this method and initCaption return before initView has created the adapter.
        if (mAdapter == null)
            return;
        // Only two states are recognized: an empty font path selects item 0, and any other value,
        // null included, selects item 1, whatever the list length.
        if ("".equals(caption.getFontFilePath())){
            mAdapter.setSelectPosition(0);
        }else {
            mAdapter.setSelectPosition(1);
        }
    }

    public void initCaption(){
        if (mAdapter == null)
            return;
        mAdapter.setSelectPosition(0);
    }
}
