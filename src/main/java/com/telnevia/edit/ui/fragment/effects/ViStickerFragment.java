/*
 * Reads sticker descriptions from a bundled JSON asset, installs them as sticker packages into the
 * streaming context, and shows them in a five-column grid. A tap sends the style string held at
 * that position to the activity. The first tap adds a sticker and later taps replace it, tracked
 * by isUpdata, which the activity can reset through setUpdata. Order matters: onAttach sets the
 * activity, context and streaming context; then initView runs initData, which builds the adapter,
 * and then initListener, which needs it.
 */
package com.telnevia.edit.ui.fragment.effects;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telnevia.edit.R;
import com.telnevia.edit.adapter.ViStickerAdapter;
import com.telnevia.edit.base.ViBaseFragment;
import com.telnevia.edit.model.ViStickers;
import com.telnevia.edit.mssdk.MediaClipManager;
import com.telnevia.edit.ui.activity.ViMediaClipActivity;
import com.google.gson.Gson;
import com.meicam.sdk.NvsStreamingContext;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class ViStickerFragment extends ViBaseFragment {
    private static final String TAG = "ViStickerFragment";
    private Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * Ten builders, one per position, handed to installStickerAssetPackage and read by position on
     * tap, so tapped positions must stay below ten. Being static, they are shared by every
     * instance.
     */
    public static StringBuilder[] mStickerStyles = {new StringBuilder(), new StringBuilder(), new StringBuilder(), new StringBuilder(), new StringBuilder(), new StringBuilder(), new StringBuilder(), new StringBuilder(), new StringBuilder(), new StringBuilder()};
    private List<ViStickers.Sticker> mStickers;
    private ViStickerAdapter stickerAdapter = null;
    private NvsStreamingContext m_streamingContext;

    private ViMediaClipActivity mActivity;
    /**
     * False until the first sticker is added from this view; afterwards taps update the existing
     * sticker instead.
     */
    private boolean isUpdata;

    @Override
    protected int getContentView() {
        return R.layout.fragment_sticker;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.stikerRecyclerview);

        initData();
        initListener();
    }

    private void initListener() {
        // Uses stickerAdapter, so it must run after initData has created it.
        stickerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Example: a first tap on position 2 adds style 2 and sets the flag; a later tap
                // on position 4 updates the sticker to style 4.
                if (isUpdata)
                    mActivity.updataSticker(mStickerStyles[position].toString());
                else {
                    mActivity.addSticker(mStickerStyles[position].toString());
                    isUpdata = true;
                }

                // Each tap, whether it adds or updates, also calls frameEffectAnimExit(true) on
                // the activity.
                mActivity.frameEffectAnimExit(true);
            }
        });
    }

    private void initData() {
        // Reset each time the view is built, so the first tap after recreation adds again.
        isUpdata = false;
        Gson gson = new Gson();
        InputStreamReader isr;

        // If the asset cannot be opened or read, the trace is printed and mStickers stays null,
        // and null is passed on to installation and the adapter.
        try {
            isr = new InputStreamReader(mContext.getAssets().open("sticker/info.json"));
            ViStickers viStickers = gson.fromJson(isr, ViStickers.class);
            mStickers = viStickers.getStickers();
            isr.close();//关闭流

        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaClipManager.installStickerAssetPackage(m_streamingContext, mStickerStyles, mStickers);
        stickerAdapter = new ViStickerAdapter(mActivity, mStickers);

        // Five stickers per row.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 5);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(stickerAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = (ViMediaClipActivity) getActivity();
        m_streamingContext = mActivity.getM_streamingContext();
    }

    public boolean isUpdata() {
        return isUpdata;
    }

    /**
     * Lets the activity choose whether the next tap adds (false) or updates (true).
     */
    public void setUpdata(boolean updata) {
        isUpdata = updata;
    }
}
