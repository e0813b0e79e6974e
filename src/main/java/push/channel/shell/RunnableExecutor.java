package push.channel.shell;

import agoo.channel.TaskExecutor;

/**
 * Routes every Agoo channel runnable through the shared task executor.
 */
public final class RunnableExecutor implements TaskExecutor {
    @Override
    public void execute(Runnable runnable) {
        common.thread.TaskExecutor.execute(runnable);
    }
}
