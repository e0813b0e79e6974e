/*
 * Provides a new DebugViewModel on each get() call, through one shared factory instance.
 */
package app.debug;

public final class DebugViewModelFactory implements dagger.internal.Factory {
    public static final DebugViewModelFactory INSTANCE = new DebugViewModelFactory();

    @Override
    public Object get() {
        return new DebugViewModel();
    }
}
