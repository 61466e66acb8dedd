/*
 * A SeekBar used as a 0..100 volume control. The constructor installs its own change listener,
 * which forwards only user-made progress to the listeners added through addEventListener, in the
 * order they were added.
 */
package com.telnevia.edit.customize.volumeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Volume slider, 0 to 100; the listeners hear the user's changes.
 */
public class ViVolumeView extends SeekBar {
    private final List<ViOnVolumeChangedListener> mListeners = new ArrayList<>();

    public ViVolumeView(Context context) {
        // Chains to the two-argument constructor, so the max and the listener are set either way.
        this(context, null);
    }

    public ViVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        // SeekBar holds one such listener, so setting another on this view would replace this one
        // and stop the notifications.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made from code, such as setVolume, do not notify listeners, so setting
                // the volume from code cannot echo back to them.
                if (fromUser) {
                    for (ViOnVolumeChangedListener listener : mListeners) {
                        listener.onVolumeChanged(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void addEventListener(ViOnVolumeChangedListener listener) {
        mListeners.add(listener);
    }

    public void setVolume(int volume) {
        // SeekBar clamps to 0..max, e.g. 150 shows as 100.
        setProgress(volume);
    }
}
