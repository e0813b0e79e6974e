/*
 * Base bound service that ties a process manager object to the service lifecycle. On create it
 * fills in the manager's context if unset, stores itself on the manager, makes the manager its
 * listener, and then reports a connection. On destroy it reports the disconnection. Binding
 * returns a Messenger over the manager's handler, so client messages go to that handler.
 * Subclasses supply the manager through getProcessContext.
 */
package com.uc.processmodel;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import app.ipc.message.ProcessManagerBase;
import app.ipc.message.ProcessTag;

public abstract class AbstractIpcService extends Service {

	public ProcessTag listener;

	@Override
	public void onCreate() {
		ProcessManagerBase processContext = getProcessContext();
		if (processContext.mContext == null) {
			processContext.mContext = getApplicationContext();
		}
		processContext.ipcService = this;
		// The listener is set before super.onCreate and the check below, so that check sees it.
		processContext.ipcService.setListener(processContext);
		super.onCreate();
		// The listener is cast to ProcessManagerBase, and the flag true marks this as the IPC
		// service, unlike the job service, which passes false.
		if (listener != null) {
			ComponentName componentName = new ComponentName(getApplicationContext(), getClass());
			((ProcessManagerBase) listener).onIpcServiceConnected(componentName, true);
		}
	}

	public void setListener(ProcessTag listener) {
		this.listener = listener;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind wraps the manager's handler in a new Messenger, and messages from clients are
		// delivered to that handler.
		return new Messenger(getProcessContext().getHandler()).getBinder();
	}

	@Override
	public void onDestroy() {
		if (listener != null) {
			ComponentName componentName = new ComponentName(getApplicationContext(), getClass());
			((ProcessManagerBase) listener).onIpcServiceDisconnected(componentName, true);
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	public abstract ProcessManagerBase getProcessContext();
}
