/*
 * Base activity for the edit screens. onCreate can drop the title and go full screen, then sets
 * the layout from getContentView and calls initView last, so the views already exist when initView
 * runs.
 */
package com.telnevia.edit.base;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Base of the edit screens: sets the layout from getContentView (full screen when isFullScreen)
 * and then calls initView.
 */
public abstract class ViBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature and flags must be set before setContentView, because Android does not
        // allow a window feature to be requested after content is set.
        if (isFullScreen()) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(getContentView());
        initView();
    }

    protected abstract int getContentView();

    protected void initView() {
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected void replaceFragment(int containerId, Fragment fragment) {
        // Replaces whatever fragment is in the container. The commit is carried out later, and it
        // throws if called after the activity's state has been saved.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }
}
