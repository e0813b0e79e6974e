/*
 * Gives the architecture components a TaskExecutor that sends disk work to RxJava's io scheduler
 * and main-thread work to the Android main-thread scheduler. It detects the main thread by
 * comparing loopers.
 */
package app.process;

import android.os.Looper;

import androidx.arch.core.executor.TaskExecutor;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class AppExecutor extends TaskExecutor {

    /**
     * 在{@link Schedulers#io IO线程}中运行</p>
     *
     * {@inheritDoc}
     */
    @Override
    public void executeOnDiskIO(Runnable task) {
        Schedulers.io().scheduleDirect(task);
    }

    /**
     * 在主线程中运行</p>
     *
     * {@inheritDoc}
     */
    @Override
    public void postToMainThread(Runnable task) {
        AndroidSchedulers.mainThread().scheduleDirect(task);
    }

    @Override
    public boolean isMainThread() {
        // A thread without a looper gets null from myLooper, which never equals the main looper,
        // so such threads report false.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
