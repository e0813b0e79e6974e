/*
 * Completion half of AsyncShareTask. It passes the value stored in the inherited result field to
 * onPostExecute.
 */
package app.share.task;

import common.thread.TaskExecutor;

public class PostExecuteRunnable<Params, Result> extends TaskExecutor.Task {
    public final AsyncShareTask<Params, Result> task;

    public PostExecuteRunnable(AsyncShareTask<Params, Result> task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.onPostExecute((Result) this.result);
    }
}
