package push.channel.shell;

import agoo.channel.TaskExecutor;

import concurrent.TaskScheduler;

/**
 * Routes every Agoo channel runnable through the shared default TaskScheduler.
 */
public final class RunnableExecutor implements TaskExecutor {
    @Override
    public void execute(Runnable runnable) {
        TaskScheduler.getDefault().schedule(runnable);
    }
}
