package push.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.uc.vidchat.Await.until;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.analytics.core.model.LogField;
import com.ut.mini.UTAnalytics;
import com.uc.vidchat.business.process.main.MainIpcService;

import agoo.channel.AgooChannelService;
import app.config2.DynamicConfig;
import app.feed.proto.MainProcess;
import app.ipc.message.Message2;
import app.ipc.message.MessageDispatcher;
import app.ipc.message.ProcessClient;
import app.security2.SecureCipher;
import cn.uc.com.pushchannel.agoo.TaobaoRebindService;
import cn.uc.com.pushchannel.fcm.FcmMessageService;
import cn.uc.com.pushchannel.resident.ResidentIpcService;
import lib.app.spacex.Spacex;
import lib.app.spacex.SpacexConfig;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import push.PushPathTest;
import push.channel.base.storage.PushSettingsModel;
import push.channel.monitor.ProcessMonitor;
import push.channel.monitor.ResidentProcess;
import support.prefs.AppMonitor;

/** The push channels in the resident host: vendor registration, token upload, alive reports. */
@RunWith(RobolectricTestRunner.class)
public class PushChannelTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        PushPathTest.reset();
    }

    /** The channels' start in the resident host, as its service's start command asks for it. */
    private static void startVendorChannel() {
        Message2 start = Message2.obtainBusinessMessage((short) 6521, null, ResidentProcess.getDescriptor());
        start.putServiceFilter(AgooChannelService.class);
        ProcessClient.getInstance().sendMessage(start);
        PushPathTest.settle();
    }

    @Test
    public void vendorChannelRegistersBindsTheAliasAndRebindsAtMostHourly() throws Exception {
        PushPathTest.freshStart(false);
        startVendorChannel();
        Intent rebind = shadowOf(app).getNextStartedService();
        assertEquals(TaobaoRebindService.class.getName(), rebind.getComponent().getClassName());
        assertEquals("trigger_agoo_bind", rebind.getAction());

        // The rebind registers with the vendor and binds the user's alias; a marker file records
        // the bind. Registration runs on the channel's executor: wait for it, at most 10 s.
        Robolectric.buildService(TaobaoRebindService.class, rebind).create().get().onHandleIntent(rebind);
        File marker = new File(AppMonitor.baseDir, "FCCBD7E9F979AAEE181ABE64A78727CE");
        until(marker::exists);

        // Within the hour, with the bind recorded, the channel's start asks for no rebind.
        startVendorChannel();
        assertNull(shadowOf(app).getNextStartedService());
        // A bind lost within the hour is redone.
        assertTrue(marker.delete());
        startVendorChannel();
        assertNotNull(shadowOf(app).getNextStartedService());
        // An hour after the last rebind, one is due again whatever the marker says, and the hour
        // starts anew.
        assertTrue(marker.createNewFile());
        AppMonitor.putLongSetting(app, "setting_channel_refresh_timestamp_agoo", System.currentTimeMillis() - 3600001L);
        startVendorChannel();
        assertNotNull(shadowOf(app).getNextStartedService());
        startVendorChannel();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void newTokenIsUploadedToTheTokenServerAndSentAgainUntilAcknowledged() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse());
        server.start();
        try {
            Spacex.init(app, new SpacexConfig());
            DynamicConfig.Companion.set("fcm_upload_url", "http://" + server.getHostName() + ":" + server.getPort());
            // The channels run in the resident process.
            PushPathTest.freshStart(true);
            // When the app is hidden, the main host hands the token server's address on.
            Robolectric.setupService(MainIpcService.class);
            ProcessClient.getInstance().sendMessage(Message2.obtainBusinessMessage((short) 102, MainProcess.getDescriptor(), MainProcess.getDescriptor()));
            PushPathTest.settle();

            Robolectric.setupService(FcmMessageService.class).onNewToken("tok-1");
            PushPathTest.settle();
            RecordedRequest upload = server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("/tokenRegister?encryWay=wsg", upload.getPath());
            JSONObject sent = new JSONObject(SecureCipher.Codec.decryptFromBase64(upload.getBody().readUtf8()));
            assertEquals("tok-1", sent.getString("tk"));
            assertEquals("gcm", sent.getString("pc"));
            SharedPreferences settings = ((PushSettingsModel) AppMonitor.getSettingsStore(app, "push_channel_setting_model")).preferences;
            assertFalse(settings.getBoolean("24d2ae1b1f294fd24c9af42cbf802622", true));

            // The server refused it: the resident service's next start sends the token again (the
            // service runs in the resident process, whose own host that is).
            ProcessClient.getInstance().host = ResidentProcess.getInstance();
            MessageDispatcher.getInstance().host = ResidentProcess.getInstance();
            Robolectric.buildService(ResidentIpcService.class, new Intent()).create().startCommand(0, 2);
            PushPathTest.settle();
            upload = server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("tok-1", new JSONObject(SecureCipher.Codec.decryptFromBase64(upload.getBody().readUtf8())).getString("tk"));
            assertTrue(settings.getBoolean("24d2ae1b1f294fd24c9af42cbf802622", false));

            // The same token again is not uploaded.
            Robolectric.setupService(FcmMessageService.class).onNewToken("tok-1");
            PushPathTest.settle();
            assertEquals(2, server.getRequestCount());
        } finally {
            server.shutdown();
        }
    }

    private static List<Map<String, String>> aliveHits() {
        List<Map<String, String>> hits = new ArrayList<>();
        synchronized (UTAnalytics.sentHits) {
            for (Map<String, String> hit : UTAnalytics.sentHits) {
                if ("alive".equals(hit.get(LogField.ARG1.toString()))) {
                    hits.add(hit);
                }
            }
        }
        return hits;
    }

    @Test
    public void aliveMonitorReportsOncePerHour() throws Exception {
        UTAnalytics.sentHits.clear();
        // Both the resident and the collapsed host start the monitor: one report for the hour.
        PushPathTest.freshStart(false);
        PushPathTest.settle();
        assertEquals(1, aliveHits().size());
        assertEquals("0", aliveHits().get(0).get("_idx"));

        // The next check comes an hour on; with the last report an hour back, it reports and
        // counts on.
        SharedPreferences monitor = ((PushSettingsModel) ProcessMonitor.settingsStore).preferences;
        monitor.edit().putLong("last", monitor.getLong("last", 0) - 3600000L).commit();
        shadowOf(ProcessMonitor.sHandler.getLooper()).idleFor(Duration.ofHours(1));
        assertEquals(2, aliveHits().size());
        assertEquals("1", aliveHits().get(1).get("_idx"));
        // After a gap of more than an hour and a quarter the count starts over.
        monitor.edit().putLong("last", System.currentTimeMillis() - 2 * 3600000L).commit();
        shadowOf(ProcessMonitor.sHandler.getLooper()).idleFor(Duration.ofHours(1));
        assertEquals(3, aliveHits().size());
        assertEquals("0", aliveHits().get(2).get("_idx"));
    }
}
