/*
 * Checks two things about processes. ProcessMessageHandler forwards a start report to the
 * collapsed process as a new message that keeps the report's fields, and it stores upload settings
 * in the preference store while ignoring blank values. ProcessState tells main, resident, daemon
 * and background processes apart by the suffix after the package name. It caches the main,
 * resident and daemon answers until the test clears their cache fields.
 */
package app.process.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.uc.vidchat.business.process.collapsed.CollapsedIpcService;

import app.ipc.message.Message2;
import app.ipc.message.MessageCenter;
import app.ipc.message.MessageDispatcher;
import app.ipc.message.ProcessBusinessReceiver;
import app.ipc.message.ProcessClient;
import app.ipc.message.ProcessManagerBase;
import app.packages.CommonUtils;
import app.process.collapsed.CollapsedProcess;
import app.process2.ProcessState;
import push.channel.monitor.ResidentProcess;

/** The resident host's own messages, and which process this is. */
@RunWith(RobolectricTestRunner.class)
public class ProcessMessageHandlerTest {

    /**
     * Receiver registered with the collapsed process; it keeps every message it is given so the
     * test can inspect what was forwarded.
     */
    public static class Recorder extends ProcessBusinessReceiver {
        public final List<Message2> got = new ArrayList<>();

        public Recorder(ProcessManagerBase host) {
            super(host);
        }

        @Override
        public void onMessage(Message2 message) {
            got.add(message);
        }
    }

    @Test
    public void startReportGoesToCollapsedAndSettingsAreStored() {
        Application app = RuntimeEnvironment.getApplication();
        // Each singleton is cleared so the client, dispatcher and collapsed process are built
        // fresh for this application rather than reused from another test.
        MessageCenter.sInstance = null;
        MessageDispatcher.sInstance = null;
        ProcessClient.sInstance = null;
        CollapsedProcess.sInstance = null;
        ProcessClient.getInstance().init(app, null, null);
        // Sets up the collapsed IPC service under Robolectric before any message is sent to that
        // process.
        Robolectric.setupService(CollapsedIpcService.class);
        Recorder recorder = new Recorder(CollapsedProcess.getInstance());
        CollapsedProcess.getInstance().addReceiver(recorder);
        ProcessMessageHandler handler = new ProcessMessageHandler(ResidentProcess.getInstance());

        // Message id 6521, with type, event and firstAwake set in its content.
        Message2 start = Message2.obtainBusinessMessage((short) 6521, null, null);
        start.getContent().putInt("type", 3);
        start.getContent().putString("event", "boot");
        start.getContent().putBoolean("firstAwake", true);
        handler.onMessage(start);
        // The forward is posted to the collapsed process's handler; idling its looper delivers it
        // before the checks.
        shadowOf(CollapsedProcess.getInstance().getHandler().getLooper()).idle();
        assertEquals(1, recorder.got.size());
        Message2 forwarded = recorder.got.get(0);
        // The forwarded message has id 1001 and copies the three content fields unchanged.
        assertEquals(1001, forwarded.getId());
        assertEquals(3, forwarded.getContent().getInt("type"));
        assertEquals("boot", forwarded.getContent().getString("event"));
        assertTrue(forwarded.getContent().getBoolean("firstAwake"));

        Message2 settings = Message2.obtainBusinessMessage((short) 1002, null, null);
        settings.getContent().putString("gcm_upload_url", "http://127.0.0.1/up");
        settings.getContent().putInt("push_show_limit", 4);
        // The url is stored under gcm_upload_url, while push_show_limit lands as notif_limit in
        // the same preference file, as the reads below show.
        handler.onMessage(settings);
        // An empty url and a negative limit keep what is stored.
        Message2 blank = Message2.obtainBusinessMessage((short) 1002, null, null);
        blank.getContent().putString("gcm_upload_url", "");
        blank.getContent().putInt("push_show_limit", -1);
        handler.onMessage(blank);
        // Both values are still the first ones after the blank message.
        assertEquals("http://127.0.0.1/up", PreferenceStore.getString(app, "gcm_upload_url", null));
        assertEquals(4, app.getSharedPreferences(PreferenceStore.FILE_NAME, 0).getInt("notif_limit", 0));
    }

    @Test
    public void processKindComesFromTheNameSuffix() {
        // Only the part after the package name decides the process kind.
        CommonUtils.processName = CommonUtils.getPackageName() + ":resident";
        // The kinds checked next are cached once computed, so their caches must be cleared
        // whenever processName changes.
        ProcessState.residentCache = null;
        ProcessState.mainProcessCache = null;
        ProcessState.daemonCache = null;
        assertTrue(ProcessState.isResidentProcess());
        assertFalse(ProcessState.isMainProcess());
        assertFalse(ProcessState.isBgProcess());
        // The resident process counts as not a daemon.
        assertTrue(ProcessState.isNotDaemonProcess());

        CommonUtils.processName = CommonUtils.getPackageName() + ":daemon";
        // Only the daemon cache is cleared, since only isNotDaemonProcess is asked again.
        ProcessState.daemonCache = null;
        assertFalse(ProcessState.isNotDaemonProcess());
        CommonUtils.processName = CommonUtils.getPackageName() + ":bgprocess";
        // No cache is cleared before this call, and it still follows the new name.
        assertTrue(ProcessState.isBgProcess());

        // The bare package name, with no suffix, is the main process.
        CommonUtils.processName = CommonUtils.getPackageName();
        ProcessState.residentCache = null;
        ProcessState.mainProcessCache = null;
        assertTrue(ProcessState.isMainProcess());
        assertFalse(ProcessState.isResidentProcess());
    }
}
