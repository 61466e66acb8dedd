package com.telnevia.edit.customize.mediaClip;

/**
 * 剪辑拉条监听器
 */
public interface ViOnPullListener {

    /**
     * 开始拖动
     */
    void onMoveStartListener();

    /**
     * 拖动结束
     */
    void onMoveOverListener();

    /**
     * 滑动距离 左侧控制器
     * @param offsetX 偏移
     */
    void onLeftListener(float offsetX);

    /**
     * 滑动距离 右侧控制器
     * @param offsetX 偏移
     */
    void onRightListener(float offsetX);

}
