/*
 * Takes the shortened copy-link text delivered on the main thread by handleSpecialTarget and puts
 * it on the clipboard through the controller, ignoring null or empty strings.
 */
package app.share2;

import android.content.Context;
import android.text.TextUtils;

import app.observer.SafeObserver;

public class ClipboardObserver extends SafeObserver {
    public final ShareController controller;
    public final Context context;

    public ClipboardObserver(ShareController controller, Context context) {
        this.controller = controller;
        this.context = context;
    }

    @Override
    public void onNext(Object text) {
        String content = (String) text;
        if (!TextUtils.isEmpty(content)) {
            controller.copyToClipboard(content, context);
        }
    }
}
