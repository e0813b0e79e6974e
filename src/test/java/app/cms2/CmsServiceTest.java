/*
 * Runs the launch task that fetches the CMS JSON from a loopback server, then checks what follows.
 * The common_params values land in the dynamic config, the ab id is kept, and each bundle listed
 * under super_cache is downloaded as a zip, unpacked and used to answer matching WebView requests
 * through the web resource cache. The server replies by path with the query string dropped, so
 * each test registers its bodies in replies before the task runs. bundleZip and cms build the two
 * payloads, md5 names the bundle's file after its content, and intercept asks the cache the way a
 * page's GET would. Tests wait with until, because download and unpacking happen off the test
 * thread.
 */
package app.cms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.uc.vidchat.Await.until;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.cms.CmsManager;
import app.config2.DynamicConfig;
import app.launch.TaskCreator;
import com.uc.vidchat.business.process.main.MainIpcService;
import jsbridge.cache.WebResourceCache;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The CMS start message and the offline web bundles it lists, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class CmsServiceTest {
    static final String PAGE = "console.log('offline');";

    final MockWebServer server = new MockWebServer();
    final Map<String, MockResponse> replies = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Drops everything from the first ? so that /json_all?prd=... finds the /json_all
                // entry; unregistered paths get a 404.
                MockResponse reply = replies.get(request.getPath().replaceAll("\\?.*", ""));
                return reply != null ? reply : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Both hosts point at the server, so whichever host the manager picks, its request reaches
        // the loopback server.
        DynamicConfig.Companion.set("cms_host", server.url("/").toString());
        DynamicConfig.Companion.set("cms_test_host", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    static String md5(byte[] data) throws Exception {
        // BigInteger(1, ...) reads the digest as positive, and %032x pads it with leading zeros to
        // 32 lowercase hex digits, the form used as the file name.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    /** A bundle zip: its manifest and one file named by the md5 of its content. */
    static Buffer bundleZip(String module, String url, String fileName, byte[] content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            // The manifest lists one resource: fileName, served for url as UTF-8 JavaScript, in
            // module version 1.
            zip.write(("{\"module\":\"" + module + "\",\"version\":\"1\",\"res\":[{\"name\":\"" + fileName
                    + "\",\"url\":\"" + url + "\",\"mimeType\":\"application/javascript\",\"encoding\":\"utf-8\"}]}")
                    .getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(fileName));
            zip.write(content);
        }
        return new Buffer().write(bytes.toByteArray());
    }

    static String cms(String probe, String module, String zipUrl) {
        return "{\"ab_id\":\"ab-" + probe + "\",\"res_list\":{"
                + "\"common_params\":{\"data\":[{\"data_id\":\"d\",\"items\":[{\"cms_probe\":\"" + probe + "\"}]}]},"
                + "\"super_cache\":{\"data\":[{\"data_id\":\"d\",\"items\":[{\"module\":\"" + module
                + "\",\"version\":\"1\",\"downloadUrl\":\"" + zipUrl + "\",\"md5\":\"\",\"cacheType\":0,\"rank\":0}]}]}}}";
    }

    /**
     * Only getUrl varies; every request is a sub-resource GET with no headers, no redirect and no
     * gesture.
     */
    static WebResourceResponse intercept(String url) {
        return WebResourceCache.getInstance().shouldInterceptRequest(new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        });
    }

    /**
     * The launch task's message 100 loads the served CMS: common_params reach the
     * dynamic config, each resource is cached, and the bundle that super_cache lists is downloaded,
     * unpacked and then answers the page's request offline.
     */
    @Test
    public void theLaunchMessageAppliesTheServedConfigAndItsBundleServesPagesOffline() throws Exception {
        byte[] script = PAGE.getBytes(StandardCharsets.UTF_8);
        replies.put("/json_all", new MockResponse().setBody(cms("served", "m1", server.url("/m1.zip").toString())));
        replies.put("/m1.zip", new MockResponse().setBody(bundleZip("m1", "https://page.test/app.js", md5(script), script)));
        // Creates the cache singleton before the task runs, so it already exists when the bundle
        // arrives.
        WebResourceCache.getInstance();
        Robolectric.setupService(MainIpcService.class);

        new TaskCreator.CmsServiceTask().run();
        // The probe value comes only from common_params, so seeing it shows the CMS reply was
        // parsed and applied.
        until(() -> "served".equals(DynamicConfig.get("cms_probe", "")));

        assertTrue(server.takeRequest().getPath().startsWith("/json_all?prd=vidchat&"));
        assertEquals("ab-served", CmsManager.getInstance().getAbId());
        assertTrue(new File(CmsManager.cacheDir, "super_cache").isFile());
        // Waits until the bundle is unpacked and serving; either form of the URL counts.
        until(() -> intercept("https://page.test/app.js?v=2") != null || intercept("https://page.test/app.js") != null);
        WebResourceResponse response = intercept("https://page.test/app.js");
        assertNotNull(response);
        assertEquals("application/javascript", response.getMimeType());
        assertEquals(PAGE, new Buffer().readFrom(response.getData()).readUtf8());
        // A URL the bundle does not list gets null, which leaves the WebView to load it from the
        // network.
        assertNull(intercept("https://page.test/other.js"));
    }

    /** A bundle whose file does not match its md5 name is kept but serves nothing. */
    @Test
    public void aBundleFailingItsMd5CheckServesNothing() throws Exception {
        byte[] script = PAGE.getBytes(StandardCharsets.UTF_8);
        replies.put("/json_all", new MockResponse().setBody(cms("bad", "m2", server.url("/m2.zip").toString())));
        // The file is named after the md5 of "other" but holds the script, so its name and content
        // disagree.
        replies.put("/m2.zip", new MockResponse().setBody(bundleZip("m2", "https://bad.test/app.js", md5("other".getBytes()), script)));
        WebResourceCache.getInstance();
        Robolectric.setupService(MainIpcService.class);

        new TaskCreator.CmsServiceTask().run();
        // Waits until the bundle store lists m2, so the null below is not simply a bundle that has
        // not loaded yet.
        until(() -> WebResourceCache.getInstance().bundleStore.getBundleInfos().stream().anyMatch(b -> "m2".equals(b.module)));

        assertNull(intercept("https://bad.test/app.js"));
    }
}
