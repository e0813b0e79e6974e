/*
 * Tracks how far the user has read. Each new scroll position raises the activity's maxScrollY when
 * it is larger, and once renderHeightPx is positive the share seen so far is sent to the analytics
 * tracker as the rd_ratio page property.
 */
package app.reader.state;

import android.webkit.WebView;

import app.display.DensityUtils;

import androidx.collection.ArrayMap;
import androidx.lifecycle.Observer;

import com.uc.vidchat.business.reader.ReaderActivity;
import com.ut.mini.UTAnalytics;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class ProgressObserver<T> implements Observer {
  public final ReaderActivity activity;

  public ProgressObserver(ReaderActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onChanged(Object value) {
    Integer scrollY = (Integer) value;
    ReaderActivity activity = this.activity;
    int maxScrollY = activity.maxScrollY;
    Intrinsics.checkExpressionValueIsNotNull(scrollY, "it");
    activity.maxScrollY = Math.max(maxScrollY, scrollY.intValue());
    // Skipped while renderHeightPx is not positive, which also keeps the division below off zero.
    if (this.activity.renderHeightPx > 0) {
      Map<String, String> map = new ArrayMap<>();
      int readScrollY = this.activity.maxScrollY;
      WebView webView = this.activity.getBinding().webView;
      Intrinsics.checkExpressionValueIsNotNull(webView, "binding.webView");
      // Example: view height 1000, maxScrollY 500, density 2 and renderHeightPx 1000 give 1500 /
      // 2000 = 0.75.
      float visibleBottom = webView.getHeight() + readScrollY;
      float renderHeight = this.activity.renderHeightPx;
      // Share of the page seen so far, at most 1.
      map.put("rd_ratio", String.valueOf(
          Math.min(1.0F, visibleBottom / (DensityUtils.getDensity() * renderHeight))));
      UTAnalytics analytics = UTAnalytics.s_instance;
      Intrinsics.checkExpressionValueIsNotNull(analytics, "UTAnalytics.getInstance()");
      analytics.getDefaultTracker()
          .updatePageProperties(this.activity, map);
    }
  }
}
