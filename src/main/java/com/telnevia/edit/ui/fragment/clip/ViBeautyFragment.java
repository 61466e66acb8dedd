/*
 * Lets the user set a beauty level for the current video clip with a 0–100 seek bar, sending each
 * value to ViMediaClipActivity as a fraction from 0 to 1. While the bar moves, the prompt shows a
 * level from 1 to 5; when dragging ends or the value is set from outside, it reverts to the prompt
 * string.
 */
package com.telnevia.edit.ui.fragment.clip;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telnevia.edit.R;
import com.telnevia.edit.base.ViBaseFragment;
import com.telnevia.edit.ui.activity.ViMediaClipActivity;
import com.telnevia.edit.utils.ViLogUtils;

public class ViBeautyFragment extends ViBaseFragment {
	private static final String TAG = "ViBeautyFragment";
	private Context mContext;
	private TextView mTvBeautyPrompt;
	private SeekBar mSbBeauty;
	private ViMediaClipActivity mActivity;
	/**
	 * Last level sent to the activity, in the range 0.0 to 1.0.
	 */
	private double mBeautyProgress;

	@Override
	protected int getContentView() {
		return R.layout.fragment_clip_beauty;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		mSbBeauty = view.findViewById(R.id.sb_beauty);
		mTvBeautyPrompt = view.findViewById(R.id.tv_beauty_prompt);
		initData();
		initListener();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		mActivity = (ViMediaClipActivity) getActivity();
	}

	private void initData() {
		mSbBeauty.setMax(100);
		mSbBeauty.setProgress(0);
		mBeautyProgress = 0;
	}

	private void initListener() {
		mSbBeauty.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Bands of 20 pick the digit: 45 shows 3, and 80 through 100 show 5.
				if (progress >= 0 && progress < 20) {
					mTvBeautyPrompt.setText("1");
				} else if (progress >= 20 && progress < 40) {
					mTvBeautyPrompt.setText("2");
				} else if (progress >= 40 && progress < 60) {
					mTvBeautyPrompt.setText("3");
				} else if (progress >= 60 && progress < 80) {
					mTvBeautyPrompt.setText("4");
				} else {
					mTvBeautyPrompt.setText("5");
				}
				// Multiplying by a float literal computes the fraction in float precision, e.g. 45
				// gives about 0.45.
				mBeautyProgress = progress * 0.01f;
				mActivity.setVideoClipBeauty(mBeautyProgress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				ViLogUtils.d(TAG, "mBeautyProgress:" + mBeautyProgress);
				mActivity.setVideoClipBeauty(mBeautyProgress);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mTvBeautyPrompt.setText(R.string.vi_tv_beauty_prompt);
				ViLogUtils.d(TAG, "mBeautyProgress:" + mBeautyProgress);
				mActivity.setVideoClipBeauty(mBeautyProgress);
			}
		});
	}

	public void setBeautyProgress(double beauty) {
		if (mSbBeauty != null) {
			// The cast truncates, so 0.457 becomes 45. If the value changes, setProgress fires
			// onProgressChanged, which sends it to the activity and shows a digit, so the prompt
			// text is reset afterwards.
			mSbBeauty.setProgress((int) (beauty * 100));
			mTvBeautyPrompt.setText(R.string.vi_tv_beauty_prompt);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
