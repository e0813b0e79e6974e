/*
 * Keeps CMS resources in one on-disk cache directory and hands each to subscribers through a
 * BehaviorRelay per resource code. initCacheDir must run first, because fetchRemote returns an
 * empty stream while configKey is null. load takes resources from the cache files or from a given
 * JSON string, fetches the remote response, and sends both through persistAndDispatch. That method
 * writes each resource to a file named by its code, then pushes it into its relay on the main
 * thread. The remote ETag and ab id are kept in DynamicConfig, and the ETag goes back out on the
 * next fetch.
 */
package app.cms;

import android.util.ArrayMap;

import com.google.gson.Gson;
import com.uc.framework.cms.CmsProtocolResponse;
import com.uc.framework.cms.CmsResourceData;
import com.uc.sdk.ulog.LogInternal;

import com.jakewharton.rxrelay2.BehaviorRelay;

import app.config2.DynamicConfig;
import f.r.e.holder.SharedClientHolder;
import f.r.e.network.RetrofitManager;
import app.packages.CommonUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CmsManager {
    /**
     * Each cached resource is a file here, named by its resCode and holding the JSON text of its
     * content.
     */
    public static final String cacheDir = CommonUtils.get().getFilesDir().getAbsolutePath() + "/cms";

    /**
     * Created lazily by getResourceSubject, with one relay per resource code, so a late subscriber
     * still gets the latest resource for that code.
     */
    public ArrayMap<String, BehaviorRelay<CmsResource>> resourceMap;
    /**
     * Set by initCacheDir and used as the Retrofit key in fetchRemote.
     */
    public String configKey = null;

    private CmsManager() {
    }

    private static class Holder {
        public static final CmsManager INSTANCE = new CmsManager();
    }

    public static CmsManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns the relay for a code, creating and storing one on first request, so callers can
     * subscribe before any resource of that code has arrived.
     */
    public final BehaviorRelay<CmsResource> getResourceSubject(String resCode) {
        if (resourceMap == null) {
            resourceMap = new ArrayMap<>();
        }
        BehaviorRelay<CmsResource> resourceSubject;
        if (resourceMap.containsKey(resCode)) {
            resourceSubject = resourceMap.get(resCode);
        } else {
            resourceSubject = BehaviorRelay.create();
            resourceMap.put(resCode, resourceSubject);
        }
        return resourceSubject;
    }

    /**
     * 初始化缓存目录
     */
    public void initCacheDir(String configKey) {
        app.util.CommonUtils.requireNonEmpty(configKey);
        this.configKey = configKey;
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        file.isDirectory();
    }

    /**
     * Overwrites the stored ETag that fetchRemote sends, so the next request no longer carries the
     * previous one.
     */
    public void clearETag() {
        DynamicConfig.Companion.set("93AF85FF48F2E48B2281C4CCAA6468CA", "");
    }

    /**
     * Loads the cached or bundled resources together with the ones fetched from the network.
     */
    public void load(String localResource) {
        Observable<CmsResource> cmsResourceObservable;
        Consumer<CmsResource> resourceLogger;
        File file = new File(cacheDir);
        File[] files = file.listFiles();
        // The JSON string is used when the cache directory is missing or empty, or when
        // localResource is empty. Only a non-empty cache together with a non-empty string reads
        // the files.
        if (files == null || files.length == 0 || CommonUtils.isEmpty(localResource)) {
            Observable<CmsProtocolResponse> cmsProtocolResponseObservable = Observable.just(localResource)
                    .map(s -> {
                        CmsProtocolResponse cmsProtocolResponse = new CmsProtocolResponse();
                        // An empty string skips Gson and keeps a freshly built response.
                        if (!CommonUtils.isEmpty(localResource)) {
                            cmsProtocolResponse = new Gson().fromJson(s, CmsProtocolResponse.class);
                        }
                        return cmsProtocolResponse;
                    });
            cmsResourceObservable = toResources(cmsProtocolResponseObservable);
            resourceLogger = new HardcodeResourceLogger();
        } else {
            // Each file in the directory becomes one resource, read on an io thread.
            cmsResourceObservable = Observable.just(cacheDir)
                    .observeOn(Schedulers.io())
                    .flatMap(new LocalResourceLoader(), false, Integer.MAX_VALUE);
            resourceLogger = new LocalResourceLogger();
        }
        cmsResourceObservable = cmsResourceObservable.doAfterNext(resourceLogger);

        // A failed fetch becomes a stream that never emits, so the local resources still go
        // through. publish shares one request between the two subscriptions below.
        ConnectableObservable<CmsResource> resource = toResources(fetchRemote())
                .doAfterNext(new NetworkResourceLogger())
                .onErrorResumeNext(Observable.<CmsResource>never())
                .publish();
        // The local stream stops at the first remote resource. concatWith(never) keeps a remote
        // stream that completes with no items from stopping it early. The merge then carries the
        // remote resources, and forceDispatch true writes and dispatches every resource.
        persistAndDispatch(cmsResourceObservable.takeUntil(resource.concatWith(Observable.<CmsResource>never())).mergeWith(resource), true).subscribe();
        // connect() starts the network request once the subscription above listens, so no
        // resource it publishes goes by unheard.
        resource.connect();
    }

    /**
     * Saves the response's ETag and ab id, then expands it into one CmsResource per res_list
     * entry, both on an io thread.
     */
    public final Observable<CmsResource> toResources(Observable<CmsProtocolResponse> cmsProtocolResponseObservable) {
        return cmsProtocolResponseObservable
                .observeOn(Schedulers.io())
                .doOnNext(new ResponseHeaderSaver())
                .flatMap(new ResourceFlattener(), false, Integer.MAX_VALUE);
    }

    /**
     * Deserializes the content with the shared client as CmsResourceData parameterized by the
     * given class, through CmsResourceType.
     */
    public static CmsResourceData parseResource(Class<?> type, CmsResource resource) {
        return SharedClientHolder.getClient().fromJson(resource.content, new CmsResourceType<>(type));
    }

    /**
     * The write step runs on the emitting thread, which is an io thread for every caller here, and
     * only then does the dispatch step move to the main thread. With forceDispatch false, the
     * write is skipped when a file for the code already exists.
     */
    public final Observable<CmsResource> persistAndDispatch(Observable<CmsResource> cmsResourceObservable, final boolean forceDispatch) {
        return cmsResourceObservable
                .doOnNext(cmsResource -> {
                    // Missing or JSON null content is never written, and a code whose path
                    // resolves outside the cache directory is skipped.
                    if (cmsResource != null
                            && cmsResource.content != null
                            && !cmsResource.content.isJsonNull()
                            && (forceDispatch || needsWrite(cmsResource))
                            && isInCacheDir(cmsResource.resCode)) {
                        File file = app.util.CommonUtils.createFile(cacheDir + "/" + cmsResource.resCode);
                        byte[] bytes = cmsResource.content.toString().getBytes();
                        int len = bytes.length;
                        try {
                            // A failed write is ignored and does not stop the dispatch step.
                            app.util.CommonUtils.writeBytesToFile(file, null, bytes, 0, len, false);
                        } catch (IOException ignored) {
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(cmsResource -> {
                    // The relay is looked up, and created if absent, even when the resource is not
                    // pushed.
                    BehaviorRelay<CmsResource> resourceSubject = getResourceSubject(cmsResource.resCode);
                    if (null != cmsResource.content && !cmsResource.content.isJsonNull()
                            && (forceDispatch || needsWrite(cmsResource))) {
                        resourceSubject.accept(cmsResource);
                        LogInternal.d("CMSManager", "onCmsResourceUpdate :" + cmsResource, null);
                    }
                });
    }

    /**
     * Resolves both paths canonically and requires the target to lie strictly below the directory.
     * With cacheDir /d/cms, code home gives /d/cms/home and passes, while ../x gives /d/x and
     * fails. An IOException also fails.
     */
    private static boolean isInCacheDir(String resCode) {
        try {
            String base = new File(cacheDir).getCanonicalPath() + File.separator;
            String target = new File(cacheDir + "/" + resCode).getCanonicalPath();
            return target.startsWith(base) && target.length() > base.length();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True when no cache file exists for the code; a null resource gives false.
     */
    public final boolean needsWrite(CmsResource resource) {
        return resource != null && !app.util.CommonUtils.fileExists(cacheDir + "/" + resource.resCode);
    }

    /**
     * Runs one remote fetch through the write and dispatch steps and emits how many resources it
     * held, or -1 if the fetch or a step fails. With no configKey the stream is empty and the
     * count is 0.
     */
    public Observable<Integer> getResourceCount() {
        return persistAndDispatch(toResources(fetchRemote()), true)
                .collect(ArrayList::new, List::add)
                .toObservable()
                .map(List::size)
                .onErrorReturnItem(-1);
    }

    public final Observable<CmsProtocolResponse> fetchRemote() {
        // With no stored ETag the text null is sent in its place, so codes becomes cms_all:null.
        String eTag = DynamicConfig.get("93AF85FF48F2E48B2281C4CCAA6468CA", "null");
        String configKey = this.configKey;
        if (configKey == null) {
            return Observable.empty();
        }
        Retrofit retrofit = RetrofitManager.Companion.getRetrofit(configKey);
        return retrofit.create(CmsApi.class)
                .fetchCms("cms_all:" + eTag, "vebichfrmintsvprpf")
                .doOnNext(new NetworkResponseLogger())
                .doOnError(new NetworkErrorHandler());
    }

    /**
     * Returns the ab id last stored by ResponseHeaderSaver, or an empty string before any.
     */
    public String getAbId() {
        return DynamicConfig.get("CADB67585C6D88B7448BD288B5F8D097", "");
    }
}
