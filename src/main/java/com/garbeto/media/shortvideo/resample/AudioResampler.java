/*
 * Decodes the audio track of an input file over a time range into raw PCM, can change its channel
 * count, then resamples it to a target rate into the output file. Callers call prepare, which
 * selects the track and configures a MediaCodec decoder. They then call start, which hands codec
 * and extractor to an AudioCutDecoder and opens a temporary file. The decode callbacks append each
 * PCM buffer to that file, and when decoding ends the file is either renamed to the output or fed
 * through PcmResampler into it. Progress runs 0 to 1 for decoding alone, or 0 to 0.5 for decoding
 * and 0.5 to 1 for resampling.
 */
package com.garbeto.media.shortvideo.resample;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.garbeto.media.facade.MetaDataBuilder;
import com.garbeto.media.shortvideo.audio.AudioDecodeListener;
import com.garbeto.media.shortvideo.audiotransform.AudioCutDecoder;
import com.garbeto.media.shortvideo.math.PcmResampler;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.MediaUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(16)
public class AudioResampler {
    public AudioCutDecoder decoder;
    public MediaExtractor extractor;
    public MediaCodec codec;
    public MediaFormat trackFormat;

    public String inputPath;
    public String outputPath;
    /**
     * Decoded PCM is staged here before it is renamed or resampled into outputPath. It is deleted
     * after resampling or after a failed write.
     */
    public String tempPath;

    public int sourceSampleRate;
    public int targetSampleRate;
    public int channelCount;
    public int targetChannelCount;

    /**
     * startTime and endTime are in milliseconds: start multiplies them by 1000 for the decoder
     * range, and progress divides presentation time in microseconds by their difference times
     * 1000.
     */
    public long startTime = 0;
    public long endTime;

    public boolean prepared;
    /**
     * True when the decoded sample rate differs from targetSampleRate. It is recomputed when the
     * decoder reports a new output format, and it decides whether decoding covers the whole
     * progress range or only its first half.
     */
    public boolean needsResample;
    public boolean finished;
    /**
     * Set by onAudioDecode when a write to the temporary file throws. It is volatile so the finish
     * callback sees the change even if it runs on another thread.
     */
    private volatile boolean writeFailed;

    public ProgressOutputStream progressStream;
    public FileOutputStream outputStream;

    public ResampleListener listener;

    public interface ResampleListener {
        void onFinished();

        void onError();

        void onProgress(float progress);
    }

    public AudioResampler(String input, String output, int targetChans,
                          int targetSampleRate, long startTime, long endTime) {
        this.inputPath = input;
        this.outputPath = output;
        this.tempPath = output + ".tmp";
        this.targetSampleRate = targetSampleRate;
        this.targetChannelCount = targetChans;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Leaves prepared false on any failure and releases the extractor in that case, so start does
     * nothing until a later prepare succeeds. A track index of -1, whether from no audio track or
     * from an exception while opening the input, takes the first failure path.
     */
    public void prepare() {
        prepared = false;
        int trackIndex = -1;
        try {
            extractor = MediaUtil.createExtractor(inputPath);
            trackIndex = MediaUtil.getAndSelectAudioTrackIndex(extractor);
        } catch (Exception e) {
            LFLog.e("AudioDecodeResampler", Log.getStackTraceString(e));
        }
        if (trackIndex == -1) {
            LFLog.d("AudioDecodeResampler", "prepare fail, no track");
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
            return;
        }
        trackFormat = extractor.getTrackFormat(trackIndex);
        sourceSampleRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        channelCount = trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // Uses the container's sample rate; onAudioFormatChanged may replace it with the decoder's
        // actual output rate.
        needsResample = (sourceSampleRate != targetSampleRate);

        MetaDataBuilder.getInstance().putInGroup(MetaDataBuilder.getInstance().getValue("key_desc_parent_transcode"), "compose-mf", trackFormat.toString());

        String type = MediaUtil.getMimeTypeFor(trackFormat);

        try {
            codec = MediaCodec.createDecoderByType(type);
            codec.configure(trackFormat, null, null, 0);
        } catch (Exception e) {
            LFLog.e("AudioDecodeResampler", Log.getStackTraceString(e));
            if (codec != null) {
                codec.release();
            }
            extractor.release();
            extractor = null;
            LFLog.e("AudioDecodeResampler", "prepareAudioDecoder fail, can not init audio decode MediaCodec");
            return;
        }
        prepared = true;
    }

    public void setListener(ResampleListener rl) {
        this.listener = rl;
    }

    /**
     * Requires a successful prepare. The millisecond times are turned into the microsecond range
     * given to the decoder, and looping is off so decoding ends once the range is done.
     */
    public void start() {
        if (!prepared) {
            LFLog.d("AudioDecodeResampler", "Resampler haven't prepared before.");
            return;
        }

        decoder = new AudioCutDecoder(codec, extractor);
        decoder.setDecodeListener(decodeCallback);
        decoder.addRange(startTime * 1000, endTime * 1000);
        decoder.setLoop(false);

        File f = new File(tempPath);

        // Deleting first means createNewFile starts from an empty file rather than keeping data
        // from an earlier run.
        try {
            f.delete();
            f.createNewFile();
        } catch (IOException e) {
            LFLog.e("AudioDecodeResampler", "create file [" + tempPath + "] error:" + Log.getStackTraceString(e));
            return;
        }

        try {
            outputStream = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            LFLog.e("AudioDecodeResampler", "open file [" + tempPath + "] error:" + Log.getStackTraceString(e));
            return;
        }

        // Resetting the flag before decoding begins keeps a failure from an earlier run from
        // aborting this one.
        writeFailed = false;
        decoder.startDecoding();
        finished = false;
    }

    /**
     * Closes the resampling output first, then stops the decoder. It may be called before start,
     * since both fields are null-checked.
     */
    public void stop() {
        if (progressStream != null) {
            try {
                progressStream.close();
            } catch (IOException e) {}
        }

        if (decoder != null) {
            decoder.stopDecoding();
        }
    }

    /**
     * Blocks until the decoder has finished, unless resampling has already completed.
     */
    public void pause() {
        if (finished) {
            return;
        }

        if (decoder != null) {
            decoder.waitUntilFinished();
        }
    }

    public AudioDecodeListener decodeCallback = new AudioDecodeListener() {

        @Override
        public void onDecodeFinished(boolean normalEnd) {
            LFLog.d("AudioDecodeResampler", "audio decode finished, mResample:" + needsResample);
            try{
                outputStream.flush();
                outputStream.close();
            }
            catch(IOException e){
                LFLog.e("AudioDecodeResampler", Log.getStackTraceString(e));
            }

            if (writeFailed) {
                (new File(tempPath)).delete();
                if (listener != null) {
                    listener.onError();
                }
                return;
            }

            if (needsResample) {
                doResample();
            } else {
                File source = new File(tempPath);
                File target = new File(outputPath);
                source.renameTo(target);

                if (listener != null) {
                    listener.onFinished();
                }
            }
        }

        @Override
        public void onAudioDecode(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
            // Copies only the valid region given by bufferInfo, from offset to offset + size, into
            // a fresh array.
            byteBuffer.position(bufferInfo.offset);
            byteBuffer.limit(bufferInfo.offset + bufferInfo.size);
            byte[] data = new byte[bufferInfo.size];
            byteBuffer.get(data);

            if (listener != null) {
                // Progress is presentation time over the range length in microseconds. With
                // startTime 0, endTime 10000 and presentationTimeUs 5000000 this gives 0.5, or
                // 0.25 when resampling will take the second half.
                double progress = ((double)bufferInfo.presentationTimeUs / (1000 * endTime - 1000 * startTime));
                if (needsResample) {
                    progress /= 2;
                }
                listener.onProgress((float)progress);
            }

            // Bit depth is 16 on both sides, so only the channels change; for example, stereo to
            // mono halves the byte count.
            if (channelCount != targetChannelCount) {
                data = PcmConverter.convertBits(data, channelCount, 16, targetChannelCount, 16);
            }

            try{
                outputStream.write(data);
            }
            catch(IOException e){
                LFLog.e("AudioDecodeResampler", "write pcm data error:" + Log.getStackTraceString(e));
                // Later buffers are still written; the flag is acted on only once decoding
                // finishes.
                writeFailed = true;
            }

        }

        @Override
        public void onAudioFormatChanged(MediaFormat mediaFormat) {
            // The decoder's output format overrides the values read from the track format in
            // prepare, because these fields drive both channel conversion and the resample
            // decision.
            sourceSampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

            LFLog.d("AudioDecodeResampler", "audio format changed:mAudioSampleRate=" + sourceSampleRate + ", mAudioChannelCount=" + channelCount);

            MetaDataBuilder.getInstance().putInGroup(MetaDataBuilder.getInstance().getValue("key_desc_parent_transcode"), "compose-mf-chg", mediaFormat.toString());

            needsResample = (sourceSampleRate != targetSampleRate);
        }
    };

    /**
     * Reads the temporary PCM and resamples it from sourceSampleRate to targetSampleRate into
     * outputPath, reporting progress from 0.5 to 1. Early returns inside the try still reach
     * finally, so the temporary file is removed, but no listener callback is made.
     */
    private void doResample() {
        File source = new File(tempPath);
        File target = new File(outputPath);
        FileInputStream input = null;

        try {
            input = new FileInputStream(source);

            // The expected output size scales with the rate ratio, since channels were already
            // converted: 441000 bytes going from 44100 to 48000 Hz gives 480000.
            final long totalBytes = source.length() * targetSampleRate / sourceSampleRate;

            try {
                target.delete();
                target.createNewFile();
            } catch (IOException e) {
                LFLog.e("AudioDecodeResampler", "create file [" + outputPath + "] error:" + Log.getStackTraceString(e));
                return;
            }

            try {
                FileOutputStream output = new FileOutputStream(target);
                progressStream = new ProgressOutputStream(output);
                progressStream.setProgressListener(new ProgressOutputStream.ProgressListener() {
                    @Override
                    public void onBytesWritten(long bytesWritten) {
                        if (listener != null) {
                            // Maps resampling output to the second half of progress: 240000 of
                            // 480000 bytes gives 0.5 / 2 + 0.5 = 0.75.
                            double progress = (double) bytesWritten / totalBytes;
                            progress /= 2;
                            listener.onProgress((float)progress + 0.5F);
                        }
                    }
                });
            } catch (FileNotFoundException e) {
                LFLog.e("AudioDecodeResampler", "open file [" + outputPath + "] error:" + Log.getStackTraceString(e));
                return;
            }

            // the resampler converts the whole input stream in its constructor
            new PcmResampler(input, progressStream, sourceSampleRate,
                    targetSampleRate, 2, 2, targetChannelCount,
                    2147483647L, 0.0, 0, true);

            // Reached only after the constructor has written all output, so onFinished follows
            // complete data.
            if (listener != null) {
                listener.onFinished();
            }

            finished = true;

        } catch (Exception e) {
            LFLog.e("AudioDecodeResampler", Log.getStackTraceString(e));
            if (listener != null) {
                listener.onError();
            }
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {}
            }
            if (progressStream != null) {
                try {
                    progressStream.flush();
                    progressStream.close();
                }
                catch (IOException e) {}
            }
            (new File(tempPath)).delete();
        }
    }

    public boolean isPrepared() {
        return prepared;
    }
}
