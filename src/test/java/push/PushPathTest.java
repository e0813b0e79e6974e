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
import com.uc.vidchat.business.process.collapsed.CollapsedIpcService;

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

    /** Creates the hosts the app started, and the collapsed host, as the system would. */
    @SuppressWarnings("unchecked")
    static void startHosts() throws Exception {
        // The build ships no vendor secret; the vendor channel refuses to register without one.
        push.channel.shell.AgooParamsFactory.appSecret = "test-secret";
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(started.getComponent().getClassName());
            Robolectric.buildService(type, started).create();
        }
        Robolectric.setupService(CollapsedIpcService.class);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the hosts' threads hold until none has more. */
    static void settle() {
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
        startHosts();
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

    private static void send(String body) {
        Bundle data = new Bundle();
        data.putString("body", body);
        Robolectric.setupService(FcmMessageService.class).onMessageReceived(new RemoteMessage(data));
        settle();
    }
}
