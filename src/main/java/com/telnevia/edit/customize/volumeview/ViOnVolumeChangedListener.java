package com.telnevia.edit.customize.volumeview;

/**
 * Callback for volume changes from the volume view.
 */
public interface ViOnVolumeChangedListener {

    /**
     * 音量改变回调函数
     * @param volume 音量
     */
    void onVolumeChanged(int volume);
}
