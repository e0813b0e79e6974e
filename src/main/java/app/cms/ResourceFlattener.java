/*
 * Expands one response into a stream of CmsResource items, one per res_list key, with the key as
 * code and its value as content. The list is built in full first, so every item exists before the
 * stream is subscribed.
 */
package app.cms;

import android.util.ArrayMap;

import com.google.gson.JsonElement;
import com.uc.framework.cms.CmsProtocolResponse;
import com.uc.sdk.ulog.LogInternal;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.observable.ObservableFromIterable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

public class ResourceFlattener implements Function<CmsProtocolResponse, Observable<CmsResource>> {
    @Override
    public Observable<CmsResource> apply(CmsProtocolResponse cmsProtocolResponse) {
        List<CmsResource> resources = new ArrayList<>();

        ArrayMap<String, JsonElement> resList = cmsProtocolResponse.res_list;
        // A null res_list gives a stream that completes with no items.
        if (resList != null) {
            for (String key : resList.keySet()) {
                LogInternal.d("CMSManager", "flat resource " + key, null);
                CmsResource resource = new CmsResource();
                resource.resCode = key;
                resource.content = cmsProtocolResponse.res_list.get(key);
                resources.add(resource);
            }
        }
        ObjectHelper.requireNonNull(resources, "source is null");
        // Builds the same stream Observable.fromIterable would, emitting the items in list order.
        return RxJavaPlugins.onAssembly(new ObservableFromIterable<>(resources));
    }
}
