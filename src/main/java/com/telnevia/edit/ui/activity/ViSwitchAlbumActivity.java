/*
 * Shows album images and videos one per page in a pager, starting at the "position" index from the
 * intent. The list is loaded asynchronously by ViMediaReadTask, flattened across folders and
 * sorted, so most handlers guard against it not being ready yet. A tap on the pager toggles the
 * top and bottom bars with slide animations. The bars offer file info, sharing, opening the clip
 * editor and deletion. Any deletion sets mIsDelect, and each exit path (cancel button, back key,
 * last file removed) then posts a ViAlbumEvent on EventBus. GSYVideoManager playback is paused,
 * resumed and released following the activity lifecycle and page changes.
 */
package com.telnevia.edit.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.telnevia.edit.R;
import com.telnevia.edit.adapter.ViBigMediaFileAdapter;
import com.telnevia.edit.base.ViMediaBaseActivity;
import com.telnevia.edit.customize.ViSwichMedieViewPager;
import com.telnevia.edit.customize.dialog.ActionSheetDialog;
import com.telnevia.edit.customize.dialog.ViBlurPopWin;
import com.telnevia.edit.event.ViAlbumEvent;
import com.telnevia.edit.model.album.ViAlbumFile;
import com.telnevia.edit.model.album.ViAlbumFolder;
import com.telnevia.edit.model.album.ViMediaReadTask;
import com.telnevia.edit.utils.ViAlbumComparator;
import com.telnevia.edit.utils.ViFileInfo;
import com.telnevia.edit.utils.ViFileUtils;
import com.telnevia.edit.utils.ViLogUtils;
import com.telnevia.edit.utils.ViShareFile;
import com.telnevia.edit.utils.ViTimeUtils;
import com.telnevia.edit.utils.ViUIUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/mediaedit/activity/switch")
public class ViSwitchAlbumActivity extends ViMediaBaseActivity implements ViSwichMedieViewPager.OneClickCallBack,View.OnClickListener {

    private static final String TAG = "ViSwitchAlbumActivity";
    private ImageView mIvMediafileShare;
    private ImageView mIvMediafileStartmedia;
    private ImageView mIvMediafileDelete;
    private RelativeLayout mLlMediafileBottom;
    private RelativeLayout mRlSwitchMediafile;
    private ViSwichMedieViewPager mViewPager;
    private ImageView mIvMediafileInfo;
    private TextView mTvMediafileData;
    private ImageView mIvMediafileCancle;
    private ViAlbumFile mAlbumFile;
    /**
     * Index into the sorted mAlbumList, kept equal to the pager's selected page.
     */
    private int currentPosition;
    private List<ViAlbumFile> mAlbumList;
    private ViBigMediaFileAdapter mAdapter;
    private int type;
    /**
     * Becomes true after the first deletion and is never cleared; exit paths read it to decide
     * whether to call renewAlbum.
     */
    private boolean mIsDelect;
    private RelativeLayout mLlMediafileTop;
    /**
     * Whether the bars are currently shown; oneClick reads it to choose between hiding and
     * showing.
     */
    private boolean mIsShowTop;
    /**
     * These measured sizes stay 0 until the delayed runnable in initView runs.
     */
    private int mLlTopHeight;
    private int mLlBottmHeight;
    private int mLlBottmY;
    private ViMediaReadTask mViMediaReadTask;

    @Override
    protected void initView() {
        super.initView();
        // Lets the screen rotate with the sensor, unlike a fixed orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        mViewPager = findViewById(R.id.view_pager);
        mIvMediafileShare = findViewById(R.id.iv_mediafile_share);
        mIvMediafileStartmedia = findViewById(R.id.iv_mediafile_startmedia);
        mIvMediafileDelete = findViewById(R.id.iv_mediafile_delete);
        mLlMediafileBottom = findViewById(R.id.ll_mediafile_bottom);
        mRlSwitchMediafile = findViewById(R.id.rl_switch_mediafile);
        mIvMediafileInfo = findViewById(R.id.iv_mediafile_info);
        mTvMediafileData = findViewById(R.id.tv_mediafile_data);
        mIvMediafileCancle = findViewById(R.id.iv_mediafile_cancle);
        mLlMediafileTop = findViewById(R.id.ll_mediafile_top);
        initData();
        initListener();
        // Starts true because both bars are visible when the layout is first shown.
        mIsShowTop = true;
        // measure the bars once they have been laid out
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Until this runs 500 ms after initView, both heights are 0, so an early tap hides
                // the top bar by 0 pixels.
                mLlBottmHeight = mLlMediafileBottom.getHeight();
                mLlTopHeight = mLlMediafileTop.getHeight();
                mLlBottmY = (int) mLlMediafileBottom.getY();
            }
        },500);

    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    private void initData() {
        mIsDelect = false;
        Intent intent = getIntent();
        // Defaults to 0 when the caller gave no position; type selects what the read task scans.
        currentPosition = intent.getIntExtra("position", 0);
        type = intent.getIntExtra("type", 0);
        mViMediaReadTask = new ViMediaReadTask(this, type, new ViMediaReadTask.Callback() {
            @Override
            public void onScanCallback(ArrayList<ViAlbumFolder> albumFolders) {
                // Each callback rebuilds the list from scratch by concatenating every folder's
                // files.
                mAlbumList = new ArrayList<>();
                for (int i = 0; i < albumFolders.size(); i++) {
                    mAlbumList.addAll(albumFolders.get(i).getViAlbumFiles());
                }
                ViAlbumComparator comparator=new ViAlbumComparator();
                // Sorting happens before the position is applied, so the intent's "position" is an
                // index into this sorted, flattened list.
                Collections.sort(mAlbumList,comparator);
                mAdapter = new ViBigMediaFileAdapter(ViSwitchAlbumActivity.this, mAlbumList);
                mViewPager.setAdapter(mAdapter);
                mViewPager.setCurrentItem(currentPosition);
                mViewPager.setOneClickCallBack(ViSwitchAlbumActivity.this);
                // Requires the position to lie inside the list; an empty scan result or a larger
                // index would throw here.
                mAlbumFile = mAlbumList.get(currentPosition);
                mTvMediafileData.setText(ViTimeUtils.getWorkTime(String.valueOf(mAlbumFile.getAddDate())));


            }
        });
        // The scan completes later, so until the callback runs, mAlbumList, mAdapter and
        // mAlbumFile stay null.
        mViMediaReadTask.execute();

    }

    private void initListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                mAlbumFile = mAlbumList.get(currentPosition);
                mTvMediafileData.setText(ViTimeUtils.getWorkTime(String.valueOf(mAlbumFile.getAddDate())));
                // A play position of 0 or more means a video is registered with the player, so it
                // is released and does not keep playing behind the new page.
                if (GSYVideoManager.instance().getPlayPosition() >= 0) {
                    GSYVideoManager.releaseAllVideos();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mIvMediafileInfo.setOnClickListener(this);
        mIvMediafileCancle.setOnClickListener(this);
        mIvMediafileShare.setOnClickListener(this);
        mIvMediafileStartmedia.setOnClickListener(this);
        mIvMediafileDelete.setOnClickListener(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.ac_switch_media_file;
    }

    private void hideTitleAndBottom() {
        mIsShowTop = false;
        // The top bar slides up by its own height, while the bottom bar's absolute Y moves from
        // just above the screen bottom to the screen bottom. For example, with a 1920 px screen
        // and a 160 px bar, Y goes from 1760 to 1920.
        ObjectAnimator objectAnimatorTop = ObjectAnimator.ofFloat(mLlMediafileTop, "translationY", 0, -mLlTopHeight);
        objectAnimatorTop.setDuration(300);
        objectAnimatorTop.start();
        ObjectAnimator objectAnimatorBottm = ObjectAnimator.ofFloat(mLlMediafileBottom, View.Y, ViUIUtils.getScreenHeight(this) - mLlBottmHeight, ViUIUtils.getScreenHeight(this));
        objectAnimatorBottm.setDuration(300);
        objectAnimatorBottm.start();
    }

    private void showTitleAndBottom() {
        mIsShowTop = true;
        // This mirrors hideTitleAndBottom: the top bar returns to translation 0 and the bottom bar
        // comes back up to screen height minus its height.
        ObjectAnimator objectAnimatorTop = ObjectAnimator.ofFloat(mLlMediafileTop, "translationY", -mLlTopHeight, 0);
        objectAnimatorTop.setDuration(300);
        objectAnimatorTop.start();
        ObjectAnimator objectAnimatorBottm = ObjectAnimator.ofFloat(mLlMediafileBottom, View.Y,
                ViUIUtils.getScreenHeight(this), ViUIUtils.getScreenHeight(this) - mLlBottmHeight);
        objectAnimatorBottm.setDuration(300);
        objectAnimatorBottm.start();
    }

    @Override
    public void oneClick() {
        // When the bars are hidden and a video is playing, nothing happens, so the bars stay
        // hidden during playback; otherwise the tap toggles them.
        if (mIsShowTop) {
            hideTitleAndBottom();
        } else if(GSYVideoManager.instance().isPlaying()){
        } else {
            showTitleAndBottom();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_mediafile_info) {
            // mAlbumFile stays null until the scan callback runs, so the info button does nothing
            // before then.
            if (mAlbumFile == null) {
                return;
            }
            setFileInfo(mAlbumFile);
        } else if (viewId == R.id.iv_mediafile_cancle) {
            // The album event is posted only if something was deleted, and it goes out before
            // finishing.
            if(mIsDelect){
                renewAlbum();
            }
            finish();
        } else if (viewId == R.id.iv_mediafile_share) {
            if (mAlbumFile == null || mAlbumFile.getPath() == null) {
                return;
            }
            // The path is passed to shareImage whatever the file's media type is.
            ViShareFile.shareImage(this, mAlbumFile.getPath());
        } else if (viewId == R.id.iv_mediafile_startmedia) {
            Intent intent = new Intent(ViSwitchAlbumActivity.this, ViMediaClipActivity.class);
            intent.putExtra("bean", mAlbumFile);
            startActivity(intent);
        } else if (viewId == R.id.iv_mediafile_delete) {
            // Neither back nor an outside touch closes the sheet, so only its item or its own
            // controls dismiss it.
            new ActionSheetDialog(ViSwitchAlbumActivity.this)
                    .builder()
                    .setTitle(getString(R.string.vi_delect_prompt))
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .addSheetItem(getString(R.string.vi_delect), ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            if (mAlbumList == null || mAlbumFile == null) {
                                return;
                            }
                            // The entry is removed from the shared list first, then the file
                            // itself is deleted whenever a path exists.
                            mAlbumList.remove(mAlbumFile);
                            if (mAlbumFile.getPath() != null) {
                                ViFileUtils.deleteSingFile(mAlbumFile.getPath(), ViSwitchAlbumActivity.this);
                            }
                            mIsDelect = true;
                            int size = mAlbumList.size();
                            // After the last file is removed, the event is posted and the screen
                            // closes after a 100 ms delay.
                            if (size == 0) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        renewAlbum();
                                        finish();
                                    }
                                }, 100);

                            } else {
                                // Deleting the last page leaves currentPosition equal to the new
                                // size, so it steps back one. For example, with 5 files, deleting
                                // index 4 leaves size 4 and moves the position to 3. Otherwise,
                                // the same index now holds the following file.
                                if (currentPosition == size) {
                                    currentPosition = size - 1;
                                }
                                mAlbumFile = mAlbumList.get(currentPosition);
                                // The adapter was built on this same list object, so notifying it
                                // is enough to drop the removed page.
                                mAdapter.notifyDataSetChanged();
                                mTvMediafileData.setText(ViTimeUtils.getWorkTime(String.valueOf(mAlbumFile.getAddDate())));
                            }
                        }
                    }).show();
        }
    }

    public void setFileInfo(ViAlbumFile albumFile) {
        Uri uri;
        // A media type of 1 is treated as an image, and any other value as a video, both for the
        // content URI and for the message built below.
        if (albumFile.getMediaType() == 1) {
            uri = ViFileInfo.getImageContentUri(this, albumFile.getPath());
        } else {
            uri = ViFileInfo.getVideoContentUri(this, albumFile.getPath());
        }
        // Nothing is shown if the query returns null or no row; the values come from the first row
        // only.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        ViLogUtils.d(TAG,"uri:"+uri);
        if (cursor != null && cursor.moveToNext()) {
            String filePath = albumFile.getPath();
            File file = new File(filePath);

            //  获取媒体宽，高
            String width = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH));
            String height = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT));
            ViLogUtils.d(TAG,"width:"+width+"height:"+height);
            String fileName = String.format(getString(R.string.vi_tv_file_name), file.getName());
            String formatePath = String.format(getString(R.string.vi_tv_file_path), filePath);
            // The date is the file's last-modified time on disk, formatted as yyyy-MM-dd HH:mm:ss.
            String lastModified = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified()));//获取文件的最后修改时间
            String formateDate = String.format(getString(R.string.vi_tv_file_date), lastModified);
            String formateSize = String.format(getString(R.string.vi_tv_file_size), ViFileInfo.formateSize(file.length(), this));
            final String youngestMessage;

            if (albumFile.getMediaType() == 1) {
                // The dimension text puts height before width, joined by " * ".
                String wh = height + " * " + width;
                String measurement = String.format(getString(R.string.vi_tv_file_measurement), wh);
                youngestMessage = fileName + formatePath + formateDate + formateSize + measurement;

            } else {

                // The raw getDuration value is shown with an "S" appended and is not converted.
                String duration = String.format(getString(R.string.vi_tv_file_duration), albumFile.getDuration() + "S");

                youngestMessage = fileName + formatePath + formateDate + formateSize + duration;
            }
            // The popup is anchored to the info button, and a click inside it dismisses it.
            new ViBlurPopWin.Builder(this, true)
                    .setContent(youngestMessage)
                    .setIsPrompt(false)
                    .onClick(new ViBlurPopWin.PopupCallback() {
                        @Override
                        public void onClick(@NonNull ViBlurPopWin popupWin, View v) {
                                popupWin.dismiss();
                        }
                    })
                    .show(mIvMediafileInfo);
        }
    }


    @Override
    public void onBackPressed() {
        // If a video is in full-screen mode, back only leaves full screen and keeps this page
        // open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback state is forwarded to the player so a video pauses and resumes with the
        // activity.
        GSYVideoManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases any player still held once the activity is destroyed.
        GSYVideoManager.releaseAllVideos();

    }


    /**
     * Back is handled here before onBackPressed can run, so the full-screen check is also made
     * here on a key press. Other keys (volume) go on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                if (GSYVideoManager.backFromWindowFull(this)) {
                    return true;
                }
                // The back key follows the same exit rule as the cancel button: it posts the event
                // only after a deletion, then finishes.
                if(mIsDelect){
                    renewAlbum();
                }
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void renewAlbum(){
        // Reached only after at least one deletion, through the cancel button, the back key or the
        // emptied-list path; it posts a ViAlbumEvent with 0 on the default EventBus.
        EventBus.getDefault().post(new ViAlbumEvent(0));
    }

}
