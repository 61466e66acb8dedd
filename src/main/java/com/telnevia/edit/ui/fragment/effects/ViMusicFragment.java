/*
 * Binds four text buttons from the music layout and sends every click to this fragment's onClick,
 * which tells them apart by view id. onAttach stores the host activity. initView finds the views
 * before initListener registers them, so the views exist before any listener is set.
 */
package com.telnevia.edit.ui.fragment.effects;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnevia.edit.R;
import com.telnevia.edit.base.ViBaseFragment;
import com.telnevia.edit.ui.activity.ViMediaClipActivity;

public class ViMusicFragment extends ViBaseFragment implements View.OnClickListener {
    private static final String TAG = "ViMusicFragment";
    private Context mContext;
    private TextView mTvMusicCycle, mTvMusicSplit, mTvLeftCrop, mTvFightCrop;
    private ViMediaClipActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must be a ViMediaClipActivity, or this cast throws ClassCastException.
        mActivity = (ViMediaClipActivity) getActivity();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_music;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mTvMusicCycle = (TextView) view.findViewById(R.id.tv_music_cycle);
        mTvMusicSplit = (TextView) view.findViewById(R.id.tv_music_split);
        mTvLeftCrop = (TextView) view.findViewById(R.id.tv_left_crop);
        mTvFightCrop = (TextView) view.findViewById(R.id.tv_right_crop);

        initData();
        initListener();
    }

    private void initData() {

    }

    /**
     * All four views must have been found in the layout; a missing id leaves a null field and this
     * throws NullPointerException.
     */
    private void initListener() {
        mTvMusicCycle.setOnClickListener(this);
        mTvMusicSplit.setOnClickListener(this);
        mTvLeftCrop.setOnClickListener(this);
        mTvFightCrop.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One handler serves all four buttons; the branch taken depends only on the clicked view's
        // id.
        int id = view.getId();
        if (id == R.id.tv_music_cycle) {
        } else if (id == R.id.tv_music_split) {

        } else if (id == R.id.tv_left_crop) {

        } else if (id == R.id.tv_right_crop) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built by the base class unchanged.
        View mView = super.onCreateView(inflater, container, savedInstanceState);


        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


}
