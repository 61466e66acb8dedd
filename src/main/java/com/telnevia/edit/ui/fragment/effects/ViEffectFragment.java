/*
 * Shows a horizontal list of timed effects read from a bundled JSON asset, installs them into the
 * streaming context, and lets the user hold an item to run its effect while the finger stays down.
 * onAttach must run first so the host activity and streaming context exist; initView then calls
 * initData, which parses the asset, installs the packages and builds the list. A long press starts
 * the effect through the activity and records its position. The touch interceptor catches the
 * later lift or cancel and ends the effect, naming it from a string array resource indexed by the
 * same position. setSelectPos lets the activity move the highlight from outside.
 */
package com.telnevia.edit.ui.fragment.effects;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telnevia.edit.R;
import com.telnevia.edit.adapter.ViDouYinAdapter;
import com.telnevia.edit.base.ViBaseFragment;
import com.telnevia.edit.model.ViDouyingBean;
import com.telnevia.edit.mssdk.MediaClipManager;
import com.telnevia.edit.ui.activity.ViMediaClipActivity;
import com.telnevia.edit.utils.ViLogUtils;
import com.google.gson.Gson;
import com.meicam.sdk.NvsStreamingContext;
import com.snail.commons.utils.Logger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ViEffectFragment extends ViBaseFragment {
    private static final String TAG = "ViEffectFragment";
    /**
     * Filled from a string array resource in initData and indexed by list position when an effect
     * ends, so its order must match the JSON list. Being static, it holds whichever instance
     * loaded it last.
     */
    public static String[] DOUYINDOUYINNAMES;
    private Context mContext;

    private RecyclerView douyinRecyclerView;
    private List<ViDouyingBean.DouyinsBean> mDouyins = new ArrayList<>();
    private List<ViDouyingBean.DouyinsBean> douyinNames;
    private ViDouYinAdapter mAdapter;
    private NvsStreamingContext m_streamingContext;
    private ViMediaClipActivity mActivity;

    /**
     * Row currently highlighted, or -1 for none; kept so the old row can be redrawn when the
     * highlight moves.
     */
    private int mSelectPos = -1;
    /**
     * Position of the effect started by a long press and not yet ended, or -1 when none is
     * running; cleared when the gesture ends so the end is handled once.
     */
    private int mStartedPos = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must be a ViMediaClipActivity, or this cast throws ClassCastException.
        mActivity = (ViMediaClipActivity) getActivity();
        m_streamingContext = mActivity.getM_streamingContext();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_effect;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        douyinRecyclerView = (RecyclerView) view.findViewById(R.id.douyinRecyclerView);

        initData();
        initListener();


    }

    //安装抖音包
    private void initData() {
        DOUYINDOUYINNAMES = getResources().getStringArray(R.array.vi_douyin_name);
        //读取json文件
        Gson gson = new Gson();
        InputStreamReader isr;

        // If the asset cannot be opened or read, the trace is printed and mDouyins keeps its empty
        // initial list, so installation and the adapter both get an empty list.
        try {
            isr = new InputStreamReader(mContext.getAssets().open("douyin/douyin.json"));//解析json
            ViDouyingBean viDouyingBean = gson.fromJson(isr, ViDouyingBean.class);
            mDouyins = viDouyingBean.getDouyins();
            // 关闭流
            isr.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaClipManager.installDouYinAssetPackage(m_streamingContext, mDouyins);
        initDouYinRecyclerView();
    }

    //抖音列表
    private void initDouYinRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        douyinRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new ViDouYinAdapter(getActivity(), mDouyins);
        douyinRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                ViLogUtils.d(TAG, "onItemLongPress");
                // Position 8 is started by a fixed effect name rather than by its package id.
                if (position == 8) {
                    StringBuilder videoEffectName = new StringBuilder("Video Echo");
                    mActivity.startFilterFx(videoEffectName.toString(), position);
                } else {
                    mActivity.startFilterFx(mDouyins.get(position).getDouyinPackageId(), position);
                }
                // The old row is redrawn only when one was set, then the new one. Example: row 3
                // highlighted, long press on row 5: rows 3 and 5 redraw, and both fields become 5.
                mAdapter.setSelectPos(position);
                if (mSelectPos != -1) {
                    mAdapter.notifyItemChanged(mSelectPos);
                }
                mAdapter.notifyItemChanged(position);
                mSelectPos = position;
                mStartedPos = position;
                return false;
            }
        });
        douyinRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Touches on empty space between or after rows return early, because no position
                // can be mapped, unless they end a started effect.
                View childView = rv.findChildViewUnder(e.getX(), e.getY());
                // True only when the finger lifts or the gesture is cancelled while an effect
                // runs. The stored position is then used even if the finger moved off the row.
                // Example: press row 5, drag into empty space, lift: childView is null but row 5
                // still ends.
                boolean ending = (e.getAction() == MotionEvent.ACTION_UP
                        || e.getAction() == MotionEvent.ACTION_CANCEL) && mStartedPos != -1;
                if (childView == null && !ending) {
                    return false;
                }
                // Needs either an ending gesture or a row under the finger; the early return above
                // guarantees childView is non-null otherwise.
                int position = ending ? mStartedPos : rv.getChildLayoutPosition(childView);
                if (ending) {
                    // Cleared before endFilterFx is called, so a later up or cancel in the same
                    // gesture cannot end the effect twice.
                    mStartedPos = -1;
                }
                // The position must lie within the name array's length.
                String videoEffect = DOUYINDOUYINNAMES[position];
                // DOWN only logs. An UP with no started effect but a row under the finger, such as
                // a plain tap, still calls endFilterFx for that row.
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Logger.d("aaaa", "position: " + position + "down");
                        break;
                    case MotionEvent.ACTION_UP:
                        if (position == 8) {
                            StringBuilder filterName = new StringBuilder(videoEffect);
                            mActivity.endFilterFx(filterName.toString(), position);
                        } else {
                            mActivity.endFilterFx(videoEffect, position);
                        }

                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (position == 8) {
                            mActivity.endFilterFx(videoEffect, position);
                        } else {
                            mActivity.endFilterFx(videoEffect, position);
                        }
                        break;
                }
                // Always returns false, so the RecyclerView keeps the events and scrolling and the
                // adapter's long-press detection still work.
                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    /**
     * Needs initView to have run, since the list and adapter are created there. It scrolls to the
     * position and moves the highlight, but starts no effect and leaves mStartedPos untouched.
     */
    public void setSelectPos(int pos) {
        douyinRecyclerView.smoothScrollToPosition(pos);
        mAdapter.setSelectPos(pos);
        mAdapter.notifyItemChanged(mSelectPos);
        mAdapter.notifyItemChanged(pos);
        mSelectPos = pos;
    }

    private void initListener() {
    }


}
