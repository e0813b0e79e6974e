/*
 * Self-rescheduling task on ProcessMonitor's handler that reports an "alive" event at most about
 * once per INTERVAL. Each run reads the last report time from the settings store. If less than
 * INTERVAL has passed, it re-posts itself for the remainder. Otherwise it sends the process type,
 * sequence index, elapsed time, OOM values and PSS, saves the new time and index, and re-posts
 * itself for a full INTERVAL.
 */
package push.channel.monitor;

import android.content.SharedPreferences;

import push.channel.dispatch.AliveSender;
import push.channel.dispatch.ChannelDispatcher;

import java.util.HashMap;
import java.util.Map;

import push.channel.base.storage.PushSettingsModel;

public final class AliveMonitor implements Runnable {
    @Override
    public void run() {
        long preTime = ((PushSettingsModel) ProcessMonitor.settingsStore).preferences.getLong("last", -1);
        long currentTime = System.currentTimeMillis();
        long timeDelta = currentTime - preTime;  // 距离上次活的时间

        // Example: a last report at 10:00 and a run at 10:20 give a delta of 1,200,000 ms, below
        // 3,600,000, so the task waits another 2,400,000 ms. A missing time (-1) or a clock set
        // backwards falls through to the report branch.
        if (preTime >= 0 && timeDelta >= 0
                && (timeDelta < ProcessMonitor.INTERVAL)) {   // 距离上次活的时间小于正常间隔
            ProcessMonitor.sHandler.postDelayed(this, ProcessMonitor.INTERVAL - timeDelta);
        } else {
            int idx = ((PushSettingsModel) ProcessMonitor.settingsStore).preferences.getInt("index", 0);

            // The index counts consecutive reports and restarts at 0 when a report is more than
            // TOLERANCE late. For example, a delta of 5,000,000 ms is 1,400,000 past INTERVAL,
            // which is over 900,000. With no previous time the delta is huge, so the first report
            // also gets index 0.
            if ((timeDelta - ProcessMonitor.INTERVAL) > ProcessMonitor.TOLERANCE) {
                idx = 0;
            }

            String flag = ProcessMonitor.readProcFile("oom_adj");
            String queue = ProcessMonitor.readProcFile("oom_score");
            String adjust = ProcessMonitor.readProcFile("oom_score_adj");
            Map<String, String> extras = new HashMap<>();
            extras.put("_process", ProcessMonitor.processType + "");        // 进程类型
            extras.put("_idx", idx + "");
            extras.put("_dlt", timeDelta + ""); // 距离上次活的时间
            extras.put("_adj", flag);
            extras.put("_score", queue);
            extras.put("_scadj", adjust);
            extras.put("_pss", ProcessMonitor.getProcessPss(ProcessMonitor.mContext) + "");

            ChannelDispatcher dispatcher = ChannelDispatcher.sInstance;
            if (dispatcher.aliveSender == null) {
                dispatcher.aliveSender = new AliveSender(dispatcher);
            }
            dispatcher.aliveSender.onEvent("alive", extras);

            SharedPreferences.Editor editor = ((PushSettingsModel) ProcessMonitor.settingsStore).preferences.edit();
            editor.putLong("last", currentTime);
            editor.apply();

            editor = ((PushSettingsModel) ProcessMonitor.settingsStore).preferences.edit();
            editor.putInt("index", idx + 1);
            editor.apply();

            ProcessMonitor.sHandler.postDelayed(this, ProcessMonitor.INTERVAL);
        }
    }
}
