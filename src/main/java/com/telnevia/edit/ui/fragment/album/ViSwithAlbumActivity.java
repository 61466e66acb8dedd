/*
 * Shows scanned media one item at a time in a swipeable pager, with top and bottom bars for info,
 * share, clipping and deletion. initData reads the start position and media type from the intent
 * and scans media in the background. The callback sorts the result with ViAlbumComparator and
 * builds the pager adapter. Page changes keep currentPosition, mAlbumFile and the date text in
 * step and stop any playing video. A single tap slides the bars out or back, and a deletion is
 * reported through an EventBus event when the screen closes.
 */
package com.telnevia.edit.ui.fragment.album;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.telnevia.edit.R;
import com.telnevia.edit.adapter.ViBigMediaFileAdapter;
import com.telnevia.edit.base.ViMediaBaseActivity;
import com.telnevia.edit.customize.ViSwichMedieViewPager;
import com.telnevia.edit.customize.dialog.ViBlurPopWin;
import com.telnevia.edit.event.ViAlbumEvent;
import com.telnevia.edit.model.album.ViAlbumFile;
import com.telnevia.edit.model.album.ViAlbumFolder;
import com.telnevia.edit.model.album.ViMediaReadTask;
import com.telnevia.edit.ui.activity.ViMediaClipActivity;
import com.telnevia.edit.utils.ViAlbumComparator;
import com.telnevia.edit.utils.ViFileInfo;
import com.telnevia.edit.utils.ViFileUtils;
import com.telnevia.edit.utils.ViLogUtils;
import com.telnevia.edit.utils.ViShareFile;
import com.telnevia.edit.utils.ViTimeUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 查看大文件信息
 */

public class ViSwithAlbumActivity extends ViMediaBaseActivity implements ViSwichMedieViewPager.OneClickCallBack,View.OnClickListener {
   private static final String TAG="ViSwitchAlbumActivity";
    private ViMediaReadTask mMediaReadTask;
    private ViSwichMedieViewPager mViewPager;
    /**
     * Becomes true after the first deletion and decides whether closing the screen posts the album
     * event.
     */
    private boolean mIsDelect;
    private ImageView mIvMediafileShare;
    private ImageView mIvMediafileStartmedia;
    private ImageView mIvMediafileDelete;
    private RelativeLayout mLlMediafileBottom;
    private RelativeLayout mRlSwitchMediafile;
    private ImageView mIvMediafileInfo;
    private TextView mTvMediafileData;
    private ImageView mIvMediafileCancle;
    private RelativeLayout mLlMediafileTop;
    /**
     * Index of the shown item in mAlbumList, starting from the intent's "position" extra.
     */
    private int currentPosition =0;
    private int type;
    private List<ViAlbumFile> mAlbumList;
    private ViAlbumFile mAlbumFile;
    private boolean mIsShowTop;
    /**
     * Bar measurements used by the slide animations; both stay 0 until the delayed read in
     * initView.
     */
    private int mLlTopHeight;
    private int  mLlBottmY;
    private ViBigMediaFileAdapter mAdapter;

    @Override
    protected int getContentView() {
        return R.layout.ac_switch_media_file;
    }

    @Override
    protected void initView() {
        super.initView();
        mViewPager = (ViSwichMedieViewPager) findViewById(R.id.view_pager);
        mIvMediafileShare = (ImageView) findViewById(R.id.iv_mediafile_share);
        mIvMediafileStartmedia = (ImageView) findViewById(R.id.iv_mediafile_startmedia);
        mIvMediafileDelete = (ImageView) findViewById(R.id.iv_mediafile_delete);
        mLlMediafileBottom = (RelativeLayout) findViewById(R.id.ll_mediafile_bottom);
        mRlSwitchMediafile = (RelativeLayout) findViewById(R.id.rl_switch_mediafile);
        mIvMediafileInfo = (ImageView) findViewById(R.id.iv_mediafile_info);
        mTvMediafileData = (TextView) findViewById(R.id.tv_mediafile_data);
        mIvMediafileCancle = (ImageView) findViewById(R.id.iv_mediafile_cancle);
        mLlMediafileTop = (RelativeLayout) findViewById(R.id.ll_mediafile_top);
        initData();
        initListener();
        mIsShowTop=true;
        // The bars have no measured size before layout has run, so their height and Y are read 500
        // ms later. A tap before then animates them by 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mLlTopHeight = mLlMediafileTop.getHeight();
                mLlBottmY = (int) mLlMediafileBottom.getY();
            }
        }, 500);
    }

    private void initData() {
        mIsDelect=false;
        Intent intent = getIntent();
        // The position is applied to the freshly sorted scan result, so it must index that same
        // sorted order, or the get in the callback throws.
        currentPosition = intent.getIntExtra("position",0);
        type = intent.getIntExtra("type",0);
        mMediaReadTask = new ViMediaReadTask(this,type, new ViMediaReadTask.Callback() {
            @Override
            public void onScanCallback(ArrayList<ViAlbumFolder> albumFolders) {
                mAlbumList = new ArrayList<>();
                for (int i = 0; i < albumFolders.size(); i++) {
                    mAlbumList.addAll(albumFolders.get(i).getViAlbumFiles());
                }
                ViAlbumComparator c = new ViAlbumComparator();
                Collections.sort(mAlbumList, c);
                mAdapter = new ViBigMediaFileAdapter(ViSwithAlbumActivity.this, mAlbumList);
                mViewPager.setAdapter(mAdapter);
                mViewPager.setCurrentItem(currentPosition);
                mViewPager.setOneClickCallBack(ViSwithAlbumActivity.this);
                // mAlbumList, mAdapter and mAlbumFile stay null until this callback runs.
                mAlbumFile = mAlbumList.get(currentPosition);
                mTvMediafileData.setText(ViTimeUtils.getWorkTime(String.valueOf(mAlbumFile.getAddDate())));

            }
        });
        mMediaReadTask.execute();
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
                // Releases the player whenever it holds a play position, so playback from the page
                // just left stops.
                if (GSYVideoManager.instance().getPlayPosition() >=0) {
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
    protected boolean isFullScreen() {
        return false;
    }



    private void hideTitleAndBottom() {
        mIsShowTop=false;
        // Moves the top bar up by its own height and drops the bottom bar from its recorded Y to
        // the base activity's screenHeight. showTitleAndBottom plays the same moves in reverse.
        ObjectAnimator topAnimator = ObjectAnimator.ofFloat(mLlMediafileTop, "translationY", 0, -mLlTopHeight);
        topAnimator.setDuration(300).start();
        ObjectAnimator bottmAnimator = ObjectAnimator.ofFloat(mLlMediafileBottom, View.Y, mLlBottmY, screenHeight);
        bottmAnimator.setDuration(300).start();

    }

    private void showTitleAndBottom() {
        mIsShowTop=true;
        ObjectAnimator topAnimator = ObjectAnimator.ofFloat(mLlMediafileTop, "translationY", -mLlTopHeight, 0);
        topAnimator.setDuration(300).start();
        ObjectAnimator bottmAnimator = ObjectAnimator.ofFloat(mLlMediafileBottom, View.Y, screenHeight, mLlBottmY);
        bottmAnimator.setDuration(300).start();
    }

    @Override
    public void oneClick() {
        // Hiding always happens, but the bars come back only while no video is playing.
        if (mIsShowTop) {
            hideTitleAndBottom();
        } else if (!GSYVideoManager.instance().isPlaying()) {
            showTitleAndBottom();
        }
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_mediafile_info) {
            setFileInfo(mAlbumFile);
        } else if (id == R.id.iv_mediafile_cancle) {
            // Leaving through the cancel icon first posts the album event when something was
            // deleted.
            if (mIsDelect) {
                renewAlbum();
            }
            finish();
        } else if (id == R.id.iv_mediafile_share) {
            // Shares through ViShareFile.shareImage for every media type.
            ViShareFile.shareImage(this,mAlbumFile.getPath());
        } else if (id == R.id.iv_mediafile_startmedia) {
            Intent intent = new Intent(this,ViMediaClipActivity.class);
            intent.putExtra("bean",mAlbumFile);
            startActivity(intent);
        } else if (id == R.id.iv_mediafile_delete) {
            // Removes the item by object, deletes its file, then picks the item to show next. With
            // three items at index 2, the size drops to 2 and the index moves back to 1. At index
            // 0 the index stays 0 and shows what was item 1. Removing the last item posts the
            // event and closes the screen.
            mAlbumList.remove(mAlbumFile);
            ViFileUtils.deleteSingFile(mAlbumFile.getPath(),this);
            mIsDelect = true;
            int size = mAlbumList.size();
            if (size ==0) {
                renewAlbum();
                finish();
                return;
            } else if (currentPosition == size){
                currentPosition = --size;
            }
            mAlbumFile = mAlbumList.get(currentPosition);
            // Notifies the pager adapter of the removal and shows the date of the newly current
            // item.
            mAdapter.notifyDataSetChanged();
            mTvMediafileData.setText(ViTimeUtils.getWorkTime(String.valueOf(mAlbumFile.getAddDate())));
        }
    }

    /**
     * 展示文件信息
     */
    public void setFileInfo(ViAlbumFile mAlbumFile) {
        Uri uri;
        // Media type 1 is looked up as an image content URI and every other type as a video one.
        // The first matching row supplies width and height.
        if(mAlbumFile.getMediaType() ==1){
            uri= ViFileInfo.getImageContentUri(this, mAlbumFile.getPath());
        }else{
            uri=ViFileInfo.getVideoContentUri(this, mAlbumFile.getPath());
        }
        Cursor cursor = getContentResolver().query(uri,null, null, null, null);
        ViLogUtils.d(TAG,"uri:"+uri);
        if (cursor!=null&&cursor.moveToNext()) {
            String path = mAlbumFile.getPath();
            File file = new File(path);
            String width = cursor.getString(cursor.getColumnIndexOrThrow("width"));
            String height = cursor.getString(cursor.getColumnIndexOrThrow("height"));
            ViLogUtils.d(TAG,"width:" +width+"height:" +height);
            String name = String.format(getString(R.string.vi_tv_file_name), file.getName());
            String path1 = String.format(getString(R.string.vi_tv_file_path), path);
            // The date comes from the file's last-modified time, not the scan's add date,
            // formatted as year-month-day with a 24-hour clock.
            String data = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified()));
            String date = String.format(getString(R.string.vi_tv_file_date), data);
            String size = String.format(getString(R.string.vi_tv_file_size), ViFileInfo.formateSize(file.length(),this));
            String measurement = null;
            // Images show height by width, while other types show the album file's duration with
            // an "S" suffix.
            if (mAlbumFile.getMediaType() ==1){
                measurement = String.format(getString(R.string.vi_tv_file_measurement), height + " * " +width);
            }else {
                measurement = String.format(getString(R.string.vi_tv_file_duration), mAlbumFile.getDuration() + "S");
            }

            // The five formatted strings are joined in this order with nothing between them. The
            // popup is anchored at the info icon and closes on a tap.
            String str =name + path1 + date +size +measurement;
            new ViBlurPopWin.Builder(this,true/**blurBackground*/)
                    .setContent(str)
                    .setIsPrompt(false)
                    .onClick(new ViBlurPopWin.PopupCallback() {
                        @Override
                        public void onClick(@NonNull ViBlurPopWin popupWindow, View v) {
                            popupWindow.dismiss();
                        }
                    }).show(mIvMediafileInfo);
        }
        // The cursor is closed whether or not a row matched; with no row, nothing is shown.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onBackPressed() {
        // When the player is full screen, this call leaves full screen and the back press stops
        // there.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the lifecycle to the shared player so video pauses while the screen is hidden
        // and resumes on return.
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
        // Releases every player once the activity is destroyed.
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves full-screen playback, else finishes directly, posting the album event
        // first if something was deleted. Other keys (volume) go on to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (GSYVideoManager.backFromWindowFull(this)) {
                    return true;
                }
                if (mIsDelect) {
                    renewAlbum();
                }
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void renewAlbum() {
        // Posts ViAlbumEvent with 0 on the default bus for any subscriber; this is reached only
        // after a deletion.
        EventBus.getDefault().post(new ViAlbumEvent(0));
    }
}
