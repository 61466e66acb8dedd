/*
 * Plain int constants, not an enum; 1 and 2 match the modes MediaClipManager passes to
 * setDrawRect.
 */
package com.telnevia.edit.mssdk;

/**
 * 当前控制的是字幕还是文字
 */

public class WordStickerType {
    public static final int VIEW_MODE_NULL = 0;//默认值
    public static final int VIEW_MODE_CAPTION = 1;//字幕类型
    public static final int VIEW_MODE_STICEER = 2;//文字类型
}
