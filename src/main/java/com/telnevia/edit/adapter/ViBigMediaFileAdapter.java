/*
 * Pager adapter that builds one full-screen page per album file. A video becomes a player set up
 * on the file's path with its cover loaded, and anything else becomes an image view filled by
 * Glide. Each page carries its file as its tag, and getItemPosition uses that tag to keep or drop
 * pages after the list changes.
 */
package com.telnevia.edit.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.telnevia.edit.R;
import com.telnevia.edit.customize.videoPlayer.ViMediaFileGSYVideoPlayer;
import com.telnevia.edit.model.album.ViAlbumFile;

import java.util.List;

/**
 * Full-screen pages of the album: an image fitted to the screen, or a video player showing its
 * cover until it is started.
 */
public class ViBigMediaFileAdapter extends PagerAdapter {
    private final Activity mActivity;
    private final List<ViAlbumFile> mList;

    public ViBigMediaFileAdapter(Activity activity, List<ViAlbumFile> list) {
        mActivity = activity;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page view is also its own key object, so the view and the key are the same
        // instance.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ViAlbumFile file = mList.get(position);
        View page;
        // Only TYPE_VIDEO gets a player; every other media type is shown as an image.
        if (file.getMediaType() == ViAlbumFile.TYPE_VIDEO) {
            ViMediaFileGSYVideoPlayer player = new ViMediaFileGSYVideoPlayer(mActivity);
            player.setUp(file.getPath(), false, "");
            player.loadCoverImage(file.getPath(), R.drawable.banner);
            page = player;
        } else {
            ImageView imageView = new ImageView(mActivity);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(mActivity).load(file.getPath()).into(imageView);
            page = imageView;
        }
        // The tag links the page back to its file, which getItemPosition looks up later.
        page.setTag(file);
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /** Pages are rebuilt after a delete, so a removed file's page goes. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        // A page whose file is still in the list moves to that file's new index: after index 0 is
        // deleted, the page for old index 2 reports 1. A file that is gone gives POSITION_NONE,
        // and the pager then destroys its page.
        int index = mList.indexOf(((View) object).getTag());
        return index < 0 ? POSITION_NONE : index;
    }
}
