package com.uc.datawings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.util.Base64;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.uc.datawings.match.MatcherHelper;

import app.analytics.AnalyticsManager;
import app.config2.DynamicConfig;
import app.net.http2.HttpClientHolder;
import app.packages.CommonUtils;
import app.wings.loader.NativeLoader;
import libdatawings.DataWingsNative;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Event recording of the started app, uploaded to a loopback log server. */
@RunWith(RobolectricTestRunner.class)
public class DataWingsTest {
    final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        CommonUtils.applogUrl = null;
        server.shutdown();
    }

    /**
     * The stand-in keeps its instances for the JVM, made on an earlier test's start; "ut" is made
     * anew on this start's settings (the log host and device id are read when it is made).
     */
    public static void renew() {
        DataWings.instances.remove("ut");
        DataWingsNative.instances.values().removeIf(instance -> instance.name.equals("ut"));
    }

    static void awaitMatcher() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        DataWings.matcherHandler.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * Starts the app's upload, each time after the matcher thread's work, until a batch posted to
     * the log host "/wa" carries the text (10 s at most); returns the last batch.
     */
    public static String uploadUntil(MockWebServer server, String text) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        String body = "";
        while (!body.contains(text) && System.currentTimeMillis() < deadline) {
            awaitMatcher();
            AnalyticsManager.INSTANCE.uploadNow();
            RecordedRequest upload = server.takeRequest(1, TimeUnit.SECONDS);
            if (upload != null) {
                assertEquals("POST", upload.getMethod());
                assertTrue(upload.getPath(), upload.getPath().startsWith("/wa/collect?chk="));
                body = upload.getBody().readUtf8();
            }
        }
        return body;
    }

    /** A record of the app's "ut" instance reaches the log server at the upload start. */
    @Test
    public void aRecordIsUploadedWhenTheUploadStartBroadcastArrives() throws Exception {
        CommonUtils.applogUrl = server.url("/log").toString();
        server.enqueue(new MockResponse().setBody("ok"));
        renew();
        DataWings dws = DataWings.getInstance("ut");
        // The native library can't be loaded here, so its stand-in records.
        assertTrue(NativeLoader.standIn && !dws.noop);
        // The sampling rules load on the matcher thread, and a record is matched there: each
        // step waits for that thread.
        awaitMatcher();

        dws.record(2101, null, DataWings.Builder.newInstance().build("ev_ct", "share").build("ev_ac", "probe_record"));
        awaitMatcher();
        UploadEntrance.uploadedInstances.remove("ut");
        DataWings.sendUploadInitBroadcast();
        shadowOf(Looper.getMainLooper()).idle();

        RecordedRequest upload = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(upload);
        assertTrue(upload.getPath(), upload.getPath().startsWith("/log?chk=") && upload.getPath().contains("&uuid=" + URLEncoder.encode(app.util.CommonUtils.getUtdid(RuntimeEnvironment.getApplication()), "UTF-8") + "&"));
        String records = upload.getBody().readUtf8();
        assertTrue(records, records.startsWith("ev_an=") && records.contains("`ev_ac=probe_record`") && records.contains("`ev_ct=share`"));
    }

    /**
     * A call through the shared client is recorded in "ut", and
     * uploadNow posts it to the log host of the setting; the backtick reply's sampling rules are
     * kept with their version.
     */
    @Test
    public void uploadNowPostsTheAppsRecordsToTheLogHostAndKeepsTheRepliedRules() throws Exception {
        DynamicConfig.Companion.set("log_url", server.url("/wa").toString());
        renew();
        server.enqueue(new MockResponse().setBody("probe"));
        String rules = Base64.encodeToString("{\"hit\":{\"vid\":77}}".getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE);
        server.enqueue(new MockResponse().setBody("retcode=0`retmsg=ok`proto_ver=1`body=" + rules));
        HttpClientHolder.getBasicClient().newCall(new Request.Builder().url(server.url("/probe/call")).build()).execute().close();
        assertEquals("/probe/call", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        // The call's record is written when the call ends, then matched on the matcher thread.
        String body = uploadUntil(server, "path=/probe/call");
        assertTrue(body, body.contains("path=/probe/call") && body.contains("`lt=ut"));
        long deadline = System.currentTimeMillis() + 10000;
        while (MatcherHelper.cacheVersion != 77 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(77, MatcherHelper.cacheVersion);
    }
}
