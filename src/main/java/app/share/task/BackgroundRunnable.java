/*
 * Background half of AsyncShareTask. It runs doInBackground with the stored parameters and writes
 * the return value into the paired task's result field for PostExecuteRunnable to read.
 */
package app.share.task;

import common.thread.TaskExecutor;

public class BackgroundRunnable<Params, Result> implements Runnable {
    public final AsyncShareTask<Params, Result> task;
    public final TaskExecutor.Task result;
    public final Object[] params;

    public BackgroundRunnable(AsyncShareTask<Params, Result> task,
                              TaskExecutor.Task result,
                              Object[] params) {
        this.task = task;
        this.result = result;
        this.params = params;
    }

    @Override
    public void run() {
        // The cast is unchecked, which is fine under erasure because doInBackground receives the
        // array as it was passed to execute.
        this.result.result = task.doInBackground((Params[]) params);
    }
}
