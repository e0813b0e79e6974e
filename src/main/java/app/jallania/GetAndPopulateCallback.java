/*
 * Callback that fills the JallaNia response source with a received bundle info list; the cast
 * requires that source to be a BundleCache. A null list is ignored, which leaves the cache
 * unchanged.
 */
package app.jallania;

import app.cache2.BundleCache;
import com.uc.sdk.jallania.bundle.BundleInfo;
import com.uc.sdk.ulog.LogInternal;

import util.text.StringFormatter;

import java.util.List;

public class GetAndPopulateCallback implements JallaNiaManager.BundleInfoListCallback {
    public final JallaNia jallaNia;

    public GetAndPopulateCallback(JallaNia jallaNia) {
        this.jallaNia = jallaNia;
    }

    @Override
    public void onBundleInfoListReceived(List<BundleInfo> list) {
        if (list != null) {
            JallaNia cache = this.jallaNia;
            String tag = JallaNia.TAG;
            LogInternal.d(tag, StringFormatter.newBuilder("==onBundleInfoListReturn, mGetAndPopulate, size: ").append(list.size()).toString(), null);
            ((BundleCache) cache.responseSource).populate(list);
        }
    }
}
