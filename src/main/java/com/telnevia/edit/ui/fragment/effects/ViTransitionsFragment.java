/*
 * Reads the transition list from a bundled JSON asset, installs the packages into the streaming
 * context, and shows them in a horizontal list. A tap applies the chosen transition through the
 * activity, with a flag that depends on the position. Order matters: onAttach gets the activity,
 * context and streaming context; then initView runs initData, which builds the adapter, and then
 * initListener, which needs it. setTransition lets the activity set the highlighted item from
 * outside.
 */
package com.telnevia.edit.ui.fragment.effects;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telnevia.edit.R;
import com.telnevia.edit.adapter.ViTransitionsAdapter;
import com.telnevia.edit.base.ViBaseFragment;
import com.telnevia.edit.model.ViTransitionBean;
import com.telnevia.edit.mssdk.MediaClipManager;
import com.telnevia.edit.ui.activity.ViMediaClipActivity;
import com.telnevia.edit.utils.ViLogUtils;
import com.google.gson.Gson;
import com.meicam.sdk.NvsStreamingContext;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class ViTransitionsFragment extends ViBaseFragment {
    private static final String TAG = "ViTransitionsFragment";
    private ViTransitionsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private NvsStreamingContext m_streamingContext;

    private ViMediaClipActivity mActivity;
    private Context mContext;
    /**
     * Stays null if the asset cannot be read, and is then passed to installation and the adapter
     * as null.
     */
    private List<ViTransitionBean.TransitionsBean> mTransitions;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = (ViMediaClipActivity) getActivity();
        // The host must be a ViMediaClipActivity, or the cast throws ClassCastException.
        m_streamingContext = mActivity.getM_streamingContext();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_transitions;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.RecyclerView);

        initData();
        initListener();
    }

    private void initData() {
        //读取json文件
        Gson gson = new Gson();
        InputStreamReader isr;

        // On IOException the trace is printed and execution goes on with mTransitions unset.
        try {
            isr = new InputStreamReader(mContext.getAssets().open("transition/transition.json"));
            ViTransitionBean viTransitionBean = gson.fromJson(isr, ViTransitionBean.class);

            mTransitions = viTransitionBean.getTransitions();

            isr.close();//关闭流
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Packages are installed before the adapter is built from the same list.
        MediaClipManager.installTransitionAssetPackage(m_streamingContext, mTransitions);

        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ViTransitionsAdapter(mTransitions, mContext);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initListener() {

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ViLogUtils.d(TAG, "po" + position);
                // The adapter's selection is set before the row is redrawn, so the redraw shows
                // the new selection.
                mAdapter.setSelectPos(position);
                // Positions 0 to 11 pass 1 as the second argument, and 12 and above pass 0.
                // Example: position 11 gives 1, position 12 gives 0.
                if (position < 12) {
                    mActivity.setPackagedTransition(mTransitions.get(position).getTransitionPackageId(), 1, position);
                } else {
                    mActivity.setPackagedTransition(mTransitions.get(position).getTransitionPackageId(), 0, position);
                }
                mAdapter.notifyItemChanged(position);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Does nothing before initData has created the adapter, or when pos is negative. Otherwise it
     * only sets the adapter's selection and requests no redraw itself.
     */
    public void setTransition(int pos) {
        if (mAdapter == null) return;
        if (pos >= 0) {
            mAdapter.setSelectPos(pos);
        }
    }
}
