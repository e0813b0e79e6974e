/*
 * Minimal async task that runs doInBackground through TaskExecutor and hands its result to
 * onPostExecute. execute wires a BackgroundRunnable to a PostExecuteRunnable that share a single
 * result slot.
 */
package app.share.task;

import common.thread.TaskExecutor;

public abstract class AsyncShareTask<Params, Result> {

    public abstract void onPostExecute(Result result);

    public abstract Result doInBackground(Params... params);

    @SafeVarargs
    public final void execute(Params... params) {
        // The post-execute runnable doubles as the result holder that the background runnable
        // writes into.
        PostExecuteRunnable<Params, Result> result = new PostExecuteRunnable<>(this);
        BackgroundRunnable<Params, Result> background = new BackgroundRunnable<>(this, result, params);
        TaskExecutor.executeTask(background, result, 10);
    }
}
