/*
 * Builds three executors per instance: a single-thread worker, a four-thread pool for network
 * calls, and a main-thread executor. The main-thread executor posts onto a Handler bound to the
 * main Looper. Worker tasks run one at a time in submission order, while network tasks may run in
 * parallel.
 */
package app.core.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppExecutors {
  public final Executor networkIO;
  public final Executor workerExecutor;
  public final MainThreadExecutor mainThread;

  public AppExecutors() {
    // The single-thread executor runs the background work of the feeds and players.
    this.workerExecutor = Executors.newSingleThreadExecutor();
    ExecutorService networkIO = Executors.newFixedThreadPool(4);
    MainThreadExecutor mainThread = new AppExecutors.MainThreadExecutor();
    this.networkIO = networkIO;
    this.mainThread = mainThread;
  }

  public static final class MainThreadExecutor implements Executor {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * delayed is in milliseconds, as Handler.postDelayed expects.
     */
    public final void executeDelayed(Runnable command, long delayed) {
      this.mainHandler.postDelayed(command, delayed);
    }

    @Override
    public void execute(Runnable command) {
      this.mainHandler.post(command);
    }
  }
}
