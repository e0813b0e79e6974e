/*
 * Starts the launch screen. It records a cold-boot timestamp and position, shows the launch
 * layout, tells the analytics tracker to skip this page and sets the entry source to "desk". It
 * then starts the injected ProjectManager and observes its projectReady value with a
 * LaunchObserver that holds this activity, so the next screen is picked when that value arrives.
 * When a boolean flag is on, a click listener is also attached to the logo through findCachedView,
 * which memoizes view lookups by id.
 */
package com.uc.vidchat.business.boot;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.attribution.ColdBootTracker;
import app.core.main.common.stats.EntryTracker;
import app.launch.LaunchClickListener;
import app.launch.LaunchObserver;
import app.launch.ProjectManager;
import app.packages.CommonUtils;

import com.uc.vidchat.R;
import com.ut.mini.UTAnalytics;

import dagger.android.support.DaggerAppCompatActivity;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class LaunchActivity extends DaggerAppCompatActivity {
    /**
     * Set by a click on the logo; LaunchObserver then opens DebugActivity instead of
     * WebHomeActivity.
     */
    public boolean openDebug;
    public HashMap viewCache;
    /**
     * Filled in by the Dagger base class. onCreate reads it twice, and each read throws an
     * uninitialized-property exception if it is still null.
     */
    public ProjectManager bootConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marked before the layout is inflated, so the measured boot span includes inflation.
        ColdBootTracker.INSTANCE.markTime("launch_start");
        ColdBootTracker.INSTANCE.setPos("2");

        setContentView(R.layout.activity_launch);

        UTAnalytics analytics = UTAnalytics.getInstance();
        Intrinsics.checkNotNullExpressionValue(analytics, "UTAnalytics.getInstance()");
        analytics.getDefaultTracker().skipPage(this);

        EntryTracker.Companion.setSource("desk");
        ProjectManager projectManager = this.bootConfig;
        if (projectManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bootConfig");
            throw null;
        }
        projectManager.start();
        projectManager = this.bootConfig;
        if (projectManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bootConfig");
            throw null;
        }
        // This activity is the lifecycle owner of the observation; where the app goes next is
        // decided in LaunchObserver.
        projectManager.projectReady.observe(this, new LaunchObserver(this));

        // Without the flag the logo has no click listener, so openDebug keeps its default of
        // false.
        if (CommonUtils.getBooleanFlag()) {
            ((AppCompatImageView) this.findCachedView(R.id.launcher_logo)).setOnClickListener(new LaunchClickListener(this));
        }

    }

    /**
     * Creates viewCache lazily and stores each lookup by id. A null result from findViewById is
     * stored too, but a null get counts as a miss, so that id is looked up again on the next call.
     */
    public View findCachedView(int viewId) {
         if(this.viewCache == null) {
            this.viewCache = new HashMap();
         }

         View view = (View)this.viewCache.get(viewId);
         if(view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
         }

         return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("LaunchActivity", "onDestroy");

    }
}
