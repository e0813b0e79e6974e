package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import com.ut.mini.UTAnalytics;

import cn.uc.com.pushchannel.fcm.FcmMessageService;
import push.message.PushPrefs;
import app.feed.proto.MainProcess;
import app.ipc.message.MessageCenter;
import app.ipc.message.MessageDispatcher;
import app.ipc.message.ProcessClient;
import app.ipc.message.handler.MessageCacheManager;
import app.process.collapsed.CollapsedProcess;
import app.process2.ProcessState;
import push.channel.base.storage.PushSettingsModel;
import push.channel.monitor.ProcessMonitor;
import push.channel.monitor.ResidentProcess;
import push.channel.shell.PushClient;
import support.prefs.AppMonitor;
import com.uc.vidchat.business.process.collapsed.CollapsedIpcService;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import app.config2.DynamicConfig;
import app.feed.analytics.PushNavigator;
import app.ipc.message.Message2;
import com.uc.base.push.business.core.notification.style.HeadsUpView;
import cn.uc.com.pushchannel.agoo.TaobaoIntentService;
import com.uc.vidchat.business.process.main.MainIpcService;
import lib.app.spacex.Spacex;
import lib.app.spacex.SpacexConfig;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A message handed to the Firebase channel ends as a posted notification; the rules on its way. */
@RunWith(RobolectricTestRunner.class)
public class PushPathTest {

    static String body(String msgId, String title, String text) {
        return "{\"bus\":\"WAUP\",\"msgId\":\"" + msgId + "\",\"cmd\":\"ntf\",\"title\":\"" + title
                + "\",\"content\":\"" + text + "\",\"style\":\"1\",\"url\":\"http://x/y\","
                + "\"data\":{\"show_occasion\":\"1\"}}";
    }

    /**
     * Starts push in a fresh state whatever tests ran before in this JVM, then runs the push start
     * as the app's start does (as the resident process when asked), and creates the hosts the
     * system would start.
     */
    public static void freshStart(boolean resident) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        reset();
        setProcessName(resident ? app.getPackageName() + ":resident" : null);
        while (shadowOf((android.app.Application) app).getNextStartedService() != null) {
            // the services the app's own start asked for, with the hosts of an earlier test
        }
        PushClient.initialize(app, false);
        startHosts();
    }

    /**
     * Drops the hosts and the bus kept in static fields and empties what earlier tests' objects
     * keep in static holders, as a new process has them.
     */
    public static void reset() {
        Context app = RuntimeEnvironment.getApplication();
        MessageCenter.sInstance = null;
        MessageDispatcher.sInstance = null;
        MessageCacheManager.sInstance = null;
        ProcessClient.sInstance = null;
        MainProcess.sInstance = null;
        CollapsedProcess.sInstance = null;
        ResidentProcess.sInstance = null;
        ProcessMonitor.settingsStore = null;
        PushPrefs.Holder.mInstance.prefs.edit().clear().commit();
        for (String store : new String[]{"push_channel_setting_model", "7de011cbb03119b3"}) {
            ((PushSettingsModel) AppMonitor.getSettingsStore(app, store)).preferences.edit().clear().commit();
        }
        setProcessName(null);
    }

    /** The process name the process checks read; null lets it be read from the system again. */
    public static void setProcessName(String name) {
        app.packages.CommonUtils.processName = name;
        ProcessState.residentCache = null;
        ProcessState.mainProcessCache = null;
        ProcessState.daemonCache = null;
    }

    /** Creates the hosts the app started, and the collapsed host, as the system would. */
    @SuppressWarnings("unchecked")
    static void startHosts() throws Exception {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(started.getComponent().getClassName());
            Robolectric.buildService(type, started).create();
        }
        Robolectric.setupService(CollapsedIpcService.class);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        freshStart(false);
    }

    @After
    public void tearDown() {
        reset();
    }

    /** Runs what the hosts' threads hold until none has more. */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (app.ipc.message.ProcessManagerBase host : app.ipc.message.MessageCenter.getInstance().hosts.values()) {
                if (host.mHandler != null) shadowOf(host.mHandler.getLooper()).idle();
            }
        }
    }

    @Test
    public void firebaseMessageEndsAsNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bundle data = new Bundle();
        data.putString("from", "test");
        data.putString("body", body("m1", "Hello", "World"));
        FcmMessageService service = Robolectric.setupService(FcmMessageService.class);
        service.onMessageReceived(new RemoteMessage(data));
        settle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.uc.vidchat.intent.action.INVOKE", click.getAction());
        assertEquals("Hello", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("World", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("http://x/y", click.getStringExtra("openurl"));

        // The arrived message was kept in the pending-message store, where a new reader finds it.
        push.route.traffic.TrafficMessageReader reader = new push.route.traffic.TrafficMessageReader();
        reader.parseCached("datapushnotifydata", reader.messageCache);
        assertTrue(String.valueOf(reader.messageCache.getStrings().get(0).string).contains("\"m1\""));

        // The rules on the way, in the same hosts (their threads live for one test): a resent
        // message is a duplicate and is not counted, a second show within a minute is held back,
        // and a body that no business parses is reported.
        send(body("m1", "Hello", "World"));
        assertEquals("1", PushPrefs.getString(app, "last_arrive_count"));
        send(body("m2", "Again", "Soon"));
        assertEquals("2", PushPrefs.getString(app, "last_arrive_count"));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        UTAnalytics.sentHits.clear();
        send("{\"bus\":\"NOPE\",\"msgId\":\"b1\"}");
        assertTrue(UTAnalytics.sentHits.toString().contains("rec_badpush"));
    }

    static void send(String body) {
        Bundle data = new Bundle();
        data.putString("body", body);
        Robolectric.setupService(FcmMessageService.class).onMessageReceived(new RemoteMessage(data));
        settle();
    }

    private static Notification onlyNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void vendorMessageIsShownAndItsDismissAndClickAreReportedToTheVendor() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent pushed = new Intent();
        pushed.putExtra("body", body("a1", "Vendor", "Says"));
        pushed.putExtra("id", "tb-77");
        pushed.putExtra("task_id", "t1");
        Robolectric.setupService(TaobaoIntentService.class).onMessage(app, pushed);
        settle();
        Notification n = onlyNotification();
        assertEquals("Vendor", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));

        synchronized (r.b.a.b.h_2.sent) {
            r.b.a.b.h_2.sent.clear();
        }
        // The delete intent is a broadcast to the manifest's push receiver; the click intent opens
        // the app, whose push entry hands its extras back to the push host.
        n.deleteIntent.send();
        settle();
        PushNavigator.postBundleEvent(shadowOf(n.contentIntent).getSavedIntent().getBundleExtra("extra"));
        settle();
        assertEquals(2, r.b.a.b.h_2.sent.size());
        assertEquals("tb-77", r.b.a.b.h_2.sent.get(0).ntd);
        assertEquals("9", r.b.a.b.h_2.sent.get(0).wtd);
        assertEquals("tb-77", r.b.a.b.h_2.sent.get(1).ntd);
        assertEquals("8", r.b.a.b.h_2.sent.get(1).wtd);
    }

    @Test
    public void headsUpWindowShowsWhenTheSettingsAllowFloating() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        Spacex.init(app, new SpacexConfig());
        DynamicConfig.Companion.set("push_allow_show_fw_brand", Build.BRAND.toLowerCase());
        // The main host hands the push settings on to the push host when the app is hidden.
        Robolectric.setupService(MainIpcService.class);
        ProcessClient.getInstance().sendMessage(Message2.obtainBusinessMessage((short) 102, MainProcess.getDescriptor(), MainProcess.getDescriptor()));
        settle();
        send(body("h1", "Heads", "Up"));
        assertEquals("Heads", String.valueOf(onlyNotification().extras.getCharSequence(Notification.EXTRA_TITLE)));
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        assertEquals(1, views.size());
        assertTrue(views.get(0) instanceof HeadsUpView);
    }
}
