/*
 * Base for receivers that handle messages inside one process. MessageDispatcher matches receivers
 * by category and class, calls register, which tells the owning host once, and then calls
 * onMessage.
 */
package app.ipc.message;

import android.content.Context;

import util.text.StringFormatter;

/**
 * 进程内消息接收者
 */
public abstract class ProcessBusinessReceiver {
    public ProcessManagerBase processBase;
    public int mCategory;
    public boolean registered;

    public ProcessBusinessReceiver(ProcessManagerBase processBase) {
        this.processBase = processBase;
        mCategory = 0;
    }

    /**
     * Business categories run from 1 to 0x3fff, so 0 and 16384 throw; category 0 comes only from
     * the one-argument constructor.
     */
    public ProcessBusinessReceiver(ProcessManagerBase processBase, int businessCategory) {
        if (businessCategory <= 0 || businessCategory >= 16384) {
            throw new IllegalArgumentException(StringFormatter.newBuilder("businessCategory取值区间为[0x1,0x3fff], 当前取值为：").append(Integer.toHexString(businessCategory)).toString());
        }

        this.processBase = processBase;
        mCategory = businessCategory;
    }

    public Context getContext() {
        return processBase == null ? null : processBase.mContext;
    }

    public abstract void onMessage(Message2 message2);

    /**
     * The registered flag makes repeated calls reach the host once, until unregister clears it.
     */
    public void register() {
        if (!registered) {
            registered = true;
            processBase.registerReceiver(this);
        }
    }

    public void unregister() {
        if (registered) {
            registered = false;
            processBase.unregisterReceiver(this);
        }
    }

    public int getCategory() {
        return mCategory;
    }
}
