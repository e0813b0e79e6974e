package app.push.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread timer of a heads-up view: posted on mHandler for triggerTime, it tells its callback
 * to take the view away. A triggerTime of 0 means not armed.
 */
public class AutoDismissTimer implements Runnable {

    public interface TimerCallback {
        void animateOut();
    }

    public final TimerCallback callback;
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    public long triggerTime;

    public AutoDismissTimer(TimerCallback callback) {
        this.callback = callback;
    }

    public void cancel() {
        if (triggerTime != 0L) {
            triggerTime = 0L;
            mHandler.removeCallbacks(this);
        }
    }

    @Override
    public void run() {
        triggerTime = 0L;
        callback.animateOut();
    }
}
