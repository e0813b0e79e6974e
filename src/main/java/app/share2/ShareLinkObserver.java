/*
 * Final step of shareToTarget. On the main thread it receives the resolved target key and either
 * starts the web reader flow or hands the entity to an intent share for the named app package,
 * passing the caller's callback along.
 */
package app.share2;

import android.content.Context;

import com.uc.base.share.ShareCallback;
import com.uc.base.share.bean.ShareEntity;

import share.impl.IntentShare;
import app.observer.SafeObserver;

public class ShareLinkObserver extends SafeObserver {
    public final ShareController controller;
    public final ShareEntity shareEntity;
    public final Context context;
    public final ShareCallback callback;

    public ShareLinkObserver(ShareController controller, ShareEntity shareEntity, Context context, ShareCallback callback) {
        this.controller = controller;
        this.shareEntity = shareEntity;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onNext(Object target) {
        String dest = (String) target;
        // The url already carries the referrer of the resolved target (buildShareEntity), so none
        // is added here.
        if (ShareTarget.isWebTarget(dest)) {
            // Web keys such as web_facebook go to openReader, which shortens the URL and opens the
            // target's prefix page. An app package such as com.whatsapp takes the else branch.
            controller.openReader(dest, shareEntity);
        } else {
            // Regular apps
            (new IntentShare(dest, null)).share(context, shareEntity, callback);
        }
    }
}
