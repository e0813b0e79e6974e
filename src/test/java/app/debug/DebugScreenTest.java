/*
 * Drives the debug activity under Robolectric and checks its buttons. They open typed and
 * configured pages in the reader, switch the CMS environment and restart, show and copy device
 * details, clear log folders, upload zipped logs and report them to a chat robot, and send a test
 * push. Remote endpoints come from DynamicConfig settings pointed at a loopback server, whose
 * queued replies are handed out in the order requests arrive. open() builds the screen and returns
 * the binding of the page the navigation host shows. next() keeps the main looper running while it
 * waits, because replies and the follow-up requests they trigger run there. Build type, CMS key
 * and the stored work number are restored in finally blocks.
 */
package app.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.uc.vidchat.Await.until;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.cms.CmsManager;
import app.config2.DynamicConfig;
import app.packages.CommonUtils;
import app.prefs2.AppPreferences;
import app.ui.binding.DebugFragmentBinding;
import app.ui.binding.DebugFragmentBindingImpl;
import com.uc.vidchat.R;
import com.uc.vidchat.business.debug.DebugActivity;
import com.uc.vidchat.business.debug.DebugFragment;
import com.uc.vidchat.business.debug.DebugInfoFragment;
import com.uc.vidchat.business.reader.ReaderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The debug screen opened by its intent. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {
    final MockWebServer server = new MockWebServer();
    /**
     * Set by open() and used by the tests for started activities, system services and the
     * finishing check.
     */
    DebugActivity activity;

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Opens the screen; the spinner's preselected environment is no switch. */
    DebugFragmentBinding open() {
        // Recorded so the assert after setup proves that the spinner's initial selection did not
        // change the CMS key.
        String cmsHost = CmsManager.getInstance().configKey;
        activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // Runs the main-thread work posted during setup before the key is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cmsHost, CmsManager.getInstance().configKey);
        return DebugFragment.getBinding((DebugFragment) page());
    }

    /** The page the screen's navigation host shows. */
    Fragment page() {
        // Returns the navigation host's primary child fragment, so after navigation it gives the
        // new page, which the info test relies on.
        return activity.getSupportFragmentManager().findFragmentById(R.id.debug_nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Takes the next request, running the main thread meanwhile, where the replies land. */
    RecordedRequest next() throws InterruptedException {
        // Up to 10 seconds in total, taken in 50 ms slices so the looper is idled between tries.
        long deadline = System.currentTimeMillis() + 10000;
        RecordedRequest request = null;
        while (request == null && System.currentTimeMillis() < deadline) {
            // Without idling, a request sent only after an earlier reply is handled on the main
            // thread would never go out, as with the robot message after the upload.
            shadowOf(Looper.getMainLooper()).idle();
            request = server.takeRequest(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull(request);
        return request;
    }

    static File write(File dir, String name) throws Exception {
        // Creates the folder if needed and writes one line, so each file exists and is non-empty
        // for the clear and upload tests.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("log line".getBytes());
        }
        return file;
    }

    /** "Go" opens the typed URL in the reader; the JS debug page comes from its setting. */
    @Test
    public void goOpensTheTypedUrlAndTheDebugPageComesFromItsSetting() {
        DynamicConfig.Companion.set("debug_page_url", "http://127.0.0.1:1/debug/");
        DebugFragmentBinding binding = open();

        binding.inputText.setText("http://page.test/typed");
        binding.go.performClick();
        // The typed URL is started from the activity, so the activity's shadow records it.
        Intent typed = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), typed.getComponent().getClassName());
        assertEquals("http://page.test/typed", typed.getStringExtra("PAGE_URL"));

        binding.goJSDebugPage.performClick();
        // This page is started through the application context, so it is taken from the
        // application's shadow rather than the activity's.
        Intent debugPage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), debugPage.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/debug/", debugPage.getStringExtra("PAGE_URL"));
    }

    /** Choosing another environment reloads its CMS, then restarts the app from its launcher. */
    @Test
    public void switchingEnvironmentReloadsItsCmsAndRestartsTheApp() throws Exception {
        server.start();
        // A CMS reply whose common_params set cms_probe; it answers the reload that the switch
        // sends.
        server.enqueue(new MockResponse().setBody("{\"ab_id\":\"ab-env\",\"res_list\":{\"common_params\":{\"data\":"
                + "[{\"data_id\":\"d\",\"items\":[{\"cms_probe\":\"env\"}]}]}}}"));
        DynamicConfig.Companion.set("debug_cms_staging_host", server.url("/").toString());
        // Saved so the finally block can restore the build type and CMS key that the switch
        // changes, keeping later tests on the original environment.
        String buildType = CommonUtils.buildType;
        String cmsHost = CmsManager.getInstance().configKey;
        try {
            DebugFragmentBinding binding = open();
            shadowOf(Looper.getMainLooper()).idle();
            // Selecting item 1 sends its CMS request to the host in debug_cms_staging_host, here
            // the loopback server.
            binding.spinEnvironment.setSelection(1);
            assertTrue(next().getPath().startsWith("/json_all?"));
            until(() -> ShadowToast.showedToast("Switched to debug"));
            assertTrue(activity.isFinishing());
            assertEquals("debug", CommonUtils.buildType);
            Intent launch = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_MAIN, launch.getAction());
            // CLEAR_TASK on the MAIN launch intent drops the old task, so the app starts afresh.
            assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        } finally {
            CommonUtils.buildType = buildType;
            CmsManager.getInstance().configKey = cmsHost;
        }
    }

    /** The info button opens the info page with this device's details; its button copies them. */
    @Test
    public void infoPageShowsTheDeviceDetailsAndCopiesThem() {
        DebugFragmentBinding binding = open();

        // Despite its name, this button opens the info page.
        binding.clearCacheButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DebugInfoFragment info = (DebugInfoFragment) page();
        String shown = info.binding.contentText.getText().toString();
        // The text begins with a blank line, then the app name, then this device's id from
        // getUtdid.
        assertTrue(shown, shown.startsWith("\napp = vidchat\ndeviceId = " + app.util.CommonUtils.getUtdid(activity) + "\n"));
        info.binding.actionButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Clearing the logs empties the crash and log folders and leaves the others. */
    @Test
    public void clearLogsEmptiesTheCrashAndLogFoldersOnly() throws Exception {
        // Log folders sit under the external storage path, in a folder named after the package.
        File root = new File(app.util.CommonUtils.getExternalStoragePath(), CommonUtils.getPackageName());
        File crash = write(new File(root, "crash"), "c.txt");
        File log = write(new File(root, "ulog"), "l.log");
        File other = write(new File(root, "other"), "o.txt");
        DebugFragmentBinding binding = open();

        ((DebugFragmentBindingImpl) binding).clearLogDirsButton.performClick();
        // The crash and ulog folders are emptied, while the unrelated folder is left in place.
        assertFalse(crash.exists());
        assertFalse(log.exists());
        assertTrue(other.exists());
    }

    /**
     * The logs are zipped and uploaded to the upload host of the setting, and the file's
     * address goes to the chat robot with the description and the saved work number.
     */
    @Test
    public void logsAreZippedUploadedAndTheirAddressSentToTheRobot() throws Exception {
        server.start();
        DynamicConfig.Companion.set("debug_upload_url", server.url("/upload").toString());
        DynamicConfig.Companion.set("debug_robot_url", server.url("/robot").toString());
        // Queued in request order: first the upload answer carrying the file URL, then the robot's
        // answer.
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"url\":\"http://files.test/l.zip\"}"));
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        try {
            sendLogs("slow feed");

            RecordedRequest upload = next();
            assertEquals("/upload", upload.getPath());
            String form = upload.getBody().readUtf8();
            // The uploaded file name includes the saved work number w42 and ends with _ulogs.zip;
            // the part in between is not checked.
            assertTrue(form.contains("filename=\"vidchat_1.0.5.0006_inapprelease2_w42_") && form.contains("_ulogs.zip\""));
            // The zip holds today's log under the entry name ulog/today.log.
            assertTrue(form, form.contains("ulog/today.log"));
            // The second request is the robot message, sent only after the upload reply has given
            // the file URL.
            String message = next().getBody().readUtf8();
            assertTrue(message, message.contains("logDesc = slow feed") && message.contains("fileUrl = http://files.test/l.zip"));
            // The work number becomes the user the robot message mentions.
            assertTrue(message, message.contains("\"atUserIds\":[\"w42\"]"));
            // the robot's answer is told (and told in this test, not in the next one's start)
            until(() -> ShadowToast.showedToast("Send logs success!"));
        } finally {
            // Clears the stored work number so later tests start without one.
            AppPreferences.Companion.putString("7da7a15d6717eb9306bf21436c00f4cb", "");
        }
    }

    /** Writes today's log, opens the screen and sends the logs with the given description and work number w42. */
    void sendLogs(String text) throws Exception {
        // The work number is stored under this preference key; the upload name and the robot
        // message read it back.
        AppPreferences.Companion.putString("7da7a15d6717eb9306bf21436c00f4cb", "w42");
        write(new File(app.util.CommonUtils.getExternalStoragePath(), CommonUtils.getPackageName() + "/ulog"), "today.log");
        DebugFragmentBinding binding = open();
        ((DebugFragmentBindingImpl) binding).runDiagnosticsButton.performClick();
        // Runs the click's main-thread work so that the description dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog description = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(description).getView()).setText(text);
        // The positive button starts the zipping and upload.
        description.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** An upload host answering with an error page, not JSON, is told as an upload error. */
    @Test
    public void uploadAnsweredWithAnErrorPageIsToldAsAnUploadError() throws Exception {
        server.start();
        DynamicConfig.Companion.set("debug_upload_url", server.url("/upload").toString());
        // A 502 with an HTML body, so the reply cannot be parsed as JSON.
        server.enqueue(new MockResponse().setResponseCode(502).setBody("<html><body>Bad Gateway</body></html>"));
        try {
            sendLogs("slow feed");
            assertEquals("/upload", next().getPath());
            // The toast joins the upload error prefix with the network error text.
            until(() -> ShadowToast.showedToast("Upload error.network error"));
        } finally {
            AppPreferences.Companion.putString("7da7a15d6717eb9306bf21436c00f4cb", "");
        }
    }

    /** The test push goes to the push dispatcher of the setting with this device's id. */
    @Test
    public void testPushIsSentToTheDispatcherOfTheSetting() throws Exception {
        server.start();
        // The dispatcher's base URL; the push goes to its /push/send path.
        DynamicConfig.Companion.set("debug_push_dispatch_url", server.url("/").toString());
        server.enqueue(new MockResponse().setBody("{}"));
        DebugFragmentBinding binding = open();

        ((DebugFragmentBindingImpl) binding).testNotificationButton.performClick();
        RecordedRequest push = next();
        assertEquals("/push/send", push.getPath());
        // The body is form-encoded, so it is decoded before the JSON inside the message field is
        // checked.
        String message = URLDecoder.decode(push.getBody().readUtf8(), "UTF-8");
        assertTrue(message, message.startsWith("message={") && message.contains("\"title\":\"test\"")
                && message.contains("\"dn\":\"" + app.util.CommonUtils.getUtdid(activity) + "\""));
        // The item id sits in a JSON string nested inside the message, so its quotes arrive
        // escaped.
        assertTrue(message, message.contains("item_id\\\":\\\"1693114947126534"));
    }
}
