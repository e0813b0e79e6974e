package com.garbeto.media.facade.record;

/**
 * Short Video Interface
 *
 */

public interface ShortVideoListener {


    /**
     * reachMin and reachMax may arrive repeatedly, once for each progress update after the
     * threshold is passed.
     */
    void onRecordStart();

    /**
     * 录制停止
     * @param isData
     */
    void onRecordStop(boolean isData);

    /**
     * 录制时间发生变化
     * @param time
     */
    void onRecordTimeUpdate(long time);

    /**
     * 合并完成
     * @param path
     */
    void onCombineStop(String path);

    /**
     * 录制时发生错误
     * @param e
     */
    void onRecordError(int e);

    /**
     * 合并时发生错误
     * @param e
     */
    void onCombineError(int e);

    /**
     * 录制时间超过最大录制时间
     */
    void reachMax();

    /**
     * 录制时间为0
     */
    void reachZero();

    /**
     * 是否达到最小录制时间
     */
    void reachMin();
}
