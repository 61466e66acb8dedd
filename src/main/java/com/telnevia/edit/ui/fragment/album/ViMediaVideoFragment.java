/*
 * Lists the device's videos in a three-column grid, grouped under date headers, and lets the user
 * toggle selections. initView starts a background media scan whose callback fills albumFiles.
 * refreshAlbum then sorts that list and flattens it into mVideoList as header and video rows for
 * the adapter. getSelectData maps the selected positions back to files. In smart mode, set by the
 * "isSmart" argument, it can reject the whole selection. onAttach must run before initView because
 * initData builds the adapter and grid with the context stored there.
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
import com.telnevia.edit.ui.activity.ViSelectVideoActivity;
import com.telnevia.edit.utils.ViAlbumComparator;
import com.telnevia.edit.utils.ViLogUtils;
import com.telnevia.edit.utils.ViTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 视频fragment
 */

public class ViMediaVideoFragment extends ViBaseFragment{
    private static final String TAG="ViMediaVideoFragment";
    private RecyclerView mRecyclerview;
    private ViMediaAlbumAdapter mAdapter;
    private List<ViSectionAlbumFileBean> mVideoList;
    private Context mContext;
    private ViMediaReadTask mediaReadTask;
    private View mEmptyView;
    /**
     * Collects the files of every folder the scan returns; refreshAlbum sorts this same list in
     * place.
     */
    private List<ViAlbumFile> albumFiles =new ArrayList<>();
    private boolean isSmart =false;
    private ViSelectVideoActivity mActivity;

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
    private void initData(){
        ViLogUtils.d(TAG,"initData");
        mVideoList = new ArrayList<>();
        // mVideoList is handed to the adapter empty and filled by refreshAlbum, so the grid stays
        // empty until the scan reports.
        mAdapter = new ViMediaAlbumAdapter(R.layout.item_media_file,R.layout.item_section_edit_header,mVideoList,mContext);
        GridLayoutManager manager =new GridLayoutManager(mContext,3);
        mRecyclerview.setLayoutManager(manager);
        // Change animations are turned off so rows whose content changes are redrawn without the
        // default cross-fade.
        mRecyclerview.setAdapter(mAdapter);
        ((SimpleItemAnimator)mRecyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
        // 1 = video media
        mediaReadTask =new ViMediaReadTask(getActivity(), 1, new ViMediaReadTask.Callback() {
            @Override
            public void onScanCallback(ArrayList<ViAlbumFolder> albumFolders) {
                ViLogUtils.d(TAG,"albumFolders:"+albumFolders.size());
                for (int i = 0; i < albumFolders.size(); i++) {
                     albumFiles.addAll(albumFolders.get(i).getViAlbumFiles());
                }
                ViLogUtils.d(TAG,"albumFiles.size:"+albumFiles.size());
                refreshAlbum(albumFiles);

            }
        });
        mediaReadTask.execute();
    }

    private void initListener() {
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Header rows cannot be selected, and the click position is used directly as an
                // index into mVideoList.
                if(!mVideoList.get(position).isHeader){
                    mAdapter.toggleSelection(position);
                }
            }
        });
    }

    private void refreshAlbum(List<ViAlbumFile> albumFiles) {
        ViAlbumComparator c = new ViAlbumComparator();
        // The caller passes this same field, so the loop below walks the sorted order.
        Collections.sort(this.albumFiles, c);
        String time=" ";
        for (ViAlbumFile album : albumFiles){
            // A fixed offset is added to the add date before formatting, and the result is stored
            // on the file and drives the grouping.
            String formateTime = ViTimeUtils.getFormateTime(album.getAddDate() + 5000000L);
            album.setFormatCTime(formateTime);
            // A header is added whenever the formatted value differs from the previous one, so
            // dates A, A, B give rows header A, file, file, header B, file. time starts as a
            // single space, so the first file always opens a section.
            if(!time.equals(formateTime)){
                time=formateTime;
                ViSectionAlbumFileBean section = new ViSectionAlbumFileBean(true,formateTime);
                mVideoList.add(section);
            }
            // 2 = video file
            if(album.getMediaType() == 2){
                mVideoList.add(new ViSectionAlbumFileBean(album));
            }
        }
        mAdapter.setNewData(mVideoList);
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Kept here because onAttach runs before the view is created, and initData needs the
        // context.
        mContext=context;
        if(getArguments()!=null){
            isSmart = getArguments().getBoolean("isSmart");
            ViLogUtils.d(TAG,"onAttach:"+isSmart);
        }
        if(isSmart){
            // The host is cast only in smart mode, and the cast then requires a
            // ViSelectVideoActivity.
            mActivity = (ViSelectVideoActivity) getActivity();
        }

    }

    public List<ViAlbumFile> getSelectData() {
        List<ViAlbumFile> selectList = new ArrayList<>();
        // Before initView has built the adapter, this returns an empty list, not null.
        if(null==mAdapter){
            return selectList;
        }
        List<Integer> selection = new ArrayList<>(mAdapter.getSelection());
        for (Integer pos : selection) {
            // Each selected position is shifted by the adapter's header layout count to index
            // mVideoList.
            int position = pos-mAdapter.getHeaderLayoutCount();
            ViSectionAlbumFileBean sectionBean = mVideoList.get(position);
            if(!sectionBean.isHeader){
                selectList.add(sectionBean.t);
            }
        }
        if(isSmart){
            boolean isTooShort=false;
            int time=0;
            for (ViAlbumFile viAlbumFile : selectList) {
                long duration = viAlbumFile.getDuration();
                if(duration<6){
                    isTooShort=true;
                }
                time+=duration;
            }
            // In smart mode the result is null when any clip's duration is under 6 or the total is
            // under 60. Durations 10, 20 and 25 total 55 and give null, and so does an empty
            // selection with total 0.
            if(time<60 || isTooShort){
             selectList =null;
            }
        }
        return selectList;
    }
}
