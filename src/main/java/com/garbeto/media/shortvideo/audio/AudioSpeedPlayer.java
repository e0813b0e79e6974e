/*
 * Plays an audio file at an adjustable speed through an AudioTrack and, when transcoding,
 * re-encodes the decoded PCM into an AAC file with an ADTS header before each frame. prepare or
 * check opens the extractor, the decoder and, if transcoding, the encoder. start opens the output
 * file and starts decoding. Decoder callbacks write PCM to the track, directly or through
 * SoundTouch, and hand it to the encoder, whose callbacks write the file. The position fields are
 * updated on the decode side and read by getCurrentTimeUs and getPts. State checks make calls made
 * out of order return early.
 */
package com.garbeto.media.shortvideo.audio;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.garbeto.media.shortvideo.PtsSource;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.MediaUtil;
import com.garbeto.media.utils.WeakHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 包装{@link AudioSpeedDecoder}，处理变速，重嵌音频编码回调。
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioSpeedPlayer implements PtsSource{
    public static final String TAG = "AudioSpeedPlayer";

    /**
     * INIT until a prepare succeeds; PREPARE after prepareSource or clearResources; PLAY after
     * start or resume; PAUSE after pause. isPlaying treats PAUSE as playing.
     */
    private enum PlayerState {
        INIT,
        PREPARE,
        PLAY,
        PAUSE
    }

    /**
     * Codes returned by check: each failing step of prepareSource returns its own code.
     */
    public static final int NO_ERROR = 0;

    public static final int ERROR_NO_PATH = 1;
    //文件不存在
    public static final int ERROR_FILE_NOT_EXIST = 2;

    //不包含音轨
    public static final int ERROR_INIT_EXTRACTOR = 3;

    //解码器创建失败
    public static final int ERROR_INIT_CODEC = 4;

    private SoundTouch soundTouch;
    private String dataSourcePath;
    private String aacPath;
    /**
     * Passed to the decoder, and also makes onAudioDecode clear the end-of-stream flag it passes
     * to the encoder.
     */
    private boolean lopping;
    /**
     * Must be set before prepare, since prepareSource creates the encoder only when this is true.
     */
    private boolean transcoding;

    private AudioSpeedDecoder decoder;
    private AudioEncoder2 encoder;

    private int sampleRate;
    private int channelCount;
    private long durationUs;

    /**
     * scr audio position
     */
    private long positionUs;

    private PlayerState state = PlayerState.INIT;


    //error callback
    private OnPlayerErrorListener errorListener;
    private OnPlayerCompleteListener completeListener;

    //audio track
    private int minBufferSize;

    private AudioTrack audioTrack;

    private WeakHandler handler = new WeakHandler(Looper.myLooper());

    private float speed = 1f;
    private float pitch = 1f;
    private float rate = 1f;

    /**
     * Bytes written to the current AudioTrack since the last reset. The decode callbacks add to
     * it, and the public time getters read it.
     */
    private volatile int writtenBytes = 0;
    /**
     * Value of positionUs at the last pause or seek; getPts measures source progress from it.
     */
    private long pausedPositionUs;

    /**
     * -1 means unset. getPts fills it with the wall clock on its first call after start, pause or
     * seek.
     */
    private long ptsBaseUs = -1;

    private byte[] adtsHeader = new byte[7];
    /**
     * True deletes and recreates the AAC file on start; false appends to it.
     */
    private boolean recreateFile;
    private float volume=1;
    /**
     * Set by pause so the encoder timeout callback flushes the buffered file output once.
     */
    private boolean needFlush=false;
    /**
     * Encoded frames whose pts plus the loop offset fall below this are dropped; it then follows
     * each written frame.
     */
    private long startOffsetUs;

    /**
     * 音频解码回调
     */
    private AudioDecodeListener decodeListener = new AudioDecodeListener() {
        // A new sample rate or channel count needs a new track and SoundTouch instance.
        // writtenBytes restarts at 0 because the new track's play head starts at 0.
        @Override
        public void onAudioFormatChanged(MediaFormat format) {
            //audio format changed
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
            }
            initAudioTrack();
            writtenBytes = 0;
            if (audioTrack != null) {
                audioTrack.play();
            }

            // Drops the pending samples of the old instance before it is replaced.
            if (soundTouch != null) {
                soundTouch.clear();
                soundTouch.flushSamples();
            }
            initSoundTouch();
            if (soundTouch != null) {
                soundTouch.initialize();
                soundTouch.setSpeed(speed);
            }
        }

        @Override
        public void onAudioDecode(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
            buffer.position(bufferInfo.offset);
            buffer.limit(bufferInfo.offset + bufferInfo.size);
            if (decodedBytes == null || decodedBytes.length != bufferInfo.size) {
                decodedBytes = new byte[bufferInfo.size];
            }
            //取出解码后的数据
            buffer.get(decodedBytes);
            if (transcoding) {
                // When looping, the encoder gets a copy of the info without the end-of-stream
                // flag, so it does not finish at a loop boundary.
                if (lopping && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    MediaCodec.BufferInfo newInfo = new MediaCodec.BufferInfo();
                    newInfo.set(bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, 0);
                    encoder.queueEncodedData(buffer, newInfo);
                } else {
                    encoder.queueEncodedData(buffer, bufferInfo);
                }
            }
            // Resets the position to the decoder's time plus the loop offset; writeAudio then
            // advances it by the bytes it writes.
            positionUs = decoder.getPresentationTime() + decoder.getLoopOffsetValue();
            writeAudio(decodedBytes);
        }

        // Stops the encoder, pauses playback and posts the completion callback to the handler's
        // looper thread.
        @Override
        public void onDecodeFinished(boolean endOfStream) {
            if (encoder != null) {
                encoder.stop(endOfStream);
            }
            pause();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (completeListener != null) {
                        completeListener.onComplete();
                    }
                }
            });
        }
    };

    private byte[] decodedBytes;


    private AudioEncodeListener encodeListener = new AudioEncodeListener() {
        @Override
        public void onAudioFormatChange(MediaFormat format) {

        }

        @Override
        public void onAudioEncode(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
            // Empty output buffers carry no frame and are skipped.
            if (bufferInfo.size == 0) return;

            long ptsUs = bufferInfo.presentationTimeUs;

            //only write encoded bytes after startOffsetUs
            if (ptsUs + decoder.getLoopOffsetValue() >= startOffsetUs) {
                buffer.position(bufferInfo.offset);
                buffer.limit(bufferInfo.offset + bufferInfo.size);
                if (encodedBytes == null || encodedBytes.length != bufferInfo.size) {
                    encodedBytes = new byte[bufferInfo.size];
                }
                buffer.get(encodedBytes);
                // The header uses the sample rate and channel count of the decoded format and this
                // frame's size.
                MediaUtil.generateAdts(adtsHeader, sampleRate, channelCount, bufferInfo.size);
                try {
                    bufferedOutput.write(adtsHeader, 0, adtsHeader.length);
                    bufferedOutput.write(encodedBytes, 0, encodedBytes.length);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The frame is lost and the error is reported on the handler thread, but
                    // startOffsetUs still moves forward.
                    notifyError();
                }
                startOffsetUs = bufferInfo.presentationTimeUs;
            }
        }

        @Override
        public void onEncodeFinished(boolean endOfStream) {

        }

    };

    /**
     * Guards the writtenBytes and positionUs updates in writeAudio against reads in getPts.
     */
    private Object lock = new Object();


    private BufferedOutputStream bufferedOutput;

    private FileOutputStream fileOutput;

    private byte[] encodedBytes;

    /**
     * 音频数据写入AudioTrack
     *
     * @param rawBytes 原始数据
     */
    private void writeAudio(byte[] rawBytes) {
        // Plain PCM goes straight to the track only when speed, pitch and rate are all 1; any
        // other value routes it through SoundTouch.
        if (pitch == 1f && rate == 1f && speed==1f) {
            int byteCount = rawBytes.length;
            int offset = 0;
            do {
                // Writes in chunks of at most minBufferSize. Example: 8192 bytes with
                // minBufferSize 3528 give 3528, 3528 and 1136. An empty buffer makes one
                // zero-length write. Bytes count toward the position only while in PLAY.
                int wroteCount = Math.min(minBufferSize, byteCount);
                if (audioTrack != null) {
                    audioTrack.write(rawBytes, offset, wroteCount);
                    synchronized (lock) {
                        if (PlayerState.PLAY == state) {
                            writtenBytes += wroteCount;
                            positionUs += bytesToUs(wroteCount);
                        }
                    }
                }
                offset += wroteCount;
                byteCount -= wroteCount;
            } while (byteCount > 0);
        } else {
            // SoundTouch may hold samples back, so the loop drains whatever it returns until it
            // gives 0 bytes.
            if (soundTouch != null) {
                soundTouch.putSamples(rawBytes);
            }
            // Allocated once at the minBufferSize in force at first use; later format changes keep
            // this size.
            if (soundTouchBuffer == null) {
                soundTouchBuffer = new byte[minBufferSize];
            }
            if (soundTouch != null) {
                int bytesReceived = soundTouch.receiveSamples(soundTouchBuffer);
                while (bytesReceived > 0) {
                    if (audioTrack != null) {
                        audioTrack.write(soundTouchBuffer, 0, bytesReceived);
                        synchronized (lock) {
                            if (PlayerState.PLAY == state) {
                                writtenBytes += bytesReceived;
                                positionUs += bytesToUs(bytesReceived);
                            }
                        }
                    }
                    bytesReceived = soundTouch.receiveSamples(soundTouchBuffer);
                }
            }
        }
    }

    //变速不变调
    private byte[] soundTouchBuffer;


    /**
     * 设置输入数据源文件路径
     *
     * @param path 文件路径
     */
    public void setDataSource(String path) {
        this.dataSourcePath = path;
    }

    /**
     * Synchronous form of prepare: it returns the error code instead of posting the error
     * listener.
     */
    public synchronized int check() {
        int code = prepareSource();
        if (code == NO_ERROR) {
            state = PlayerState.PREPARE;
        }
        return code;
    }

    public synchronized void prepare() {
        if (prepareSource() != NO_ERROR) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (errorListener != null)
                        errorListener.onError();
                }
            });
        } else {
            state = PlayerState.PREPARE;
        }
    }

    /**
     * Checks the path, then the file, then the audio track, then the decoder and encoder. Each
     * failure releases what was already created and returns its own code.
     */
    private int prepareSource() {
        if (TextUtils.isEmpty(dataSourcePath)) {
            LFLog.d(TAG, "Prepare fail, empty path");
            return ERROR_NO_PATH;
        }

        if (!new File(dataSourcePath).exists()) {
            LFLog.d(TAG, "Prepare fail, error path");
            return ERROR_FILE_NOT_EXIST;
        }

        MediaExtractor extractor = null;
        int audioTrackIndex = -1;
        try {
            //选择音轨
            extractor = MediaUtil.createExtractor(dataSourcePath);
            audioTrackIndex = MediaUtil.getAndSelectAudioTrackIndex(extractor);
        } catch (Exception error) {
            error.printStackTrace();
        }
        // Also reached when creating the extractor throws, since the index stays -1.
        if (audioTrackIndex == -1) {
            LFLog.d(TAG, "Prepare fail, no track");
            if (extractor != null) {
                extractor.release();
            }
            return ERROR_INIT_EXTRACTOR;
        }

        MediaFormat format = extractor.getTrackFormat(audioTrackIndex);
        String mimeType = MediaUtil.getMimeTypeFor(format);
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // If the format has no duration, durationUs keeps its previous value.
        if (format.containsKey("durationUs")) {
            durationUs = format.getLong("durationUs");
        }

        //init decoder
        MediaCodec decodeCodec = null;
        MediaCodec encodeCodec = null;

        try {
            decodeCodec = MediaCodec.createDecoderByType(mimeType);
            decodeCodec.configure(format, null, null, 0);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (decodeCodec != null) {
                decodeCodec.release();
            }
            LFLog.d(TAG, "Prepare fail, can not init decode MediaCodec");
            extractor.release();
            return ERROR_INIT_CODEC;
        }

        decoder = new AudioSpeedDecoder(extractor, decodeCodec);
        decoder.setLooping(lopping);
        decoder.setListener(decodeListener);

        if (transcoding) {
            //init encoder
            MediaFormat encodeFormat = MediaUtil.getAudioEncodeFormat(
                    MediaUtil.createAudioEncodeConfiguration(sampleRate, channelCount));
            String encodeMimeType = MediaUtil.getMimeTypeFor(encodeFormat);
            try {
                encodeCodec = MediaCodec.createEncoderByType(encodeMimeType);
                encodeCodec.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            } catch (Exception exception) {
                exception.printStackTrace();
                if (encodeCodec != null) {
                    encodeCodec.release();
                }
                LFLog.d(TAG, "Prepare fail, can not init encode MediaCodec");
                decodeCodec.release();
                extractor.release();
                return ERROR_INIT_CODEC;
            }

            encoder = new AudioEncoder2(encodeCodec, encodeFormat);
            encoder.setEncodeListener(encodeListener);
            // When the encoder times out after a pause, the buffered output is flushed once, so
            // the file holds everything encoded so far.
            encoder.setTimeoutListener(new AudioEncoder2.TimeoutListener() {
                @Override
                public void onTimeout() {
                    if (needFlush){
                        if (bufferedOutput!=null){
                            needFlush=false;
                            try {
                                bufferedOutput.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
        // Both are built from the source format; onAudioFormatChanged rebuilds them if the decoder
        // reports another one.
        initSoundTouch();
        initAudioTrack();

        LFLog.d(TAG, "Audio track min buffer: " + minBufferSize);
        return NO_ERROR;
    }

    private void initSoundTouch() {
        soundTouch = new SoundTouch(0, channelCount, sampleRate, 2, speed, pitch);
        soundTouch.setRateFactor(rate);
    }

    private void initAudioTrack() {
        // Channel counts other than 1 or 2 fall back to mono.
        int channel = AudioFormat.CHANNEL_OUT_MONO;
        if (channelCount == 1) {
            channel = AudioFormat.CHANNEL_OUT_MONO;
        } else if (channelCount == 2) {
            channel = AudioFormat.CHANNEL_OUT_STEREO;
        }
        minBufferSize = AudioTrack.getMinBufferSize(
                sampleRate,
                channel,
                AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative code on error, so 100 ms of 16-bit PCM is used
        // instead. Example: 44100 * 2 * 2 * 100 / 1000 = 17640 bytes.
        if (minBufferSize <= 0) {
            minBufferSize = sampleRate * channelCount * 2 * 100 / 1000;//缓存100ms音频数据
        }
        audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRate,
                channel,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize,
                AudioTrack.MODE_STREAM);
        audioTrack.setStereoVolume(volume,volume);
    }

    public String getAacPath() {
        return aacPath;
    }

    /**
     * Milliseconds; 0 if the duration was never known.
     */
    public long getDuration() {
        return durationUs / 1000L;
    }

    public boolean isPlaying() {
        return state == PlayerState.PLAY || state == PlayerState.PAUSE;
    }

    /**
     * Only works from PREPARE. The encoder is started only if the output file opened. The counters
     * are reset before decoder.start, so the first callbacks see PLAY and clean counters.
     */
    public synchronized void start() {
        if (state != PlayerState.PREPARE) return;
        LFLog.d(TAG, "Start");

        if (transcoding){
            openOutputFile();
            if (bufferedOutput != null) {
                encoder.start();
            }
        }

        if (soundTouch != null) {
            soundTouch.initialize();
        }
        if (audioTrack != null) {
            audioTrack.play();
        }
        positionUs = 0L;
        pausedPositionUs =0;
        writtenBytes = 0;
        ptsBaseUs = -1;
        state = PlayerState.PLAY;
        decoder.start();
    }

    /**
     * With recreateFile false, the stream opens in append mode.
     */
    private void openOutputFile() {
        File f = new File(aacPath);
        if (recreateFile && f.exists()){
            f.delete();
        }
        try {
            if (recreateFile){
                f.createNewFile();
            }
            fileOutput = new FileOutputStream(f,!recreateFile);
            bufferedOutput = new BufferedOutputStream(fileOutput);
        } catch (Exception openError) {
            openError.printStackTrace();
            fileOutput = null;
            bufferedOutput = null;
            notifyError();
        }
        startOffsetUs = 0;
    }

    private void notifyError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null)
                    errorListener.onError();
            }
        });
    }

    /**
     * writtenBytes restarts because pause flushed the track.
     */
    public synchronized void resume() {
        if (state != PlayerState.PAUSE) return;
        writtenBytes = 0;
        LFLog.d(TAG, "Resume");
        if (audioTrack != null) {
            audioTrack.play();
        }
        decoder.resume();
        state = PlayerState.PLAY;
    }

    /**
     * Returns the duration of bytes written but not yet played. Example: 20000 written, head at
     * 4000 stereo frames (16000 bytes played), leaves 4000 bytes = 1000 frames, about 22675 us at
     * 44100 Hz.
     */
    private long getPlayedTimeUs() {
        return bytesToUs(writtenBytes - audioTrack.getPlaybackHeadPosition() * 2 * channelCount);
    }

    /**
     * Whole frames first, then scaled by speed. Example: 176400 bytes of stereo at 44100 Hz is
     * 44100 frames, or 1000000 us at speed 1 and 2000000 us at speed 2. A partial frame is
     * discarded.
     */
    private long bytesToUs(long byteCount) {
        return (long) (byteCount / (channelCount * 2) * 1000000L * speed / sampleRate);
    }

    /**
     * time is in milliseconds. Setting pausedPositionUs to the target makes getPts count source
     * progress from the seek point.
     */
    public synchronized void seekTo(long time) {
        if (state != PlayerState.PLAY && state != PlayerState.PAUSE) return;
        boolean pauseOnSeeking = false;
        if (state == PlayerState.PLAY) {
            pause();
            pauseOnSeeking = true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException error) {
                error.printStackTrace();
            }
        }
        ptsBaseUs =-1;
        long timeUs = time * 1000L;
        decoder.seek(timeUs);
        positionUs = timeUs;
        pausedPositionUs =positionUs;
        if (pauseOnSeeking) {
            resume();
        }
    }

    /**
     * The track is paused and the pending time subtracted before the flush and the writtenBytes
     * reset, so audio written but not yet played does not count as played.
     */
    public synchronized void pause() {
        if (state != PlayerState.PLAY) return;
        LFLog.d(TAG, "Pause");
        decoder.pause();
        if (audioTrack != null) {
            audioTrack.pause();
            positionUs -= getPlayedTimeUs();
            audioTrack.flush();
            writtenBytes =0;
        }
        ptsBaseUs = -1;
        pausedPositionUs = positionUs;

        if (soundTouch!=null){
            soundTouch.clear();
        }

        state = PlayerState.PAUSE;
        //pause之后需要flush
        needFlush = true;
    }

    /**
     * Only from PLAY or PAUSE; clearResources returns the player to PREPARE.
     */
    public synchronized void stop() {
        if (state != PlayerState.PLAY && state != PlayerState.PAUSE) return;
        LFLog.d(TAG, "Stop");
        decoder.stop();
        if (transcoding){
            encoder.stop(true);
        }
        clearResources();

    }

    /**
     * Closes the output streams and stops the track. speed, pitch and rate go back to 1, so later
     * PCM skips SoundTouch until setSpeed is called again.
     */
    private synchronized void clearResources(){
        LFLog.d(TAG, "clear");
        if (bufferedOutput != null) {
            try {
                bufferedOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (fileOutput != null) {
            try {
                fileOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (audioTrack != null) {
            audioTrack.stop();
        }
        if (soundTouch!=null){
            soundTouch.flushSamples();
        }
        speed =1f;
        pitch=1f;
        rate=1f;
        state = PlayerState.PREPARE;
    }

    /**
     * stop runs first so the decoder, encoder and output file are shut down before the track is
     * released. INIT then requires a new prepare.
     */
    public synchronized void release() {
        stop();
        // Without a start the decode thread never ran to release them, so the codecs and the
        // extractor that prepare made are released here.
        if (decoder != null && ((Thread) decoder.decodeThread).getState() == Thread.State.NEW) {
            decoder.codec.release();
            decoder.extractor.release();
            if (transcoding && encoder != null) {
                encoder.codec.release();
            }
        }
        if (audioTrack != null) {
            audioTrack.release();
        }
        durationUs = 0;
        positionUs = 0;
        state = PlayerState.INIT;
        LFLog.d(TAG, "Release");
    }

    /**
     * Outside playback the position was already corrected at pause; while playing, the audio still
     * queued in the track is subtracted.
     */
    public synchronized long getCurrentTimeUs() {
        if (audioTrack == null || audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            return positionUs;
        } else {
            return positionUs - getPlayedTimeUs();
        }
    }

    /**
     * Applies at once to SoundTouch and also changes how bytesToUs converts later writes.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (soundTouch != null) {
            soundTouch.setSpeed(this.speed);
        }
    }

    public void setLooping(boolean looping) {
        this.lopping = looping;
    }

    public void setTranscode(boolean transcode) {
        this.transcoding = transcode;
    }

    public void setAacTempPath(String aacPath) {
        this.aacPath = aacPath;
    }

    public void setOnErrorListener(OnPlayerErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompleteListener(OnPlayerCompleteListener listener) {
        completeListener = listener;
    }

    public void setRecreateFile(boolean recreateFile) {
        this.recreateFile = recreateFile;
    }

    /**
     * pts = wall-clock base + source advance since the last pause or seek - queued audio. Example:
     * base 5000000, position 3200000, paused 3000000, queued 50000 gives 5150000.
     */
    @Override
    public synchronized long getPts() {
        synchronized (lock) {
            if (ptsBaseUs == -1) {
                ptsBaseUs = System.nanoTime() / 1000;
            }
            long pts = (positionUs - pausedPositionUs) + ptsBaseUs;
            if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                pts = pts - getPlayedTimeUs();
            }
            return pts;
        }
    }

    public interface OnPlayerErrorListener {
        void onError();
    }

    public interface OnPlayerCompleteListener {
        void onComplete();
    }

    /**
     * Stored so that a track re-created on a format change gets the same volume.
     */
    public void setVolume(float volume){
        this.volume = volume;
        if (audioTrack!=null){
            audioTrack.setStereoVolume(volume,volume);
        }
    }
}
