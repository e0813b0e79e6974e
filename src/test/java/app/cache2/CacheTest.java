/*
 * Tests two caches. The first is a bundle cache: populate() loads files from unpacked bundle
 * folders into memory, and getResponse() serves them as web responses. The second is a preload
 * cache: preload() fetches a URL ahead of time, and getCache() hands the result out. A loopback
 * server answers every request with the same JSON body and holds any request under /slow until
 * release is counted down. The bundle test polls the in-memory response map, because populate()
 * fills it off the test thread. It also deletes the file on disk before serving, to show that the
 * answer comes from memory.
 */
package app.cache2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebResourceResponse;

import app.config2.DynamicConfig;

import com.uc.sdk.jallania.bundle.BundleInfo;
import com.uc.sdk.jallania.bundle.FileInfo;
import com.uc.sdk.jallania.bundle.PreloadRecord;
import com.uc.sdk.jallania.bundle.ResponseRecord;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jsbridge.cache.ResourceCache;
import jsbridge.cache.SortedQueryKeyFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The offline bundle cache and the page-resource preload cache, as the web cache subclasses them. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Counted down only in tearDown, so a /slow request stays blocked for the whole test, up to
     * the 20-second wait.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (request.getPath().startsWith("/slow")) {
                    // Holding the reply here is what keeps a preload still loading after its 200
                    // ms timeout has passed.
                    release.await(20, TimeUnit.SECONDS);
                }
                return new MockResponse().setBody("{\"page\":1}");
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // Counted down before shutdown, so a dispatcher thread still waiting on a /slow request is
        // freed before the server stops.
        release.countDown();
        server.shutdown();
    }

    private static String text(InputStream in) throws Exception {
        in.available();
        byte[] buffer = new byte[256];
        StringBuilder out = new StringBuilder();
        // Reads 256-byte chunks until read returns -1 at end of stream (or 0), appending each
        // chunk decoded as UTF-8.
        for (int n; (n = in.read(buffer, 0, buffer.length)) > 0; ) {
            out.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
        }
        return out.toString();
    }

    /**
     * Shared by every call in the JVM, so each helper bundle gets its own folder (bundle-0,
     * bundle-1 and so on) and a later bundle never overwrites an earlier one's file.
     */
    private static int bundles;

    private static BundleInfo bundle(String version, FileInfo file, String content) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bundle-" + bundles++);
        dir.mkdirs();
        Files.write(new File(dir, file.name).toPath(), content.getBytes(StandardCharsets.UTF_8));
        BundleInfo bundle = new BundleInfo();
        bundle.module = "m";
        bundle.version = version;
        bundle.valid = true;
        bundle.rank = 1;
        bundle.path = dir.getPath();
        // Keys the single file by its URL, copied into a HashMap so the bundle holds a mutable map
        // rather than the immutable singleton map.
        bundle.resMap = new HashMap<>(Collections.singletonMap(file.url, file));
        return bundle;
    }

    private static void awaitCached(ResourceCache<?> cache, String content) throws Exception {
        // Polls every 5 ms for up to 10 seconds; if the content never appears it returns without
        // failing, and the assertions that follow report the failure.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ResponseRecord record = cache.responseCache.get("index.js");
            if (record != null && content.equals(new String(record.data, StandardCharsets.UTF_8))) {
                return;
            }
            Thread.sleep(5);
        }
    }

    @Test
    public void bundleFilesAreServedAsWebResponsesAndKeptInMemoryOncePopulated() throws Exception {
        // The setting is in force only while the constructor runs and is reset to 0 in finally, so
        // only a value the constructor reads affects this cache, and later tests see 0.
        DynamicConfig.Companion.set("super_cache_max_file_entry", "4");
        ResourceCache<WebResourceResponse> cache;
        try {
            cache = new ResourceCache<>();
        } finally {
            DynamicConfig.Companion.set("super_cache_max_file_entry", "0");
        }
        FileInfo js = new FileInfo();
        js.name = "index.js";
        js.url = "https://page.example/index.js";
        js.mimeType = "application/javascript";
        BundleInfo bundle = bundle("1", js, "var a=1;");

        cache.populate(Collections.singletonList(bundle));
        awaitCached(cache, "var a=1;");
        // With the file gone from disk, the response below can only come from the bytes populate()
        // kept in memory.
        new File(bundle.path, "index.js").delete();
        WebResourceResponse response = cache.getResponse(js.url, bundle, js);

        assertEquals("application/javascript", response.getMimeType());
        assertEquals("hit", response.getResponseHeaders().get("x-jallania"));
        assertEquals("*", response.getResponseHeaders().get("Access-Control-Allow-Origin"));
        assertEquals("var a=1;", text(response.getData()));
        assertEquals(Collections.singletonList(bundle), cache.getBundles());

        BundleInfo update = bundle("2", js, "var a=2;");
        // A bundle with version 2 for the same module replaces version 1 once its file is in
        // memory.
        cache.populate(Collections.singletonList(update));
        awaitCached(cache, "var a=2;");
        // A further bundle with the same version 2 but different content; the asserts show that
        // both the served content and the bundle list stay with the first version 2.
        cache.populate(Collections.singletonList(bundle("2", js, "var a=3;")));
        assertEquals("var a=2;", text(cache.getResponse(js.url, update, js).getData()));
        assertEquals(Collections.singletonList(update), cache.getBundles());
        FileInfo gone = new FileInfo();
        gone.name = "gone.css";
        // A file name the bundle does not list gets null, not an empty response.
        assertNull(cache.getResponse("https://page.example/gone.css", bundle, gone));
    }

    @Test
    public void preloadedResourceIsHandedOutOnceWithItsSortedKey() throws Exception {
        SortedQueryKeyFactory cache = new SortedQueryKeyFactory();
        PreloadRecord record = new PreloadRecord();
        record.url = server.url("/api?b=2&a=1").toString();
        record.referer = "https://page.example/";
        record.timeout = 10000;

        cache.preload(record);
        // The preload was made with b=2&a=1; asking with a=1&b=2 still hits, because the key
        // factory sorts query parameters.
        ResponseRecord response = cache.getCache(server.url("/api?a=1&b=2").toString(), true);

        assertEquals("{\"page\":1}", text(response.inputStream));
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("https://page.example/", request.getHeader("Referer"));
        assertEquals("0.1.0", request.getHeader("X-JallaNia-Version"));
        // record.url sorts to the same key, so null here shows that the first lookup took the
        // entry out.
        assertNull(cache.getCache(record.url, true));
    }

    @Test
    public void aPreloadStillLoadingAfterItsTimeoutGivesTheErrorBody() throws Exception {
        SortedQueryKeyFactory cache = new SortedQueryKeyFactory();
        PreloadRecord record = new PreloadRecord();
        record.url = server.url("/slow").toString();
        record.timeout = 200;

        cache.preload(record);
        // Asked at once, while the server still holds /slow; the stream returned is a
        // PendingInputStream, and reading it after the 200 ms timeout yields the error body with
        // code -100.
        ResponseRecord response = cache.getCache(record.url, true);

        assertTrue(response.inputStream instanceof PreloadCache.PendingInputStream);
        assertEquals("{\"supercache\":{\"message\":\"\",\"code\":-100}}", text(response.inputStream));
    }
}
