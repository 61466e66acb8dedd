/*
 * Shows the album screen full-screen, with the album fragment filling R.id.content. The delete and
 * select-all buttons only forward to that fragment, and delete asks for confirmation first.
 * ViAlbumEvent posts on EventBus show or hide the selection bar. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy. It also asks for write access to external
 * storage and passes both result callbacks back to the permission requester.
 */
package com.telnevia.edit.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.telnevia.edit.R;
import com.telnevia.edit.base.ViBaseActivity;
import com.telnevia.edit.customize.dialog.ActionSheetDialog;
import com.telnevia.edit.event.ViAlbumEvent;
import com.telnevia.edit.ui.fragment.album.ViAlbumFragment;
import com.snail.commons.entity.PermissionsRequester;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/mediaedit/activity/album")
public class ViMainActivity extends ViBaseActivity {

    private static final String TAG="ViMainActivity";

    private LinearLayout mLlSelectAlbum;
    private ImageView mIvDelete;
    private ImageView mIvSelectAll;
    private ViAlbumFragment mAlbumFragment;

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        // The layout-fullscreen and stable flags let content draw under the status bar, and the
        // transparent colour lets that content show through.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // initData must run before initListener, because the listeners use mIvDelete, mIvSelectAll
        // and mAlbumFragment, which initData assigns.
        initData();
        initListener();
    }

    private void initData() {
        mLlSelectAlbum = (LinearLayout) findViewById(R.id.ll_album_select);
        mIvDelete =  (ImageView) findViewById(R.id.iv_album_delete);
        mIvSelectAll = (ImageView) findViewById(R.id.iv_album_select_all);
        // The listeners call this exact instance, so it must be the same object placed into
        // R.id.content.
        mAlbumFragment=new ViAlbumFragment();
        replaceFragment(R.id.content, mAlbumFragment);
    }

    private void initListener() {
        mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setCancelable(false) and setCanceledOnTouchOutside(false) stop back presses and
                // outside taps from closing the sheet.
                new ActionSheetDialog(ViMainActivity.this).builder()
                        .setTitle(getString(R.string.vi_delect_prompt))
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem(getString(R.string.vi_delect),
                                ActionSheetDialog.SheetItemColor.Red,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                       // The which index is ignored because only one item is added
                                       // to this sheet.
                                       mAlbumFragment.deleteSelected();
                                    }
                                }).show();
            }
        });

        mIvSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlbumFragment.selectAll();
            }
        });

    }

    /**
     * Runs on the main thread because it changes view visibility. Type 1 shows the selection bar,
     * type 2 hides it, and any other value leaves it as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setSettingBg(ViAlbumEvent event) {
        int tpye = event.getTpye();
        switch (tpye) {
            case 1:
                mLlSelectAlbum.setVisibility(View.VISIBLE);
                break;

            case 2:
                mLlSelectAlbum.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initPermissionsRequster();
    }

    private PermissionsRequester permissionsRequester;
    private void initPermissionsRequster() {
        permissionsRequester = new PermissionsRequester(this);
        // No result listener is set, so a grant or a denial is not handled here.
        permissionsRequester.setOnRequestResultListener(null);
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionsRequester.checkAndRequest(permissions);
    }

    @Override
    protected int getContentView() {
        return R.layout.ac_main;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each activity result is passed on so the requester can react to a return from a settings
        // screen it may have opened.
        permissionsRequester.onActivityResult(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionsRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate, so events stop reaching a
        // destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
