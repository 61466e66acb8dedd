/*
 * Lets the user choose a playback speed for the current clip with a 0–100 seek bar mapped linearly
 * to 0.125x–4.0x. Dragging only updates the label; the speed reaches
 * ViMediaClipActivity.setVideoClipSpeed when the touch ends, after which the label reverts to the
 * prompt string.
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ViSpeedFragment extends ViBaseFragment {
	private static final String TAG = "ViSpeedFragment";
	private Context mContext;
	private SeekBar mSbSpeed;
	private TextView mTvSpeedPrompt;
	private ViMediaClipActivity mActivity;
	private double mSpeedProgress;

	@Override
	protected int getContentView() {
		return R.layout.fragment_clip_speed;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		mSbSpeed = view.findViewById(R.id.sb_speed);
		mTvSpeedPrompt = view.findViewById(R.id.tv_speed_prompt);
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
		mSpeedProgress = 0;
		mSbSpeed.setMax(100);
		// This runs before the listener is attached, so mSpeedProgress stays 0 and the label stays
		// unchanged until the bar next moves.
		mSbSpeed.setProgress(26);
	}

	private void initListener() {
		mSbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				try {
					// Speed is 0.125 + progress × 0.03875: progress 26 gives 1.1325, shown as
					// x1.13, and progress 100 gives 4.0.
					mSpeedProgress = progress * 3.875 / 100 + 0.125;
					// Locale.ROOT keeps '.' as the separator so Double.valueOf can parse the
					// formatted text; any failure shows x1 instead.
					DecimalFormat twoDecimalFormat = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.ROOT));
					Double speedProgress = Double.valueOf(twoDecimalFormat.format(mSpeedProgress));
					mTvSpeedPrompt.setText("x" + speedProgress);
				} catch (Exception e) {
					mTvSpeedPrompt.setText("x" + 1);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mActivity.setVideoClipSpeed(mSpeedProgress, true);
				mTvSpeedPrompt.setText(getResources().getString(R.string.vi_tv_speed_prompt));

			}
		});
	}

	public void setSpeedProgress(double speed) {
		if (mSbSpeed != null) {
			ViLogUtils.d(TAG, "progress:" + speed);
			// Inverse of the mapping, truncated: speed 1.0 gives 87.5 / 3.875 = 22.58, so progress
			// 22; setProgress then updates mSpeedProgress through the listener without calling the
			// activity.
			int progress = (int) ((speed * 100 - 12.5) / 3.875);
			ViLogUtils.d(TAG, "newProgress:" + progress);
			mSbSpeed.setProgress(progress);
			mTvSpeedPrompt.setText(R.string.vi_tv_speed_prompt);
		}
	}
}
