package com.telnevia.edit.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.telnevia.edit.ui.fragment.album.ViAllFragment;
import com.telnevia.edit.ui.fragment.album.ViImagesFragment;
import com.telnevia.edit.ui.fragment.album.ViVideoFragment;

import java.util.HashMap;

/**
 * Album pages: all at 0, videos at 1, images at 2. Fragments are cached by position, so each page
 * is built once per adapter and getItem hands out the instance the pager shows.
 */
public class ViAlbumPageAdapter extends FragmentPagerAdapter {
    /**
     * Pages are kept by position for this adapter's lifetime.
     */
    private HashMap<Integer, Fragment> mFragmentHashMap = new HashMap<>();
    private int num;

    public ViAlbumPageAdapter(FragmentManager fm, int num) {
        super(fm);
        this.num = num;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = mFragmentHashMap.get(position);
        if (fragment == null) {
            // Only positions 0 to 2 produce a fragment; any other yields null, so num must be at
            // most 3.
            switch (position) {
                case 0:
                    fragment = new ViAllFragment();
                    break;
                case 1:
                    fragment = new ViVideoFragment();
                    break;
                case 2:
                    fragment = new ViImagesFragment();
                    break;
            }
            // The result is stored even when null, and such a position goes through the switch
            // again on the next call.
            mFragmentHashMap.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return num;
    }
}
