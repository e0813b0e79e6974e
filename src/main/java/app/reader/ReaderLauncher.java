/*
 * Starts ReaderActivity with the given URL in the PAGE_URL extra, using the context from
 * CommonUtils.get.
 */
package app.reader;

import android.content.Context;
import android.content.Intent;

import com.uc.vidchat.business.reader.ReaderActivity;

import app.packages.CommonUtils;

public final class ReaderLauncher {
    public static final void openReader(String url) {

        Context context = CommonUtils.get();
        Intent intent = new Intent(context, ReaderActivity.class);
        intent.putExtra("PAGE_URL", url);
        // Android requires NEW_TASK to start an activity from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }
}
