/*
 * Drives the attribution SDK end to end in Robolectric against AttrServer's loopback server. Each
 * test sets AttrServer.replies and starts an activity. It then calls waitFor, which advances the
 * fake clock and idles the SDK's log thread and the main looper until a condition holds.
 * Assertions read three things: the paths and bodies the server recorded, the channel the app
 * keeps in AppPreferences, and the attribution hit the app sent through UTAnalytics. Each test
 * begins from the state that AttrServer.newProcess sets up when the app starts.
 */
package app.attr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import app.attr.core2.HandlerDispatcher;
import app.attribution.AttrCallback;
import app.attribution.AttrReporter;
import app.prefs2.AppPreferences;
import app.security2.SecureCipher;

import com.alvoro.attr.sdk.AttrTracker;
import com.alvoro.attr.sdk.util.WsgUtils;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.ut.mini.UTAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AttrTrackerTest {
    /**
     * The preference key under which the app keeps the attributed channel. Reading it gives an
     * empty string while no channel is kept.
     */
    static final String CHANNEL = "1b837a3e7ddd1b102d4173931866537f";

    /** The server's replies: its config (activation 2 s after the start), then this activation answer. */
    static Dispatcher replies(String activation) {
        // The config path answers with a first wait of 2, and the activation path answers with the
        // given JSON. Any other path, such as error or DAU uploads, gets a bare success.
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                if (path.equals("/api/attr/config/query")) {
                    return new MockResponse().setBody("{\"result_code\":\"SUCC\",\"data\":{\"part_attribution.first_wait_time\":2}}");
                }
                if (path.equals("/api/attr/active_data/submit")) {
                    return new MockResponse().setBody("{\"result_code\":\"SUCC\",\"data\":" + activation + "}");
                }
                return new MockResponse().setBody("{\"result_code\":\"SUCC\"}");
            }
        };
    }

    /** The app's last attribution report, or null. */
    static Map<String, String> report() {
        // Holds the list's lock so the scan sees a consistent list. Scanning from the end returns
        // the newest attribution hit, so an older hit left in the list is skipped unless the test
        // cleared it.
        synchronized (UTAnalytics.sentHits) {
            for (int i = UTAnalytics.sentHits.size() - 1; i >= 0; i--) {
                if ("attribution".equals(UTAnalytics.sentHits.get(i).get("ev_ct"))) {
                    return UTAnalytics.sentHits.get(i);
                }
            }
        }
        return null;
    }

    /**
     * AttrServer.requests is appended as each request arrives, so the paths are in arrival order.
     * An indexOf comparison on this list therefore compares the order in which requests were sent.
     */
    List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (RecordedRequest request : AttrServer.requests) {
            paths.add(request.getRequestUrl().encodedPath());
        }
        return paths;
    }

    /** From the app's start the SDK waits for the first screen, asks its config, then activates; the app keeps the channel. */
    @Test
    public void appStartActivatesAfterTheFirstScreenAndStoresTheChannel() {
        AttrServer.replies = replies("{\"is_attr_success\":true,\"pub\":\"fb\",\"subpub\":\"ad1\",\"attr_type\":\"gp\"}");
        UTAnalytics.sentHits.clear();
        // Nothing is sent before a screen starts.
        shadowOf(HandlerDispatcher.Holder.INSTANCE.logThread.getLooper()).idle();
        assertTrue(paths().toString(), paths().isEmpty());

        Robolectric.buildActivity(Activity.class).setup();
        // waitFor moves the clock in 500 ms steps, which carries the SDK past the first wait given
        // in the config reply.
        waitFor(() -> !AppPreferences.getString(CHANNEL).isEmpty());
        // The kept channel is pub and subpub joined by '#': "fb" and "ad1" give "fb#ad1".
        assertEquals("fb#ad1", AppPreferences.getString(CHANNEL));
        List<String> paths = paths();
        assertTrue(paths.toString(), paths.indexOf("/api/attr/config/query") >= 0
                && paths.indexOf("/api/attr/config/query") < paths.indexOf("/api/attr/active_data/submit"));
        // Signed with the app's own key code: its id, and the signature's version prefix.
        RecordedRequest first = AttrServer.requests.get(0);
        assertEquals(String.valueOf(SecureCipher.keyCode), first.getRequestUrl().queryParameter("app_id"));
        // The sign parameter starts with keyCode as four lowercase hex digits; a keyCode of 26
        // would give the prefix 001a.
        assertTrue(first.getRequestUrl().queryParameter("sign").startsWith(String.format("%04x", SecureCipher.keyCode)));
        // This host has no Play Store: its install referrer is "not supported", which the error upload tells.
        String errors = "";
        for (RecordedRequest request : AttrServer.requests) {
            if (request.getRequestUrl().encodedPath().equals("/api/attr/error/submit")) {
                errors += request.getBody().readUtf8();
            }
        }
        assertTrue(errors, errors.contains("\"error_code\":\"GP_REFERER_FEATURE_NOT_SUPPORTED\""));
        Map<String, String> hit = report();
        assertEquals("1", hit.get("ret"));
        // or_ch is empty on this start, while the init test below sees the channel it passes to
        // AttrCallback.
        assertEquals("", hit.get("or_ch"));
        assertEquals("fb", hit.get("ret_pub"));

        // The activation counts as today's DAU; on a later day, tracking uploads it once.
        AttrManager.SingletonHolder.INSTANCE.configStore.putValue("943fe94b6651cb74bceda06e2ed63160", "2000-01-01");
        AttrManager.SingletonHolder.INSTANCE.startTrack();
        // Tracking is started twice in a row. The idle below lets any duplicate upload run before
        // the count, which must still be exactly one.
        AttrManager.SingletonHolder.INSTANCE.startTrack();
        waitFor(() -> paths().contains("/api/attr/dau/submit"));
        shadowOf(HandlerDispatcher.Holder.INSTANCE.logThread.getLooper()).idle();
        assertEquals(1, Collections.frequency(paths(), "/api/attr/dau/submit"));
    }

    /** The activation carries the channel in the APK's ZIP comment, the Play Store's install referrer and the ad id. */
    @Test
    public void activationCarriesTheApkChannelTheInstallReferrerAndTheAdId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An APK (larger than the 8 KB tail the reader reads) with its channel in the ZIP comment.
        File apk = new File(app.getCacheDir(), "base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The entry is 16 KB of seeded random bytes, which deflate can barely shrink. The file
            // therefore stays beyond the 8 KB tail, and the comment can only be found at its end.
            byte[] dex = new byte[16384];
            new Random(7).nextBytes(dex);
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(dex);
            zip.closeEntry();
            zip.setComment("ch=promo7");
        }
        // Pointing sourceDir at this file makes it the APK the SDK reads its channel from.
        app.getApplicationInfo().sourceDir = apk.getPath();
        // This device has Play services (the ad-id stand-in) and a Play Store that answers the referrer.
        ((ShadowInstrumentation) Shadow.extract(ShadowInstrumentation.getInstrumentation())).getUnbindableActions().clear();
        // The connection is made inside bindService itself, so the SDK receives its binder without
        // waiting for a looper pass.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        // As on a device, unbinding doesn't report a disconnection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", AdvertisingIdService.class.getName()), AdvertisingIdService.binder(app));
        ComponentName referrerService = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        // Installs a package that declares the referrer service's class, so the package manager
        // can resolve the component that the bind intent names.
        PackageInfo store = new PackageInfo();
        store.packageName = referrerService.getPackageName();
        store.versionCode = 80837300;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        ServiceInfo service = new ServiceInfo();
        service.packageName = store.packageName;
        service.name = referrerService.getClassName();
        service.applicationInfo = store.applicationInfo;
        store.services = new ServiceInfo[] {service};
        shadowOf(app.getPackageManager()).installPackage(store);
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(referrerService);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, referrerService,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle a(Bundle request) {
                        Bundle details = new Bundle();
                        // The stub echoes the package_name the SDK sends. The expected
                        // gp_attr_info below therefore also proves that the SDK asked about its
                        // own package.
                        details.putString("install_referrer", "utm_source=ad&pkg=" + request.getString("package_name"));
                        return details;
                    }
                });
        AttrServer.replies = replies("{\"is_attr_success\":true,\"pub\":\"gp\"}");
        Robolectric.buildActivity(Activity.class).setup();
        waitFor(() -> paths().contains("/api/attr/active_data/submit"));

        // Both lists keep arrival order, so the index found in paths() picks the activation
        // request out of AttrServer.requests.
        RecordedRequest activation = AttrServer.requests.get(paths().indexOf("/api/attr/active_data/submit"));
        JSONObject body = new JSONObject(activation.getBody().readUtf8());
        assertEquals("ch=promo7", body.getString("apk_attr_info"));
        assertEquals("utm_source=ad&pkg=" + app.getPackageName(), body.getString("gp_attr_info"));
        assertEquals(AdvertisingIdService.advertisingId(app), body.getString("adid"));
        // With the referrer and the ad id both obtained, no error upload happens at all, unlike on
        // the first test's host.
        assertTrue(paths().toString(), !paths().contains("/api/attr/error/submit"));
    }

    /** Without a device id, init fails at once: the app reports it (-1) and nothing is sent. */
    @Test
    public void initWithoutUtdidReportsTheFailure() {
        UTAnalytics.sentHits.clear();
        // The empty second argument makes init fail at once and synchronously, so the report is
        // read without waiting.
        AttrTracker.init(RuntimeEnvironment.getApplication(), "", WsgUtils.WSG_VERSION_3, "app-key", 1, "secret", null,
                new AttrCallback(new AttrReporter(), "gp_channel"));
        Map<String, String> hit = report();
        assertEquals("-1", hit.get("ret"));
        assertEquals("gp_channel", hit.get("or_ch"));
    }

    /** A refused activation is sent three times, 5 s apart; then the app reports the failure (0) and keeps no channel. */
    @Test
    public void refusedActivationIsRetriedThenReportedAsFailed() {
        // Every activation attempt in this test is answered with is_attr_success false.
        AttrServer.replies = replies("{\"is_attr_success\":false}");
        UTAnalytics.sentHits.clear();
        Robolectric.buildActivity(Activity.class).setup();
        // waitFor's 500 ms clock steps carry the SDK through the 5 s gaps between retries, while
        // its 15 s real-time limit bounds the loop.
        waitFor(() -> report() != null);
        assertEquals("0", report().get("ret"));
        // Exactly three sends: the first attempt and two retries, with none after the failure is
        // reported.
        assertEquals(3, Collections.frequency(paths(), "/api/attr/active_data/submit"));
        assertEquals("", AppPreferences.getString(CHANNEL));
    }

    /**
     * Each round checks the condition first. It then moves the fake SystemClock by 500 ms and runs
     * whatever became due on the SDK's log thread and then on the main looper. The assertion fails
     * the test once 15 s of real time pass, printing the paths seen so far.
     */
    void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out: " + paths(), System.currentTimeMillis() < end);
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            shadowOf(HandlerDispatcher.Holder.INSTANCE.logThread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
