/*
 * Final subclass of NoOpShareCallback that adds no behavior of its own.
 */
package app.jsbridge.handler;

import app.share2.NoOpShareCallback;

public final class ReaderStateAdapter extends NoOpShareCallback {
}
