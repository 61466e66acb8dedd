/*
 * Static helpers that sit between the editing screens and the Meicam streaming SDK. They install
 * asset packages and report the last install result, build fixed lists of caption and font styles,
 * read music from the device media store, size image thumbnails and format microsecond times. A
 * group of methods keeps an overlay DrawRect in step with the timeline: they map a sticker's or
 * caption's canonical bounding vertices into view coordinates, and hide the overlay when the
 * playhead lies outside the item's in/out range. The class keeps no mutable state, so callers pass
 * the streaming context, timeline and views into each call.
 */
package com.telnevia.edit.mssdk;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.telnevia.edit.R;
import com.telnevia.edit.model.ViDouyingBean;
import com.telnevia.edit.model.ViFilterBean;
import com.telnevia.edit.model.ViMusicBean;
import com.telnevia.edit.model.ViStickers;
import com.telnevia.edit.model.ViTransitionBean;
import com.telnevia.edit.utils.ViLogUtils;
import com.telnevia.edit.utils.ViPinyinComparator;
import com.telnevia.edit.utils.ViPinyinUtils;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsVideoTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaClipManager {
    private static final String TAG = "MediaClipManager";
    public static final int HALLUCINATION_MODE = 8;
    /**
     * Target box for image thumbnails: the longer image side is scaled toward 1280 and the shorter
     * toward 720.
     */
    private static final int TIMELINEWIDTH = 1280;
    private static final int TIMELINEHEIGHT = 720;

    /**
     * Decodes the image only to read its size, picks one scale factor that fits the longer side
     * within 1280 and the shorter within 720, and hands one source/destination task with that size
     * to the converter. Returns without queuing anything if the file can't be decoded. Small
     * images are scaled up, since the factor can exceed 1: for example 640x360 becomes 1280x720.
     */
    public static void imageCompress(String imagePath, ImageConverter imageConverter,File outDir){
        ArrayList<ImageConverter.ImageConversionTask> tasks = new ArrayList<ImageConverter.ImageConversionTask>();
        tasks.clear();
        Bitmap deCodeBitmap = BitmapFactory.decodeFile(imagePath);
        if(deCodeBitmap == null){
            return;
        }
        int photoW = deCodeBitmap.getWidth();
        int photoH = deCodeBitmap.getHeight();
        int maxSide = photoW > photoH ? photoW : photoH;
        int minSide = photoW < photoH ? photoW : photoH;
        float scaleMaxSide = TIMELINEWIDTH / (float) maxSide;
        float scaleMinSide = TIMELINEHEIGHT / (float) minSide;
        // Taking the smaller factor keeps both limits. For 4000x3000, 1280/4000=0.32 and
        // 720/3000=0.24, so 0.24 gives 960x720; a 3000x4000 portrait gives 720x960.
        float scaleFactor = scaleMaxSide < scaleMinSide ? scaleMaxSide
                : scaleMinSide;

        int thumbW = (int) (photoW * scaleFactor);
        int thumbH = (int) (photoH * scaleFactor);

        String fullFileName = new File(imagePath).getAbsolutePath();
        // Flattening the whole absolute path into one file name keeps outputs from different
        // folders apart in outDir, e.g. /sdcard/a.png becomes _sdcard_a.png.jpg.
        String destStr = fullFileName.replace('/', '_');
        destStr += ".jpg";
        File dstFile = new File(outDir, destStr);
        ViLogUtils.d(TAG,"getAbsolutePath:"+dstFile.getAbsolutePath());
        tasks.add(new ImageConverter.ImageConversionTask(imagePath,dstFile.getAbsolutePath()));
        imageConverter.startConversion(thumbW,thumbH,tasks);
    }

    /**
     * Rounds microseconds to the nearest whole second and prints hh:mm:ss when the result is at
     * least an hour, else mm:ss.
     */
    public static String formatTimeStrWithUs(long val){
        int INT_MAX = 1000000;
        // Adding 0.5 before truncating rounds half up. 59,400,000 us gives 59.9, so 59 s and
        // "00:59"; 3,725,600,000 us gives 3726 s, so "01:02:06".
        int cent = (int) (((double ) val / INT_MAX) + 0.5);
        int hour = cent / 3600;
        int min = cent % 3600 / 60;
        int second = cent % 60;
        int mlong=0;
        if(val < 0)
            mlong = -1;
        else if(val == 0)
            mlong=0;
        else if(val > 0)
            mlong = 1;
        if(hour > 0)
            return String.format("%02d:%02d:%02d", hour, min, second);
        else
            return String.format("%02d:%02d", min, second);
    }

    /**
     * Every move resets the playhead to the start of the timeline, so callers must not rely on the
     * previous position afterwards.
     */
    public static void moveClip(NvsStreamingContext nvsStreamingContext,NvsTimeline timeline,NvsVideoTrack track,int srcIndex,int destIndex){
        track.moveClip(srcIndex,destIndex);
        seekTimeline(nvsStreamingContext,timeline,0,2);
    }

    /**
     * Forwards the caller's timestamp and flag unchanged; the third SDK argument is fixed at 1 for
     * every seek made through here.
     */
    public static void seekTimeline(NvsStreamingContext nvsStreamingContext,NvsTimeline timeline,long timeStamp,int seekFlag){
        nvsStreamingContext.seekTimeline(timeline,timeStamp,1,seekFlag);
    }

    public static int getCurrentEngineState(NvsStreamingContext nvsStreamingContext){
        return nvsStreamingContext.getStreamingEngineState();
    }

    /**
     * Does nothing when no context is given.
     */
    public static void stopEngine(NvsStreamingContext nvsStreamingContext){
        if(nvsStreamingContext !=null)
            nvsStreamingContext.stop();
    }

    /**
     * Installs each sticker package and writes its id into the builder at the same index, so
     * assetPackageId needs at least as many entries as there are stickers. Only the last install's
     * code is returned; earlier failures are just logged. A null array, a null list or an empty
     * list gives -1.
     */
    public static int installStickerAssetPackage(NvsStreamingContext nvsStreamingContext, StringBuilder[] assetPackageId, List<ViStickers.Sticker> stickers){
        int errorCode = -1;
        if(assetPackageId != null && stickers != null) {
            int stickerCount = stickers.size();
            for (int nIndex = 0; nIndex < stickerCount; nIndex++) {
                ViLogUtils.e(TAG,"getStickerPath:"+stickers.get(nIndex).getStickerPath()+" getStickerLicPath:"+stickers.get(nIndex).getStickerLicPath());
                errorCode = nvsStreamingContext.getAssetPackageManager().installAssetPackage(stickers.get(nIndex).getStickerPath(), stickers.get(nIndex).getStickerLicPath(), 3, true, assetPackageId[nIndex]);
                //得到返回值判断安装是否成功
                if (errorCode != 0 && errorCode != 2) {
                    // Only codes other than 0 and 2 reach here, so 2 is handled the same as
                    // success.
                    ViLogUtils.e(TAG, "Failed to install sticker package!");
                }
            }
        }
        return errorCode;
    }

    /**
     * Installs four bundled caption style packages from the app assets and writes their ids into
     * assetPackageId[0..3], so the array must hold at least four builders. Returns the last
     * install's code, or -1 when the array is null.
     */
    public static int installAnimationAssetPackage(NvsStreamingContext nvsStreamingContext, StringBuilder[] assetPackageId){
        int errorCode = -1;
        if(assetPackageId != null) {
            String[] captionStylePaths = new String[]{"assets:/caption/BFAE0272-D4AB-403E-AAD4-14CFF4BCAD9C.captionstyle",
                    "assets:/caption/809E8BB4-8E29-4E84-B1F0-FEEA23564B4A.captionstyle",
                    "assets:/caption/DF34A143-A1AF-475B-A59D-3350B2E406BC.captionstyle",
                    "assets:/caption/7F3FB6A6-BF56-4A67-ACED-CB502F4F7DBF.captionstyle"};
            for (int index = 0; index < captionStylePaths.length; index++) {
                errorCode = nvsStreamingContext.getAssetPackageManager().installAssetPackage(captionStylePaths[index], null, 2, true, assetPackageId[index]);
                //得到返回值判断安装是否成功
                if (errorCode != 0 && errorCode != 2) {
                    Log.e(TAG, "Failed to install captionStyle package!");
                }
            }
        }
        return errorCode;
    }

    /**
     * @return 字幕特效样式数据源
     */
    public static List<FontAnimationStyle> getCaptionStyles(Context context){
        // Returns a new list on each call holding four entries, the default style first, each
        // pairing a localized name with a drawable.
        List<FontAnimationStyle> captionStyles = new ArrayList<FontAnimationStyle>();
        //默认
        FontAnimationStyle defaultStyle = new FontAnimationStyle();
        defaultStyle.setmStyleName(context.getResources().getString(R.string.vi_edit_caption_default));
        defaultStyle.setmStyleResourceId(R.drawable.vib_bj_morenys);
        captionStyles.add(0,defaultStyle);
        FontAnimationStyle boldStyle = new FontAnimationStyle();
        boldStyle.setmStyleName(context.getResources().getString(R.string.vi_edit_caption_1));
        boldStyle.setmStyleResourceId(R.drawable.caption_1);
        captionStyles.add(1,boldStyle);
        FontAnimationStyle italicStyle = new FontAnimationStyle();
        italicStyle.setmStyleName(context.getResources().getString(R.string.vi_edit_caption_2));
        italicStyle.setmStyleResourceId(R.drawable.caption_2);
        captionStyles.add(2,italicStyle);
        FontAnimationStyle outLineStyle = new FontAnimationStyle();
        outLineStyle.setmStyleName(context.getResources().getString(R.string.vi_edit_caption_3));
        outLineStyle.setmStyleResourceId(R.drawable.caption_3);
        captionStyles.add(3,outLineStyle);
        return captionStyles;
    }

    /**
     * 字体数据源
     * @return 字体数据源
     */
    public static List<FontStyle> getFontFaces(){
        // Returns two entries, default first, with names hard-coded in Chinese rather than read
        // from resources.
        List<FontStyle> fontFaces = new ArrayList<FontStyle>();
        //默认
        FontStyle defaultStyle = new FontStyle();
        defaultStyle.mStyleName = "默认";
        defaultStyle.mStyleResourceId = R.drawable.edit_default;
        fontFaces.add(0,defaultStyle);
        //楷体
        FontStyle circleStyle = new FontStyle();
        circleStyle.mStyleName = "楷体";
        circleStyle.mStyleResourceId = R.drawable.font1;
        fontFaces.add(1,circleStyle);
        return fontFaces;
    }

    /**
     * Installs every filter package without collecting ids. Returns -1 for a null context, 0 for
     * an empty list, and otherwise only the last install's code. A failure in an earlier package
     * is logged but can be masked by a later success.
     */
    public static int instalFilterAssetPackage(NvsStreamingContext nvsStreamingContext,List<ViFilterBean.FiltersBean> datas){
        int errorCode = -1;
        if(nvsStreamingContext == null){
            return errorCode;
        }
        errorCode = 0;
        for(int i=0;i<datas.size();i++){
            ViLogUtils.e(TAG,"getFilterPath:"+datas.get(i).getFilterPath()+" getFilterLicPath:"+datas.get(i).getFilterLicPath());
            errorCode = nvsStreamingContext.getAssetPackageManager().installAssetPackage(datas.get(i).getFilterPath(), datas.get(i).getFilterLicPath(), 0, true, null);
            //得到返回值判断安装是否成功
            if (errorCode != 0
                    && errorCode != 2) {
                ViLogUtils.e(TAG, "error:"+errorCode+"Failed to install filter package!");
            }
        }
        return errorCode;
    }

    /**
     * Same flow as the filter install, for the douyin beans: -1 for a null context, 0 for an empty
     * list, else the last package's code.
     */
    public static int installDouYinAssetPackage(NvsStreamingContext nvsStreamingContext,List<ViDouyingBean.DouyinsBean> datas){
        int errorCode = -1;
        if(nvsStreamingContext == null){
            return errorCode;
        }
        errorCode = 0;
        for(int i=0;i<datas.size();i++){
            ViLogUtils.e(TAG,"getDouyinPath:"+datas.get(i).getDouyinPath()+" getDouyinLicPath:"+datas.get(i).getDouyinLicPath());
            errorCode = nvsStreamingContext.getAssetPackageManager().installAssetPackage(datas.get(i).getDouyinPath(), datas.get(i).getDouyinLicPath(), 0, true, null);
            //得到返回值判断安装是否成功
                if (errorCode != 0
                        && errorCode != 2) {
                    ViLogUtils.e(TAG, "error:"+errorCode+"Failed to install douyin package!");
                }
        }
        return errorCode;
    }

    public void getDouyin(){

    }

    /**
     * Reads every audio row from external media in title order. It keeps only rows flagged as
     * music whose display name doesn't end in "OTA", and tags each with the first letter of its
     * name's pinyin initials. The final pinyin sort replaces the title order from the query, and a
     * null cursor yields an empty list.
     */
    public static List<ViMusicBean> getMusicData(Context context) {
        List<ViMusicBean> musicLocalDataSet = new ArrayList<>();
        ViMusicBean musicInfo = null;

        // 媒体库查询语句
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Audio.Media._ID)); // 音乐id
                String title = cursor.getString((cursor
                        .getColumnIndex(MediaStore.Audio.Media.TITLE))); // 音乐标题
                String artist = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ARTIST)); // 艺术家
                String album = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM)); // 专辑
                String displayName = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)); // 显示名称
                int albumId = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)); // 专辑id，需要id来查询专辑图片
                int duration = (int) cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DURATION)); // 时长
                String path = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DATA)); // 文件路径
                int isMusic = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)); // 是否为音乐
                if (isMusic != 0 && !displayName.endsWith("OTA")) { // 只把音乐添加到集合当中
                    musicInfo = new ViMusicBean();
                    musicInfo.setName(displayName);
                    musicInfo.setDuration(duration);
                    musicInfo.setPath(path);
                    // The name is reduced to its initials, then to the first of them, which is
                    // stored as the item's letters.
                    String allPinyin = ViPinyinUtils.getInstance().getAllFirstLetter(displayName);
                    String firstLetter = ViPinyinUtils.getInstance().getFirstLetter(allPinyin);
                    musicInfo.setLetters(firstLetter);
                    musicInfo.setAlbumId(albumId);
                    musicLocalDataSet.add(musicInfo);
                }
            }
            cursor.close();
        }

        Collections.sort(musicLocalDataSet, new ViPinyinComparator());
        return musicLocalDataSet;
    }

    /**
     * Same flow as the other installs, for transitions: the return value is the last package's
     * code, 0 for an empty list and -1 for a null context.
     */
    public static int installTransitionAssetPackage(NvsStreamingContext nvsStreamingContext,List<ViTransitionBean.TransitionsBean> datas){
        int errorCode = -1;
        if(nvsStreamingContext == null){
            return errorCode;
        }
        errorCode = 0;
        for(int i=0;i<datas.size();i++){
            errorCode = nvsStreamingContext.getAssetPackageManager().installAssetPackage(datas.get(i).getTransitionPath(), datas.get(i).getTransitionLicPath(), 1, true, null);
            //得到返回值判断安装是否成功
            if (errorCode != 0
                    && errorCode != 2) {
                ViLogUtils.e(TAG, "error:"+errorCode+"Failed to install douyin package!");
            }
        }
        return errorCode;
    }

    /**
     * Maps the sticker's bounding vertices from canonical timeline coordinates to live-window view
     * coordinates and hands them to the overlay with mode 2, the value of
     * WordStickerType.VIEW_MODE_STICEER. If the sticker or its vertices are null, the overlay is
     * left as it was.
     */
    public static void updateStickerOriCoordinate(NvsTimelineAnimatedSticker animatedSticker,NvsLiveWindow nvsLiveWindow,DrawRect drawRect){
        if(animatedSticker != null) {
            List<PointF> bottomPoint = animatedSticker.getBoundingRectangleVertices();
            List<PointF> topPoint = new ArrayList<PointF>();
            if (bottomPoint != null) {
                for (int i = 0; i < bottomPoint.size(); i++) {
                    topPoint.add(nvsLiveWindow.mapCanonicalToView(bottomPoint.get(i)));
                }
                drawRect.setDrawRect(topPoint, 2);
            }
        }
    }

    /**
     * Shows the overlay only while the current playhead lies within the sticker's in and out
     * points, both inclusive; a null sticker hides it.
     */
    public static void changeStickerViewVisible(NvsTimelineAnimatedSticker animatedSticker,NvsTimeline timeline,NvsStreamingContext nvsStreamingContext,DrawRect drawRect){
        if(!isStickerInandOut(animatedSticker,timeline,nvsStreamingContext)){
            drawRect.setVisibility(View.INVISIBLE);
        }else{
            drawRect.setVisibility(View.VISIBLE);
        }
    }

    private static boolean isStickerInandOut(NvsTimelineAnimatedSticker sticker,NvsTimeline timeline,NvsStreamingContext nvsStreamingContext){
        if (sticker == null ) {
            return false;
        }else{
            if(nvsStreamingContext.getTimelineCurrentPosition(timeline) >= sticker.getInPoint()
                    && nvsStreamingContext.getTimelineCurrentPosition(timeline) <= sticker.getOutPoint()){
                return true;
            }
            return false;
        }
    }

    /**
     * Same visibility rule for a caption: visible only when the playhead is between its in and out
     * points inclusive, and hidden for a null caption.
     */
    public static void changeCaptionViewVisible(DrawRect drawRect,NvsTimelineCaption timelineCaption,NvsTimeline timeline,NvsStreamingContext nvsStreamingContext){
        if(!isCaptionInandOut(timelineCaption,timeline,nvsStreamingContext)){
            drawRect.setVisibility(View.INVISIBLE);
        }else{
            drawRect.setVisibility(View.VISIBLE);
        }
    }

    private static boolean isCaptionInandOut(NvsTimelineCaption timelineCaption,NvsTimeline timeline,NvsStreamingContext nvsStreamingContext){
        if (timelineCaption == null ) {
            return false;
        }else{
            if(nvsStreamingContext.getTimelineCurrentPosition(timeline) >= timelineCaption.getInPoint()
                    && nvsStreamingContext.getTimelineCurrentPosition(timeline) <= timelineCaption.getOutPoint()){
                return true;
            }
            return false;
        }
    }

    /**
     * Unlike the sticker version, it uses the app's LiveWindow. For any non-null caption it calls
     * setDrawRect with mode 1 (VIEW_MODE_CAPTION), passing an empty vertex list when the caption
     * reports no vertices.
     */
    public static void updateCaptionCoordinate(NvsTimelineCaption timelineCaption,LiveWindow liveWindow,DrawRect drawRect){
        if(timelineCaption != null) {
            List<PointF> bottomPoint = timelineCaption.getBoundingRectangleVertices();
            List<PointF> topPoint = new ArrayList<PointF>();
            if (bottomPoint != null) {
                for (int i = 0; i < bottomPoint.size(); i++) {
                    topPoint.add(liveWindow.mapCanonicalToView(bottomPoint.get(i)));
                }
            }
            drawRect.setDrawRect(topPoint,1);
        }
    }

    /**
     * Hands the overlay null vertices with mode 1, whether it was showing a sticker or a caption.
     */
    public static void hideDrawRect(DrawRect drawRect){
        drawRect.setDrawRect(null,1);
    }

    /**
     * Splits a packed ARGB int into four channels scaled to 0..1, e.g. 0x80FF0000 gives a≈0.502,
     * r=1, g=0, b=0.
     */
    public static NvsColor convertHexToRGB(int hexColor){
        NvsColor rgbColor = new NvsColor(0.0F,0.0F,0.0F,0.0F);
        // The unsigned shift is needed for alpha. The masked value keeps the sign bit, so a signed
        // shift would give a negative alpha for any alpha byte of 0x80 or more.
        rgbColor.a = ((hexColor & 0xff000000) >>> 24)/255.00F;
        rgbColor.r = ((hexColor & 0x00ff0000) >> 16)/255.00F;
        rgbColor.g = ((hexColor & 0x0000ff00) >> 8)/255.00F;
        rgbColor.b = ((hexColor & 0x000000ff))/255.00F;
        return rgbColor;
    }
    /**
     * Returns a fixed assets: path to a .lic file.
     */
    public static String getAuthiorString(){
        return "assets:/403-162-ff018879ddbcbee327b43f73f8a22453.lic";
    }
}
