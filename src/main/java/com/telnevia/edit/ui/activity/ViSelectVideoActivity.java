/*
 * Hosts a video-picking fragment and hands the picked album files back to whichever screen started
 * this activity for a result. initView looks up the views, then initData builds the fragment with
 * an isSmart argument and shows it in the content frame, then initListener wires the two title-bar
 * buttons. On select, the fragment's selection decides the outcome: null opens a prompt dialog, an
 * empty list does nothing, and any other list is returned under "datas" with RESULT_OK before
 * finishing.
 */
package com.telnevia.edit.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnevia.edit.R;
import com.telnevia.edit.base.ViMediaBaseActivity;
import com.telnevia.edit.model.album.ViAlbumFile;
import com.telnevia.edit.ui.fragment.album.ViMediaVideoFragment;

import java.util.ArrayList;
import java.util.List;

public class ViSelectVideoActivity extends ViMediaBaseActivity{


    private static final int REQUEST_MEDIA = 100;
    private TextView tv_title_bar_left;
    private ImageView iv_title_bar_right;
    private FrameLayout contentVideo;
    private ViMediaVideoFragment mVideoFragment;
    /**
     * Never reassigned in this class, so the fragment always receives true.
     */
    private boolean isSmart = true;
    private static final String TAG = "ViSelectVideoActivity";
    private TextView mTvSelect;

    @Override
    protected void initView() {
        super.initView();
        tv_title_bar_left = findViewById(R.id.tv_title_bar_left);
        iv_title_bar_right = findViewById(R.id.iv_title_bar_right);
        contentVideo = findViewById(R.id.contentVideo);
        mTvSelect = (TextView) findViewById(R.id.tv_select);
        tv_title_bar_left.setText(getString(R.string.vi_please_select_import));
        iv_title_bar_right.setImageResource(R.drawable.selector_settings_back);
        // initData runs before initListener so mVideoFragment already exists when the select
        // handler can first read it.
        initData();
        initListener();
    }

    private void initData() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSmart", isSmart);
        mVideoFragment = new ViMediaVideoFragment();
        mVideoFragment.setArguments(bundle);
        showFragment(R.id.contentVideo, mVideoFragment);
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    private void initListener() {
        mTvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ViAlbumFile> datas = mVideoFragment.getSelectData();
                // Null and empty are separate cases: only null shows the dialog, while an empty
                // selection is ignored and the screen stays open.
                if (datas == null) {
                    showPromptDialog();
                    return;
                }else if(datas.size() == 0){
                    return;
                }
                // This intent is only passed to setResult and is never started, so it carries the
                // list back to the caller.
                Intent intent = new Intent(ViSelectVideoActivity.this,ViSmartMediaActivity.class);
                // The cast requires getSelectData to return an ArrayList whose elements are
                // Parcelable.
                intent.putParcelableArrayListExtra("datas", (ArrayList<? extends Parcelable>) datas);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        iv_title_bar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected int getContentView() {
        return R.layout.ac_select_video;
    }

    private void showPromptDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.vi_video_time_prompt);
        builder.setMessage(R.string.vi_video_time_too_short);
        builder.setPositiveButton(R.string.vi_dialog_ok, new DialogInterface.OnClickListener()

        {
            @Override
            public void onClick (DialogInterface dialog,int which){
                dialog.dismiss();
            }
        });

        // Back or an outside tap also closes the dialog, the same as its single OK button.
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.

                show();
    }

}
