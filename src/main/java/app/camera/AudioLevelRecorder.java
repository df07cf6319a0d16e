/*
 * Samples the microphone at 8 kHz mono 16-bit PCM and reports the average absolute sample level of
 * each read to a listener. The constructor opens and starts the AudioRecord and builds the reading
 * thread, but does not start that thread. start() launches the thread and stop() ends its loop.
 * When the loop exits, the thread releases the recorder and nulls the field under the object's
 * monitor, and notifyAll wakes stop(true), which waits for that. isRecording reports whether a
 * recorder is still held.
 */
package app.camera;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioLevelRecorder {
    private AudioRecord audioRecord;
    private int minBufferSize = -1;
    private volatile boolean running = true;
    private Thread recordingThread;

    public AudioLevelRecorder(AudioLevelListener listener) {
        try {
            minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // A non-positive result is an error code. Returning here leaves no recorder and no
            // thread, so start does nothing and isRecording stays false.
            if (minBufferSize <= 0) {
                return;
            }

            synchronized (AudioLevelRecorder.this) {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
                AudioLevelRecorder.this.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        synchronized (AudioLevelRecorder.this) {
            // A recorder that failed to initialize is released at once and cleared, which also
            // wakes any waiter.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                audioRecord = null;
                AudioLevelRecorder.this.notifyAll();
                return;
            }
        }

        final short[] buffer = new short[minBufferSize];
        audioRecord.startRecording();
        recordingThread = new Thread() {
            @Override
            public void run() {
                while (running) {
                    try {
                        int bytesRead = audioRecord.read(buffer, 0, minBufferSize);
                        if (bytesRead > 0) {
                            // Calculate the current volume level
                            int sum = 0;
                            int max = 0;
                            for (int i = 0; i < bytesRead; i++) {
                                int value = Math.abs(buffer[i]);
                                sum += value;
                                max = Math.max(max, value);
                            }
                            // Mean of the absolute values over the samples read; for example, 100,
                            // -300 and 200 give 600 / 3 = 200. The listener is called on this
                            // recording thread.
                            final int average = sum / bytesRead;

                            listener.onVolumeChanged(average);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                synchronized (AudioLevelRecorder.this) {
                    audioRecord.release();
                    audioRecord = null;
                    AudioLevelRecorder.this.notifyAll();
                }
            }
        };
    }

    public void stop(boolean sync) {
        running = false;
        if (recordingThread != null) {
            // A thread that was never started is started now, so it sees running as false, skips
            // the loop and releases the recorder; without this, stop(true) would wait with nothing
            // ever clearing audioRecord.
            if (recordingThread.getState() == Thread.State.NEW) {
                recordingThread.start();
            }
            recordingThread = null;
        }

        if (sync) {
            synchronized (AudioLevelRecorder.this) {
                while (audioRecord != null) {
                    try {
                        AudioLevelRecorder.this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void start() {
        if (recordingThread != null) {
            recordingThread.start();
        }
    }

    public boolean isRecording() {
        synchronized (AudioLevelRecorder.this) {
            return audioRecord != null;
        }
    }

    public interface AudioLevelListener {
        void onVolumeChanged(int avgValue);
    }
}
