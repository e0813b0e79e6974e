/*
 * Kotlin zero-argument lambda object; each invoke returns a newly constructed ShareController. Its
 * singleton INSTANCE serves any Function0 parameter.
 */
package app.jsbridge.handler;

import app.share2.ShareController;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ReaderStateProvider extends Lambda<ShareController> implements Function0<ShareController> {
    public static final ReaderStateProvider INSTANCE = new ReaderStateProvider();

    public ReaderStateProvider() {
        super(0);
    }

    @Override
    public final ShareController invoke() {
        return new ShareController();
    }
}
