/*
 * Runs on the main thread with the shortened link from openReader. It opens the matching web
 * target's page in ReaderActivity, copies the invitation text to the clipboard and shows a toast.
 * A null or empty link does nothing.
 */
package app.share2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.uc.base.share.bean.ShareEntity;
import com.uc.vidchat.R;
import com.uc.vidchat.business.reader.ReaderActivity;

import app.base.toast.ToastUtil;
import app.packages.CommonUtils;
import app.observer.SafeObserver;
import util.text.StringFormatter;

public class ReaderLinkObserver extends SafeObserver {
    public final ShareController controller;
    public final String targetKey;
    public final ShareEntity shareEntity;

    public ReaderLinkObserver(ShareController controller, String targetKey, ShareEntity shareEntity) {
        this.controller = controller;
        this.targetKey = targetKey;
        this.shareEntity = shareEntity;
    }

    @Override
    public void onNext(Object value) {
        String url = (String) value;
        if (!TextUtils.isEmpty(url)) {
            // Open WebView
            ShareTarget target = ShareTarget.findTarget(targetKey);
            Context context = CommonUtils.get();
            Intent intent = new Intent(context, ReaderActivity.class);
            // The page is the target's prefix followed by the link, e.g. the Facebook sharer
            // prefix ending in u= followed by the short URL.
            intent.putExtra("PAGE_URL", target.urlPrefix + url);
            // Android requires this flag when an activity is started from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            // Put onto clipboard
            String invitationText = StringFormatter.newBuilder(url).append(shareEntity.text).toString();
            controller.copyToClipboard(invitationText, context);
            ToastUtil.INSTANCE.show(R.string.invitation_code_copied);
        }
    }
}
