/*
 * Coordinates segmented short-video recording. A Recorder drives capture into one Mp4Processor,
 * which writes each segment to its own file, and the record listener adds each finished segment
 * with data to the clip list and adds up the durations. Optional background music plays through an
 * AudioSpeedPlayer that acts as the recorder's video frame listener, and duet mode plays a second
 * video through the render view. combine() joins the clip files with a VideoCombiner and, when
 * needed, a Transcoder mixes in a separate audio track; results and errors reach the
 * ShortVideoListener, mostly posted to the main looper. init() configures music and camera options
 * and runs automatically only when a recording starts with no clips.
 */
package com.garbeto.media.facade.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.garbeto.media.audio.AudioSource;
import com.garbeto.media.camera.CameraData;
import com.garbeto.media.configuration.AudioConfiguration;
import com.garbeto.media.configuration.VideoConfiguration;
import com.garbeto.media.constant.FilterType;
import com.garbeto.media.controller.IRecordListener;
import com.garbeto.media.controller.SimpleRecordListener;
import com.garbeto.media.facade.callback.Callback;
import com.garbeto.media.processor.Mp4Processor;
import com.garbeto.media.shortvideo.audio.AudioSpeedPlayer;
import com.garbeto.media.shortvideo.combine.VideoCombiner;
import com.garbeto.media.shortvideo.player.DecodeCallback;
import com.garbeto.media.shortvideo.resample.Transcoder;
import com.garbeto.media.utils.ConfigManager;
import com.garbeto.media.utils.FileUtil;
import com.garbeto.media.utils.WeakHandler;
import com.garbeto.media.video.BaseRenderer;
import com.garbeto.media.video.DuetRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Short Video schedule.
 *
 */

public class ShortVideoController
{
    /**
     * Owns camera, audio capture and rendering; most camera, beauty and filter setters below
     * simply forward to it.
     */
    Recorder recordManager;
    /**
     * Bound to the main looper in the constructor; listener notifications from recording,
     * combining and mixing callbacks are posted through it, and release() drops its pending posts.
     */
    private WeakHandler handler;

    private Context context;

    //录制的所有片段
    private LinkedList<RecordSegment> clips;
    private AudioSpeedPlayer audioPlayer;//用于控制音频的播放速度

    /**
     * 保存aac文件的路径
     */
    private String aacFilePath;

    /**
     * 原材料音频
     */
    private String audioSource;

    private String pendingAudioSource;

    /**
     * pk视频路径
     */
    private String duetVideoSource;

    /**
     * 合拍模式下，是否录制音频
     */
    private boolean recordAudioOnDuet;

    /**
     * Joins the clip files in list order into combinedOutputPath; reused across combine calls and
     * cancelled by cancelCombine and release.
     */
    private VideoCombiner videoCombiner;

    /**
     * Created fresh for each mix in startMixing and null until the first mix, which is why cancel
     * paths check it first.
     */
    private Transcoder mixer;

    /**
     * Intermediate combiner output; deleted before each new combine and again once mixing
     * succeeds, fails or is cancelled.
     */
    private String combinedOutputPath;

    /**
     * Final output when an audio track is mixed in; passed to onCombineStop on success and deleted
     * on cancel or error.
     */
    private String mixedAudioPath;

    /**
     * Effective limit used by reachMax and the progress checks; init() overwrites it with
     * maxTimeSetting, so this default applies only before the first init.
     */
    private long maxTime = 60000;

    /**
     * Value stored by setMaxTime; takes effect only at the next init(), which startRecord runs
     * only when no clips exist.
     */
    private long maxTimeSetting;

    private long minTime;//最少录制时间

    /**
     * Segment being recorded; created in startRecord and appended to clips in onStop only if any
     * audio or video frame arrived.
     */
    private RecordSegment currentClip;

    /**
     * Set from the recorder's start result and cleared in onStop; while true, deleteLastClip and
     * clearClips do nothing.
     */
    private boolean recording;

    /**
     * High-water mark of total recorded time including the running segment; raised by progress
     * updates, reduced when a clip is deleted, and pinned to maxTime when the music or duet video
     * ends.
     */
    private long duration;

    /**
     * Sum of finished clip durations only; progress updates add the running segment's time on top
     * of it.
     */
    private long recordedDuration;

    private ShortVideoListener listener;

    private String tempPath = null;

    /**
     * startRecord sets the music player's speed to its reciprocal, so speed 2 gives a player speed
     * of 0.5.
     */
    private float speed;

    /**
     * Position the music seeks to when onStart starts the player rather than resuming it.
     */
    private long audioStartTime = 0;

    /**
     * When true, combine drops the clips' own audio track and combineListener mixes the music
     * track back in afterwards.
     */
    private boolean recordWithAudio = false;

    /**
     * When true, init() deletes and recreates the aac file and tells the player to recreate it;
     * release() resets it to true.
     */
    private boolean rebuildAacFile = true;

    /**
     * Set by release() and cleared by startRecord; stops deleteLastClip from calling setPKReplay
     * on a released render view.
     */
    private boolean released = false;

    /**
     * Pushed to the player in the constructor and again in init() when the player is configured,
     * so changing it takes effect only at that point.
     */
    private boolean looping = false;

    /**
     * When true, deleting the last remaining clip restarts the background music from the
     * beginning.
     */
    private boolean autoPlayBgMusic = false;

    /**
     * needVideo and needAudio are passed to setCameraOptions only when there is neither music nor
     * a duet video; needVideo false also forces audio timestamps in startRecord.
     */
    private boolean needVideo = true;

    private boolean needAudio = true;

    //文件大小限制 50M
    public static final int FILE_LIMIT_SIZE = 50 * 1024 * 1024;

    //创建视频文件失败
    public static final int FILE_CREATE_ERROR = 7;
    //找不到视频文件路径
    public static final int FILE_PATH_ERROR = 5;
    //存储空间不够
    public static final int FILE_SIZE_ERROR = 6;
    //音频相关错误
    public static final int AUDIO_PLAYER_ERROR = 4;
    //版本控制错误
    public static final int RECORD_VERSION_ERROR = 3;
    //录音不可用
    public static final int RECORD_AUDIO_ERROR = 2;
    //打开相机失败
    public static final int RECORD_CAMERA_ERROR = 1;
    //录制无错误
    public static final int FILE_NO_ERROR = 0;
    //combine时没有视频文件
    public static final int COMBINE_INPUT_ERROR = 11;
    //combine时常时无法输出文件
    public static final int COMBINE_OUTPUT_ERROR = 12;
    //combine时音视频混合失败
    public static final int COMBINE_MIX_ERROR = 14;
    //combine时，videoCombiner执行失败
    public static final int COMBINE_MUXER_ERROR = 13;
    //录制时间到了设置的时间
    public static final int RECORD_REACH_MAX = 21;
    //合拍视频出错
    public static final int DUET_VIDEO_ERROR = 22;



    /**
     * 设置录制时是否保存音频
     * @param recordWithAudio true 表示录制时录制音频
     */
    public void setRecordWithAudio(boolean recordWithAudio) {
        this.recordWithAudio = recordWithAudio;
    }

    /**
     * 录制错误，或者正常停止
     */
    private IRecordListener recordListener = new SimpleRecordListener()
    {

        // Whether the current segment received any frame; reset at the end of onStop so each
        // segment starts at false.
        private boolean hasData;

        @Override
        public void onStart() {
            // With music, a player that reports playing is resumed at its position; otherwise it
            // is started and moved to audioStartTime.
            if (!TextUtils.isEmpty(audioSource)) {
                if(audioPlayer.isPlaying()){
                    audioPlayer.resume();
                }else{
                    audioPlayer.start();
                    audioPlayer.seekTo(audioStartTime);
                }

            }

            if (listener != null) {
                listener.onRecordStart();
            }
        }

        @Override
        public void onFirstAudio() {
            hasData = true;
        }

        @Override
        public void onFirstVideo() {
            hasData = true;
        }

        @Override
        public void onStop() {
            // An empty segment file is deleted and not counted, so clips only holds segments that
            // received data.
            if (!hasData) {
                Log.d("LfMedia", "mp4 no data, so delete");
                FileUtil.deleteFileByPath(currentClip.path);
            } else {
                // The finished segment's length comes from the processor that wrote it and is
                // added to recordedDuration, which the next segment's progress builds on.
                currentClip.duration = mp4Processor.getDuration();
                recordedDuration += currentClip.duration;
                clips.add(currentClip);
                Log.d("LfMedia", "record one mp4.");
            }

            recording = false;

            if (listener != null) {
                listener.onRecordStop(hasData);
            }
            hasData = false;
        }


        @Override
        public void onError(int error) {
            // The segment file is removed; this segment was never added to clips.
            FileUtil.deleteFileByPath(currentClip.path);
            if (listener != null) {
                listener.onRecordError(error);
            }
        }
    };

    /**
     * 视频拼接完成后的回调
     */
    private VideoCombiner.OnVideoCombineListener combineListener = new VideoCombiner.OnVideoCombineListener() {

        @Override
        public void onFinish(boolean result, long duration) {

            if (result) {
                FileUtil.deleteFileByPath(combinedOutputPath);
            } else {

                // A separate track is mixed when recording with music, or when a duet video is set
                // and its own audio is not recorded; the config flag marks the output as mixed.
                if (recordWithAudio || (!TextUtils.isEmpty(duetVideoSource) && !recordAudioOnDuet)) {

                    mixAudioTrack();
                    ConfigManager.getInstance().put("audio-mixed", "1");

                } else {
                    // Otherwise the combined file is the final result and is reported on the main
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onCombineStop(combinedOutputPath);
                            }
                        }
                    });
                }

            }


        }
    };

    /**
     * Every outcome except progress deletes the intermediate combined file; on success only the
     * mixed file remains and is reported.
     */
    private Transcoder.TranscodeListener mixListener = new Transcoder.TranscodeListener() {
        @Override
        public void onCancel() {

            // A cancelled mix deletes both files and notifies no listener.
            FileUtil.deleteFileByPath(combinedOutputPath);
            FileUtil.deleteFileByPath(mixedAudioPath);
        }

        @Override
        public void onProgress(int progress) {

        }
        @Override
        public void onSuccess() {
            FileUtil.deleteFileByPath(combinedOutputPath);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onCombineStop(mixedAudioPath);
                    }
                }
            });
        }

        @Override
        public void onError() {
            FileUtil.deleteFileByPath(combinedOutputPath);
            FileUtil.deleteFileByPath(mixedAudioPath);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onCombineError(COMBINE_MIX_ERROR);
                    }
                }
            });
        }
    };

    /**
     * 音频播放完成，达到最大录制时间
     */
    private AudioSpeedPlayer.OnPlayerCompleteListener audioCompleteListener = new AudioSpeedPlayer.OnPlayerCompleteListener() {
        @Override
        public void onComplete() {
            // End of the music counts as hitting the limit: duration is pinned to maxTime so
            // reachMax() returns true, then reachMax is posted.
            duration = maxTime;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.reachMax();
                    }
                }
            });
        }
    };

    /**
     * 合拍视频播放完成
     */
    private DecodeCallback duetFinishListener = new DecodeCallback() {
        @Override
        public void onFrameAvailable() {
            // This callback is treated as the duet video finishing: duration is pinned to maxTime
            // and reachMax is posted.
            duration = maxTime;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.reachMax();
                    }
                }
            });
        }

        @Override
        public void onError(int error) {
            // Called directly rather than through the handler, so it runs on the caller's thread.
            if (listener != null) {
                listener.onRecordError(DUET_VIDEO_ERROR);
            }
        }
    };

    /**
     * 视频录制时，一定时间内往视频中写入一个片段时调用该接口（毫秒）
     */
    private Mp4Processor.UpdateListener mp4UpdateListener = new Mp4Processor.UpdateListener() {
        @Override
        public void onProgress(final long currentTimeUs) {
            // duration only grows: with recordedDuration 3000 and current 1500 it rises from 4200
            // to 4500, while 3000 plus 1000 leaves it at 4200.
            if(duration < recordedDuration + currentTimeUs){
                duration = recordedDuration + currentTimeUs;
            }

            // Posted on every update once the threshold is met, not just once, so the listener can
            // receive reachMin and reachMax repeatedly.
            if (duration >= minTime) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.reachMin();
                        }
                    }
                });
            }
            //如果超过最大录制时间则通知
            if (duration >= maxTime) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.reachMax();
                        }
                    }
                });
            }
            // The reported time is the live sum, recomputed here, and can be lower than duration.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRecordTimeUpdate(recordedDuration + currentTimeUs);
                    }
                }
            });

        }

        @Override
        public void onError() {
            // The clip's file cannot be written: it is reported like any other recording error.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Routed through the record listener on the main thread, which deletes the
                    // clip file and forwards FILE_CREATE_ERROR.
                    recordListener.onError(FILE_CREATE_ERROR);
                }
            });
        }
    };

    /**
     * Shared by every segment: startRecord points it at a new file each time, and onStop reads its
     * duration for the finished clip.
     */
    private Mp4Processor mp4Processor;

    /**
     * Connects the record listener to the recorder and the progress listener to the processor; the
     * render view and ShortVideoListener are attached later through setters.
     */
    public ShortVideoController(Context context) {

        this.context = context;
        recordManager = new Recorder();
        recordManager.init(context);
        recordManager.setRecordListener(recordListener);
        mp4Processor = new Mp4Processor();
        mp4Processor.setUpdateListener(mp4UpdateListener);
        recordManager.setProcessor(mp4Processor);
        clips = new LinkedList<>();
        audioPlayer = new AudioSpeedPlayer();
        // Uses the field's default of false, since no setter can run before construction.
        audioPlayer.setLooping(looping);

        videoCombiner = new VideoCombiner();
        handler = new WeakHandler(Looper.getMainLooper());

    }

    public void setNeedVideoAudio(boolean needVideo, boolean needAudio) {
        this.needVideo = needVideo;
        this.needAudio = needAudio;
    }

    /**
     * 外部调用 mute时调用这个方法
     *
     * @param on
     */
    public void mute(boolean on) {
        recordManager.setMute(on);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setAutoPlayBgMusicWhenHasNoClip(boolean autoPlayBgMusic) {
        this.autoPlayBgMusic = autoPlayBgMusic;
    }


    /**
     * 初始化录制参数
     *
     * @return
     */
    public boolean init() {

        // Clears shared config, including the audio-mixed flag set by an earlier mix.
        ConfigManager.getInstance().clear();

        if (!TextUtils.isEmpty(audioSource)){

            // A new aac path is created each time unless rebuild is off, in which case the path
            // from setAacFilePath is reused.
            if (rebuildAacFile) {
                FileUtil.deleteFileByPath(aacFilePath);
                aacFilePath = createAudioFilePath();
            }

            // An empty path means the file could not be created, or none was supplied with rebuild
            // off; it is reported as FILE_CREATE_ERROR.
            if (TextUtils.isEmpty(aacFilePath)) {
                if (listener != null) {
                    listener.onRecordError(FILE_CREATE_ERROR);
                }

                return false;
            }

            // If the music is already prepared, the player is only rewound; otherwise it is
            // configured from scratch and checked.
            if (stickerMusicPrepared){
                audioPlayer.seekTo(0);

            }else{
                audioPlayer.setDataSource(audioSource);
                audioPlayer.setAacTempPath(aacFilePath);
                audioPlayer.setTranscode(true);
                audioPlayer.setRecreateFile(rebuildAacFile);
                audioPlayer.setLooping(looping);
                // A nonzero check result aborts init with AUDIO_PLAYER_ERROR before the completion
                // listener is attached.
                if(audioPlayer.check() !=0){
                    if (listener != null) {
                        listener.onRecordError(AUDIO_PLAYER_ERROR);
                    }
                    return false;
                }
                audioPlayer.setOnCompleteListener(audioCompleteListener);
            }

            maxTime = maxTimeSetting;
            // With music, both camera options are on; with a duet video the second is off;
            // otherwise needVideo and needAudio decide.
            recordManager.setCameraOptions(true, true);

        }else{
            maxTime = maxTimeSetting;
            if (!TextUtils.isEmpty(duetVideoSource)){
                recordManager.setCameraOptions(true, false);
            }else{
                recordManager.setCameraOptions(needVideo, needAudio);
            }

        }


        return true;
    }

    /**
     * 设置录制结束返回的事件
     *
     * @param pendingRecordListener
     */
    public void setListener(ShortVideoListener pendingRecordListener) {
        this.listener = pendingRecordListener;
    }

    /**
     * duration是否达到最少录制时间
     *
     * @return
     */
    public boolean passedMin() {
        return duration >= minTime;
    }

    /**
     * reach the max time ?
     */
    public boolean reachMax() {
        return duration >= maxTime;
    }

    /**
     * get the recorded duration
     *
     * @return
     */
    public long getDuration() {
        return duration;
    }

    /**
     * set the min duration
     *
     * @param minTime
     */
    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

    /**
     * 设置最大录制时间
     *
     * @param maxTime
     */
    public void setMaxTime(long maxTime) {
        // Stored only; getMaxTime keeps returning the old value until init() copies this one over.
        this.maxTimeSetting = maxTime;
    }

    /**
     * 获取最大录制时间
     *
     * @return
     */
    public long getMaxTime() {
        return maxTime;
    }

    /**
     * init runs only before the first clip, so changes to music, max time or camera options made
     * between segments wait until all clips are deleted.
     */
    private boolean prepareRecord() {

        if (!hasNoClips()) {
            return true;
        }

        return init();
    }

    /**
     * start recording
     */
    public void startRecord() {

        // Storage, audio support and file creation are checked in that order; the first failure is
        // reported and recording does not start.
        int storageErrorCode = checkStorage();
        if (storageErrorCode != FILE_NO_ERROR) {
            if (listener != null) {
                listener.onRecordError(storageErrorCode);
            }
            return;
        }

        if (!recordManager.isAudioSupported()) {
            if (listener != null) {
                listener.onRecordError(RECORD_AUDIO_ERROR);
            }
            return;
        }

        String newVideoFilePath = createVideoFilePath();

        if(TextUtils.isEmpty(newVideoFilePath)){
            if(listener!=null){
                listener.onRecordError(FILE_CREATE_ERROR);
            }
            return;
        }

        //没有片段时重新初始化
        if(!prepareRecord()){
            return;
        }

        mp4Processor.setFilePath(newVideoFilePath);

        // With music, the player becomes the recorder's video frame listener and the processor
        // uses audio timestamps; without music neither applies.
        if (!TextUtils.isEmpty(audioSource)) {
            audioPlayer.setSpeed(1/speed);
            recordManager.setVideoFrameListener(audioPlayer);
            mp4Processor.setUseAudioPts(true);
        } else {
            recordManager.setVideoFrameListener(null);
            mp4Processor.setUseAudioPts(false);
        }
        // Audio-only recording also needs audio timestamps, overriding the choice made just above.
        if(!needVideo){
            mp4Processor.setUseAudioPts(true);
        }
        currentClip = new RecordSegment();
        currentClip.path = newVideoFilePath;
        recordManager.setBeautyLevel(speed);
        // recording takes the recorder's own start result.
        recording = recordManager.startRecording();

        // Clearing released lets deleteLastClip call setPKReplay again.
        released = false;
    }

    /**
     * stop record
     */
    public void stopRecord() {

        // Music and the duet video are paused before the recorder stops; the segment is finalised
        // later in onStop.
        if (!TextUtils.isEmpty(audioSource)) {
            audioPlayer.pause();
        }

        // pause duet video
        if (renderCameraView != null) {

            BaseRenderer mRenderer = renderCameraView.getRenderer();
            if (mRenderer instanceof DuetRenderer) {
                ((DuetRenderer) mRenderer).pauseDuet();
            }

        }

        recordManager.stopRecording();
    }

    /**
     * 获取已经录制的片段
     *
     * @return
     */
    public List<RecordSegment> getCurrentVideoClips() {

        // Returns a new list, so callers cannot change clips, though the segment objects are
        // shared.
        List<RecordSegment> segments = new ArrayList<>();
        segments.addAll(clips);

        return segments;
    }

    /**
     * 恢复录制的片段
     *
     * @param segments
     */
    public void restoreVideoClips(List<RecordSegment> segments) {

        // A null list is ignored. Otherwise the segments are appended after any existing clips and
        // each duration is added to both totals; for example, restoring 2000 and 3000 adds 5000.
        // currentClip ends as the last restored segment.
        if (segments != null) {
            for (int i = 0; i < segments.size(); i++) {
                clips.add(segments.get(i));
                duration += segments.get(i).duration;
                recordedDuration += segments.get(i).duration;
                currentClip = segments.get(i);
            }
        }

    }

    /**
     * 开始合并输出视频
     */
    public void combine() {

        // With no clips there is nothing to combine; COMBINE_INPUT_ERROR is also used when no
        // output file can be created.
        if (clips.size() == 0) {
            if (listener != null) {
                listener.onCombineError(COMBINE_INPUT_ERROR);
            }
            return;
        }

        LinkedList<String> inputPaths = new LinkedList<>();
        for (RecordSegment segment : clips) {
            inputPaths.add(segment.path);
        }

        // The previous intermediate output is deleted first so repeated combines do not accumulate
        // files.
        FileUtil.deleteFileByPath(combinedOutputPath);
        combinedOutputPath = createVideoFilePath();

        if (TextUtils.isEmpty(combinedOutputPath)) {
            if (listener != null) {
                listener.onCombineError(COMBINE_INPUT_ERROR);
            }
            return;
        }

        videoCombiner.setInputPaths(inputPaths);
        videoCombiner.setOutputPath(combinedOutputPath);


        // The second copy flag is false when recording with music or with a duet video and true
        // otherwise; combineListener uses a related test to decide whether to mix.
        if (recordWithAudio || !TextUtils.isEmpty(duetVideoSource)) {
            videoCombiner.copyVideoAudio(true, false);
        } else {
            videoCombiner.copyVideoAudio(true, true);
        }


        videoCombiner.setListener(combineListener);

        // A nonzero prepare result is passed straight to onCombineError as the error code.
        int err = videoCombiner.prepare();

        if (err == 0) {
            videoCombiner.combine();
        } else {
            if (listener != null) {
                listener.onCombineError(err);
            }
        }

    }

    /**
     * cancel combine video
     */
    public void cancelCombine() {
        // Cancels both stages; the mixer's onCancel deletes the intermediate and mixed files.
        videoCombiner.cancel();
        if (mixer != null) {
            mixer.cancel();
        }
    }

    /**
     * mix the audio track into the video in combinedOutputPath.
     */
    private void mixAudioTrack() {

        // Each mix writes a fresh file; the previous mixed output is deleted first.
        FileUtil.deleteFileByPath(mixedAudioPath);
        mixedAudioPath = createVideoFilePath();

        if (TextUtils.isEmpty(mixedAudioPath)) {
            if (listener != null) {
                listener.onCombineError(COMBINE_MIX_ERROR);
            }
            return;
        }

        // The music's aac file is the default track; with no music but a duet video, the duet
        // video file supplies the audio.
        String audioTrack = audioPlayer.getAacPath();
        if (TextUtils.isEmpty(audioSource) && !TextUtils.isEmpty(duetVideoSource)) {
            audioTrack = duetVideoSource;
        }

        startMixing(audioTrack);
    }

    private void startMixing(String audioTrack) {

        mixer = new Transcoder(audioTrack, combinedOutputPath, mixedAudioPath);

        // When the duet video supplies the only sound in duet render mode, the output length
        // follows the audio track; renderCameraView is dereferenced here whenever a duet source is
        // set without recordAudioOnDuet.
        if (!TextUtils.isEmpty(duetVideoSource) && !recordAudioOnDuet && renderCameraView.getRenderMode() == RecordMode.DUET) {
            mixer.setDurationFromAudio(true);
        }

        mixer.setListener(mixListener);
        mixer.start();

    }

    /**
     * delete the last segment
     *
     * @return
     */
    public boolean deleteLastClip() {

        // Refuses while a segment is being recorded or when there are no clips.
        if (recording) {
            return false;
        }

        if (clips.size() == 0) {
            return false;
        }
        RecordSegment segment = clips.removeLast();

        FileUtil.deleteFileByPath(segment.path);
        // Both totals drop by the clip's length: 5000 and 2000 clips give 7000, and deleting the
        // second leaves 5000.
        duration -= segment.duration;
        recordedDuration -= segment.duration;
        // Removing the final clip resets the session: the listener gets reachZero, the duet view
        // replays unless released, and the music may restart from zero.
        if (clips.size() == 0) {
            if (listener != null) {
                listener.reachZero();
            }
            if (renderCameraView != null && !released) {
                renderCameraView.setPKReplay();
            }

            if ((stickerMusicPrepared || autoPlayBgMusic) && !TextUtils.isEmpty(audioSource)) {
                audioPlayer.resume();
                audioPlayer.seekTo(0);
                audioPlayer.start();
            }
        }

        // With music, the player moves back by the removed clip's length: a position of 9,000,000
        // becomes 9000, and deleting a 4000 clip seeks to 5000.
        if (!TextUtils.isEmpty(audioSource)) {
            if (clips.size() == 0) {
                audioPlayer.seekTo(0);
            } else {
                long time = audioPlayer.getCurrentTimeUs() / 1000 - segment.duration;
                audioPlayer.seekTo(time);
            }
        }

        return true;
    }


    private int checkStorage(){

        if (FileUtil.hasLeastStorage()) {
            return FILE_NO_ERROR;
        } else {
            return FILE_SIZE_ERROR;
        }

    }

    /**
     * 录制的临时文件路径
     *
     * @return
     */
    private String createVideoFilePath(){

        // Returns null when no file could be made; callers treat an empty result as a creation
        // error.
        File file = FileUtil.createLiteVideoFile(context);

        String resultPath = null;

        if(file != null){
            resultPath = file.getAbsolutePath();
        }

        return resultPath;
    }

    private String createAudioFilePath() {

        File dir = FileUtil.createLiteAudioFile(context);

        String resultPath = null;

        if(dir !=null){
            resultPath= dir.getAbsolutePath();
        }

        return resultPath;
    }


    /**
     * 当前录制状态 true:录制中
     *
     * @return
     */
    public boolean isRecording() {
        return recording;
    }

    private boolean hasNoClips() {
        return clips.size() == 0;
    }

    public void setAudioProvider(AudioSource audioProvider) {
        recordManager.setAudioSource(audioProvider);
    }

    /**
     * 此时录制视频的音频，播放已下载完成的音频
     *
     * @param audioPath
     */
    public void setAudioSource(String audioPath) {

        if (!TextUtils.isEmpty(pendingAudioSource) && !pendingAudioSource.equals(audioPath)) {
            audioPlayer.pause();
        }

        if (TextUtils.isEmpty(audioPath) || !audioPath.equals(pendingAudioSource)) {

            pendingAudioSource = null;
            stickerMusicPrepared = false;
        }

        // Only stored here; the player is configured from it at the next init(), which startRecord
        // runs only when there are no clips.
        this.audioSource = audioPath;


    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setAudioStartTime(long audioStartTime) {
        this.audioStartTime = audioStartTime;

    }

    public String getAudioSource() {
        return audioSource;
    }

    /**
     * 清除所有录制的视频片段
     * 如果是正在录制中，则不删除
     */
    private void clearClips() {

        if (recording) {
            return;
        }

        // Deletes from the end one clip at a time, so each file and duration is removed and the
        // last deletion triggers the empty-session handling.
        while (clips.size() > 0) {
            deleteLastClip();
        }
    }

    /**
     * 走释放流程
     */
    public void release() {
        // Pending posts are dropped before anything is torn down.
        handler.removeCallbacksAndMessages(null);
        FileUtil.deleteFileByPath(aacFilePath);
        FileUtil.deleteFileByPath(tempPath);
        videoCombiner.cancel();
        if (mixer != null) {
            mixer.cancel();
        }
        // Set before clearClips so the final deletion skips setPKReplay on the view that is about
        // to be released.
        released = true;
        recordManager.stopRecording();
        recordManager.release();
        audioPlayer.release();
        // The next init creates a new aac file, since the old one was just deleted.
        rebuildAacFile = true;
        clearClips();
        if(renderCameraView != null){
            renderCameraView.release();
        }

    }

//==============================stick音频播放管理======================================================================

    private Callback stickerMusicPlayer = new Callback() {
        @Override
        public void onDone() {//暂停时调用

            if (TextUtils.isEmpty(pendingAudioSource) || !pendingAudioSource.equals(audioSource)) {
                return;
            }

            audioPlayer.pause();


        }
    };

    public Callback getStickerMusicPlayer() {
        return stickerMusicPlayer;
    }

//==============================renderCameraView管理======================================================================

    private RenderCameraView renderCameraView;
    private RecordMode recordMode = RecordMode.DUET;
    /**
     * Cleared whenever the music source changes; when true, init only rewinds the player instead
     * of configuring it.
     */
    private boolean stickerMusicPrepared;
    private boolean paused;


    /**
     * Hands the view to the recorder and registers duetFinishListener on it; a null view throws
     * here.
     */
    public void setRenderCameraView(RenderCameraView view) {
        this.renderCameraView = view;
        recordManager.setRenderCameraView(view);
        renderCameraView.setDuetFinishLister(duetFinishListener);
    }

    /**
     * 暂停相机
     */
    public void onPause() {
        paused = true;
        if (stickerMusicPlayer != null) {
            stickerMusicPlayer.onDone();
        }
        recordManager.pauseCamera();

    }
    /**
     * 恢复相机
     */
    public void onResume() {
        paused = false;
        recordManager.resumeCamera();

    }

    public void setPaster(Bitmap bitmap) {
        recordManager.setPaster(bitmap);
    }

    public void mirror(boolean mirror) {
        recordManager.setMirror(mirror);
    }


    public void setDuetVideoSource(String path) {
        this.duetVideoSource = path;
        // A duet path set before the render view exists is only stored and is not forwarded when
        // the view is attached later.
        if (renderCameraView != null && !TextUtils.isEmpty(path)) {
            renderCameraView.setDuetSource(path);
        }
    }


    public void setRecordAudioOnDuet(boolean recordAudioOnDuet) {
        this.recordAudioOnDuet = recordAudioOnDuet;
    }

    public boolean isRecordAudioOnDuet() {
        return recordAudioOnDuet;
    }

    public boolean facingFront() {

        // False when no camera data is available yet.
        return getCameraData() != null && getCameraData().facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

    }

    public void setCameraListener(CameraListener cameraListener) {
        recordManager.setCameraListener(cameraListener);
    }

    public void setCameraConfiguration(CameraConfiguration cameraConfiguration) {
        recordManager.setCameraConfiguration(cameraConfiguration);
    }

    public void setBrightnessListener(long interval, BrightnessListener brightnessListener) {
        recordManager.setVolumeListener(interval, brightnessListener);
    }

    public void setFilterType(FilterType filterType) {
        recordManager.setFilterType(filterType);
    }

    public CameraData getCameraData() {
        return recordManager.getCamera();
    }



    public void setBeauty(boolean enable) {
        recordManager.setBeautyEnabled(enable);
    }

    public void setLowBeauty(boolean isLowBeauty) {
        recordManager.setLowBeauty(isLowBeauty);
    }

    public boolean isBeautyOn() {
        return recordManager.isBeautyOn();
    }

    public void switchCamera() {
        recordManager.switchCamera();
    }

    public boolean isTorchOn() {
        return recordManager.isCameraReady();
    }

    /**
     * 设置手电筒开启
     */
    public void switchTorch() {
        recordManager.resetCamera();
    }

    public void setIsTakeAdvancedBeauty(boolean isTakeAdvancedBeauty) {
        recordManager.setAdvancedBeauty(isTakeAdvancedBeauty);
    }

    public void setAudioConfiguration(AudioConfiguration audioConfiguration) {
        recordManager.setAudioConfiguration(audioConfiguration);
    }

    public void setVideoConfiguration(VideoConfiguration videoConfiguration) {
        recordManager.setVideoConfiguration(videoConfiguration);
    }

    public void setPitchSemi(float semi) {
        recordManager.setFilterStrength(semi);
    }

    public void setDefaultVividFilter(boolean isDefaultVividFilter) {
        recordManager.setLookupEnabled(isDefaultVividFilter);
    }

    /**
     * Ignored when no render view is attached.
     */
    public void setDuetVideoSpeed(float speed) {
        if (renderCameraView != null) {
            renderCameraView.setDuetSpeed(speed);
        }
    }


    public void setRebuildAacFile(boolean rebuildAacFile) {
        this.rebuildAacFile = rebuildAacFile;
    }

    public String getAacFilePath() {
        return aacFilePath;
    }

    /**
     * Together with setRebuildAacFile(false), makes init reuse this aac file instead of creating a
     * new one.
     */
    public void setAacFilePath(String aacFilePath) {
        this.aacFilePath = aacFilePath;
    }


}
