/*
 * Maps numeric error codes to localized messages, using the context returned by CommonUtils.get().
 */
package app.feed.usercenter;

import android.content.Context;

import app.packages.CommonUtils;

import com.uc.vidchat.R;

public final class ErrorMessageResolver {

    /**
     * Only the five listed codes have messages. Any other code returns "", so callers should treat
     * an empty result as no message.
     */
    public String getErrorMessage(long errorCode) {
        Context context = CommonUtils.get();
        if (errorCode == 44444L) {
            return context.getString(R.string.nickname_has_been_used);
        } else if (errorCode == 40099L) {
            return context.getString(R.string.error_unkown);
        } else if (errorCode == 4L) {
            return context.getString(R.string.no_network_hint);
        } else if (errorCode == 5L) {
            return context.getString(R.string.server_exception);
        } else if (errorCode == 1L) {
            return context.getString(R.string.tips_login_failed);
        } else {
            return "";
        }
    }
}
