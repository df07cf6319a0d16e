/*
 * Prepares an AAC encoder. On startRecording it starts a thread that reads microphone PCM and
 * passes each filled buffer to the encode method inherited from EncoderBase, next to the video
 * encoder given as muxer. The thread runs until capturing ends or a stop or end of stream is
 * flagged. While the muxer reports a pause, it keeps reading but drops the samples.
 */
package encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The sound track of a recording: microphone samples (44.1 kHz mono PCM) encoded to AAC.
 */
public class AudioEncoder extends EncoderBase {
    private static final int SAMPLE_RATE = 44100;
    /**
     * One read fills 1024 mono 16-bit samples, or 2048 bytes, which is about 23 ms of sound at
     * 44.1 kHz.
     */
    private static final int SAMPLES_PER_FRAME = 1024;

    public AudioEncoder(VideoEncoder muxer, EncoderListener listener) {
        super(muxer, listener);
    }

    @Override
    protected void prepare() throws IOException {
        // Resets the shared state first, so an encoder can be prepared again after an earlier run.
        trackIndex = -1;
        endOfStream = false;
        muxerStarted = false;
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
        if (listener != null) listener.onPrepared(this);
    }

    @Override
    void startRecording() {
        super.startRecording();
        new Thread(this::record, "AudioRecord").start();
    }

    /** Reads the microphone while recording and hands the samples to the codec, skipping paused spans. */
    private void record() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord;
        try {
            // The record buffer holds at least 25 frames, that is 25,600 bytes; Math.max also
            // covers a negative error code from getMinBufferSize.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, SAMPLES_PER_FRAME * 25));
        } catch (Exception e) {
            // If the microphone cannot be opened, the thread ends and no audio is encoded.
            return;
        }
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            return;
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME * 2);
        try {
            audioRecord.startRecording();
            while (isCapturing && !requestStop && !endOfStream) {
                buffer.clear();
                int read = audioRecord.read(buffer, SAMPLES_PER_FRAME * 2);
                // Negative results are error codes and are skipped. While paused, the samples are
                // read and dropped, so the paused span leaves no sound.
                if (read > 0 && !muxer.isPaused()) {
                    // Setting the position and then flipping leaves exactly the bytes read between
                    // 0 and the limit.
                    buffer.position(read);
                    buffer.flip();
                    encode(buffer, read, getPTSUs());
                    notifyFrameAvailable();
                }
            }
            // Signals once more after the loop, when reading has stopped.
            notifyFrameAvailable();
        } finally {
            // Stop and release run however the loop ends, including on an exception.
            audioRecord.stop();
            audioRecord.release();
        }
    }
}
