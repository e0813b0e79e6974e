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
    int maxScrollY = ReaderActivity.getStatusCode(activity);
    Intrinsics.checkExpressionValueIsNotNull(scrollY, "it");
    ReaderActivity.setStatusCode(activity, Math.max(maxScrollY, scrollY.intValue()));
    if (ReaderActivity.getRenderHeightPx(this.activity) > 0) {
      Map<String, String> map = new ArrayMap<>();
      int readScrollY = ReaderActivity.getStatusCode(this.activity);
      WebView webView = this.activity.getBinding().webView;
      Intrinsics.checkExpressionValueIsNotNull(webView, "binding.webView");
      float visibleBottom = webView.getHeight() + readScrollY;
      float renderHeight = ReaderActivity.getRenderHeightPx(this.activity);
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
