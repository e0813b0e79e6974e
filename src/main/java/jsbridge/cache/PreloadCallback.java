/*
 * Completes preload requests by copying each OkHttp response into the ResponseRecord of the
 * PreloadRecord set as the request's tag. It then tells the SortedQueryKeyFactory whether the load
 * is done or cancelled. Status, reason phrase, headers and body are filled in that order before
 * doneLoading; a failed call or unreadable body calls cancelLoading instead. Both calls pass 0L as
 * the last argument. Calls whose tag is not a PreloadRecord are ignored on both paths.
 */
package jsbridge.cache;

import com.uc.sdk.jallania.bundle.PreloadRecord;
import com.uc.sdk.jallania.bundle.ResponseRecord;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeSet;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

public class PreloadCallback implements Callback {

    public final SortedQueryKeyFactory factory;

    public PreloadCallback(SortedQueryKeyFactory factory) {
        this.factory = factory;
    }

    /**
     * A call whose request tag is a PreloadRecord has its load cancelled. Other calls are
     * ignored.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Object tag = call.request().tag();
        if (tag instanceof PreloadRecord) {
            PreloadRecord preloadRecord = (PreloadRecord) tag;
            this.factory.cancelLoading(preloadRecord.url, preloadRecord.responseRecord, 0L);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        Object tag = call.request().tag();
        if (tag instanceof PreloadRecord) {
            PreloadRecord preloadRecord = (PreloadRecord) tag;
            preloadRecord.responseRecord.statusCode = response.code();
            preloadRecord.responseRecord.reasonPhrase = response.message();
            Headers headers = response.headers();
            if (headers != null) {
                preloadRecord.responseRecord.responseHeaders = new HashMap();
                // A case-insensitive set keeps one name per header, so Content-Type and
                // content-type collapse into whichever came first. headers.get then returns only
                // the last value for that name, so a repeated header keeps a single value.
                TreeSet<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                for (int i = 0; i < headers.size(); i++) {
                    set.add(headers.name(i));
                }
                for (String name : Collections.unmodifiableSet(set)) {
                    preloadRecord.responseRecord.responseHeaders.put(name, headers.get(name));
                }
            }
            // If reading the body throws, doneLoading is skipped, the stack trace is printed and
            // the load is cancelled. Status and headers stay set on the record.
            try {
                preloadRecord.responseRecord.data = response.body().bytes();
                this.factory.doneLoading(preloadRecord.url, preloadRecord.responseRecord, 0L);
            } catch (IOException e) {
                e.printStackTrace();
                this.factory.cancelLoading(preloadRecord.url, preloadRecord.responseRecord, 0L);
            }
        }
    }
}
