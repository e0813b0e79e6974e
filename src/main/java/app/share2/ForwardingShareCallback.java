/*
 * Wraps a caller's share callback so the controller also sees panel clicks. Every event goes on to
 * the delegate when one is given, and event 3 is first routed to handleSpecialTarget with the
 * picked target. Success, fail and cancel are forwarded unchanged, and a null delegate makes all
 * of them no-ops.
 */
package app.share2;

import android.app.Activity;

import com.uc.base.share.bean.ShareEntity;

public class ForwardingShareCallback extends NoOpShareCallback {
    public final ShareController controller;
    public final ShareEntity shareEntity;
    public final NoOpShareCallback delegate;
    public final Activity activity;

    public ForwardingShareCallback(ShareController controller, Activity activity, ShareEntity shareEntity, NoOpShareCallback callback) {
        this.controller = controller;
        this.activity = activity;
        this.shareEntity = shareEntity;
        this.delegate = callback;
    }

    @Override
    public void onShareEvent(int event, int subEvent, String target, String msg) {
        // Event 3: a panel item was picked
        if (event == 3) {
            // This runs before the delegate is told and even when there is no delegate, so
            // copy-link, feedback and preferred-app handling never depend on the caller's
            // callback.
            controller.handleSpecialTarget(activity, shareEntity, target);
        }
        if (delegate != null) {
            delegate.onShareEvent(event, subEvent, target, msg);
        }
    }

    @Override
    public void onShareSuccess(String target, String msg) {
        if (delegate != null) {
            delegate.onShareSuccess(target, msg);
        }
    }

    @Override
    public void onShareFail(int failType, String target, String msg, String sharedStringChannelName) {
        if (delegate != null) {
            delegate.onShareFail(failType, target, msg, sharedStringChannelName);
        }
    }

    @Override
    public void onShareCancel(int channel, String target, String sharedStringChannelName) {
        if (delegate != null) {
            delegate.onShareCancel(channel, target, sharedStringChannelName);
        }
    }
}
