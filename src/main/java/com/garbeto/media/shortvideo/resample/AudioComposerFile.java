/*
 * Decodes the audio track of a MediaExtractor and mixes it with background music that is first
 * resampled into a temporary file at the track's sample rate and channel count. The mix is
 * re-encoded, and encoded buffers and progress are streamed to a ComposeListener. prepare
 * configures the decoder and must reach PREPARED before start begins decoding. The first decoded
 * buffer or format change starts resampling; when the resampler finishes or fails, the encoder is
 * created and the temp file opened, and each decoded buffer is mixed with the next bytes of that
 * file and queued to that encoder. Progress runs from 0 to 0.5 during resampling and from 0.5 to 1
 * during encoding.
 */
package com.garbeto.media.shortvideo.resample;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.garbeto.media.facade.MetaDataBuilder;
import com.garbeto.media.shortvideo.audio.AudioDecodeListener;
import com.garbeto.media.shortvideo.audio.AudioEncodeListener;
import com.garbeto.media.shortvideo.audio.AudioEncoder;
import com.garbeto.media.shortvideo.effect.EffectConfig;
import com.garbeto.media.shortvideo.audiotransform.AudioCutDecoder;
import com.garbeto.media.utils.FileUtil;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.MediaUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(18)
public class AudioComposerFile {
    public MediaExtractor extractor;
    public MediaCodec decoderCodec;
    public MediaCodec encoderCodec;
    public AudioResampler resampler;
    /**
     * Supplies the music file name and the startPts/endPts window handed to the resampler.
     */
    public EffectConfig bgMusic;
    public String tempPath;
    public MediaFormat decodeFormat;
    //输出数据的format
    public MediaFormat encodeFormat;
    /**
     * Stays null if the temp file is empty when encoding starts, and decoded audio is then encoded
     * without mixing.
     */
    public FileInputStream tempInput;
    public float musicVolume = 1.0F;
    public float voiceVolume = 1.0F;

    /**
     * These flags make each step do its work at most once, since the steps are called from every
     * decode callback and from both resampler outcomes.
     */
    public boolean resampled = false;
    public boolean resamplerNotified = false;
    public boolean encoderPrepared = false;
    public boolean encodingStarted = false;
    public ComposeTypes.ComposeState state;
    /**
     * Read from the track format in prepareDecoder and overwritten by the decoder's format-change
     * callback; the resampler and encoder take whichever values are current when they are created.
     */
    public int sampleRate;
    public int channelCount;
    /**
     * Treated as milliseconds: the decode range ends at duration*1000 and encoding progress
     * divides microsecond timestamps by duration*2000.
     */
    public long duration;
    public AudioCutDecoder decoder;
    public AudioEncoder encoder;

    public Context context;

    public AudioComposerFile(Context context, MediaExtractor extractor, EffectConfig bgMusic, long duration){
        this.context = context;
        this.extractor = extractor;
        this.bgMusic = bgMusic;
        this.duration = duration;
        state = ComposeTypes.ComposeState.INIT;
    }

    public ComposeTypes.ComposeListener listener;

    public void prepare(){
        LFLog.d(TAG, "Prepare.");
        prepareDecoder();
    }

    public void setVolume(float musicVolume, float voiceVolume) {
        this.musicVolume = musicVolume;
        this.voiceVolume = voiceVolume;
    }

    public void setListener(ComposeTypes.ComposeListener listener){
        this.listener = listener;
    }

    /**
     * Does nothing unless prepare has reached PREPARED; on success the state becomes RUNNING, the
     * only state in which stop acts.
     */
    public void start(){
        LFLog.d(TAG, "Start. mDuration=" + this.duration + ", mBgMusic.startTime=" + this.bgMusic.startPts + ", mBgMusic.endTime=" + this.bgMusic.endPts);
        if(state != ComposeTypes.ComposeState.PREPARED){
            LFLog.d(TAG, "Composer haven't prepared before.");
            return;
        }
        startDecode();
        state = ComposeTypes.ComposeState.RUNNING;
    }

    /**
     * An exception while selecting the track or a missing audio track leaves audioIndex at -1 and
     * sets ERROR; a codec failure releases the codec and also sets ERROR.
     */
    private void prepareDecoder(){
        int audioIndex = -1;
        try {
            audioIndex = MediaUtil.getAndSelectAudioTrackIndex(extractor);
        } catch (Exception e) {
            LFLog.e(TAG, Log.getStackTraceString(e));
        }
        if(audioIndex != -1) {
            decodeFormat = extractor.getTrackFormat(audioIndex);
            sampleRate = decodeFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = decodeFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            String mime = MediaUtil.getMimeTypeFor(decodeFormat);
            try {
                decoderCodec = MediaCodec.createDecoderByType(mime);
                decoderCodec.configure(decodeFormat, null, null, 0);
                state = ComposeTypes.ComposeState.PREPARED;
            } catch (Exception e) {
                LFLog.e(TAG, Log.getStackTraceString(e));
                if(decoderCodec != null){
                    decoderCodec.release();
                }
                LFLog.d(TAG, "prepareAudioDecoder fail, can not init audio decode MediaCodec");
                state = ComposeTypes.ComposeState.ERROR;
            }
        }else{
            LFLog.d(TAG, "prepareAudioDecoder fail, no track");
            state = ComposeTypes.ComposeState.ERROR;
        }
    }

    /**
     * Writes bgMusic's startPts–endPts range at the current channel count and sample rate into a
     * new temp file; a null bgMusic, an earlier error, no temp file or a resampler that fails to
     * prepare all set ERROR.
     */
    private void startResample(){
        if(resampled)
            return;
        if(bgMusic == null || state == ComposeTypes.ComposeState.ERROR){
            state = ComposeTypes.ComposeState.ERROR;
            return;
        }
        File audioTemp = FileUtil.createLiteAudioFile(context);
        if(audioTemp != null) {
            tempPath = audioTemp.getAbsolutePath();
            resampler = new AudioResampler(bgMusic.name, tempPath, channelCount, sampleRate, bgMusic.startPts, bgMusic.endPts);
            resampler.setListener(resampleListener);
            resampler.prepare();
            if(!resampler.isPrepared()){
                state = ComposeTypes.ComposeState.ERROR;
            } else {
                resampled = true;
            }
        }else{
            state = ComposeTypes.ComposeState.ERROR;
        }
    }

    /**
     * Configures the encoder at the sample rate and channel count current at that moment; skipped
     * once an error has been recorded.
     */
    private void prepareEncoder(){
        if(encoderPrepared)
            return;
        if(state == ComposeTypes.ComposeState.ERROR){
            return;
        }
        //准备encoder
        encodeFormat = MediaUtil.getAudioEncodeFormat(MediaUtil.createAudioEncodeConfiguration(sampleRate, channelCount));
        String mime = MediaUtil.getMimeTypeFor(encodeFormat);
        try {
            encoderCodec = MediaCodec.createEncoderByType(mime);
            encoderCodec.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoderPrepared = true;
        } catch (Exception e) {
            LFLog.e(TAG, Log.getStackTraceString(e));
            if(encoderCodec != null){
                encoderCodec.release();
            }
            LFLog.d(TAG, "prepareEncoder fail, can not init encode MediaCodec");
            state = ComposeTypes.ComposeState.ERROR;
        }
    }

    private void startDecode(){
        decoder = new AudioCutDecoder(decoderCodec, extractor);
        decoder.setDecodeListener(decodeListener);
        // duration*1000 moves the millisecond duration onto the microsecond scale of presentation
        // timestamps.
        decoder.addRange(0, duration * 1000);
        decoder.setLoop(true);
        decoder.startDecoding();
    }

    private void startResampler() {
        if(resamplerNotified)
            return;
        if(resampler != null) {
            resampler.start();
            resamplerNotified = true;
        }
    }

    /**
     * The resampled file is opened only if it already holds data, so an empty or failed resample
     * leaves tempInput null and the voice unmixed.
     */
    private void startEncoding(){
        if(encodingStarted)
            return;
        encoder = new AudioEncoder(encoderCodec, encodeFormat);
        encoder.setListener(encodeListener);
        try {
            File file = new File(tempPath);
            if( file.length() > 0){
                tempInput = new FileInputStream(file);
            }
        }catch (FileNotFoundException e){
            LFLog.e(TAG, Log.getStackTraceString(e));
            if(tempInput != null){
                try {
                    tempInput.close();
                }catch (IOException ex){

                }
            }
        }
        encoder.start();
        encodingStarted = true;
    }

    private void stopResampler(){
        if(resampler != null) {
            resampler.pause();
        }
    }

    /**
     * Resampling fills the first half of progress, because progress / 2 maps 0–1 to 0–0.5. Finish
     * and error both lead to encoding, so output is produced either way.
     */
    public AudioResampler.ResampleListener resampleListener = new AudioResampler.ResampleListener() {
        @Override
        public void onProgress(float progress) {
            LFLog.d(TAG, "resample progress:" + progress);
            if(listener != null){
                listener.onProgress(progress / 2f);
            }
        }

        @Override
        public void onFinished() {
            LFLog.d(TAG, "resample finished.");
            prepareEncoder();
            startEncoding();
        }

        @Override
        public void onError() {
            LFLog.e(TAG, "resample error.");
            prepareEncoder();
            startEncoding();
        }
    };

    public AudioDecodeListener decodeListener = new AudioDecodeListener() {

        // Timestamp of the last decoded buffer, reused for the end-of-stream buffer.
        public long lastPts;

        @Override
        public void onAudioDecode(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
            // startResample and startResampler act only once, while stopResampler pauses the
            // resampler on every buffer.
            startResample();
            startResampler();
            stopResampler();

            //data为解码后的pcm数据
            byteBuffer.position(bufferInfo.offset);
            byteBuffer.limit(bufferInfo.offset + bufferInfo.size);
            byte[] data = new byte[bufferInfo.size];
            byteBuffer.get(data);
            // Converts the 16-bit PCM from the track's channel count to the encoder's; this reads
            // encodeFormat, which prepareEncoder sets.
            data = PcmConverter.convertBits(data, channelCount, 16, encodeFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT), 16);

            // tempData is sized to the converted buffer so that music bytes pair one-to-one with
            // voice bytes.
            byte[] tempData = new byte[data.length];
            int tempRead = 0;
            try {
                if(tempInput != null) {
                    while (true) {
                        int read = tempInput.read(tempData, tempRead, tempData.length - tempRead);
                        // At end of file the temp file is reopened from the start so the music
                        // loops; for example, a 1000-byte request with 300 bytes left reads 300,
                        // reopens the file, then reads the other 700.
                        if (read == -1) {
                            tempInput.close();
                            File file = new File(tempPath);
                            if( file.length() > 0){
                                tempInput = new FileInputStream(file);
                            }
                            continue;
                        }
                        tempRead += read;
                        if(tempRead >= tempData.length) {
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                LFLog.e(TAG, Log.getStackTraceString(e));
            }

            //源数据与伴奏融合
            if(tempRead > 0) {
                data = PcmConverter.mixBuffers(data, tempData, data.length, tempRead, musicVolume, voiceVolume);
            }

            // Copies into a new buffer at offset 0 for the encoder, keeping the decoded timestamp
            // and flags.
            ByteBuffer byteBufferResult = ByteBuffer.allocate(data.length);
            byteBufferResult.position(0);
            byteBufferResult.limit(data.length);
            byteBufferResult.put(data);
            byteBufferResult.flip();

            MediaCodec.BufferInfo bufferInfoResult = new MediaCodec.BufferInfo();
            bufferInfoResult.set(0, data.length, bufferInfo.presentationTimeUs, bufferInfo.flags);

            lastPts = bufferInfo.presentationTimeUs;
            encoder.enqueue(byteBufferResult, bufferInfoResult);
        }

        @Override
        public void onAudioFormatChanged(MediaFormat mediaFormat) {
            sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            LFLog.d(TAG, "audio format changed:mAudioSampleRate=" + sampleRate + ", mAudioChannelCount=" + channelCount);

            MetaDataBuilder.getInstance().putInGroup(MetaDataBuilder.getInstance().getValue(
                "key_desc_parent_transcode"), "compose-af-chg",
                mediaFormat.toString());

            startResample();
            startResampler();
            stopResampler();
        }

        @Override
        public void onDecodeFinished(boolean isInterrupt) {
            LFLog.d(TAG, "audio decode finished.");
            // Sends one zero byte flagged END_OF_STREAM at the last decoded timestamp so that the
            // encoder can drain and finish.
            ByteBuffer byteBufferResult = ByteBuffer.allocate(1);
            byteBufferResult.position(0);
            byteBufferResult.put((byte)0);
            byteBufferResult.flip();

            MediaCodec.BufferInfo bufferInfoResult = new MediaCodec.BufferInfo();
            bufferInfoResult.set(0, 1, lastPts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            encoder.enqueue(byteBufferResult, bufferInfoResult);
        }
    };

    public AudioEncodeListener encodeListener = new AudioEncodeListener() {

        public long lastPts;

        @Override
        public void onAudioEncode(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
            if(listener != null){

                // Keeps the timestamps passed to the listener increasing: one earlier than the
                // last becomes last+10 µs, so 990000 after 1000000 becomes 1000010. lastPts
                // advances only while a listener is set.
                if(bufferInfo.presentationTimeUs < lastPts){
                    bufferInfo.presentationTimeUs = lastPts + 10;
                }
                lastPts = bufferInfo.presentationTimeUs;

                listener.onBuffer(byteBuffer, bufferInfo);

                // Encoding fills the second half of progress: with duration 10000 and a timestamp
                // of 5000000 µs, 5000000 / 20000000 + 0.5 = 0.75.
                float progress = (float) bufferInfo.presentationTimeUs / (duration * 2000) + 0.5f;
                LFLog.d(TAG, "onAudioEncode progress:" + progress);
                listener.onProgress(progress);
            }
        }

        @Override
        public void onAudioFormatChange(MediaFormat mediaFormat) {
            LFLog.d(TAG, "compose encode onAudioFormatChange format:" + mediaFormat);
            if(listener != null){
                listener.onFormatChanged(mediaFormat);
            }
        }

        // Closes the temp reader and records INTERRUPT or FINISHED; this callback, not stop, sets
        // the final state.
        @Override
        public void onEncodeFinished(boolean isInterrupt) {
            if(tempInput != null){
                try {
                    tempInput.close();
                }catch (IOException e){
                    LFLog.e(TAG, Log.getStackTraceString(e));
                }
                tempInput = null;
            }
            if(isInterrupt){
                state = ComposeTypes.ComposeState.INTERRUPT;
            }else{
                state = ComposeTypes.ComposeState.FINISHED;
            }
            if(listener != null){
                listener.onFinished(isInterrupt);
            }
            LFLog.d(TAG, "compose encode finished.");
        }
    };

    /**
     * Acts only while RUNNING: it stops the resampler and decoder, then calls
     * encoder.finish(true), and the state changes only when the encoder reports it has finished.
     */
    public void stop(){
        if(state != ComposeTypes.ComposeState.RUNNING){
            return;
        }
        LFLog.d(TAG, "Audio compose stop.");
        if(resampler != null) {
            resampler.stop();
        }
        if(decoder != null){
            decoder.stopDecoding();
        }
        if(encoder != null){
            encoder.finish(true);
        }
    }

    private static final String TAG = "AudioComposerFile";
}
