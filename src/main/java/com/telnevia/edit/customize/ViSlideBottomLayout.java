/*
 * Animates the panel's layout height. show and hide both go through animateTo, which runs a 200 ms
 * ValueAnimator from the current height to the target and writes each animated value into the
 * layout params.
 */
package com.telnevia.edit.customize;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Bottom panel that slides open to a height and closed to nothing.
 */
public class ViSlideBottomLayout extends FrameLayout {
    private static final long DURATION = 200;

    public ViSlideBottomLayout(Context context) {
        super(context);
    }

    public ViSlideBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(int height) {
        animateTo(height);
    }

    public void hide() {
        animateTo(0);
    }

    private void animateTo(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // A negative height means MATCH_PARENT or WRAP_CONTENT, so the measured height is used as
        // the start instead.
        int from = lp.height < 0 ? getHeight() : lp.height;
        ValueAnimator animator = ValueAnimator.ofInt(from, height);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Layout params must exist, so the view needs a parent; setLayoutParams requests a
                // new layout on every animation frame.
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = (int) animation.getAnimatedValue();
                setLayoutParams(params);
            }
        });
        animator.start();
    }
}
