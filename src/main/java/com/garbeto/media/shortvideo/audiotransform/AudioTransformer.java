/*
 * Produces the audio track for a cut clip, choosing one of two paths in start(). When speed
 * adjustment or forced decoding is set, AudioCutDecoder decodes, the PCM optionally goes through
 * PcmConverter, and AudioEncoder re-encodes it. Otherwise, CopyThread passes compressed samples
 * straight from the extractor, with timestamps shifted to close the gaps between ranges. Both
 * paths report to an AudioSink. setRanges or addRange creates CopyThread, so it must run before
 * setSink, stopExtract and start. setSpeed and setForceDecode must run before start. The encoder
 * is built lazily on the first decoder callback from the sampleRate and channelCount known at that
 * moment.
 */
package com.garbeto.media.shortvideo.audiotransform;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.garbeto.media.facade.MetaDataBuilder;
import com.garbeto.media.shortvideo.audio.AudioDecodeListener;
import com.garbeto.media.shortvideo.audio.AudioEncodeListener;
import com.garbeto.media.shortvideo.audio.AudioEncoder;
import com.garbeto.media.shortvideo.resample.PcmConverter;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.MediaUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioTransformer {
    public MediaExtractor extractor;
    public MediaCodec decodeCodec;
    public MediaCodec encodeCodec;
    public MediaFormat inputFormat;
    public MediaFormat encodeFormat;

    public AudioCutDecoder decoder;
    public AudioEncoder encoder;
    public AudioSink sink;

    public ArrayList<TimeRange> ranges;
    public CopyThread extractThread;

    public int sampleRate;
    public int channelCount;
    /**
     * Set by prepareDecoder or prepareEncoder on error. startDecoder checks it.
     */
    public boolean failed = false;
    /**
     * Set only by setSpeed with a speed below 0.9 and never cleared.
     */
    public boolean needsSpeedAdjust = false;
    public boolean forceDecode = false;

    /**
     * encoderReady and encoderStarted make encoder creation and start one-time, since both decoder
     * callbacks request them.
     */
    public boolean encoderReady = false;
    public boolean encoderStarted = false;

    public float speed = 1;

    public AudioTransformer(MediaExtractor extractor, MediaFormat format) {
        this.extractor = extractor;
        inputFormat = format;
    }

    /**
     * Runs on the AudioCutDecoder output thread.
     */
    public AudioDecodeListener decodeListener = new AudioDecodeListener() {
        @Override
        public void onAudioDecode(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
            // Both calls do nothing after the first success.
            prepareEncoder();
            startEncoder();
            // Limits the codec buffer to its valid bytes so only those are copied. The codec
            // buffer is released once this callback returns.
            buffer.position(bufferInfo.offset);
            buffer.limit(bufferInfo.offset + bufferInfo.size);
            byte[] in = new byte[bufferInfo.size];
            buffer.get(in);
            byte[] out;
            if (needsSpeedAdjust) {
                // The PCM bytes, their length and the speed go to PcmConverter.scaleVolume only
                // when needsSpeedAdjust is set.
                out = PcmConverter.scaleVolume(in, in.length, speed);
            } else {
                out = in;
            }
            ByteBuffer data = ByteBuffer.allocate(out.length);
            data.position(0);
            data.limit(out.length);
            data.put(out);
            // After put, flip leaves position 0 and limit out.length, ready for the encoder to
            // read.
            data.flip();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Keeps the decoder's timestamp and flags. The decoder's end-of-stream flag therefore
            // reaches the encoder here, since onDecodeFinished only logs.
            info.set(0, out.length, bufferInfo.presentationTimeUs, bufferInfo.flags);
            encoder.enqueue(data, info);
        }

        @Override
        public void onAudioFormatChanged(MediaFormat mediaFormat) {
            LFLog.d("AudioTransformer", "on decode format change=" + mediaFormat);
            MetaDataBuilder.getInstance()
                    .putInGroup(MetaDataBuilder.getInstance().getValue("key_desc_parent_transcode"),
                            "audio-for-chg", mediaFormat.toString());
            // The decoded output format can differ from the container's, and it overrides the
            // values prepareDecoder read if it arrives before the first buffer.
            channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            prepareEncoder();
            startEncoder();
        }

        @Override
        public void onDecodeFinished(boolean force) {
            LFLog.d("AudioTransformer", "audio decode finished.");
        }
    };

    public AudioEncodeListener encodeListener = new AudioEncodeListener() {
        @Override
        public void onAudioEncode(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
            // With no sink set, encoded data, format changes and the finish signal are dropped.
            if (sink != null) {
                sink.onAudioData(buffer, bufferInfo);
            }
        }

        @Override
        public void onAudioFormatChange(MediaFormat mediaFormat) {
            LFLog.d("AudioTransformer", "on encode format change=" + mediaFormat);
            if (sink != null) {
                sink.onAudioFormatChange(mediaFormat);
            }
        }

        @Override
        public void onEncodeFinished(boolean force) {
            LFLog.d("AudioTransformer", "audio encode finished.");
            if (sink != null) {
                sink.onAudioFinished(force);
            }
        }
    };

    private void prepareDecoder() {
        int audioTrackIndex;
        try {
            // An exception or a -1 index marks the transform failed, and no codec is created.
            audioTrackIndex = MediaUtil.getAndSelectAudioTrackIndex(extractor);
        } catch (Exception e) {
            LFLog.e("AudioTransformer", Log.getStackTraceString(e));
            failed = true;
            return;
        }

        if (audioTrackIndex == -1) {
            LFLog.d("AudioTransformer", "prepareDecoder fail, no track");
            failed = true;
            return;
        }
        // Replaces the format passed to the constructor with the selected track's format.
        inputFormat = extractor.getTrackFormat(audioTrackIndex);
        channelCount = inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        sampleRate = inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        String type = MediaUtil.getMimeTypeFor(inputFormat);
        try {
            decodeCodec = MediaCodec.createDecoderByType(type);
            // No surface, no crypto and flag 0 configure a decoder. On failure, the codec is
            // released, but the field still refers to it. startDecoder skips it because failed is
            // set.
            decodeCodec.configure(inputFormat, null, null, 0);
        } catch (Exception e) {
            LFLog.e("AudioTransformer", Log.getStackTraceString(e));
            if (decodeCodec != null) {
                decodeCodec.release();
            }
            LFLog.d("AudioTransformer", "prepareDecoder fail, can not init audio decode MediaCodec");
            failed = true;
        }
    }

    private void prepareEncoder() {
        if (encoderReady) {
            return;
        }
        // Uses the sample rate and channel count current at the first decoder callback.
        encodeFormat = MediaUtil.getAudioEncodeFormat(
                MediaUtil.createAudioEncodeConfiguration(sampleRate, channelCount));
        String type = MediaUtil.getMimeTypeFor(encodeFormat);
        try {
            encodeCodec = MediaCodec.createEncoderByType(type);
            encodeCodec.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // Set only after configure succeeds. After a failure, the next decoder callback tries
            // again.
            encoderReady = true;
        } catch (Exception e) {
            LFLog.e("AudioTransformer", Log.getStackTraceString(e));
            if (encodeCodec != null) {
                encodeCodec.release();
            }
            LFLog.d("AudioTransformer", "prepareEncoder fail, can not init encode MediaCodec");
            failed = true;
        }
    }

    private void startDecoder() {
        if (failed) {
            return;
        }
        decoder = new AudioCutDecoder(decodeCodec, extractor);
        decoder.setDecodeListener(decodeListener);
        decoder.setRanges(ranges);
        // Looping is off so decoding ends after the last range.
        decoder.setLoop(false);
        decoder.startDecoding();
    }

    private void startEncoder() {
        if (encoderStarted) {
            return;
        }
        encoder = new AudioEncoder(encodeCodec, encodeFormat);
        encoder.setListener(encodeListener);
        encoder.start();
        encoderStarted = true;
    }

    public void start() {
        if (needsSpeedAdjust || forceDecode) {
            prepareDecoder();
            startDecoder();
        } else {
            // The copy path sends the extractor's compressed samples together with the inputFormat
            // captured when setRanges ran.
            extractThread.start();
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        // For example, 0.5 enables PCM conversion, while 0.95 or 1.0 do not.
        if (this.speed < 0.9f) {
            needsSpeedAdjust = true;
        }
    }

    public void addRange(long startTimeUs, long endTimeUs) {
        ArrayList<TimeRange> ranges = new ArrayList<>();
        ranges.add(new TimeRange(startTimeUs, endTimeUs));
        setRanges(ranges);
    }

    public void setSink(AudioSink sink) {
        this.sink = sink;
        // CopyThread keeps its own sink reference, so extractThread must already exist.
        extractThread.setSink(sink);
    }

    public void setRanges(ArrayList<TimeRange> ranges) {
        this.ranges = ranges;
        // A new CopyThread is built on each call, because a Thread can only be started once.
        extractThread = new CopyThread(extractor, inputFormat, ranges);
    }

    public void setForceDecode(boolean value) {
        forceDecode = value;
    }

    /**
     * Affects only the copy path. The decode path has no stop here.
     */
    public void stopExtract() {
        extractThread.setStopRequested(true);
    }

    private static class CopyThread extends Thread {
        public MediaFormat format;
        public MediaExtractor extractor;
        public MediaCodec.BufferInfo bufferInfo;
        public ArrayList<TimeRange> ranges;
        public AudioSink sink;
        public volatile boolean stopRequested;

        public CopyThread(MediaExtractor extractor, MediaFormat format, ArrayList<TimeRange> ranges) {
            this.extractor = extractor;
            this.format = format;
            this.ranges = ranges;
            bufferInfo = new MediaCodec.BufferInfo();
        }

        public void setSink(AudioSink sink) {
            this.sink = sink;
        }

        public void setStopRequested(boolean stop) {
            stopRequested = stop;
        }

        @Override
        public void run() {
            long prevEndPts = 0;
            long timeOffset = 0;
            boolean finish;
            // The format is sent before any sample data.
            if (sink != null) {
                sink.onAudioFormatChange(format);
            }
            for (int i = 0; i < ranges.size(); i++) {
                TimeRange range = ranges.get(i);
                long startTimeUs = range.startUs;
                long endTimeUs = range.endUs;
                if (i == 0) {
                    timeOffset = 0;
                } else {
                    // Also removes the gap to the previous range's end. E.g. ranges 0 to 2,000,000 and
                    // 5,000,000 to 7,000,000 give offset 3,000,000, so a sample at 5,000,000 is
                    // sent at 2,000,000.
                    timeOffset += startTimeUs - prevEndPts;
                }
                finish = copyRange(startTimeUs, endTimeUs, i == ranges.size() - 1, timeOffset);
                // Each later range measures its gap from this end time.
                prevEndPts = endTimeUs;
                if (finish) {
                    break;
                }
            }
        }

        private boolean copyRange(long startTimeUs, long endTimeUs, boolean isLast, long timeOffset) {
            extractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // One 5,120-byte buffer is reused for every sample, so the sink must consume or copy
            // it before returning.
            ByteBuffer buffer = ByteBuffer.allocate(1024 * 5);
            long lastPts = 0;
            int size;
            while (true) {
                size = extractor.readSampleData(buffer, 0);
                lastPts = extractor.getSampleTime();
                bufferInfo.size = size;
                bufferInfo.offset = 0;
                bufferInfo.presentationTimeUs = lastPts;

                // Samples before the range start, pulled in by the sync seek, are dropped. At end
                // of file the time is -1, so that read is not sent for a nonnegative start.
                if (sink != null && lastPts >= startTimeUs) {
                    bufferInfo.presentationTimeUs -= timeOffset;
                    sink.onAudioData(buffer, bufferInfo);
                }
                // Running out of samples or a stop request ends the whole copy, not just this
                // range.
                boolean finished = (!extractor.advance() || stopRequested);
                if (finished) {
                    if (null != sink) {
                        sink.onAudioFinished(stopRequested);
                    }
                    return true;
                }

                // The first sample past endTimeUs has already been sent by this point.
                if (lastPts > endTimeUs) {
                    break;
                }
            }
            // Only the last range reports finished here. Earlier ranges return false so run moves
            // on.
            if (isLast) {
                if (null != sink) {
                    sink.onAudioFinished(stopRequested);
                }
                return true;
            }
            return false;
        }
    }

    public interface AudioSink {
        /**
         * on get audio data.
         *
         * @param buffer   audio data
         * @param bufferInfo MediaCodec.BufferInfo
         */
        void onAudioData(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);

        /**
         * on audio finish.
         *
         * @param force is finish force
         */
        void onAudioFinished(boolean force);

        /**
         * on audio format changed.
         *
         * @param format MediaFormat
         */
        void onAudioFormatChange(MediaFormat format);
    }
}
