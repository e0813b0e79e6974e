/*
 * Starts its thread as soon as it is built and binds a Handler to that looper; quit first drops
 * every pending posted task.
 */
package core.util;

import android.os.Handler;
import android.os.HandlerThread;

public class HandlerWorkerThread extends HandlerThread {
    public final Handler mHandler;

    public HandlerWorkerThread(String name) {
        super(name);
        start();
        mHandler = new Handler(getLooper());
    }

    @Override
    public boolean quit() {
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        return super.quit();
    }
}
