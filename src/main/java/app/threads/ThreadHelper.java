package app.threads;

/**
 * Lock owner: CommonUtils.getApplication synchronizes on this class while it looks up the
 * initial Application.
 */
public final class ThreadHelper {
    private ThreadHelper() {
    }
}
