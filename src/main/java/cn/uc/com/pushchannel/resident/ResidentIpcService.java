/*
 * Long-running IPC service for the resident process. On creation it starts several toggles and
 * schedules an inexact hourly broadcast to UdReceiver. Each start command becomes a business
 * message sent through ProcessClient, holding the intent's type and event and a flag for the first
 * start since creation. START_STICKY asks the system to restart the service after it is killed.
 */
package cn.uc.com.pushchannel.resident;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.uc.processmodel.AbstractIpcService;
import com.uc.ud.UdReceiver;

import push.channel.monitor.ResidentProcess;

import app.ipc.message.Message2;
import app.ipc.message.ProcessClient;
import app.ipc.message.ProcessManagerBase;

import app.sync.toggle.DefaultToggle;
import app.sync.toggle.FriendServiceToggle;
import app.sync.toggle.JobSchedulerToggle;
import app.sync.toggle.ServiceToggle;
import app.sync.toggle.SyncServiceToggle;

import ud.core.UdHelper;

import java.util.Locale;

public class ResidentIpcService extends AbstractIpcService {
    /**
     * This is an instance field, so a new service instance after the process restarts reports its
     * first command as firstAwake again.
     */
    public boolean firstAwake = true;

    @Override
    public ProcessManagerBase getProcessContext() {
        return ResidentProcess.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UdHelper.initLaunchers(this);

        // Only the job scheduler start is guarded, so an exception there is printed and the other
        // toggles still start.
        try {
            JobSchedulerToggle.getInstance().start(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServiceToggle.getInstance().start(this);
        SyncServiceToggle.getInstance().start(this);
        FriendServiceToggle.getInstance().start(this);
        DefaultToggle.getInstance().isEnabled(this);

        // 定个闹钟，每小时向 UdReceiver 发一次广播
        Intent alarmIntent = new Intent("process.daemon.receiver.alarm");
        // The explicit component makes the broadcast go to UdReceiver no matter which other
        // receivers handle this action.
        alarmIntent.setClass(this, UdReceiver.class);
        try {
            // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so setting
            // the alarm again on a later onCreate replaces the earlier alarm instead of adding
            // another. FLAG_IMMUTABLE is required on Android 12 and later for a PendingIntent that
            // is not mutable.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                    1216512, alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // ELAPSED_REALTIME does not wake the device, so a due alarm waits until the device
                // is awake. The first one is due about an hour after creation, and inexact timing
                // lets the system batch it.
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR,
                        pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // These defaults apply when the intent is null, as on a sticky restart: type -1 and an
        // empty event.
        int type = -1;
        String event = "";
        if (null != intent) {
            type = intent.getIntExtra("type", type);
            // A missing extra returns null here, which replaces the empty default.
            event = intent.getStringExtra("event");
        }
        // The flag is read before it is cleared, so true is sent only with the first command after
        // creation.
        boolean isFirstAwake = firstAwake;
        if (firstAwake) {
            firstAwake = false;
        }
        Message2 message = Message2.obtainBusinessMessage((short) 6521, null, null);
        message.getContent().putInt("type", type);
        message.getContent().putString("event", event);
        message.getContent().putBoolean("firstAwake", isFirstAwake);
        ProcessClient.getInstance().sendMessage(message);

        Log.d("ResidentProcessService", String.format(Locale.getDefault(), "onStartCommand, type = %d, event = %s", type, event));
        return START_STICKY;
    }
}
