/*
 * Supplies a two-page pager, with the photo picker at page 0 and the video picker at page 1,
 * creating each fragment once and serving later requests from mFragmentHashMap.
 */
package com.telnevia.edit.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.telnevia.edit.ui.fragment.album.ViMediaPhotoFragment;
import com.telnevia.edit.ui.fragment.album.ViMediaVideoFragment;

import java.util.HashMap;

public class ViMediaSelectPageAdapter extends FragmentPagerAdapter {
    private HashMap<Integer, Fragment> mFragmentHashMap = new HashMap<>();
    /**
     * createFragment handles only positions 0 and 1, so raising this count needs a new case there.
     */
    private int num = 2;    //页面数量：照片和视频

    public ViMediaSelectPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = createFragment(position);
        return fragment;
    }

    @Override
    public int getCount() {
        return num;
    }

    private Fragment createFragment(int position) {
        Fragment fragment = mFragmentHashMap.get(position);
        // A fragment is built only on the first request for its position; later calls return the
        // cached instance.
        if (fragment == null) {
            switch (position) {
                case 0:
                    fragment = new ViMediaPhotoFragment();
                    break;
                case 1:
                    fragment = new ViMediaVideoFragment();
                    break;
            }

            mFragmentHashMap.put(position, fragment);
        }
        return fragment;

    }
}
