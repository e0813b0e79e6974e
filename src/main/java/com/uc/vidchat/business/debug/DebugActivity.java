/*
 * Shows the debug screen layout and tells the default analytics tracker to skip this page, so
 * visits to the debug screen are not recorded as page views.
 */
package com.uc.vidchat.business.debug;

import android.os.Bundle;

import com.uc.vidchat.R;
import com.uc.vidchat.common.BaseActivity;
import com.ut.mini.UTAnalytics;

import kotlin.jvm.internal.Intrinsics;

public final class DebugActivity extends BaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_debug);
    UTAnalytics analytics = UTAnalytics.s_instance;
    Intrinsics.checkExpressionValueIsNotNull(analytics, "UTAnalytics.getInstance()");
    analytics.getDefaultTracker().skipPage(this);
  }
}
