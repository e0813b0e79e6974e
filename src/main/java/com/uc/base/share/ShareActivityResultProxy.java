/*
 * Routes activity results back to per-request callbacks through one process-wide instance. A
 * caller starts an activity through startForResult, which registers a PendingResult under the
 * request code. The hosting activity must forward its own onActivityResult here so the matching
 * callback can run. Results whose request code was never registered are ignored.
 */
package com.uc.base.share;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

public class ShareActivityResultProxy {
  public interface ResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
  }

  public ShareActivityResultProxy() {

    pendingResults = new SparseArray<>();
  }

  public SparseArray<PendingResult> pendingResults;

  public void startForResult(Activity activity, int requestCode, Intent intent, ResultCallback callback, boolean okOnly) {
    activity.startActivityForResult(intent, requestCode);
    // The entry is stored after the activity is launched, and any earlier entry with the same
    // request code is replaced. Entries created here are never persistent, so each one serves a
    // single result.
    pendingResults.put(requestCode, new PendingResult(callback, okOnly, false));
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    PendingResult pendingResult = pendingResults.get(requestCode, null);
    if (pendingResult == null) {
      return;
    }
    // The entry is removed before the okOnly check, so a cancelled result still consumes a
    // one-shot registration and its callback never runs.
    if (!pendingResult.persistent) {
      pendingResults.remove(requestCode);
    }
    if (pendingResult.okOnly && resultCode != Activity.RESULT_OK) {
      return;
    }
    pendingResult.mCallback.onActivityResult(requestCode, resultCode, data);
  }

  private static class PendingResult {
    public PendingResult(ResultCallback callback, boolean okOnly, boolean persistent) {
      mCallback = callback;
      this.okOnly = okOnly;
      this.persistent = persistent;
    }

    public ResultCallback mCallback;
    public boolean okOnly;
    public boolean persistent;
  }

  /**
   * Holder-class singleton: the JVM creates sInstance when the holder class is first initialised,
   * which is no later than the first getInstance call.
   */
  public static class InstanceHolder {
    public static ShareActivityResultProxy sInstance = new ShareActivityResultProxy();
  }

  public static ShareActivityResultProxy getInstance() {
    return InstanceHolder.sInstance;
  }
}
