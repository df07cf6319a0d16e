/*
 * Captures 8 kHz mono 16-bit audio from the microphone and turns each block read into one average
 * level passed to the callback. Callers run prepare(), then start() if prepare returned true, may
 * toggle setPaused while listening, and end with stop(). While it runs, the loop on the worker
 * thread owns the AudioRecord and always frees it in its finally block. releaseRecord is
 * synchronized so that this path and stop()'s direct release cannot interleave.
 */
package com.prisario.photoeditor.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Reads the microphone on a thread of its own and reports the sound level of each block of
 * samples, for the voice shutter. The level is the mean absolute amplitude of 16-bit samples
 * (0 to 32767).
 */
public class AudioListener {

    private static final int SAMPLE_RATE = 8000;

    public interface AudioLevelCallback {
        /** Called on the listener's thread. */
        void onAudio(int level);
    }

    private final AudioLevelCallback mCallback;
    private AudioRecord mAudioRecord;
    private short[] mBuffer;
    private Thread mThread;
    private volatile boolean mRunning;
    private volatile boolean mPaused;

    public AudioListener(AudioLevelCallback callback) {
        mCallback = callback;
    }

    /**
     * Opens the microphone. False when it cannot be had (no permission, in use, no device); the
     * caller then stops the listener.
     */
    public boolean prepare() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            return false;
        }
        try {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        } catch (Exception e) {
            return false;
        }
        // getMinBufferSize counts bytes, and each sample takes two, so one read covers the minimum
        // buffer while the record itself gets twice that room. For example, 640 bytes gives 320
        // samples, which is 40 ms at 8000 Hz.
        mBuffer = new short[bufferSize / 2];
        return mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED;
    }

    public void start() {
        mRunning = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                listen();
            }
        }, "AudioListener");
        mThread.start();
    }

    /** While paused, levels are read but not reported. */
    public void setPaused(boolean paused) {
        mPaused = paused;
    }

    /**
     * Ends listening. The listener's thread frees the microphone as it ends; with release true
     * this waits for that, so the microphone is free when it returns.
     */
    public void stop(boolean release) {
        mRunning = false;
        Thread thread = mThread;
        if (thread == null) {
            // No thread was started, for example after a failed prepare(), so nothing else will
            // free the record.
            releaseRecord();
        } else if (release && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException ignored) {
            }
        }
    }

    private void listen() {
        try {
            mAudioRecord.startRecording();
            while (mRunning) {
                int read = mAudioRecord.read(mBuffer, 0, mBuffer.length);
                // A negative count is an error code from read; it ends the loop, and the finally
                // block frees the record.
                if (read < 0) {
                    break;
                }
                // Reading goes on while paused so the recorder keeps being drained; only the
                // report is skipped.
                if (read == 0 || mPaused) {
                    continue;
                }
                long sum = 0;
                for (int i = 0; i < read; i++) {
                    sum += Math.abs(mBuffer[i]);
                }
                // read is above 0 here, so the division is defined. For example, samples 100, -300
                // and 200 give (100 + 300 + 200) / 3 = 200.
                mCallback.onAudio((int) (sum / read));
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            releaseRecord();
        }
    }

    private synchronized void releaseRecord() {
        if (mAudioRecord != null) {
            if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mAudioRecord.stop();
            }
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }
}
