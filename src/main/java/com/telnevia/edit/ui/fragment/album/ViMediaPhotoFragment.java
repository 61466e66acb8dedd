/*
 * Lists scanned files in a three-column grid under date headers, using its own header layout,
 * where a tap simply toggles selection with no separate mode. initData starts a ViMediaReadTask at
 * once; the callback appends every folder's files to the albumFiles field and refreshAlbum sorts
 * that field and appends header and file rows to mPhotoList. A header is added on each change of
 * formatted time across all files, but only files of media type 1 become file rows. getSelectData
 * turns the adapter's selected positions back into file objects for a caller.
 */
package com.telnevia.edit.ui.fragment.album;

import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telnevia.edit.R;
import com.telnevia.edit.adapter.ViMediaAlbumAdapter;
import com.telnevia.edit.base.ViBaseFragment;
import com.telnevia.edit.model.ViSectionAlbumFileBean;
import com.telnevia.edit.model.album.ViAlbumFile;
import com.telnevia.edit.model.album.ViAlbumFolder;
import com.telnevia.edit.model.album.ViMediaReadTask;
import com.telnevia.edit.utils.ViAlbumComparator;
import com.telnevia.edit.utils.ViLogUtils;
import com.telnevia.edit.utils.ViTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViMediaPhotoFragment extends ViBaseFragment {

    private static final String TAG = "ViMediaPhotoFragment";
    private RecyclerView mRecyclerview;
    private ViMediaAlbumAdapter mAdapter;

    private List<ViSectionAlbumFileBean> mPhotoList;
    private ViMediaReadTask mediaReadTask;
    /**
     * Accumulates files from scan callbacks; each callback adds to it without clearing.
     */
    private List<ViAlbumFile> albumFiles=new ArrayList<>();

    private View mEmptyView;
    private Context mContext;

    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_album;
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    @Override
    protected void initView(View view) {
        super.initView(view);
        mRecyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        initData();
        initListener();
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private void initData() {
        ViLogUtils.d(TAG,"initData");
        mPhotoList = new ArrayList<>();
        // Uses item_section_edit_header for date headers, unlike the other album fragments.
        mAdapter = new ViMediaAlbumAdapter(R.layout.item_media_file,R.layout.item_section_edit_header,mPhotoList,mContext);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,3);
        mRecyclerview.setLayoutManager(gridLayoutManager);
        mRecyclerview.setAdapter(mAdapter);
        ((SimpleItemAnimator) mRecyclerview.getItemAnimator()).setSupportsChangeAnimations(false);

        // Type 0 scan; the callback feeds the albumFiles field, which refreshAlbum then sorts and
        // walks.
        mediaReadTask = new ViMediaReadTask(getActivity(), 0, new ViMediaReadTask.Callback() {
            @Override
            public void onScanCallback(ArrayList<ViAlbumFolder> albumFolders) {
                for(int i=0; i<albumFolders.size(); i++) {
                    albumFiles.addAll(albumFolders.get(i).getViAlbumFiles());
                }
                refreshAlbum(albumFiles);
            }
        });
        mediaReadTask.execute();
    }

    private void initListener() {
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Header rows cannot be selected by tap; any other tap toggles selection directly.
                if (mPhotoList.get(position).isHeader) {
                    return;
                }
                mAdapter.toggleSelection(position);
            }
        });
    }

    private void refreshAlbum(List<ViAlbumFile> albumFiles) {
        ViAlbumComparator comparator = new ViAlbumComparator();
        // Sorts the albumFiles field, which is the list the scan callback passes in as the
        // argument.
        Collections.sort(this.albumFiles, comparator);
        String timePrefix = " ";
        for (ViAlbumFile albumFile:albumFiles) {
            ViLogUtils.d(TAG, "getAddDate:"+albumFile.getAddDate());
            // A fixed 5e6 is added to the add date, and the formatted result is both stored on the
            // file and used to group rows.
            String formatTime = ViTimeUtils.getFormateTime(albumFile.getAddDate() + (long)5e6);
            albumFile.setFormatCTime(formatTime);
            // Headers follow every file regardless of type, so a header is written whenever the
            // formatted time changes, even if no row of type 1 follows it.
            if(!timePrefix.equals(formatTime)) {
                mPhotoList.add(new ViSectionAlbumFileBean(true, formatTime));
                timePrefix = formatTime;
            }

            if (albumFile.getMediaType() == 1) {
                mPhotoList.add(new ViSectionAlbumFileBean(albumFile));
            }
        }

        // mPhotoList is appended to rather than cleared here, and the same instance goes back to
        // the adapter.
        mAdapter.setNewData(mPhotoList);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * Subtracts the adapter's header-layout count from each selected position before indexing
     * mPhotoList, so with one header layout position 3 reads row 2; date-header rows are skipped,
     * and with no adapter yet an empty list is returned.
     */
    public List<ViAlbumFile> getSelectData() {
        List<ViAlbumFile> viFiles = new ArrayList<>();
        if (mAdapter == null) {
            return viFiles;
        }
        for (Integer key : mAdapter.getSelection()) {
            int realKey = key.intValue() - mAdapter.getHeaderLayoutCount();
            ViSectionAlbumFileBean viSectionAlbumFileBean = mPhotoList.get(realKey);
            if (!viSectionAlbumFileBean.isHeader) {
                viFiles.add(viSectionAlbumFileBean.t);
            }
        }
        return viFiles;
    }

}
