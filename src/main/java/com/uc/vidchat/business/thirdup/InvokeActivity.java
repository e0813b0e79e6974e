/*
 * Receives an outside launch intent, records cold-boot markers, and routes it to push handling, to
 * a feed opened from an app link, or to a launch or feed screen for a matching scheme, then
 * finishes itself. When AttrState.enabled is false and the intent is a push, handling waits on
 * bootConfig.projectReady through an InvokeCompletionObserver after bootConfig.start(). Every
 * other case calls handleIntent at once. The alreadyAttributed flag is false when
 * AttrState.enabled is false and true when it is set, and handleIntent passes it on to each route.
 */
package com.uc.vidchat.business.thirdup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.uc.sdk.ulog.LogInternal;
import com.ut.mini.UTAnalytics;

import javax.inject.Inject;

import dagger.android.support.DaggerAppCompatActivity;

import app.common.BoolLabels;
import app.core.main.common.stats.EntryTracker;
import app.launch.ProjectManager;
import app.feed.analytics.ActivityStarter;
import app.feed.analytics.DeepLinkRouter;
import app.feed.analytics.InvokeCompletionObserver;
import app.feed.analytics.PushNavigator;
import app.attribution.AttrState;
import app.attribution.ColdBootTracker;

/**
 * Handles invokes from push notifications, app links and deep links.
 */
public final class InvokeActivity extends DaggerAppCompatActivity {

    @Inject
    public ProjectManager bootConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColdBootTracker.markTime("invoke_start");
        ColdBootTracker.setPos("3");
        UTAnalytics.getInstance().getDefaultTracker().skipPage(this);
        if (!AttrState.enabled) {
            Intent intent = getIntent();
            BoolLabels.refresh();
            // A push is recognised only by the int extra pd equal to 2; a missing extra reads as
            // -1, so the intent takes the non-push route.
            final boolean isPush = 2 == intent.getIntExtra("pd", -1);
            if (isPush) {
                // Push intents are handled once the boot config is ready
                bootConfig.start();
                bootConfig.projectReady.observe(this, new InvokeCompletionObserver(this, intent, /*alreadyAttributed=*/false));
            } else {
                handleIntent(intent, /*alreadyAttributed=*/ false);
            }
        } else {
            Intent intent = getIntent();
            handleIntent(intent, /*alreadyAttributed=*/true);
        }
    }

    /**
     * Classifies the intent in a fixed order: the push extra first, then a whitelisted app link,
     * then a scheme match, setting the entry source before each route. A URI that passes both URI
     * checks is treated as an app link. A null data URI, or one that matches neither check, opens
     * nothing. finish() runs on every branch, so this activity closes right after routing.
     */
    public final void handleIntent(Intent aIntent, boolean alreadyAttributed) {
        LogInternal.d("InvokeActivity", "aIntent:" + aIntent.getAction() + ",data:" + aIntent.getData(), null);
        BoolLabels.refresh();
        final boolean isPush = 2 == aIntent.getIntExtra("pd", -1);
        if (isPush) {
            EntryTracker.Companion.setSource("push");
            PushNavigator.handleIncomingIntent(this, aIntent, alreadyAttributed);
        } else {
            Uri uri = aIntent.getData();
            if (uri != null) {
                if (DeepLinkRouter.isWhitelistedAppLink(uri)) {
                    EntryTracker.Companion.setSource("applink");
                    DeepLinkRouter.openFeedFromUri(this, uri, !alreadyAttributed);
                } else if (ActivityStarter.isSchemeMatch(uri)) {
                    EntryTracker.Companion.setSource("deeplink");
                    if (alreadyAttributed) {
                        ActivityStarter.openFeedActivity(this);
                    } else {
                        ActivityStarter.openLaunchActivity(this);
                    }
                }
            }
        }

        finish();
    }
}
