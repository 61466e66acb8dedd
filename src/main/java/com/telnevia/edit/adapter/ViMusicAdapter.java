/*
 * Shows local music in sections: header rows show a type label, song rows show the song name and
 * album art. Album art is looked up on each bind through the media content provider by album id,
 * decoded to a Bitmap and handed to Glide, with music_null as placeholder and error image.
 * getPositionForSection maps an index letter to the first song row whose letters begin with it.
 */
package com.telnevia.edit.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnevia.edit.R;
import com.telnevia.edit.model.ViMusicBean;
import com.telnevia.edit.model.ViSectionMusicBean;

import java.util.List;
import java.util.Locale;

public class ViMusicAdapter extends BaseSectionQuickAdapter<ViSectionMusicBean, BaseViewHolder> {
    private List<ViSectionMusicBean> data;
    private Context context;

    public ViMusicAdapter(Context context, List<ViSectionMusicBean> data) {
        super(R.layout.item_clip_music, R.layout.item_clip_music_header, data);
        this.context=context;
        this.data = data;
    }

    @Override
    protected void convertHead(BaseViewHolder helper, ViSectionMusicBean item) {
        helper.setText(R.id.tv_music_type, item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, ViSectionMusicBean item) {
        // Song rows carry their song in item.t; header rows are bound by convertHead instead.
        ViMusicBean music_bean = item.t;
            helper.setText(R.id.tv_music_name, music_bean.getName());
            // The provider query and the file decode run on every bind of a song row, on the
            // calling thread.
            Bitmap albumArt = getAlbumArt(music_bean.getAlbumId());
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.music_null).error(R.drawable.music_null);
            // When getAlbumArt returns null, Glide shows music_null instead.
            Glide.with(context).load(albumArt).apply(requestOptions).into((ImageView) helper.getView(R.id.iv_music_album));


    }


    public void setData(List<ViSectionMusicBean> data) {
        this.data=data;
        // setNewData replaces the list and refreshes it; the data field is kept in step with it.
        setNewData(data);
    }

    /**
     * 获取字母比较的索引，相同字母对应的首项
     *
     * @param section 比较字母
     */
    public int getPositionForSection(int section) {
        // Header rows are skipped. For section 'B' (66), a song whose letters are "bob" uppercases
        // to "BOB" and matches; -1 means no row matched. Letters must not be empty, or charAt(0)
        // throws. Locale.ENGLISH keeps the uppercasing the same in every device locale.
        for (int i = 0; i < getItemCount(); i++) {
            ViSectionMusicBean viMusicBean = getData().get(i);
            if (!viMusicBean.isHeader) {
                String header = viMusicBean.t.getLetters().toUpperCase(Locale.ENGLISH);
                char firstChar = header.charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }
        return -1;
    }
    /**
     * 根据专辑Id获取专辑图片
     *
     * @param musicAlbumId    专辑Id
     */
    private Bitmap getAlbumArt(int musicAlbumId) {
        String mUriAlbums = "content://media/external/audio/albums";
        String[] projection = new String[]{"album_art"};
        Cursor cur = context.getContentResolver().query(
                Uri.parse(mUriAlbums + "/" + Integer.toString(musicAlbumId)),
                projection, null, null, null);
        String albumArt = null;
        // With no row, albumArt stays null and the method returns a null bitmap; moveToNext moves
        // to the first row.
        if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
            cur.moveToNext();
            albumArt = cur.getString(0);
        }
        cur.close();
        Bitmap bm = null;
        if (null != albumArt) {
            // album_art holds a file path that is decoded directly; decodeFile returns null when
            // the file can't be decoded.
            bm = BitmapFactory.decodeFile(albumArt);
        }
        return bm;
    }
}
