/*
 * Kotlin zero-argument lambda whose invoke builds a new ShareController on every call. The shared
 * INSTANCE can be passed wherever a Function0 is expected.
 */
package app.jsbridge.handler;

import app.share2.ShareController;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ReaderStateFactory extends Lambda<ShareController> implements Function0<ShareController> {
    public static final ReaderStateFactory INSTANCE = new ReaderStateFactory();

    public ReaderStateFactory() {
        super(0);
    }

    @Override
    public final ShareController invoke() {
        return new ShareController();
    }
}
