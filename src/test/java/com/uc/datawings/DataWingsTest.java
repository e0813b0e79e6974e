package com.uc.datawings;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.packages.CommonUtils;
import app.wings.loader.NativeLoader;
import libdatawings.DataWingsNative;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Event recording of the started app, uploaded to a loopback log server. */
@RunWith(RobolectricTestRunner.class)
public class DataWingsTest {
    final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        CommonUtils.applogUrl = server.url("/log").toString();
        // The start gives initGlobal no library loader, so the native recorder (its stand-in)
        // never loads and "ut" is a no-op; this sets the loader the start should give.
        useLibrary(DataWingsNative::isLibrary);
    }

    @After
    public void tearDown() throws Exception {
        useLibrary(null);
        CommonUtils.applogUrl = null;
        server.shutdown();
    }

    static void useLibrary(DataWingsEnv.GlobalEnvBuilder.ILibLoader loader) {
        DataWingsEnv.sGlobalEnvStruct.mLibLoader = loader;
        NativeLoader.loadStarted = false;
        NativeLoader.libraryLoaded = false;
        DataWings.instances.remove("ut");
    }

    static void awaitMatcher() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        DataWings.matcherHandler.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** Job 10: a record of the app's "ut" instance reaches the log server at the upload start. */
    @Test
    public void aRecordIsUploadedWhenTheUploadStartBroadcastArrives() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        DataWingsEnv.EnvStruct env = DataWingsEnv.getEnvInstance("ut").mEnvStruct;
        DataWingsEnv.EnvBuilder.IRequiredParams params = env.mRequiredParams;
        DataWingsEnv.EnvBuilder.IRequiredParams.WaUploadParams wa = params.getWaUploadParams();
        // The analytics stand-in gives no device id, which the upload url needs; one is given here.
        env.mRequiredParams = () -> new DataWingsEnv.EnvBuilder.IRequiredParams.WaUploadParams(wa.getWaUrl(), wa.getWaAppId(), "device-1");
        DataWings dws = DataWings.getInstance("ut");
        assertNotNull(dws);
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
        assertTrue(upload.getPath(), upload.getPath().startsWith("/log?chk=") && upload.getPath().contains("&uuid=device-1&"));
        String records = upload.getBody().readUtf8();
        assertTrue(records, records.startsWith("ev_an=") && records.contains("`ev_ac=probe_record`") && records.contains("`ev_ct=share`"));
        env.mRequiredParams = params;
    }
}
