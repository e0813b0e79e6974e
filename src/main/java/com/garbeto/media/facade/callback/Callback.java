/*
 * Declares one no-argument method, onDone, for completion notice.
 */
package com.garbeto.media.facade.callback;

public interface Callback {
    public void onDone();
}
