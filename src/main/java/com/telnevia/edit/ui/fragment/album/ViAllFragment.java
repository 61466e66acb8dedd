/*
 * Shows every file found by a media scan in a three-column grid, grouped under date headers, and
 * lets the parent album fragment drive a multi-select mode. getAlbum starts a ViMediaReadTask
 * whose callback flattens all folders into one list and hands it to refreshAlbum, which sorts it
 * and rebuilds mList as header rows interleaved with file rows. mList is the same instance the
 * adapter holds, so adapter positions index mList directly, and the click, selection and delete
 * code rely on that. The parent fragment, taken in onAttach, owns the selecting flag, the
 * selected-count display and the dialog that delectSelect closes.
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

public class ViAllFragment extends ViBaseFragment {

    private static final String TAG = "ViAllFragment";
    private RecyclerView mRecyclerview;
    private ViMediaAlbumAdapter mAdapter;

    /**
     * Row list shared by reference with the adapter; each entry is either a date header or a file,
     * and its indices match adapter positions.
     */
    private List<ViSectionAlbumFileBean> mList = new ArrayList<>();
    private ViMediaReadTask mViMediaReadTask;
    private ViAlbumFragment mAlbumFragment;
    private View mEmptyView;
    private Context mContext;

    private ViAlbumComparator mComparator;

    /**
     * Request code passed to startActivityForResult when a file is opened.
     */
    public static final int REQUESTCODE_PICTURES=10;
    /**
     * Number of header rows counted into the selection by select-all, subtracted from the
     * selection size so the parent shows a count of files only; reset to 0 whenever the selection
     * is cleared.
     */
    private int mSelectHead;
    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_works;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mRecyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        // initData needs mRecyclerview already found, and initListener needs the adapter that
        // initData creates, so this order matters.
        initData();
        initListener();
    }

    private void initData() {
        mSelectHead=0;

        // Relies on mContext having been set in onAttach.
        mAdapter = new ViMediaAlbumAdapter(R.layout.item_media_file,R.layout.item_section_header,mList,mContext);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,3);
        mRecyclerview.setLayoutManager(gridLayoutManager);
        mRecyclerview.setAdapter(mAdapter);
        ((SimpleItemAnimator) mRecyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
        // Inflated with the RecyclerView's parent only to get layout params, without attaching it;
        // the adapter shows it while the list has no rows.
        mEmptyView = getLayoutInflater().inflate(R.layout.empty_album, (ViewGroup) mRecyclerview.getParent(), false);
        mAdapter.setEmptyView(mEmptyView);
        mComparator = new ViAlbumComparator();

        // The scan starts as soon as the grid is ready; rows appear later, when the task callback
        // runs.
        getAlbum();
    }

    private void initListener() {
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Header rows ignore taps in both modes.
                if (mList.get(position).isHeader) {
                    return;
                }


                // In selection mode a tap toggles the row and the parent's count is refreshed with
                // header rows taken out.
                if (mAlbumFragment.isSelecting()) {
                    mAdapter.toggleSelection(position);
                    mAlbumFragment.setSelectNumber(mAdapter.getSelection().size() -mSelectHead);
                } else {
                    Intent intent = new Intent(mContext, ViSwitchAlbumActivity.class);
                    // The type extra is 2 here, the same value this fragment passes to
                    // ViMediaReadTask.
                    intent.putExtra("type",2);
                    // section headers before the item are skipped to get the file index
                    int realNum=0;
                    // Counts headers above the tapped row to turn an adapter position into a file
                    // index; with rows header, file, file, header, file, tapping position 4 finds
                    // two headers and sends position 2.
                    for(int i=0;i<position;++i) {
                        if (mList.get(i).isHeader) {
                            realNum++;
                        }
                    }
                    intent.putExtra("position", (position - realNum));
                    startActivityForResult(intent,REQUESTCODE_PICTURES);
                }
            }
        });

        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // A long press switches the parent into selection mode and toggles the pressed
                // row; returning true consumes the press.
                mAlbumFragment.setSelecting(true);
                mAdapter.toggleSelection(position);
                mAlbumFragment.setSelectNumber(mAdapter.getSelection().size() - mSelectHead);
                return true;
            }
        });


    }

    public void getAlbum() {
        // Returns early when called before initData has created the adapter.
        if (mList == null || mAdapter == null) {
            return;
        }

        // The callback builds a fresh list from every folder's files, so each scan replaces the
        // rows instead of adding to them.
        mViMediaReadTask = new ViMediaReadTask(getActivity(), 2, new ViMediaReadTask.Callback() {
            @Override
            public void onScanCallback(ArrayList<ViAlbumFolder> albumFolders) {
                List<ViAlbumFile> albumFiles = new ArrayList<>();
                for(int i=0; i<albumFolders.size(); i++) {
                    albumFiles.addAll(albumFolders.get(i).getViAlbumFiles());
                }
                refreshAlbum(albumFiles);
            }
        });
        mViMediaReadTask.execute();
    }

    private void refreshAlbum(List<ViAlbumFile> albumFiles) {
        Collections.sort(albumFiles, mComparator);
        mList.clear();
        // Starts as a single space, so the first file gets a header unless its formatted time is
        // that same string.
        String timePrefix = " ";
        for (ViAlbumFile albumFile : albumFiles) {
            // A fixed 5e6 is added to the add date before formatting, and the formatted string is
            // stored on the file for later display.
            String formatTime = ViTimeUtils.getFormateTime(albumFile.getAddDate() + (long)5e6);
            albumFile.setFormatCTime(formatTime);
            // A header is added only when the formatted time changes from the previous file; times
            // A, A, B give header A, file, file, header B, file.
            if(!timePrefix.equals(formatTime)) {
                mList.add(new ViSectionAlbumFileBean(true, formatTime));
                timePrefix = formatTime;
            }
            mList.add(new ViSectionAlbumFileBean(albumFile));
        }
        // Hands the same mList instance back to the adapter so positions keep matching.
        mAdapter.setNewData(mList);
    }

    /**
     * Clears the adapter's selection and the header count without updating the parent's displayed
     * number.
     */
    public void cancelSelect() {
        if (mAdapter != null) {
            mAdapter.deselectAll();
            mSelectHead=0;
        }

    }

    public void delectSelect() {
        if (mAdapter == null) {
            return;
        }
        // Copies the selected positions into a new set so the background thread works on a
        // snapshot taken now.
        final HashSet<Integer> selection = new HashSet<>(mAdapter.getSelection());
        // Deletion runs off the main thread; completion is signalled by posting ViAlbumEvent(0)
        // and closing the parent's dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {

                for (int i : selection) {
                    ViSectionAlbumFileBean viSectionAlbumFileBean = mList.get(i);
                    // Selected header rows carry no file and are skipped.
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
     * With flag false the selection is cleared and its size reported; with flag true everything is
     * selected and the size minus header rows is reported, so two headers among five rows report
     * 3.
     */
    public void setselectAll(boolean flag) {
        if (mAdapter != null && mAlbumFragment != null) {
            if (!flag) {
                mAdapter.deselectAll();
                mSelectHead=0;
                mAlbumFragment.setSelectNumber(mAdapter.getSelection().size());
            } else {
                mAdapter.selectAll();
                mSelectHead=0;
                for (ViSectionAlbumFileBean bean:mList) {
                    if (bean.isHeader) {
                        mSelectHead++;
                    }
                }

                mAlbumFragment.setSelectNumber(mAdapter.getSelection().size() - mSelectHead);
            }

        }
    }

    /**
     * True while no rows exist, which holds before the first scan returns or when the scan finds
     * nothing.
     */
    public boolean isAlbumFileEmpty() {
        return mList.size() == 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // Casts the parent fragment to ViAlbumFragment, so hosting this fragment under any other
        // parent throws ClassCastException here.
        mAlbumFragment = (ViAlbumFragment)getParentFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
