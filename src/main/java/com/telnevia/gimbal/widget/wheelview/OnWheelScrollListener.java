package com.telnevia.gimbal.widget.wheelview;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when the wheel starts scrolling.
 * The onScrollingFinished() method is called when the wheel is scrolled and stopped.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     *
     * @param wheel the wheel View object whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling stopped.
     *
     * @param wheel the wheel View object whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
