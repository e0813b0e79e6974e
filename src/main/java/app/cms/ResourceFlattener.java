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

/**
 * Splits one protocol response into one resource per res_list entry, with the entry key as the
 * resource code.
 */
public class ResourceFlattener implements Function<CmsProtocolResponse, Observable<CmsResource>> {
    @Override
    public Observable<CmsResource> apply(CmsProtocolResponse cmsProtocolResponse) {
        List<CmsResource> cmsResourceDataArrayList = new ArrayList<>();

        ArrayMap<String, JsonElement> jsonObjectArrayMap = cmsProtocolResponse.res_list;
        // A response without res_list yields an empty stream, not an error.
        if (jsonObjectArrayMap != null) {
            for (String key : jsonObjectArrayMap.keySet()) {
                LogInternal.d("CMSManager", "flat resource " + key, null);
                CmsResource cmsResourceData = new CmsResource();
                cmsResourceData.resCode = key;
                // The content may be a JSON null; later steps skip those rather than this one.
                cmsResourceData.content = cmsProtocolResponse.res_list.get(key);
                cmsResourceDataArrayList.add(cmsResourceData);
            }
        }
        ObjectHelper.requireNonNull(cmsResourceDataArrayList, "source is null");
        return RxJavaPlugins.onAssembly(new ObservableFromIterable<>(cmsResourceDataArrayList));
    }
}
