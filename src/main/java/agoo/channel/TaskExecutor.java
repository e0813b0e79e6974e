/*
 * Task-submission interface held by AgooChannel.taskExecutor and implemented by
 * SingleThreadExecutor.
 */
package agoo.channel;

public interface TaskExecutor {
    void execute(Runnable task);
}
