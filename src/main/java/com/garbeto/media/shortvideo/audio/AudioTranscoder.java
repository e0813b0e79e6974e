/*
 * Re-encodes the audio track of one file into an output file, writing a 7-byte ADTS header before
 * every encoded frame. prepare checks the paths, selects the audio track, and configures a decoder
 * with the track's format and an encoder built from its sample rate and channel count. start opens
 * the output and connects an AudioCutDecoder over the whole track to an AudioEncoder, with this
 * object listening to both. Decoded buffers go straight into the encoder's queue, and encoded
 * frames are written on the encoder's output thread. The decoder's finish callback makes the
 * encoder finish, and the result is posted to the main looper after the file is closed.
 */
package com.garbeto.media.shortvideo.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Looper;
import android.text.TextUtils;

import com.garbeto.media.shortvideo.audiotransform.AudioCutDecoder;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.MediaUtil;
import com.garbeto.media.utils.WeakHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(18)
public class AudioTranscoder implements AudioDecodeListener, AudioEncodeListener {
    public final static String TAG = "AudioTranscoder";

    /**
     * Return values of prepare; on any value other than NO_ERROR, prepared stays false and the
     * extractor and codecs it created are released.
     */
    public final static int NO_ERROR = 0;
    public final static int ERROR_PATH = 1;
    public final static int ERROR_NO_TRACK = 3;
    public final static int ERROR_DECODE = 4;
    public final static int ERROR_ENCODE = 5;

    public String inputPath;
    public String outputPath;
    public MediaCodec decoder;
    public MediaCodec encoder;
    public MediaExtractor extractor;
    public AudioCutDecoder audioDecoder;
    public AudioEncoder audioEncoder;
    public MediaFormat encodeFormat;
    /**
     * Taken from the input track and used for both the encoder format and every ADTS header.
     */
    public int sampleRate;
    public int channelCount;
    public FileOutputStream fileOutputStream;
    public BufferedOutputStream bufferedOutputStream;
    /**
     * Reused while frame sizes repeat and reallocated when they differ, because its length decides
     * how many bytes get reads.
     */
    public byte[] audioBuffer;
    /**
     * Set by a successful prepare and cleared by start, so each prepare allows exactly one start.
     */
    public boolean prepared;
    public volatile boolean transcoding;
    /**
     * Set on the encoder's output thread when a write fails, and read in onEncodeFinished to
     * report an interruption instead of success.
     */
    private volatile boolean writeFailed;

    public AudioTranscodeListener listener;

    /**
     * Bound to the main looper, so listener callbacks run on the main thread.
     */
    public WeakHandler handler = new WeakHandler(Looper.getMainLooper());

    public interface AudioTranscodeListener {
        void onFinished();
        void onInterrupted();
    }

    public AudioTranscoder(String inputPath, String outputPath) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    /**
     * 准备转码输出文件
     */
    private void prepareOutput() {
        // On any failure both streams end up null, which start checks before going on.
        File file = new File(outputPath);
        if (file.exists()) {
            file.delete();
        }
        fileOutputStream = null;
        bufferedOutputStream = null;
        try {
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ADTS 头，每帧编码后的 AAC 数据写入文件前都要先写入
     */
    public byte[] adtsHeader = new byte[7];

    /**
     * Closing the buffered stream first writes its remaining bytes into the file stream beneath
     * it.
     */
    private void releaseResources() {
        extractor.release();
        if (bufferedOutputStream != null) {
            try {
                bufferedOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyInterrupted() {
        LFLog.d(TAG, "Interrupted.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterrupted();
                }
            }
        });
    }

    private void notifyFinished() {
        LFLog.d(TAG, "Finished.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinished();
                }
            }
        });
    }

    @Override
    public void onAudioDecode(ByteBuffer audioData, MediaCodec.BufferInfo bufferInfo) {
        // Runs on the decoder's thread; enqueue may split a large decoded buffer into several
        // encoder inputs.
        audioEncoder.enqueue(audioData, bufferInfo);
    }

    @Override
    public void onAudioEncode(ByteBuffer audioData, MediaCodec.BufferInfo bufferInfo) {
        // Empty buffers, such as an end-of-stream marker with no data, are skipped, so no empty
        // frame is written.
        if (bufferInfo.size == 0) {
            return;
        }
        audioData.position(bufferInfo.offset);
        audioData.limit(bufferInfo.offset + bufferInfo.size);
        if (audioBuffer == null || audioBuffer.length != bufferInfo.size) {
            audioBuffer = new byte[bufferInfo.size];
        }
        audioData.get(audioBuffer);
        // The header is built from this frame's payload size and written just before the payload.
        MediaUtil.generateAdts(adtsHeader, sampleRate
                , channelCount, bufferInfo.size);
        try {
            bufferedOutputStream.write(adtsHeader, 0, adtsHeader.length);
            bufferedOutputStream.write(audioBuffer, 0, audioBuffer.length);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write does not stop the encoding; it only makes onEncodeFinished report an
            // interruption.
            writeFailed = true;
        }
    }

    @Override
    public void onAudioFormatChange(MediaFormat mediaFormat) {

    }

    @Override
    public void onAudioFormatChanged(MediaFormat outputFormat) {

    }

    @Override
    public void onDecodeFinished(boolean interrupted) {
        // Blocks the decoder's thread until both encoder threads end, so onEncodeFinished has
        // already run when this returns.
        audioEncoder.finish(interrupted);
    }

    @Override
    public void onEncodeFinished(boolean interrupted) {
        // The file is closed before the listener hears of the end, so it finds the whole file.
        releaseResources();
        // interrupted is the value the decoder passed to onDecodeFinished, forwarded through
        // AudioEncoder.finish.
        if (interrupted || writeFailed) {
            notifyInterrupted();
        } else {
            notifyFinished();
        }
        // Cleared last; start also needs prepare to succeed again, since prepared was cleared.
        transcoding = false;
    }

    public int prepare() {
        LFLog.d(TAG, "Prepare.");

        prepared = false;
        if (TextUtils.isEmpty(inputPath) || TextUtils.isEmpty(outputPath)) {
            LFLog.d(TAG, "Prepare fail, error path");
            return ERROR_PATH;
        }
        File inputFile = new File(inputPath);
        if (!inputFile.exists()) {
            LFLog.d(TAG, "Prepare fail, error path");
            return ERROR_PATH;
        }
        // Stays -1 if creating the extractor or selecting a track throws.
        int audioTrackIndex = -1;
        try {
            extractor = MediaUtil.createExtractor(inputPath);
            audioTrackIndex = MediaUtil.getAndSelectAudioTrackIndex(extractor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (audioTrackIndex == -1) {
            LFLog.d(TAG, "Prepare fail, no track");
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
            return ERROR_NO_TRACK;
        }
        MediaFormat audioInputFormat = extractor.getTrackFormat(audioTrackIndex);
        String decodeMimeType = MediaUtil.getMimeTypeFor(audioInputFormat);
        try {
            decoder = MediaCodec.createDecoderByType(decodeMimeType);
            decoder.configure(audioInputFormat, null, null, 0);
        } catch (Exception e) {
            e.printStackTrace();
            if (decoder != null) {
                decoder.release();
            }
            extractor.release();
            LFLog.d(TAG, "Prepare fail, can not init decode MediaCodec");
            return ERROR_DECODE;
        }
        // Read from the track format, which must carry these keys.
        sampleRate = audioInputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        channelCount = audioInputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        encodeFormat = MediaUtil.getAudioEncodeFormat(
                MediaUtil.createAudioEncodeConfiguration(sampleRate, channelCount));
        String encodeMimeType = MediaUtil.getMimeTypeFor(encodeFormat);
        try {
            encoder = MediaCodec.createEncoderByType(encodeMimeType);
            encoder.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            e.printStackTrace();
            if (encoder != null) {
                encoder.release();
            }
            decoder.release();
            extractor.release();
            LFLog.d(TAG, "Prepare fail, can not init encode MediaCodec");
            return ERROR_ENCODE;
        }
        prepared = true;
        return NO_ERROR;
    }

    public void setListener(AudioTranscodeListener listener) {
        this.listener = listener;
    }

    public void start() {
        LFLog.d(TAG, "Start.");

        if (!prepared) {
            LFLog.d(TAG, "Transformer haven't prepared before.");
            return;
        }
        if (transcoding) {
            LFLog.d(TAG, "Transformer already in transforming.");
            return;
        }
        prepareOutput();
        if (bufferedOutputStream == null) {
            LFLog.d(TAG, "Output file can not be opened.");
            return;
        }
        // The prepared codecs are handed over to this run, so a later start needs a fresh prepare.
        prepared = false;
        writeFailed = false;
        audioDecoder = new AudioCutDecoder(decoder, extractor);
        // The whole track, from its start to its end.
        audioDecoder.addRange(0, Long.MAX_VALUE);
        audioEncoder = new AudioEncoder(encoder, encodeFormat);
        // Both listeners are set before anything starts, so no decoded or encoded buffer is
        // missed.
        audioDecoder.setDecodeListener(this);
        audioEncoder.setListener(this);
        transcoding = true;
        // The decoder may start first because enqueue only needs the encoder's queue; chunks wait
        // there until the encoder threads run.
        audioDecoder.startDecoding();
        audioEncoder.start();
    }

    public void stop() {
        if (!transcoding) {
            return;
        }
        LFLog.d(TAG, "Audio Transformer stop.");
        // Only asks the decoder to stop; transcoding stays true until onEncodeFinished runs.
        audioDecoder.stopDecoding();
    }
}
