/*
 * Receives bundle lists from the CMS "super_cache" resource and downloads bundle files over HTTP,
 * reporting both results to mListener. The constructor subscribes to the resource stream, so each
 * emitted resource is parsed into BundleMeta entries and handed through onCmsData to
 * onBundleUpdate. requestUpdate makes the CMS fetch again, which feeds that same stream.
 * startDownload queues an OkHttp call whose result reaches onBundleDownloaded through a
 * DownloadCallback holding the bundle.
 */
package jsbridge.cache;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.uc.framework.cms.CmsDataItem;
import com.uc.framework.cms.CmsResourceData;
import com.uc.sdk.jallania.bundle.BundleMeta;
import com.uc.sdk.ulog.LogInternal;

import app.cms.CmsManager;
import app.cms.CmsResource;
import app.net.http2.HttpClientHolder;
import app.jallania.JallaNia;
import jallania.callback.Observer;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Call;

public class BundleDownloadManager implements Observer {


    /**
     * Must be a JallaNia, since onCmsData and DownloadCallback cast it. While it is null, bundle
     * updates and finished downloads are dropped.
     */
    public Event mListener;

    @SuppressLint("CheckResult")
    public BundleDownloadManager() {
        // The disposable is not kept, which is why CheckResult is suppressed, so the subscription
        // lasts as long as the stream emits.
        CmsManager.getInstance().getResourceSubject("super_cache").map((Function<CmsResource, CmsResourceData>) resource -> CmsManager.parseResource(BundleMeta.class, resource)).subscribe((Consumer<CmsResourceData>) this::onCmsData);
    }

    public void onBundleUpdated(BundleMeta meta) {

    }

    public List<BundleMeta> getBundleList() {
        return null;
    }

    public void startDownload(BundleMeta bundleMeta, String path, String filename) {
        String url = bundleMeta.downloadUrl;
        DownloadCallback callback = new DownloadCallback(this, bundleMeta);
        // A null or empty URL makes the call do nothing: no request is sent and the callback is
        // never used.
        if (!TextUtils.isEmpty(url)) {
            Request.Builder bodyBuilder = new Request.Builder();
            bodyBuilder.url(url);
            Request request = bodyBuilder.build();
            OkHttpClient client = HttpClientHolder.getBodyClient();
            // Without a filename, the last path segment is used, so a URL ending in /pkg/app.zip
            // gives app.zip. A URL with no slash is used whole, since lastIndexOf returns -1 and
            // -1 + 1 is 0.
            if (TextUtils.isEmpty(filename)) {
                filename = url.substring(url.lastIndexOf("/") + 1);
            }
            LogInternal.i("DownloadUtil", "download: " + url, null);
            Call call = client.newCall(request);
            app.net.http2.DownloadCallback httpCallback = new app.net.http2.DownloadCallback(url, callback, path, filename);
            call.enqueue(httpCallback);
        }
    }

    /**
     * Fetches the CMS resources from the server again; a new "super_cache" resource reaches
     * onCmsData through the subscription made in the constructor.
     */
    @SuppressLint("CheckResult")
    public void requestUpdate() {
        CmsManager.getInstance().getResourceCount().subscribe();
    }

    public void cancelAll() {

    }

    public void onStop() {

    }

    /**
     * Only the first data item's entries are used. A null or empty response, or a first item with
     * no entries, gives an empty list, and the listener is still called with it.
     */
    public final void onCmsData(CmsResourceData<BundleMeta> response) {
        LogInternal.d("JallaNia", "onNext CmsResource:" + response, null);
        List<BundleMeta> bundleArray = new ArrayList<>();
        if (!(response == null || response.data == null || response.data.size() <= 0)) {
            CmsDataItem<BundleMeta> dataItem = response.data.get(0);
            if (!(dataItem == null || dataItem.items == null || dataItem.items.size() <= 0)) {
                bundleArray.addAll(dataItem.items);
            }
        }
        if (this.mListener != null) {
            ((JallaNia) this.mListener).onBundleUpdate(bundleArray);
        }
    }

}
