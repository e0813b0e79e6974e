/*
 * Measures main-thread idle timing for a monitored target by running as a MessageQueue idle
 * callback and writing results into shared BatteryMonitor fields. Each pass records the time,
 * keeps the longest gap between passes and counts passes. Once useTime is at least 1000 ms past
 * firstIdleTime, it marks idle as reported, shifts both times back by a configured threshold,
 * schedules report messages and fills activityInfo.
 */
package app.battery;

import android.os.MessageQueue;
import android.util.Log;

public class OnLineIdleHandler implements MessageQueue.IdleHandler {
    public final BatteryMonitor monitor;

    public OnLineIdleHandler(BatteryMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public boolean queueIdle() {
        // Returning true keeps this handler registered but inert once idle is reported or no
        // target exists.
        if (monitor.idleReported || monitor.monitoredTarget == null) {
            return true;
        }

        long currentTime = System.nanoTime() / 1000000L; // 纳秒转毫秒
        monitor.lastIdleTime = currentTime;

        // A zero useTime marks the first pass, so both start times begin at now.
        if (monitor.useTime == 0L) {
            monitor.useTime = currentTime;
            monitor.firstIdleTime = currentTime;
        } else{
            // 计算与上次记录时间的间隔
            long totalIdleTime = currentTime - monitor.useTime;
            // useTime advances only on gaps of at least idleCheckInterval; with useTime 100, now
            // 450 and interval 300, the 350 ms gap moves useTime to 450.
            if (totalIdleTime >= monitor.idleCheckInterval) {
                monitor.useTime = currentTime;
            }
            // 最大阻塞时间
            if (monitor.maxBlockIdleTime < totalIdleTime) {
                monitor.maxBlockIdleTime = totalIdleTime;
            }
        }

        monitor.idleNotifyCount++;

        // 连续空闲时间超过1000ms时判定为idle
        if (monitor.useTime - monitor.firstIdleTime >= 1000L) {
            // Cancels any pending message 1, such as the one posted in the other branch.
            monitor.mHandler.removeMessages(1);
            // Both times shift back by the same threshold, so their difference is unchanged.
            monitor.useTime = monitor.usePrimaryThreshold
                    ? (monitor.useTime - monitor.config.thresholdB)
                    : (monitor.useTime - monitor.config.thresholdA);
            monitor.firstIdleTime -= monitor.usePrimaryThreshold
                    ? monitor.config.thresholdB
                    : monitor.config.thresholdA;
            monitor.idleReported = true;

            if (monitor.sendDelayedReport && monitor.reportHandler != null) {
                monitor.reportHandler.removeMessages(13);
                monitor.reportHandler.sendEmptyMessageDelayed(13, 6000L);
            }

            monitor.reportIdle(monitor.config.mActivity, 0);

            if (monitor.reportHandler != null) {
                monitor.reportHandler.sendEmptyMessageDelayed(2, MonitorData.REPORT_DELAY);
            }

            if (BatteryMonitor.debugEnabled) {
                Log.e("OnLineMonitor", BatteryMonitor.describe(monitor.monitoredTarget)
                        + " is idle，use time=" + monitor.useTime
                        + ",idleNotifyCount=" + monitor.idleNotifyCount
                        + ", FistIdleTime=" + monitor.firstIdleTime
                        + ",MaxBlockIdletime=" + monitor.maxBlockIdleTime);
            }

            if (monitor.activityInfo != null) {
                monitor.activityInfo.idleTime = (int) monitor.useTime;
                monitor.activityInfo.checkIdleTimes = (short) monitor.idleNotifyCount;
            }

            // Returning false removes this handler from the queue after this pass.
            return false;
        } else {
            // Posts message 1 after 10 ms, then this handler unregisters itself.
            monitor.mHandler.sendEmptyMessageDelayed(1, 10L);
            return false;
        }
    }

}
