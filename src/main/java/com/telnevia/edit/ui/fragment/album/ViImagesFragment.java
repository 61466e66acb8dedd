/*
 * Shows only files of media type 1 from a scan in a three-column grid with date headers, and works
 * with the parent album fragment for selection, counting and deletion. getAlbum runs a
 * ViMediaReadTask with type 0; its callback merges all folders' files and passes them to
 * refreshAlbum, which clears and rebuilds mPhotoList. mPhotoList is the list the adapter was built
 * with, so every adapter position is an index into it. The parent, looked up in onAttach, holds
 * the selecting flag and the count display, while mSelectHead keeps header rows out of that count
 * after select-all.
 */
package com.telnevia.edit.ui.fragment.album;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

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
import com.telnevia.edit.utils.ViTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ViImagesFragment extends ViBaseFragment {

    private static final String TAG = "ViImagesFragment";
    private RecyclerView mRecyclerview;
    private ViMediaAlbumAdapter mAdapter;

    /**
     * Rows shared with the adapter, headers and files mixed; created in initData, so it is null
     * until the view is built.
     */
    private List<ViSectionAlbumFileBean> mPhotoList;
    private ViMediaReadTask mMediaReadTask;

    private ViAlbumFragment mAlbumFragment;
    private View mEmptyView;

    private ViAlbumComparator mComparator;

    /**
     * Request code used when opening the tapped file in ViSwitchAlbumActivity.
     */
    public static final int REQUESTCODE_PICTURES=10;

    /**
     * Header rows included by the last select-all; subtracted from the selection size whenever a
     * count is reported, and reset to 0 when the selection is cleared.
     */
    private int mSelectHead;
    private Context mContext;

    @Override
    protected void initView(View view) {
        super.initView(view);
        mRecyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        // initData creates the adapter that initListener attaches listeners to, so it must run
        // first.
        initData();
        initListener();
    }

    private void initData() {
        mSelectHead=0;
        mPhotoList = new ArrayList<>();
        mAdapter = new ViMediaAlbumAdapter(R.layout.item_media_file,R.layout.item_section_header,mPhotoList,mContext);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,3);
        mRecyclerview.setLayoutManager(gridLayoutManager);
        mRecyclerview.setAdapter(mAdapter);
        ((SimpleItemAnimator) mRecyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
        mEmptyView = getLayoutInflater().inflate(R.layout.empty_album, (ViewGroup) mRecyclerview.getParent(), false);
        // The empty view replaces the grid while mPhotoList has no rows, for example before the
        // scan returns.
        mAdapter.setEmptyView(mEmptyView);
        mComparator = new ViAlbumComparator();
        // Starts the scan right away; rows are filled in asynchronously by the callback.
        getAlbum();
    }

    private void initListener() {
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a date header does nothing.
                if (mPhotoList.get(position).isHeader) {
                    return;
                }

                // In selection mode the tap only toggles the row and refreshes the parent's file
                // count.
                if (mAlbumFragment.isSelecting()) {
                    mAdapter.toggleSelection(position);
                    mAlbumFragment.setSelectNumber(mAdapter.getSelection().size() - mSelectHead);
                } else {
                    List<ViAlbumFile> albumFiles = new ArrayList<>();
                    for (ViSectionAlbumFileBean bean:mPhotoList) {
                        if (!bean.isHeader) {
                            albumFiles.add(bean.t);
                        }
                    }
                    Intent intent = new Intent(mContext, ViSwitchAlbumActivity.class);
                    // The type extra is 0, the same value given to ViMediaReadTask for this
                    // fragment.
                    intent.putExtra("type",0);
                    // section headers before the item are skipped to get the file index
                    int realNum = 0;

                    // Subtracts the headers above the tapped row; in header, file, header, file,
                    // file, tapping position 4 finds two headers and sends 2.
                    for (int i = 0; i < position; ++i) {
                        if (mPhotoList.get(i).isHeader) {
                            realNum++;
                        }
                    }
                    intent.putExtra("position", position - realNum);
                    startActivityForResult(intent,REQUESTCODE_PICTURES);

                }
            }
        });

        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Long press enters selection mode in the parent, toggles the row and consumes the
                // event by returning true.
                mAlbumFragment.setSelecting(true);
                mAdapter.toggleSelection(position);
                mAlbumFragment.setSelectNumber(mAdapter.getSelection().size() - mSelectHead);
                return true;
            }
        });
    }

    public void getAlbum() {
        // Returns early until initData has created both the list and the adapter.
        if (mPhotoList == null || mAdapter == null) {
            return;
        }

        // Collects the files of every folder into one list per scan before they are filtered and
        // grouped.
        mMediaReadTask = new ViMediaReadTask(getActivity(), 0, new ViMediaReadTask.Callback() {
            @Override
            public void onScanCallback(ArrayList<ViAlbumFolder> albumFolders) {
                List<ViAlbumFile> albumFiles = new ArrayList<>();
                for(int i=0; i<albumFolders.size(); i++) {
                    albumFiles.addAll(albumFolders.get(i).getViAlbumFiles());
                }
                refreshAlbum(albumFiles);
            }
        });
        mMediaReadTask.execute();
    }

    private void refreshAlbum(List<ViAlbumFile> albumFiles) {
        // Clearing first makes each scan result replace the previous rows.
        mPhotoList.clear();
        Collections.sort(albumFiles, mComparator);
        String timePrefix = " ";
        for (ViAlbumFile albumFile:albumFiles) {
            // Only files with media type 1 get a header or a row; other types are dropped
            // entirely.
            if (albumFile.getMediaType() == 1) {
                // A fixed 5e6 is added to the add date before formatting, and the result is saved
                // on the file.
                String formatTime = ViTimeUtils.getFormateTime(albumFile.getAddDate() + (long)5e6);
                albumFile.setFormatCTime(formatTime);
                // A new header appears only when the formatted time differs from the last one
                // written; the opening value of a single space makes the first kept file start a
                // header unless its time formats to that string.
                if(!timePrefix.equals(formatTime)) {
                    mPhotoList.add(new ViSectionAlbumFileBean(true, formatTime));
                    timePrefix = formatTime;
                }
                mPhotoList.add(new ViSectionAlbumFileBean(albumFile));
            }
        }
        // Passes back the same list instance the adapter already holds.
        mAdapter.setNewData(mPhotoList);
    }

    public void cancelSelect() {
        if (mAdapter != null) {
            mAdapter.deselectAll();
            mSelectHead=0;
        }
    }

    /**
     * Snapshots the current selection, deletes the selected files on a background thread, then
     * posts ViAlbumEvent(0) and closes the parent's dialog.
     */
    public void delectSelect() {
        final HashSet<Integer> selection = new HashSet<>(mAdapter.getSelection());
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i : selection) {
                    ViSectionAlbumFileBean viSectionAlbumFileBean = mPhotoList.get(i);
                    // Header rows in the selection have no file to delete.
                    if (!viSectionAlbumFileBean.isHeader) {
                        ViFileUtils.deleteSingFile(viSectionAlbumFileBean.t.getPath(), mContext);
                    }
                }
                EventBus.getDefault().post(new ViAlbumEvent(0));
                mAlbumFragment.dissDialog();
            }
        }).start();
    }

    /**
     * Clearing reports the plain selection size; selecting all first counts headers into
     * mSelectHead, so one header over four files reports 5 minus 1, which is 4.
     */
    public void setselectAll(boolean flag) {
        if (!flag) {
            mAdapter.deselectAll();
            mSelectHead=0;
            mAlbumFragment.setSelectNumber(mAdapter.getSelection().size());
        } else {
            mAdapter.selectAll();
            mSelectHead=0;
            for (ViSectionAlbumFileBean bean:mPhotoList) {
                if (bean.isHeader) {
                    mSelectHead++;
                }
            }
            mAlbumFragment.setSelectNumber(mAdapter.getSelection().size() - mSelectHead);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // Requires the parent fragment to be a ViAlbumFragment; otherwise the cast throws.
        mAlbumFragment = (ViAlbumFragment)getParentFragment();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_works;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
