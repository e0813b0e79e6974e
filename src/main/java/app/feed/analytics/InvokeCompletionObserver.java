/*
 * LiveData observer that passes the stored intent to InvokeActivity.handleIntent each time
 * initialization reports true. It never removes itself, so a later true value would handle the
 * intent again.
 */
package app.feed.analytics;

import android.content.Intent;

import androidx.lifecycle.Observer;

import com.uc.vidchat.business.thirdup.InvokeActivity;

/**
 * Completion Observer: dispatches the intent once initialization has completed.
 */
public final class InvokeCompletionObserver implements Observer<Boolean> {
    public final InvokeActivity invokeActivity;
    public final Intent intent;
    public final boolean launchFeed;

    @Override
    public void onChanged(Boolean completed) {
        // A false value does nothing, so the intent waits until the source emits true.
        if (completed) {
            invokeActivity.handleIntent(intent, launchFeed);
        }
    }

    public InvokeCompletionObserver(InvokeActivity invokeActivity, Intent intent, boolean launchFeed) {
        this.invokeActivity = invokeActivity;
        this.intent = intent;
        this.launchFeed = launchFeed;
    }
}
