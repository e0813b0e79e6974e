/*
 * Base JobService that turns scheduled jobs into alarm messages for another service. On create it
 * makes the process manager its listener, stores itself on the manager and reports a connection
 * flagged false. On destroy it reports the disconnection. onStartJob reads the job's extras,
 * builds a system message addressed to the source service with decoded extras and alarm
 * parameters, and sends it through ProcessClient. For repeating jobs it then schedules the same
 * job id again after the stored interval. Subclasses supply the manager via getProcessContext.
 */
package com.uc.processmodel;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.PersistableBundle;

import app.packages.CommonUtils;
import app.ipc.message.Message2;
import app.ipc.message.ProcessClient;
import app.ipc.message.ProcessManagerBase;
import app.ipc.message.ProcessTag;
import app.ipc.message.handler.AlarmMessageHandler.AlarmParams;
import app.resident.stats.ResidentStats;

import java.util.Locale;

public abstract class AbstractJobService extends JobService {

	public ProcessTag listener;

	public abstract ProcessManagerBase getProcessContext();

	@Override
	public void onCreate() {
		ProcessManagerBase processContext = getProcessContext();
		if (processContext.mContext == null) {
			processContext.mContext = getApplicationContext();
		}
		setListener(processContext);
		processContext.service = this;
		super.onCreate();
		// The flag false marks this as the job service, unlike AbstractIpcService, which passes
		// true.
		if (listener != null) {
			ComponentName componentName = new ComponentName(this, getClass());
			((ProcessManagerBase) listener).onIpcServiceConnected(componentName, false);
		}
	}

	@Override
	public boolean onStartJob(final JobParameters params) {
		final int jobId = params.getJobId();
		PersistableBundle extras = params.getExtras();
		// A job with a negative id or no src_service is only logged; nothing is sent or
		// rescheduled.
		if (jobId < 0 || extras.getString("src_service") == null) {
			CommonUtils.flushErrorLog("process_jobservice", "An invalid job start: " + jobId);
		} else {
			String srcService = extras.getString("src_service");
			// A missing trigger time defaults to -1 and skips the timing log. repeat is true only
			// when src_trigger_repeat is exactly 1.
			long triggerTm = extras.getLong("src_trigger_tm", -1l);
			boolean repeat = extras.getInt("src_trigger_repeat", 0) == 1;
			getProcessContext().descriptor.getProcessClzName();
			ResidentStats.flush("alarm_rcv");
			if (triggerTm > 0) {
				long now = System.currentTimeMillis();
				CommonUtils.flushInfoLog("process_jobservice", String.format(Locale.ENGLISH, "Job need trigger at %d, actually trigger at %d", triggerTm, now));
			}
			// A system message with code 302 is addressed through the service filter to the
			// service named in src_service.
			Message2 message = Message2.obtainSystemMessage((short) 302, null, null);
			message.putServiceFilter(srcService);
			String srcExtras = extras.getString("src_extras");
			// src_extras holds a Bundle encoded as a string; it is decoded back into a Bundle
			// before being attached.
			if (srcExtras != null) {
				Bundle bundle = CommonUtils.decodeBundle(srcExtras);
				message.getContent().putBundle("extras", bundle);
			}
			AlarmParams param = new AlarmParams();
			// The alarm parameters are rebuilt from a JSON string in the extras and attached as a
			// Serializable.
			param.fromJsonString(extras.getString("src_alarm_param"));
			message.getContent().putSerializable("params", param);
			ProcessClient.getInstance().sendMessage(message);

			CommonUtils.flushInfoLog("process_jobservice", "Job has notified: " + jobId);

			if (repeat) {
				long interval = extras.getLong("src_trigger_interval", -1);
				// A missing or non-positive interval ends the repeat chain silently.
				if (interval > 0) {
					// Reusing jobId replaces any pending job with that id. Equal minimum latency
					// and override deadline ask for the next run exactly interval ms later; for
					// example, 60000 means about one minute. Passing the same extras carries the
					// chain forward.
					JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(this, getClass()));
					builder.setOverrideDeadline(interval);
					builder.setMinimumLatency(interval);
					builder.setExtras(extras);
					JobInfo jobInfo = builder.build();
					JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
					if (jobInfo != null && scheduler != null) {
						scheduler.schedule(jobInfo);
					} else {
						CommonUtils.flushErrorLog("process_jobservice", "Schedule later job failed, because scheduler or job info is null");
					}
				}
			}
		}
		// Returning false tells the system the work is already finished, since everything above
		// ran synchronously.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// Returning false means the system does not reschedule a stopped job.
		return false;
	}

	public void setListener(ProcessTag listener) {
		this.listener = listener;
	}

	@Override
	public void onDestroy() {
		if (listener != null){
			ComponentName componentName = new ComponentName(getApplicationContext(), getClass());
			((ProcessManagerBase) listener).onIpcServiceDisconnected(componentName, false);
		}
		super.onDestroy();
	}
}
