/*
 * Measures microphone loudness on a background thread and reports changes to a listener. start
 * first stops any running capture, then opens a mono 16-bit 8 kHz AudioRecord and runs a
 * RecordRunnable on a new thread. Each pass reads one buffer, turns its mean square into a
 * decibel-style integer and notifies the listener only when that integer differs from the previous
 * one. stop and the runnable's own finally block both release the recorder.
 */
package com.telnevia.android.camera.bluemic;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class MicVolumeCollector {
    private static final int SAMPLE_RATE_IN_HZ = 8000;
    /**
     * This one value sizes both the AudioRecord buffer and the short array filled on each read.
     */
    private static final int BUFFER_SIZE =
            AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
                    AudioFormat.CHANNEL_IN_DEFAULT,
                    AudioFormat.ENCODING_PCM_16BIT);

    /**
     * Shared across runs, so a new start still suppresses a first reading equal to the last one
     * reported.
     */
    private int lastVolume;
    private RecordRunnable collectRunnable;

    private OnVolumeChangeListener listener;

    public MicVolumeCollector(){

    }

    public void setOnVolumeChangeListener(OnVolumeChangeListener listener){
        this.listener = listener;
    }

    /**
     * Synchronized with stop, so only one capture thread holds a recorder that this class tracks.
     */
    public synchronized void start(){
        stop();
        collectRunnable = new RecordRunnable(new AudioRecord(MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_IN_DEFAULT,
                AudioFormat.ENCODING_PCM_16BIT,
                BUFFER_SIZE));
        new Thread(collectRunnable).start();
    }

    public synchronized void stop(){
        if(collectRunnable != null){
            collectRunnable.release();
            collectRunnable = null;
        }
    }

    private class RecordRunnable implements Runnable {
        private AudioRecord audioRecord;

        RecordRunnable(AudioRecord audioRecord){
            this.audioRecord = audioRecord;
        }

        @Override
        public void run() {
            try{
                audioRecord.startRecording();
                short[] buffer = new short[BUFFER_SIZE];

                while (true){
                    int bufferReadResult = audioRecord.read(buffer, 0, buffer.length);
                    long v = 0;
                    for (short s : buffer) {
                        // Each square is at most 32768 squared, about 1.07 billion, which fits in
                        // an int; the sum is kept in a long.
                        v += s * s;
                    }
                    double amplitude = v / (double)bufferReadResult;
                    // Example: if every sample is 100, each square is 10000, the mean is 10000,
                    // log10 gives 4, and the volume is 40.
                    int volume = (int)(10 * Math.log10(amplitude));
                    if(listener != null && lastVolume != volume){
                        lastVolume = volume;
                        // Called on the capture thread, not the caller's thread.
                        listener.onVolumeChange(volume);
                    }
                    // Caps readings at about ten per second.
                    Thread.sleep(100);
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                release();
            }
        }

        /**
         * Setting audioRecord to null makes a second call, from stop and then from run's finally,
         * do nothing.
         */
        synchronized void release(){
            if(audioRecord != null){
                if(audioRecord.getState() == AudioRecord.STATE_INITIALIZED){
                    audioRecord.stop();
                    audioRecord.release();
                }
                audioRecord = null;
            }
        }
    }

    public interface OnVolumeChangeListener{
        void onVolumeChange(int volume);
    }
}
