/*
 * Shows the device's videos in a three-column grid grouped under date header rows, and lets the
 * user open one in ViSwitchAlbumActivity or select several for deletion. initView builds the
 * adapter and starts getAlbum, whose ViMediaReadTask callback hands the flattened files to
 * refreshAlbum, which rebuilds mVideoList and pushes it to the adapter. mVideoList is shared by
 * the adapter, the click handlers and delectSelect, so positions in it include header rows.
 * Selection mode and the displayed selection count live in the parent ViAlbumFragment, captured in
 * onAttach.
 */
package com.telnevia.edit.ui.fragment.album;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telnevia.edit.R;
import com.telnevia.edit.adapter.ViMediaAlbumAdapter;
import com.telnevia.edit.base.ViBaseFragment;
import com.telnevia.edit.event.ViAlbumEvent;
import com.telnevia.edit.model.ViSectionAlbumFileBean;
import com.telnevia.edit.model.album.ViAlbumFile;
import com.telnevia.edit.model.album.ViAlbumFolder;
import com.telnevia.edit.model.album.ViMediaReadTask;
import com.telnevia.edit.ui.activity.ViSwitchAlbumActivity;
import com.telnevia.edit.utils.ViAlbumComparator;
import com.telnevia.edit.utils.ViFileUtils;
import com.telnevia.edit.utils.ViLogUtils;
import com.telnevia.edit.utils.ViTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 本地相册视频
 */
public class ViVideoFragment extends ViBaseFragment {
	private static final String TAG = "ViAllFragment";

	public static final int REQUESTCODE_PICTURES = 10;
	private Context mContext;

	private RecyclerView mRecyclerview;
	private ViMediaAlbumAdapter mAdapter;
	private ViMediaReadTask mMediaReadTask;
	/**
	 * Flat list of header and video rows in display order; the adapter receives this same list, so
	 * adapter positions index it directly.
	 */
	private List<ViSectionAlbumFileBean> mVideoList = new ArrayList<>();
	private View mEmptyView;
	private ViAlbumFragment mAlbumFragment;
	/**
	 * Number of header rows counted into the adapter selection by setselectAll(true); it is
	 * subtracted from the selection size so the parent shows only videos, and reset to 0 whenever
	 * everything is deselected.
	 */
	private int mSelectHead;
	private ViAlbumComparator mComparator;

	@Override
	protected int getContentView() {
		return R.layout.fragment_edit_works;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		mRecyclerview = view.findViewById(R.id.recyclerview);
		// initData uses mContext, set in onAttach, which the fragment lifecycle runs before the
		// view is created.
		initData();
		initListener();
	}

	@RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
	private void initData() {
		ViLogUtils.d(TAG, "initData");
		mSelectHead = 0;
		mAdapter = new ViMediaAlbumAdapter(R.layout.item_media_file,
				R.layout.item_section_header, mVideoList, mContext);
		GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
		mRecyclerview.setLayoutManager(layoutManager);

		mRecyclerview.setAdapter(mAdapter);
		((SimpleItemAnimator) mRecyclerview.getItemAnimator()).setSupportsChangeAnimations(false);

		// Passing the parent with attachToRoot false gives the empty view the parent's layout
		// params without adding it there; the adapter shows it while mVideoList is empty.
		mEmptyView = getLayoutInflater().inflate(R.layout.empty_album, (ViewGroup) mRecyclerview.getParent(), false);
		mAdapter.setEmptyView(mEmptyView);

		mComparator = new ViAlbumComparator();

		getAlbum();
	}

	private void initListener() {
		mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				boolean isHeader = mVideoList.get(position).isHeader;
				// Header rows ignore taps.
				if (!isHeader) {
					if (mAlbumFragment.isSelecting()) {
						mAdapter.toggleSelection(position);
						mAlbumFragment.setSelectNumber(mAdapter.getSelection().size() - mSelectHead);
					} else {
						List<ViAlbumFile> list = new ArrayList<>();
						for (ViSectionAlbumFileBean albumFileBean : mVideoList) {
							if (!albumFileBean.isHeader) {
								list.add(albumFileBean.t);
							}
						}
						Intent intent = new Intent(mContext, ViSwitchAlbumActivity.class);
						intent.putExtra("type", 1);
						// The viewer is given an index among videos only, so headers before the
						// tapped row are subtracted: rows [header, video, video, header, video]
						// tapped at 4 pass 4 - 2 = 2.
						int isHeaderNum = 0;
						for (int i = 0; i < position; i++) {
							boolean headerPosition = mVideoList.get(i).isHeader;
							if (headerPosition) {
								++isHeaderNum;
							}
						}
						intent.putExtra("position", position - isHeaderNum);
						startActivityForResult(intent, REQUESTCODE_PICTURES);
					}
				}
			}
		});

		mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
				// A long press enters selection mode and toggles the pressed row, whether it is a
				// header or a video.
				mAlbumFragment.setSelecting(true);
				mAdapter.toggleSelection(position);
				mAlbumFragment.setSelectNumber(mAdapter.getSelection().size() - mSelectHead);
				return true;
			}
		});
	}

	public void getAlbum() {
		// Before initData has run the adapter is null, so a call here does nothing.
		if (mVideoList == null || mAdapter == null) {
			return;
		}
		// Type 1 is passed to the task; the callback merges the files of every folder into one
		// list before rebuilding.
		mMediaReadTask = new ViMediaReadTask(getActivity(), 1, new ViMediaReadTask.Callback() {
			@Override
			public void onScanCallback(ArrayList<ViAlbumFolder> albumFolders) {
				List<ViAlbumFile> list = new ArrayList<>();
				for (int i = 0; i < albumFolders.size(); i++) {
					list.addAll(albumFolders.get(i).getViAlbumFiles());
				}
				refreshAlbum(list);
			}
		});
		mMediaReadTask.execute();
	}

	private void refreshAlbum(List<ViAlbumFile> albumFiles) {
		mVideoList.clear();
		Collections.sort(albumFiles, mComparator);
		// Starting from a single space makes the first video's date differ, so the list begins
		// with a header.
		String date = " ";
		// Only files of media type 2 are kept; a header is inserted each time the formatted date
		// changes, so consecutive videos with equal dates share one header, e.g. dates A, A, B
		// give header A, two videos, header B, one video.
		for (ViAlbumFile albumFile : albumFiles) {
			if (albumFile.getMediaType() == 2) {
				String formatTime = ViTimeUtils.getFormateTime(albumFile.getAddDate() + 5000000L);
				albumFile.setFormatCTime(formatTime);
				if (!date.equals(formatTime)) {
					date = formatTime;
					mVideoList.add(new ViSectionAlbumFileBean(true, formatTime));
				}
				mVideoList.add(new ViSectionAlbumFileBean(albumFile));
			}
		}
		mAdapter.setNewData(mVideoList);
	}

	public void cancelSelect() {
		if (mAdapter != null) {
			mAdapter.deselectAll();
			mSelectHead = 0;
		}
	}

	/**
	 * false clears the selection and reports its remaining size; true selects all rows, then
	 * counts header rows into mSelectHead so the reported count excludes them, e.g. 7 selected
	 * rows with 2 headers report 5.
	 */
	public void setselectAll(boolean istrue) {
		if (!istrue) {
			if (mAdapter != null) {
				mAdapter.deselectAll();
				mSelectHead = 0;
			}
			if (mAdapter.getSelection() != null)
				mAlbumFragment.setSelectNumber(mAdapter.getSelection().size());
		} else {
			if (mAdapter != null) {
				mAdapter.selectAll();
			}
			mSelectHead = 0;
			for (ViSectionAlbumFileBean albumFileBean : mVideoList) {
				if (albumFileBean.isHeader)
					mSelectHead++;
			}
			if (mAdapter.getSelection() != null)
				mAlbumFragment.setSelectNumber(mAdapter.getSelection().size() - mSelectHead);
		}
	}


	public void delectSelect() {
		// The selection is copied before the thread starts, so later selection changes do not
		// alter which indices are deleted; the indices refer to mVideoList as it is now.
		final HashSet<Integer> selection = new HashSet<>(mAdapter.getSelection());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Header rows in the selection are skipped; only video files are removed from
				// storage.
				for (Integer index : selection) {
					ViSectionAlbumFileBean videoFile = mVideoList.get(index);
					if (!videoFile.isHeader) {
						ViFileUtils.deleteSingFile(videoFile.t.getPath(), mContext);
					}
				}
				// After the deletions, a ViAlbumEvent with 0 is posted and the parent's dialog is
				// dismissed, both from this background thread.
				EventBus.getDefault().post(new ViAlbumEvent(0));
				mAlbumFragment.dissDialog();
			}
		}).start();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		// The parent fragment must be a ViAlbumFragment or this cast throws ClassCastException.
		mAlbumFragment = (ViAlbumFragment) getParentFragment();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
