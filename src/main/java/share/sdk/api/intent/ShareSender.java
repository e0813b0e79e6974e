/*
 * Contract for a share channel: init stores the context and target component, and must precede
 * send, which launches the share and reports through the listener.
 */
package share.sdk.api.intent;

import android.content.Context;

import share.sdk.api.ShareListener;
import share.sdk.api.bean.ShareParams;

/**
 * share sender
 */
public interface ShareSender {

    void init(Context context, String pkg, String cls);

    boolean send(ShareParams shareParams, ShareListener shareListener);
}
