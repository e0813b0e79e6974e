/*
 * Serves WebView GET requests from local sources instead of the network, and gives the results to
 * the listener as values of type R. shouldInterceptRequest wraps the platform request and calls
 * handleRequest. handleRequest tries, in order, the preloaded-data cache, then the bundles found
 * through the Referer-keyed LRU map or the host's local and debug bundles, and last a set of debug
 * commands on one special host. findTarget matches a URL to a file entry inside a bundle and
 * records the bundle in that LRU map. It also starts preloads for any API templates listed on the
 * file entry. Bundle updates and finished downloads feed bundleStore asynchronously, and the
 * lookups read from it.
 */
package app.jallania;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.webkit.WebResourceRequest;

import app.cms.CmsManager;
import app.reader.state.JsBridgeService;
import jsbridge.cache.BundleDownloadManager;
import jsbridge.cache.ResourceCache;
import jsbridge.cache.SortedQueryKeyFactory;
import jsbridge.cache.WebResourceCache;
import app.net.params.UrlSanitizer;
import app.packages.CommonUtils;
import app.cache2.BundleCache;
import app.cache2.PreloadCache;
import jallania.callback.CacheStore;
import jallania.callback.Listener;
import jallania.callback.Observer;
import jallania.callback.Reporter;
import core.util.MatchResultWrapper;
import core.util.RegexPattern;
import app.base.net.HostUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.uc.sdk.jallania.bundle.BundleInfo;
import com.uc.sdk.jallania.bundle.BundleMeta;
import com.uc.sdk.jallania.bundle.FileInfo;
import com.uc.sdk.jallania.bundle.PreloadRecord;
import com.uc.sdk.jallania.bundle.ResponseRecord;
import com.uc.sdk.ulog.LogInternal;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generic over R, the response type that responseSource builds from a bundle file or a
 * ResponseRecord. Subclasses supply isEnabled.
 */
public abstract class JallaNia<R> implements Observer.Event {
    /**
     * Log tag used by every message in this class; it is assigned in the static initializer at the
     * end.
     */
    public static final String TAG;
    /**
     * Starts at -1 in the constructor.
     */
    public long mLastUpdateTime;
    /**
     * Maps a page URL to the bundle that served it, so that later requests carrying that page as
     * Referer search that bundle first. The constructor caps it at 100 entries, and the least
     * recently used entry is evicted.
     */
    public final LruCache<String, RefererBundles> refererCache;
    /**
     * Built in the constructor around this instance.
     */
    public Runnable refreshTask;
    /**
     * Holds the local and debug bundle lists and their per-host indexes. The refresh debug command
     * clears all of them.
     */
    public final JallaNiaManager bundleStore;
    public final Handler mHandler;
    /**
     * Built as a ResourceCache and cast to BundleCache at each use. It turns a matched file or a
     * ResponseRecord into the R handed back to the caller.
     */
    public final Listener<R> responseSource;
    /**
     * A BundleDownloadManager whose listener is this instance, set in the constructor.
     */
    public final Observer downloader;
    /**
     * Cast to PreloadCache both to start API preloads in findTarget and to look up preloaded data
     * in handleRequest.
     */
    public final CacheStore preloadRequester;
    /**
     * Passed to getBundleInfoListAsync after each finished download so the fresh bundle list gets
     * populated.
     */
    public JallaNiaManager.BundleInfoListCallback populateListener;

    /**
     * Searches the bundles in list order and stops at the first bundle that yields a target. With
     * populate false it still fills refererCache and starts API preloads, but returns null, so the
     * caller keeps searching. For each bundle it tries an exact lookup first. Next come a
     * scheme-less lookup (flag 4), a query-less lookup (flag 1), and both at once. The last stage
     * is regex entries (flag 2). For example, resFlag 5 enables all four exact lookups, while
     * resFlag 2 allows only the regex stage.
     */
    public R findTarget(List<BundleInfo> bundles, String url, String processedUrl, String ignoreQueryUrl, boolean populate) {
        LogInternal.d(TAG, "==findAndPopulateTarget", null);
        if (bundles == null) {
            return null;
        }
        // Shared across bundles and cleared for each one. It gathers named regex groups and then
        // query parameters, which fill the ${name} placeholders in API templates.
        HashMap<String, String> params = new HashMap<>();
        for (BundleInfo bundle : bundles) {
            if (bundle == null || bundle.resMap == null) {
                continue;
            }
            params.clear();
            LogInternal.d(TAG, "try to find target by processedUrl...", null);
            FileInfo target = bundle.resMap.get(processedUrl);
            // resFlag bits: 1 = match without query, 4 = match without scheme, 2 = dynamic url patterns
            boolean ignoreQuery = (bundle.resFlag & 1) != 0;
            boolean ignoreScheme = (bundle.resFlag & 4) != 0;
            boolean dynamicUrl = (bundle.resFlag & 2) != 0;
            boolean matchedByIgnoreQuery = false;
            // Records the key that found the target, because getResponse is called with it. The
            // regex stage does not change it, so a regex hit is served with whichever key the last
            // exact stage tried.
            String key = processedUrl;

            if (target == null && ignoreScheme) {
                LogInternal.d(TAG, "try to find target by processedUrl without scheme...", null);
                int separator;
                // Keeps the text after the separator index. When the URL is empty or has no
                // separator, the whole URL is used as the key.
                if (!TextUtils.isEmpty(processedUrl) && (separator = CommonUtils.indexOfSchemeSeparator(processedUrl)) >= 0) {
                    key = processedUrl.substring(separator + 1);
                } else {
                    key = processedUrl;
                }
                target = bundle.resMap.get(key);
            }

            // The key and the matchedByIgnoreQuery flag are set even when this lookup misses. A
            // later stage overwrites the key if it runs.
            if (target == null && ignoreQuery) {
                LogInternal.d(TAG, "try to find target by ignoreQueryUrl...", null);
                target = bundle.resMap.get(ignoreQueryUrl);
                matchedByIgnoreQuery = true;
                key = ignoreQueryUrl;
            }

            if (target == null && ignoreScheme && ignoreQuery) {
                LogInternal.d(TAG, "try to find target by ignoreQueryUrl without scheme...", null);
                int separator;
                if (!TextUtils.isEmpty(ignoreQueryUrl) && (separator = CommonUtils.indexOfSchemeSeparator(ignoreQueryUrl)) >= 0) {
                    key = ignoreQueryUrl.substring(separator + 1);
                } else {
                    key = ignoreQueryUrl;
                }
                target = bundle.resMap.get(key);
                matchedByIgnoreQuery = true;
            }

            // An entry reached only through a query-less key counts only if its matchType is 1.
            // Any other entry is dropped here, which lets the regex stage still run. For example,
            // a matchType 0 entry found by ignoreQueryUrl is discarded.
            if (matchedByIgnoreQuery && target != null && target.matchType != 1) {
                target = null;
            }

            // Only entries with matchType 2 are tried. Each pattern is compiled once and cached on
            // the FileInfo. The first entry whose pattern matches the whole processedUrl wins, so
            // the iteration order of resMap decides between several matching patterns.
            if (target == null && dynamicUrl) {
                LogInternal.d(TAG, "try to find target by dynamic url...", null);
                try {
                    FileInfo candidate = null;
                    MatchResultWrapper urlMatcher = null;
                    for (FileInfo file : bundle.resMap.values()) {
                        if (file.matchType == 2) {
                            LogInternal.d(TAG, "trying candidate: " + file.url, null);
                            if (file.urlPattern == null) {
                                file.urlPattern = RegexPattern.compile(file.url);
                            }
                            MatchResultWrapper fileMatcher = file.urlPattern.matcher(processedUrl);
                            if (fileMatcher.matcher.matches()) {
                                LogInternal.i(TAG, "we've found it! fileInfo: " + file, null);
                                candidate = file;
                                urlMatcher = fileMatcher;
                                break;
                            }
                            LogInternal.d(TAG, "not matched, continue...", null);
                        }
                    }

                    if (candidate != null) {
                        // the candidate stays the target even if extracting the named groups fails
                        target = candidate;
                        // Scans the pattern source for named-group declarations such as "?<id>".
                        // Each name is mapped to a 1-based group number through the compiled
                        // pattern's indexOf. For example, the pattern ".../(?<id>\d+)" against
                        // ".../42" puts id=42 into params.
                        MatchResultWrapper nameMatcher = RegexPattern.compile("\\?\\<(\\w+)\\>").matcher(candidate.url);
                        LogInternal.d(TAG, "try to extract group names...", null);
                        while (nameMatcher.matcher.find()) {
                            int groupCount = nameMatcher.matcher.groupCount();
                            LogInternal.d(TAG, "group count: " + groupCount, null);
                            if (groupCount > 0) {
                                for (int i = 1; i <= groupCount; i++) {
                                    String groupName = nameMatcher.group(i);
                                    LogInternal.d(TAG, "group name: " + groupName, null);
                                    if (!TextUtils.isEmpty(groupName)) {
                                        int index = urlMatcher.pattern.indexOf(groupName);
                                        int groupIndex = -1;
                                        if (index > -1) {
                                            groupIndex = index + 1;
                                        }
                                        // An unknown name throws, and the catch below logs it.
                                        // params then keeps only the groups read before the
                                        // failure.
                                        if (groupIndex < 0) {
                                            throw new IndexOutOfBoundsException("No group \"" + groupName + "\"");
                                        }
                                        String groupValue = urlMatcher.group(groupIndex);
                                        LogInternal.d(TAG, "group value: " + groupValue, null);
                                        if (!TextUtils.isEmpty(groupName)) {
                                            params.put(groupName, groupValue);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    CommonUtils.logErrorWithStack(TAG, "error while handling dynamic url", e);
                }
            }

            // Stores the bundle under both the original and the sanitized URL. Each put replaces
            // any earlier entry with a one-bundle list, so requests with this page as Referer
            // search only this bundle.
            if (target != null) {
                LogInternal.d(TAG, "found, FileInfo: " + target, null);
                refererCache.put(url, new RefererBundles(url, bundle));
                refererCache.put(processedUrl, new RefererBundles(processedUrl, bundle));
                // Scheme of the page, later prefixed to API templates that have no scheme of their
                // own.
                String scheme = CommonUtils.getScheme(processedUrl);
                List<String> apiList = target.apiList;
                if (apiList != null && apiList.size() > 0) {
                    try {
                        Uri uri = Uri.parse(processedUrl);
                        // Query parameters are added after the regex groups, so a query parameter
                        // with the same name overwrites the group's value.
                        for (String name : uri.getQueryParameterNames()) {
                            params.put(name, uri.getQueryParameter(name));
                        }

                        for (String api : target.apiList) {
                            MatchResultWrapper apiMatcher = RegexPattern.compile("\\$\\{(\\w+)\\}").matcher(api);
                            StringBuffer buffer = new StringBuffer();
                            while (apiMatcher.matcher.find()) {
                                if (apiMatcher.matcher.groupCount() > 0) {
                                    String name = apiMatcher.group(1);
                                    if (!TextUtils.isEmpty(name)) {
                                        String value = params.get(name);
                                        if (value != null) {
                                            apiMatcher.matcher.appendReplacement(buffer, apiMatcher.pattern.replaceProperties(value));
                                        }
                                    }
                                }
                            }
                            apiMatcher.matcher.appendTail(buffer);
                            String finalApi = buffer.toString();
                            if (TextUtils.isEmpty(CommonUtils.getScheme(finalApi))) {
                                finalApi = scheme + ":" + finalApi;
                            }

                            LogInternal.d(TAG, "final api: " + finalApi, null);
                            // Each resolved API is preloaded with the page as referer and the
                            // timeout from the file entry. The single try covers the whole loop,
                            // so one failure skips the remaining APIs of this target.
                            PreloadRecord record = new PreloadRecord();
                            record.url = finalApi;
                            record.referer = processedUrl;
                            record.timeout = target.apiTimeout;
                            ((PreloadCache) preloadRequester).preload(record);
                        }
                    } catch (Throwable e) {
                        CommonUtils.logErrorWithStack(TAG, "error while handling api requests", e);
                    }
                }

                // Returns right after the first bundle that has a target, so later bundles are
                // never searched, even when this returns null.
                if (populate) {
                    return (R) ((BundleCache) responseSource).getResponse(key, bundle, target);
                }
                return null;
            }
        }

        return null;
    }

    public abstract boolean isEnabled();

    /**
     * Fetches the current bundle info list asynchronously and passes it, together with the new
     * metas, to OnBundleUpdateCallback. The "remove" debug command calls this with null.
     */
    public void onBundleUpdate(List<BundleMeta> list) {
        LogInternal.d(TAG, "==onBundleUpdate", null);
        bundleStore.getBundleInfoListAsync(new OnBundleUpdateCallback(this, list));
    }

    /**
     * The request must be a WebResourceRequest. Any Throwable during lookup, a failed cast
     * included, yields null.
     */
    public R shouldInterceptRequest(Object request) {
        LogInternal.d(TAG, "==shouldInterceptRequest", null);
        if (request != null) {
            try {
                return handleRequest(new WebResourceCache.RequestHolder((WebResourceRequest) request), true);
            } catch (Throwable e) {
                return null;
            }
        }

        return null;
    }

    /**
     * Queues unpacking of the downloaded file, then asks for the bundle list with
     * populateListener.
     */
    public void onBundleDownloaded(BundleMeta meta, String filePath) {
        LogInternal.d(TAG, "==onBundleDownloaded, bundle: " + meta + " filePath: " + filePath, null);
        bundleStore.unpackBundleAsync(meta, filePath);
        LogInternal.d(TAG, "==populateBundles", null);
        bundleStore.getBundleInfoListAsync(populateListener);
    }

    /**
     * Only GET requests are handled. Sources are tried in a fixed order: preloaded data, bundles,
     * debug commands. The first source that produces a response wins.
     */
    public R handleRequest(Reporter request, boolean populate) {
        if (request == null) {
            return null;
        }

        WebResourceCache.RequestHolder holder = (WebResourceCache.RequestHolder) request;
        if (!holder.request.getMethod().equalsIgnoreCase("get")) {
            return null;
        }

        Uri uri = holder.request.getUrl();
        String originalUrl = uri.toString();
        // The sanitized URL is the key for every lookup. The original URL is used only to build
        // responses and for refererCache.
        String shrankUrl = UrlSanitizer.sanitizeUrl(holder.request.getUrl().toString());
        LogInternal.d(TAG, "original url: " + originalUrl, null);
        LogInternal.d(TAG, "shrank url: " + shrankUrl, null);
        PreloadCache preloadCache = (PreloadCache) preloadRequester;
        String preloadKey = preloadCache.processUrl(shrankUrl);
        ResponseRecord preloaded = preloadCache.getCache(preloadKey, true);
        // A preload entry counts as a hit only if it has a stream. Otherwise the bundle lookup
        // below runs.
        if (preloaded != null && preloaded.inputStream != null) {
            LogInternal.d(TAG, "Hit Data Preload Cache!!! url: " + originalUrl, null);
            if (populate) {
                return (R) ((BundleCache) responseSource).buildResponse(originalUrl, preloaded);
            }
            return null;
        }

        Map<String, String> requestHeaders = holder.request.getRequestHeaders();
        String referer = requestHeaders != null ? requestHeaders.get("Referer") : null;
        // A URL without a host throws here, and shouldInterceptRequest turns that into null.
        String host = uri.getHost().toLowerCase();
        String ignoreQueryUrl = CommonUtils.stripQueryAndFragment(shrankUrl);
        LogInternal.d(TAG, "ignoreQueryUrl: " + ignoreQueryUrl, null);
        LogInternal.d(TAG, "referer: " + referer, null);
        LogInternal.d(TAG, "host: " + host, null);
        // Without a Referer, the request's own URL is looked up in refererCache, then in the
        // host's local bundles, then in its debug bundles. With a Referer, only that referer's
        // cached bundle is searched, with no fallback to the host's bundles.
        if (TextUtils.isEmpty(referer)) {
            RefererBundles cached = refererCache.get(shrankUrl);
            R result = null;
            if (cached != null) {
                LogInternal.d(TAG, "try to find in cached referer bundles...", null);
                result = findTarget(cached.bundleInfos, originalUrl, shrankUrl, ignoreQueryUrl, populate);
            }

            if (result == null) {
                LogInternal.d(TAG, "try to find in local bundles...", null);
                result = findTarget(bundleStore.getDomainBundleInfos(host), originalUrl, shrankUrl, ignoreQueryUrl, populate);
            }

            if (result == null) {
                LogInternal.d(TAG, "try to find in debug bundles...", null);
                result = findTarget(bundleStore.getDebugDomainBundleInfos(host), originalUrl, shrankUrl, ignoreQueryUrl, populate);
            }

            if (result != null) {
                return result;
            }
        } else {
            RefererBundles cached = refererCache.get(referer);
            if (cached != null) {
                LogInternal.d(TAG, "try to find in referer bundle...", null);
                R result = findTarget(cached.bundleInfos, originalUrl, shrankUrl, ignoreQueryUrl, populate);
                if (result != null) {
                    return result;
                }
            } else {
                LogInternal.d(TAG, "no referer bundle found...", null);
            }
        }

        // Reached on every bundle miss, but it acts only when the host is "jallania.debug".
        LogInternal.d(TAG, "try to process debug command...", null);
        boolean forMainFrame = holder.request.isForMainFrame();
        ResponseRecord debugRecord = null;
        try {
            String debugHost = uri.getHost();
            if (!TextUtils.isEmpty(debugHost) && "jallania.debug".equals(debugHost.toLowerCase())) {
                String path = uri.getPath();
                String command;
                if (!TextUtils.isEmpty(path)) {
                    // Lowercases the path and removes its first slash, so "/api/Version" becomes
                    // "api/version". An empty path gives an empty command, which renders the
                    // status page.
                    command = path.toLowerCase().replaceFirst("/", "");
                } else {
                    command = "";
                }

                // only main frame requests without a referer or whitelisted referers may run commands, unless the flag allows all
                if (!CommonUtils.getBooleanFlag()) {
                    boolean whitelisted = JsBridgeService.InstanceHolder.INSTANCE.isWhitelistedHost(HostUtil.getHost(referer));
                    if (!whitelisted && !(forMainFrame && TextUtils.isEmpty(referer))) {
                        // A blocked request falls through to the default case and gets the status
                        // page instead of running the command.
                        command = "";
                    }
                }

                String origin = uri.getScheme() + "://" + uri.getAuthority();
                // A page that redirects at once back to the debug host root, so the commands that
                // act return the user to the status page.
                String redirectPage = "<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + origin + "\"></head></html>";
                int cacheType = 0;
                switch (command) {
                    case "download": {
                        String downloadUrl = uri.getQueryParameter("url");
                        if (TextUtils.isEmpty(downloadUrl)) {
                            debugRecord = null;
                            break;
                        }
                        boolean debug = uri.getBooleanQueryParameter("debug", false);
                        String cacheTypeParameter = uri.getQueryParameter("cacheType");
                        // A missing or non-numeric cacheType leaves it at 0. Integer.valueOf(null)
                        // also throws NumberFormatException, which is caught here.
                        try {
                            cacheType = Integer.valueOf(cacheTypeParameter);
                        } catch (NumberFormatException e) {
                        }

                        BundleMeta meta = new BundleMeta();
                        // The module name comes from the hash of the URL, so downloading the same
                        // URL again reuses the same module and zip name.
                        meta.module = "Debug-" + downloadUrl.hashCode();
                        meta.version = "0.0.1";
                        meta.downloadUrl = downloadUrl;
                        meta.cacheType = cacheType;
                        // With debug=true the bundle goes under the debug data path set in the
                        // constructor, otherwise under the normal root path.
                        String directory = debug ? bundleStore.debugDataPath : bundleStore.getRootPath();
                        ((BundleDownloadManager) downloader).startDownload(meta, directory, bundleStore.toZipName(meta.module));
                        debugRecord = buildResponse("text/html", "UTF-8", redirectPage.getBytes());
                        LogInternal.d(TAG, "downloading: " + meta, null);
                        break;
                    }
                    case "refresh": {
                        // Drops the referer map, all populated responses, and every bundle list
                        // and per-host index, and resets both loaded flags.
                        refererCache.evictAll();
                        ((BundleCache) responseSource).removeAll();
                        JallaNiaManager manager = bundleStore;
                        manager.loaded = false;
                        manager.bundleInfos.clear();
                        manager.debugLoaded = false;
                        manager.debugBundleInfos.clear();
                        manager.domainBundleInfos.clear();
                        manager.debugDomainBundleInfos.clear();
                        debugRecord = buildResponse("text/html", "UTF-8", redirectPage.getBytes());
                        LogInternal.d(TAG, "status reset", null);
                        break;
                    }
                    case "remove":
                        onBundleUpdate(null);
                        debugRecord = buildResponse("text/html", "UTF-8", redirectPage.getBytes());
                        LogInternal.d(TAG, "all local bundles removed", null);
                        break;
                    case "update":
                        CmsManager cms = CmsManager.getInstance();
                        // A fresh fetch re-publishes "super_cache", which reaches onBundleUpdate through the downloader; errors are logged by CmsManager.
                        cms.persistAndDispatch(cms.toResources(cms.fetchRemote()), true).subscribe(resource -> { }, error -> { });
                        debugRecord = buildResponse("text/html", "UTF-8", redirectPage.getBytes());
                        LogInternal.d(TAG, "get update from server", null);
                        break;
                    case "favicon.ico":
                        // The empty array is not null, so the block below still turns it into a
                        // response with an empty body.
                        debugRecord = buildResponse("image/png", "UTF-8", new byte[0]);
                        break;
                    case "api/version": {
                        JSONObject json = new JSONObject();
                        json.put("version", "0.1.0");
                        json.put("commit", "0512418");
                        json.put("commitTime", "Mon May 27 16:12:52 2019 +0800");
                        debugRecord = buildResponse("application/json", "UTF-8", json.toJSONString().getBytes());
                        break;
                    }
                    case "api/bundles/populated":
                        debugRecord = buildResponse("application/json", "UTF-8",
                                JSON.toJSONString(((BundleCache) responseSource).getBundles()).getBytes());
                        break;
                    case "api/bundles/local":
                        debugRecord = buildResponse("application/json", "UTF-8",
                                JSON.toJSONString(bundleStore.getBundleInfos()).getBytes());
                        break;
                    case "api/bundles/debug":
                        debugRecord = buildResponse("application/json", "UTF-8",
                                JSON.toJSONString(bundleStore.getDebugBundleInfos()).getBytes());
                        break;
                    case "api/bundles/downloading":
                        debugRecord = buildResponse("application/json", "UTF-8",
                                JSON.toJSONString(((BundleDownloadManager) downloader).getBundleList()).getBytes());
                        break;
                    default:
                        debugRecord = buildResponse("text/html", "UTF-8", buildDebugPage().getBytes());
                        break;
                }

                // Only a record with data gets a stream. A download command without a url leaves
                // the record null, and that request then gets no response.
                if (debugRecord != null && debugRecord.data != null) {
                    debugRecord.inputStream = new ByteArrayInputStream(debugRecord.data);
                } else {
                    debugRecord = null;
                }
            }
        } catch (Throwable e) {
            CommonUtils.logDebugWithStack(TAG, "error while processing debug command", e);
            debugRecord = null;
        }

        // Debug responses are built only when populate is true.
        if (debugRecord != null && debugRecord.inputStream != null && populate) {
            return (R) ((BundleCache) responseSource).buildResponse(originalUrl, debugRecord);
        }

        return null;
    }

    /**
     * Builds an HTML status page with the version lines, then four bundle sections in a fixed
     * order: populated, local, debug and downloading.
     */
    public String buildDebugPage() {
        StringBuilder builder = new StringBuilder();
        builder.append("<html><head>");
        builder.append("<title>JallaNia Debug</title>");
        builder.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">");
        builder.append("</head><body style=\"word-wrap: break-word;\">");
        builder.append("<h1>SuperCache</h1>");
        builder.append("Version: ").append("0.1.0").append("<br/>");
        builder.append("Commit: ").append("0512418");
        builder.append("<br/>CommitTime: ").append("Mon May 27 16:12:52 2019 +0800");
        List populated = ((BundleCache) responseSource).getBundles();
        builder.append("<h1>Populated Bundles</h1>");
        this.appendBundleList(populated, builder);
        List<BundleInfo> local = bundleStore.getBundleInfos();
        builder.append("<h1>Local Bundles</h1>");
        this.appendBundleList(local, builder);
        List<BundleInfo> debug = bundleStore.getDebugBundleInfos();
        builder.append("<h1>Debug Bundles</h1>");
        this.appendBundleList(debug, builder);
        List downloading = ((BundleDownloadManager) downloader).getBundleList();
        builder.append("<h1>Downloading Bundles</h1>");
        this.appendBundleList(downloading, builder);
        builder.append("</body></html>");
        return builder.toString();
    }

    /**
     * A null or empty list prints "N/A". BundleInfo entries also get their path, validity, domains
     * and flags, plus one block per file with a link to the file's URL.
     */
    public void appendBundleList(List<? extends BundleMeta> list, StringBuilder builder) {
        if (list != null && list.size() != 0) {
            for (BundleMeta meta : list) {
                builder.append("<h2>Module: ").append(meta.module).append("</h2>");
                builder.append("Version: ").append(meta.version).append("<br/>");
                builder.append("Url: ").append(meta.downloadUrl).append("<br/>");
                builder.append("Md5: ").append(meta.md5).append("<br/>");
                builder.append("CacheType: ").append(meta.cacheType).append("<br/>");
                builder.append("Rank: ").append(meta.rank);
                if (meta instanceof BundleInfo) {
                    BundleInfo info = (BundleInfo) meta;
                    builder.append("<br/>Path: ").append(info.path);
                    builder.append("<br/>Valid: ").append(info.valid);
                    builder.append("<br/>LastModified: ").append(info.lastModified);
                    builder.append("<br/>Domains: ").append(info.domains);
                    builder.append("<br/>ResFlag: ").append(info.resFlag);
                    Map<String, FileInfo> resMap = info.resMap;
                    if (resMap == null) {
                        builder.append("<br/>ERROR: resMap is empty");
                    } else {
                        Collection<FileInfo> files = resMap.values();
                        builder.append("<br/>Item Count: ").append(files.size());
                        builder.append("<br/>");

                        for (FileInfo file : files) {
                            builder.append("<br/>").append("file: ").append(file.name);
                            builder.append("<br/>").append("matchType: ").append(file.matchType);
                            builder.append("<br/>").append("apiList: ").append(file.apiList);
                            builder.append("<br/>").append("apiTimeout: ").append(file.apiTimeout).append("<br/>");
                            builder.append("<a href='").append(file.url).append("'>").append(file.url).append("</a><br/>");
                        }
                    }
                }
            }

        } else {
            builder.append("<h2>N/A</h2>");
        }
    }

    /**
     * Fills in only the type, the encoding and the data. The caller must set inputStream, or
     * handleRequest discards the record.
     */
    public final ResponseRecord buildResponse(String mimeType, String encoding, byte[] data) {
        ResponseRecord record = new ResponseRecord();
        record.mimeType = mimeType;
        record.encoding = encoding;
        record.data = data;
        return record;
    }

    /**
     * Always holds a one-element list with the bundle it was built for.
     */
    public static class RefererBundles {
        public List<BundleInfo> bundleInfos = new ArrayList<>();

        public RefererBundles(String url, BundleInfo info) {
            this.bundleInfos.add(info);
        }
    }

    /**
     * Sets up the bundle store and both of its paths before the caches and the downloader. The
     * downloader's listener is set to this instance before any download can start.
     */
    public JallaNia() {
        this.mLastUpdateTime = -1L;
        this.refreshTask = new UpdateTimerTask(this);
        this.populateListener = new GetAndPopulateCallback(this);

        LogInternal.d(TAG, "==JallaNia, initializing...", null);
        this.mHandler = new Handler(Looper.getMainLooper());
        this.bundleStore = new JallaNiaManager();
        this.bundleStore.setDataPath(CommonUtils.get().getFilesDir().toString());
        String debugDataPath;
        try {
            // If the external storage path cannot be read, the debug data path falls back to an
            // empty string.
            debugDataPath = Environment.getExternalStorageDirectory().getPath();
        } catch (Throwable e) {
            CommonUtils.logErrorWithStack(TAG, "==getDebugDataPath, failed.", e);
            debugDataPath = "";
        }
        this.bundleStore.setDebugDataPath(debugDataPath);
        this.responseSource = new ResourceCache<>();
        this.downloader = new BundleDownloadManager();
        ((BundleDownloadManager) downloader).mListener = this;
        this.preloadRequester = new SortedQueryKeyFactory();
        // LruCache counts one unit per entry by default, so this keeps at most 100 pages.
        this.refererCache = new LruCache<>(100);
    }

    /**
     * Empty by default.
     */
    public void onStart() {
    }

    /**
     * 300000 milliseconds, which is five minutes.
     */
    public long getUpdateInterval() {
        return 300000L;
    }

    static {
        TAG = "d";
    }
}
