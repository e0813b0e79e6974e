/*
 * Drives the message bus between the main, collapsed and resident hosts, all in one Robolectric
 * process. freshHosts nulls every singleton before each test; services are then set up to create
 * and connect their hosts, Recorder receivers are added, messages go out through ProcessClient,
 * and idleAll drains the host and main loopers so delivery completes before the assertions. Cases
 * cover direct delivery, delivery through a bound service's binder, category and class filters,
 * alarms via JobScheduler and AlarmManager, broadcast proxying and its replay after a host
 * restart, and watching peer binders for death.
 */
package app.ipc.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.os.Looper;
import android.os.PersistableBundle;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import com.uc.vidchat.business.process.collapsed.CollapsedIpcService;
import com.uc.vidchat.business.process.collapsed.CollapsedJobService;
import com.uc.vidchat.business.process.main.MainIpcService;

import app.feed.proto.MainProcess;
import app.ipc.message.handler.AlarmMessageHandler;
import app.ipc.message.handler.BroadcastMessageHandler;
import app.ipc.message.handler.MessageCacheManager;
import app.process.collapsed.CollapsedProcess;
import cn.uc.com.pushchannel.resident.ResidentIpcService;
import push.channel.monitor.ResidentProcess;

/** The message bus between the app's hosts, all living in the test's one process. */
@RunWith(RobolectricTestRunner.class)
public class MessageBusTest {

    /** A business receiver of the test that keeps what reaches it. */
    public static class Recorder extends ProcessBusinessReceiver {
        /**
         * Messages in arrival order; tests read their ids and content after idling.
         */
        public final List<Message2> got = new ArrayList<>();

        public Recorder(ProcessManagerBase host) {
            super(host);
        }

        @Override
        public void onMessage(Message2 message) {
            got.add(message);
        }
    }

    private Application app;

    @Before
    public void freshHosts() {
        app = RuntimeEnvironment.getApplication();
        MessageCenter.sInstance = null;
        MessageDispatcher.sInstance = null;
        MessageCacheManager.sInstance = null;
        ProcessClient.sInstance = null;
        MainProcess.sInstance = null;
        CollapsedProcess.sInstance = null;
        ResidentProcess.sInstance = null;
        ProcessClient.getInstance().init(app, null, null);
    }

    private static void idle(ProcessManagerBase host) {
        // Runs everything queued on the host's own handler looper.
        shadowOf(host.getHandler().getLooper()).idle();
    }

    private static void idleAll() {
        // Three passes let work that one looper posts to another run within the same call; only
        // connected hosts are drained, and the main looper after each pass.
        for (int i = 0; i < 3; i++) {
            for (ProcessManagerBase host : new ProcessManagerBase[]{MainProcess.getInstance(), CollapsedProcess.getInstance(), ResidentProcess.getInstance()}) {
                if (host.connected) {
                    idle(host);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void hostsKeepTheirReceiversAndExchangeMessages() {
        // setupService creates each service, which creates and connects its host.
        Robolectric.setupService(MainIpcService.class);
        Robolectric.setupService(CollapsedIpcService.class);
        MainProcess main = MainProcess.getInstance();
        CollapsedProcess collapsed = CollapsedProcess.getInstance();
        assertTrue(main.connected && collapsed.connected);
        // onProcessCreated added each host's own receivers; the later host did not replace them.
        assertEquals(3, MessageCenter.getInstance().receiversOf(main).size());
        assertEquals(2, MessageCenter.getInstance().receiversOf(collapsed).size());

        Recorder inMain = new Recorder(main);
        Recorder inCollapsed = new Recorder(collapsed);
        main.addReceiver(inMain);
        collapsed.addReceiver(inCollapsed);

        // Message 77 goes from collapsed to main carrying k=v; the service filter limits delivery
        // to receivers of class Recorder, so the hosts' own receivers do not get it.
        Message2 toMain = Message2.obtainBusinessMessage((short) 77, CollapsedProcess.getDescriptor(), MainProcess.getDescriptor());
        toMain.getContent().putString("k", "v");
        toMain.putServiceFilter(Recorder.class);
        ProcessClient.getInstance().sendMessage(toMain);
        Message2 toCollapsed = Message2.obtainBusinessMessage((short) 78, MainProcess.getDescriptor(), CollapsedProcess.getDescriptor());
        toCollapsed.putServiceFilter(Recorder.class);
        ProcessClient.getInstance().sendMessage(toCollapsed);
        idleAll();

        // Each recorder gets exactly its own message with id and content intact, and addReceiver
        // left inMain marked registered.
        assertEquals(1, inMain.got.size());
        assertEquals(77, inMain.got.get(0).getId());
        assertEquals("v", inMain.got.get(0).getContent().getString("k"));
        assertEquals(1, inCollapsed.got.size());
        assertEquals(78, inCollapsed.got.get(0).getId());
        assertTrue(inMain.registered);
    }

    @Test
    public void aHostInAnotherProcessIsReachedThroughItsServiceBinder() throws Exception {
        MainIpcService peer = Robolectric.setupService(MainIpcService.class);
        Robolectric.setupService(CollapsedIpcService.class);
        MainProcess main = MainProcess.getInstance();
        Recorder inMain = new Recorder(main);
        main.addReceiver(inMain);
        // Binding to MainIpcService now yields the peer's binder, while binding to
        // ResidentIpcService fails.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainIpcService.class), peer.onBind(new Intent()));
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ResidentIpcService.class));

        // Seen from the collapsed host, the main and resident hosts live in other processes: a
        // message for the resident host, whose service can't be bound, is dropped, and the next
        // one still reaches the main host through its service's binder.
        ProcessManagerBase mainHost = MessageCenter.getInstance().hosts.remove(MainProcess.class.getName());
        ProcessClient.getInstance().sendMessage(Message2.obtainBusinessMessage((short) 80, CollapsedProcess.getDescriptor(), ResidentProcess.getDescriptor()));
        Message2 toMain = Message2.obtainBusinessMessage((short) 79, CollapsedProcess.getDescriptor(), MainProcess.getDescriptor());
        toMain.getContent().putString("k", "far");
        toMain.putServiceFilter(Recorder.class);
        ProcessClient.getInstance().sendMessage(toMain);
        MessageCenter.getInstance().hosts.put(MainProcess.class.getName(), mainHost);

        // The sender's own thread binds the service; wait for the message, at most 10 s.
        for (int i = 0; i < 1000 && inMain.got.isEmpty(); i++) {
            idleAll();
            Thread.sleep(10);
        }
        assertEquals(1, inMain.got.size());
        assertEquals(79, inMain.got.get(0).getId());
        assertEquals("far", inMain.got.get(0).getContent().getString("k"));
    }

    @Test
    public void categoryAndFilterNarrowDelivery() {
        Robolectric.setupService(MainIpcService.class);
        MainProcess main = MainProcess.getInstance();
        Recorder plain = new Recorder(main);
        // The instance initializer sets mCategory to 5 before the receiver is added; as an
        // anonymous subclass its class differs from Recorder, which the filter below relies on.
        Recorder categorised = new Recorder(main) {
            {
                mCategory = 5;
            }
        };
        main.addReceiver(plain);
        main.addReceiver(categorised);

        // Three sends: id 1 with category 5, id 2 with no category, and system message 3 filtered
        // to the categorised receiver's class; the descriptors are passed as null.
        ProcessClient.getInstance().sendMessage(Message2.obtainBusinessMessage(5, (short) 1, null, null));
        ProcessClient.getInstance().sendMessage(Message2.obtainBusinessMessage((short) 2, null, null));
        Message2 filtered = Message2.obtainSystemMessage((short) 3, null, null);
        filtered.putServiceFilter(categorised.getClass());
        ProcessClient.getInstance().sendMessage(filtered);
        idleAll();

        // plain gets only id 2, skipping the category-5 message and the one filtered to another
        // class; categorised gets 1 and 3 but not the uncategorised 2.
        assertEquals(1, plain.got.size());
        assertEquals(2, plain.got.get(0).getId());
        assertEquals(2, categorised.got.size());
        assertEquals(1, categorised.got.get(0).getId());
        assertEquals(3, categorised.got.get(1).getId());
    }

    /**
     * Builds a JobParameters by reflection from the first declared constructor with at least four
     * parameters: the first int gets jobId, later ints 0, booleans false, PersistableBundle
     * parameters the extras, and any other type null. For (int, boolean, PersistableBundle, int)
     * the arguments are (jobId, false, extras, 0).
     */
    private static JobParameters jobParameters(int jobId, PersistableBundle extras) throws Exception {
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            if (types.length < 4) {
                continue;
            }
            Object[] args = new Object[types.length];
            boolean idSet = false;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == int.class) {
                    args[i] = idSet ? 0 : jobId;
                    idSet = true;
                } else if (types[i] == boolean.class) {
                    args[i] = false;
                } else if (types[i] == PersistableBundle.class) {
                    args[i] = extras;
                }
            }
            c.setAccessible(true);
            return (JobParameters) c.newInstance(args);
        }
        // Reached only when no declared constructor has four or more parameters.
        throw new AssertionError("no JobParameters constructor");
    }

    @Test
    public void alarmSchedulesAJobWhoseRunReachesTheNamedReceiver() throws Exception {
        CollapsedJobService jobService = Robolectric.setupService(CollapsedJobService.class);
        CollapsedProcess collapsed = CollapsedProcess.getInstance();
        Recorder recorder = new Recorder(collapsed);
        collapsed.addReceiver(recorder);

        AlarmMessageHandler.AlarmParams params = new AlarmMessageHandler.AlarmParams();
        params.method = AlarmMessageHandler.AlarmParams.METHOD_SET_REPEAT;
        params.requestCode = 5;
        params.repeatInterval = 60000;
        Bundle extras = new Bundle();
        extras.putString("what", "tick");
        // Registers a repeating alarm for request code 5 every 60 s, naming Recorder as the
        // receiver and carrying extras what=tick.
        ProcessClient.getInstance().registerAlarm(params, null, Recorder.class, extras);

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The pending job's id is (2 << 16) | 5 = 131077, with the request code in the low 16
        // bits; its minimum latency equals the repeat interval.
        JobInfo job = scheduler.getPendingJob((2 << 16) | 5);
        assertNotNull(job);
        assertEquals(60000, job.getMinLatencyMillis());
        // Cancelling every pending job here is what lets the later getPendingJob show that the run
        // scheduled a fresh one.
        scheduler.cancelAll();

        // The job is run by hand with its own id and extras; onStartJob returns false, and the
        // fired message 302 carries the extras bundle and the serialized params.
        assertFalse(jobService.onStartJob(jobParameters(job.getId(), job.getExtras())));
        idleAll();
        assertEquals(1, recorder.got.size());
        Message2 fired = recorder.got.get(0);
        assertEquals(302, fired.getId());
        assertEquals("tick", fired.getContent().getBundle("extras").getString("what"));
        assertEquals(5, ((AlarmMessageHandler.AlarmParams) fired.getContent().getSerializable("params")).requestCode);
        // A repeating alarm schedules its next run under the same id.
        assertNotNull(scheduler.getPendingJob(job.getId()));

        // A job without its receiver's name is refused.
        recorder.got.clear();
        // Job id 7 with empty extras names no receiver, so nothing reaches the recorder.
        jobService.onStartJob(jobParameters(7, new PersistableBundle()));
        idleAll();
        assertTrue(recorder.got.isEmpty());
    }

    private Recorder startResidentAndCollapsed() {
        // Starts the collapsed and resident hosts, checks the resident host is flagged resident,
        // and adds a Recorder to the collapsed host, which collects the replies in the tests
        // below.
        Robolectric.setupService(CollapsedIpcService.class);
        Robolectric.setupService(ResidentIpcService.class);
        assertTrue(ResidentProcess.getInstance().resident);
        Recorder recorder = new Recorder(CollapsedProcess.getInstance());
        CollapsedProcess.getInstance().addReceiver(recorder);
        return recorder;
    }

    private static Message2 fromCollapsed(short id) {
        // A system message from collapsed to resident, marked as coming from the Recorder business
        // service; the tests below rely on this to get replies back to the Recorder.
        Message2 message = Message2.obtainSystemMessage(id, CollapsedProcess.getDescriptor(), ResidentProcess.getDescriptor());
        message.putFromBusinessService(Recorder.class);
        return message;
    }

    private static Message2 alarmMessage(short id) {
        Message2 message = fromCollapsed(id);
        AlarmMessageHandler.AlarmParams params = new AlarmMessageHandler.AlarmParams();
        // A one-shot alarm with request code 3 set a minute ahead, so it does not fire by itself
        // during the test.
        params.method = AlarmMessageHandler.AlarmParams.METHOD_SET;
        params.requestCode = 3;
        params.triggerTime = System.currentTimeMillis() + 60000;
        message.getContent().putSerializable("params", params);
        return message;
    }

    /** The resident host's alarms (its service also sets an hourly one of its own). */
    private static List<PendingIntent> residentAlarms(ShadowAlarmManager alarms) {
        List<PendingIntent> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Matched by the action of the intent saved in each pending intent.
            if ("resident.service.alarm".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                found.add(alarm.operation);
            }
        }
        return found;
    }

    @Test
    public void alarmFiresAsMessage302AndUnregisterClearsTheCachedRegistration() throws Exception {
        Recorder recorder = startResidentAndCollapsed();
        // Message 201 registers the alarm: the handler at index 1 of MessageCacheManager caches
        // the message and one alarm content entry, and one AlarmManager alarm appears.
        ProcessClient.getInstance().sendMessage(alarmMessage((short) 201));
        idleAll();
        AlarmMessageHandler handler = (AlarmMessageHandler) MessageCacheManager.getInstance().handlers.get(1);
        assertEquals(1, handler.getCachedMessages().size());
        assertEquals(1, handler.alarmContents.size());

        // The resident host's AlarmManager alarm fires: its receiver tells the named receiver.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, residentAlarms(alarms).size());
        // Sending the pending intent fires it as AlarmManager would; the recorder then gets
        // message 302 with request code 3.
        residentAlarms(alarms).get(0).send();
        idleAll();
        assertEquals(1, recorder.got.size());
        assertEquals(302, recorder.got.get(0).getId());
        assertEquals(3, ((AlarmMessageHandler.AlarmParams) recorder.got.get(0).getContent().getSerializable("params")).requestCode);

        // Message 202 with the same params unregisters: the cache and alarm contents empty out and
        // the AlarmManager alarm is cancelled.
        ProcessClient.getInstance().sendMessage(alarmMessage((short) 202));
        idleAll();
        assertTrue(handler.getCachedMessages().isEmpty());
        assertEquals(0, handler.alarmContents.size());
        assertTrue(residentAlarms(alarms).isEmpty());
    }

    private static Message2 registerBroadcast(short id, String... actions) {
        Message2 message = fromCollapsed(id);
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // The filter travels under the intent_filter key, with all given actions in one filter per
        // message.
        message.getContent().putParcelable("intent_filter", filter);
        return message;
    }

    /** Hands the intent to each receiver registered for its action, as the system does. */
    private void deliver(Intent intent) {
        // Iterates over a copy so a receiver unregistering during onReceive does not disturb the
        // loop; only the action is matched, not categories or data.
        for (ShadowApplication.Wrapper wrapper : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            if (wrapper.intentFilter.hasAction(intent.getAction())) {
                wrapper.broadcastReceiver.onReceive(app, intent);
            }
        }
    }

    @Test
    public void broadcastIsProxiedBackAsMessage301() {
        Recorder recorder = startResidentAndCollapsed();
        // Two registrations sent as message 101, one action each.
        ProcessClient.getInstance().sendMessage(registerBroadcast((short) 101, "test.action.ONE"));
        ProcessClient.getInstance().sendMessage(registerBroadcast((short) 101, "test.action.TWO"));
        idleAll();

        deliver(new Intent("test.action.TWO"));
        idleAll();
        assertEquals(1, recorder.got.size());
        // The matching broadcast comes back to Recorder as message 301 with the received intent
        // under the intent key.
        assertEquals(301, recorder.got.get(0).getId());
        assertEquals("test.action.TWO", ((Intent) recorder.got.get(0).getContent().getParcelable("intent")).getAction());

        // Unregistering one action keeps the other.
        ProcessClient.getInstance().sendMessage(registerBroadcast((short) 102, "test.action.TWO"));
        idleAll();
        deliver(new Intent("test.action.TWO"));
        deliver(new Intent("test.action.ONE"));
        idleAll();
        assertEquals(2, recorder.got.size());
        assertEquals("test.action.ONE", ((Intent) recorder.got.get(1).getContent().getParcelable("intent")).getAction());
    }

    @Test
    public void registrationIsReplayedWhenTheResidentHostRestarts() {
        Recorder recorder = startResidentAndCollapsed();
        ProcessClient.getInstance().sendMessage(registerBroadcast((short) 101, "test.action.REPLAY"));
        idleAll();

        // The resident host goes away with its receivers, then starts anew.
        for (ShadowApplication.Wrapper wrapper : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            // Matches BroadcastMessageHandler's own class and any nested or anonymous class, whose
            // names start with the same prefix.
            if (wrapper.broadcastReceiver.getClass().getName().startsWith(BroadcastMessageHandler.class.getName())) {
                app.unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
        // Nulling the singleton and dropping its receivers from MessageCenter makes setupService
        // build a new resident host instead of reusing the old one.
        ResidentProcess.sInstance = null;
        MessageCenter.getInstance().receivers.remove(ResidentProcess.class.getName());
        Robolectric.setupService(ResidentIpcService.class);
        idleAll();

        deliver(new Intent("test.action.REPLAY"));
        idleAll();
        // The new host replays the earlier registration, so REPLAY reaches Recorder as message 301
        // without message 101 being sent again.
        assertEquals(1, recorder.got.size());
        assertEquals(301, recorder.got.get(0).getId());
    }

    /** A peer's binder that keeps the death recipients linked to it. */
    static class PeerBinder extends Binder {
        /**
         * linkToDeath records each recipient here, and unlinkToDeath reports whether the recipient
         * was present.
         */
        final List<IBinder.DeathRecipient> linked = new ArrayList<>();

        @Override
        public void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
            linked.add(recipient);
        }

        @Override
        public boolean unlinkToDeath(IBinder.DeathRecipient recipient, int flags) {
            return linked.remove(recipient);
        }
    }

    @Test
    public void peerDeathIsWatchedAndUnbindsItsConnection() {
        Robolectric.setupService(MainIpcService.class);
        // Message 401 from a peer links a recipient to the binder it replies through.
        PeerBinder peer = new PeerBinder();
        // createDeathMessage wraps a message from collapsed to main; replyTo supplies the binder
        // the main host links its death recipient to.
        android.os.Message link = ProcessClient.getInstance().createDeathMessage(
                Message2.obtainSystemMessage((short) 0, CollapsedProcess.getDescriptor(), MainProcess.getDescriptor()));
        link.replyTo = new Messenger(peer);
        // handleMessage returns false yet links exactly one recipient; binderDied then unlinks it
        // from the peer's binder.
        assertFalse(MainProcess.getInstance().handleMessage(link));
        assertEquals(1, peer.linked.size());
        peer.linked.get(0).binderDied();
        assertTrue(peer.linked.isEmpty());

        // The death of a bound peer's service unbinds the connection to it.
        PeerBinder service = new PeerBinder();
        ProcessClient client = ProcessClient.getInstance();
        // An IpcConnection for CollapsedIpcService; onServiceConnected stores it in mConnections
        // under the collapsed host's IPC service name and links a death recipient to the service
        // binder.
        ProcessClient.IpcConnection connection = client.new IpcConnection();
        ComponentName name = new ComponentName(app, CollapsedIpcService.class);
        connection.onServiceConnected(name, service);
        assertEquals(connection, client.mConnections.get(CollapsedProcess.getDescriptor().getIpcServiceName()));
        // The death unlinks the recipient and unbinds this connection from the application.
        service.linked.get(0).binderDied();
        assertTrue(service.linked.isEmpty());
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
    }
}
