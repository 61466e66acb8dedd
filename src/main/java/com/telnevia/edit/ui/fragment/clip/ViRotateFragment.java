/*
 * Shows two rotation buttons for the current clip and forwards each tap to
 * ViMediaClipActivity.setRotate: true for the clockwise button, false for the inverse one. The
 * activity reference is taken in onAttach, so taps rely on the fragment being attached.
 */
package com.telnevia.edit.ui.fragment.clip;

import android.content.Context;
import android.view.View;

import com.telnevia.edit.R;
import com.telnevia.edit.base.ViBaseFragment;
import com.telnevia.edit.ui.activity.ViMediaClipActivity;

public class ViRotateFragment extends ViBaseFragment {
	private static final String TAG = "ViRotateFragment";
	private Context mContext;
	private ViMediaClipActivity mActivity;

	@Override
	protected int getContentView() {
		return R.layout.fragment_clip_rotate;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		view.findViewById(R.id.iv_clockwise).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.setRotate(true);
			}
		});
		view.findViewById(R.id.iv_inverse).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.setRotate(false);
			}
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		// The cast throws ClassCastException if the hosting activity is not a ViMediaClipActivity.
		mActivity = (ViMediaClipActivity) getActivity();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
