package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import cn.uc.com.pushchannel.fcm.FcmMessageService;
import com.uc.vidchat.business.process.collapsed.CollapsedIpcService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A message handed to the Firebase channel ends as a posted notification. */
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
    }
}
