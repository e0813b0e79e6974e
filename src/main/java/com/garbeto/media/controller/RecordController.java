/*
 * Coordinates audio and video recording through a small state machine on a dedicated
 * HandlerThread. The public request methods post numbered messages to the stream handler, and the
 * start, stop, pause, resume and release routines run there and change state. Encoded buffers from
 * both controllers arrive through the listener callbacks and go to the IProcessor. First-frame and
 * format-change events are posted to a main-thread Handler that calls the IRecordListener. Both
 * handlers use this object as their callback, so handleMessage serves both threads, split by
 * message number.
 */
package com.garbeto.media.controller;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.garbeto.media.audio.EncodedDataListener;
import com.garbeto.media.configuration.AudioConfiguration;
import com.garbeto.media.configuration.VideoConfiguration;
import com.garbeto.media.processor.IProcessor;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.video.VideoEncoderListener;

import java.nio.ByteBuffer;

public class RecordController implements Handler.Callback, EncodedDataListener, VideoEncoderListener {
    public VideoController videoController;
    public AudioController audioController;

    public boolean audioEnabled = true;
    public boolean videoEnabled = true;
    /**
     * Reset on every start and stop, so onFirstAudio and onFirstVideo fire at most once per
     * recording.
     */
    public boolean videoFirstFrame = true;
    public boolean audioFirstFrame = true;
    /**
     * Becomes PREPARE in the constructor and INIT after release; START and PAUSE are entered only
     * on the stream thread.
     */
    public StreamState state = StreamState.INIT;
    public IProcessor processor;
    public HandlerThread streamThread;
    public Handler streamHandler;
    public Handler mainHandler;
    public IRecordListener recordListener;

    private enum StreamState {
        INIT,
        PREPARE,
        START,
        PAUSE
    }

    public void setGain(float gain) {
        if (audioEnabled) {
            // Goes to each enabled side. The audio side forwards it to a running thread; the video
            // side only stores it for the next startVideoRecording.
            audioController.setGain(gain);
        }
        if (videoEnabled) {
            videoController.setGain(gain);
        }
    }

    public RecordController(VideoController videoController, AudioController audioController) {
        this.audioController = audioController;
        this.videoController = videoController;
        // Bound to the main looper, so listener callbacks run on the UI thread whichever thread
        // posted them.
        mainHandler = new Handler(Looper.getMainLooper(), this);
        streamThread = new HandlerThread("StreamThread");
        // The thread must be started before getLooper(), which returns null for a thread that is
        // not alive.
        streamThread.start();
        streamHandler = new Handler(streamThread.getLooper(), this);
        state = StreamState.PREPARE;
    }

    public void requestStart() {
        if (streamHandler != null) {
            // Posting instead of calling startStream directly keeps every state change on the
            // stream thread and handles start, stop and release in request order.
            streamHandler.obtainMessage(1).sendToTarget();
        }
    }

    private void startStream() {
        // Runs only from PREPARE, so a second start while recording, or a start after release, is
        // dropped.
        if (state != StreamState.PREPARE) {
            return;
        }

        // With no processor set, the start is skipped and state stays PREPARE, so setProcessor
        // must come before requestStart.
        if (processor == null) {
            return;
        }
        videoFirstFrame = true;
        audioFirstFrame = true;
        // The processor is started before either controller begins producing buffers.
        processor.start();
        // Registering this object with both controllers sends all encoded output through
        // onAudioData and onOutputBuffer.
        videoController.setEncodedDataListener(this);
        audioController.setEncodedDataListener(this);
        if (audioEnabled) {
            audioController.startRecording();
        }
        // VideoController returns without an encoder when it has no renderer, yet state still
        // becomes START.
        if (videoEnabled) {
            videoController.startVideoRecording();
        }

        if (mainHandler != null) {
            mainHandler.obtainMessage(11).sendToTarget();
        }
        state = StreamState.START;
    }


    public void requestStop() {
        if (streamHandler != null) {
            streamHandler.obtainMessage(2).sendToTarget();
        }
    }

    private void stopStream() {
        // Valid from both START and PAUSE; it returns the state to PREPARE, so a new start can
        // run.
        if (state != StreamState.START && state != StreamState.PAUSE) {
            return;
        }
        if (videoEnabled) {
            videoController.stopVideoRecording();
        }
        if (audioEnabled) {
            audioController.stopRecording();
        }
        // The processor is stopped after both controllers, so it stays started while they shut
        // down.
        if (processor != null) {
            processor.stop();
        }
        if (mainHandler != null) {
            mainHandler.obtainMessage(12).sendToTarget();
        }
        audioFirstFrame = true;
        videoFirstFrame = true;
        state = StreamState.PREPARE;
    }

    private void pauseStream() {
        // Only a running stream can pause; a repeated pause is ignored.
        if (state != StreamState.START) {
            return;
        }
        if (audioEnabled) {
            audioController.pauseRecording();
        }
        if (videoEnabled) {
            videoController.pauseVideoRecording();
        }
        if (mainHandler != null) {
            mainHandler.obtainMessage(13).sendToTarget();
        }
        state = StreamState.PAUSE;
    }

    public void setAudioConfiguration(AudioConfiguration audioConfig) {
        audioController.setAudioConfiguration(audioConfig);
    }


    public void setVideoConfiguration(VideoConfiguration videoConfig) {
        videoController.setVideoConfiguration(videoConfig);
    }

    private void resumeStream() {
        // Only a paused stream resumes, so resume before pause does nothing.
        if (state != StreamState.PAUSE) {
            return;
        }
        if (audioEnabled) {
            audioController.resumeRecording();
        }
        if (videoEnabled) {
            videoController.resumeVideoRecording();
        }
        if (mainHandler != null) {
            mainHandler.obtainMessage(14).sendToTarget();
        }
        state = StreamState.START;
    }

    /**
     * A buffer counts as media when it holds data and is not codec config. For example, size 1500
     * with flags 0 gives true, while size 0, or any size flagged BUFFER_FLAG_CODEC_CONFIG, gives
     * false.
     */
    private boolean isMediaBuffer(MediaCodec.BufferInfo info) {
        if (info.size != 0
                && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
            return true;
        }
        return false;
    }

    public void setRecordListener(IRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setProcessor(IProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onAudioData(ByteBuffer bb, MediaCodec.BufferInfo bi) {
        // Every buffer, including empty and config ones, reaches the processor; only the
        // first-frame check filters.
        if (processor != null) {
            processor.onAudioData(bb, bi);
        }
        if (isMediaBuffer(bi)) {
            // The flag is cleared only when a message was posted; after release mainHandler is
            // null, so the flag stays set.
            if (audioFirstFrame) {
                if (mainHandler != null) {
                    mainHandler.obtainMessage(15).sendToTarget();
                    audioFirstFrame = false;
                }
            }
        }
    }

    @Override
    public void onOutputBuffer(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
        if (processor != null) {
            processor.onVideoData(byteBuffer, bufferInfo);
        }
        if (isMediaBuffer(bufferInfo)) {
            // Same first-frame rule as the audio path, reported as message 16.
            if (videoFirstFrame) {
                if (mainHandler != null) {
                    mainHandler.obtainMessage(16).sendToTarget();
                    videoFirstFrame = false;
                }
            }
        }
    }

    @Override
    public void onAudioFormatChange(MediaFormat mediaFormat) {
        // Each change reaches the processor before the listener is told, and every change posts
        // its own message, so repeated changes give repeated onAudioFormat calls.
        LFLog.w("LfMedia", "Audio format change");
        if (processor != null) {
            processor.onAudioFormatChange(mediaFormat);
        }
        if (mainHandler != null) {
            mainHandler.obtainMessage(17).sendToTarget();
        }
    }

    @Override
    public void onOutputFormatChanged(MediaFormat mediaFormat) {
        // Same order as the audio path: the processor first, then message 18 to the listener.
        LFLog.w("LfMedia", "Video format change");
        if (processor != null) {
            processor.onVideoFormatChange(mediaFormat);
        }
        if (mainHandler != null) {
            mainHandler.obtainMessage(18).sendToTarget();
        }
    }

    public void setMute(boolean mute) {
        audioController.setMute(mute);
    }

    public void setVolume(float volume) {
        audioController.setVolume(volume);
    }

    /**
     * Start, stop, pause and resume each read these flags when they run, so a stop acts only on
     * the sides enabled at that moment.
     */
    public void setNeedVideoAudio(boolean video, boolean audio) {
        this.audioEnabled = audio;
        this.videoEnabled = video;
        // Only a processor that is already set receives the flags here; one set later through
        // setProcessor does not get them from this call.
        if (processor != null) {
            processor.setNeedVideoAudio(videoEnabled, audioEnabled);
        }
    }

    public void requestRelease() {
        if (streamHandler != null) {
            // Release is queued behind earlier requests, so a stop posted before it still runs
            // first.
            streamHandler.obtainMessage(5).sendToTarget();
        }
    }

    /**
     * Pending stream messages are dropped and the handlers are set to null, so any later request
     * call is a no-op; listener callbacks already posted, such as the onStop of a stop requested
     * before, are still delivered. quit() stops the looper once this message returns.
     */
    private void releaseStream() {
        if (streamHandler != null) {
            streamHandler.removeCallbacksAndMessages(null);
            streamHandler = null;
        }
        mainHandler = null;
        if (streamThread != null) {
            streamThread.quit();
            streamThread = null;
        }
        state = StreamState.INIT;
    }

    // 1-5: stream events handled on the stream thread, 11-18: listener callbacks on the main thread
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                startStream();
                break;
            case 2:
                stopStream();
                break;
            case 3:
                pauseStream();
                break;
            case 4:
                resumeStream();
                break;
            case 5:
                releaseStream();
                break;
            case 11:
                // recordListener is read on the main thread when the message is delivered, so a
                // listener set after the event was posted still receives it.
                if (recordListener != null) {
                    recordListener.onStart();
                }
                break;
            case 12:
                if (recordListener != null) {
                    recordListener.onStop();
                }
                break;
            case 13:
                if (recordListener != null) {
                    recordListener.onPause();
                }
                break;
            case 14:
                if (recordListener != null) {
                    recordListener.onResume();
                }
                break;
            case 18:
                if (recordListener != null) {
                    recordListener.onVideoFormat();
                }
                break;
            case 17:
                if (recordListener != null) {
                    recordListener.onAudioFormat();
                }
                break;
            case 16:
                if (recordListener != null) {
                    recordListener.onFirstVideo();
                }
                break;
            case 15:
                if (recordListener != null) {
                    recordListener.onFirstAudio();
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, which for a plain
        // Handler does nothing.
        return false;
    }
}
