/*
 * Runs FileDownloader.download against a MockWebServer that serves one queued response per test,
 * saving into a JUnit temporary folder. A Recorder listener logs each callback as a string, so the
 * tests can check the order of progress, success and error events as well as the returned file and
 * its bytes. The assertions read the returned file and the recorded events right after download
 * returns, so they rely on the call finishing, callbacks included, before it returns.
 */
package share.media.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    /**
     * TemporaryFolder makes a fresh directory before each test and deletes it afterwards, so a
     * file written by one test is never seen by another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, started on a free loopback port before any response is queued;
        // tearDown shuts it down so the port and its threads are released.
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Appends one string per callback in call order, such as "progress 1.0" or "error 404"-style
     * entries, and keeps the last file passed to onSuccess.
     */
    static class Recorder implements FileDownloader.DownloadListener {
        final List<String> events = new ArrayList<>();
        File file;

        @Override
        public void onError(int errorCode, String errorMsg) {
            events.add("error " + errorCode);
        }

        @Override
        public void onSuccess(File file) {
            this.file = file;
            events.add("success");
        }

        @Override
        public void onProgress(float progress) {
            events.add("progress " + progress);
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }
    }

    @Test
    public void downloadSavesTheBodyUnderTheUrlsFileNameAndReportsProgressThenSuccess() throws Exception {
        byte[] body = "media bytes".getBytes("UTF-8");
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        Recorder recorder = new Recorder();

        File file = new FileDownloader().download(server.url("/v/clip.mp4").toString(),
                folder.getRoot().getAbsolutePath(), recorder);

        assertNotNull(file);
        assertEquals("clip.mp4", file.getName());
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        // Only the last two events are fixed: how many earlier progress values arrive depends on
        // how the body is read, but the final progress must be 1.0, directly followed by success.
        assertEquals("progress 1.0", recorder.events.get(recorder.events.size() - 2));
        assertEquals("success", recorder.events.get(recorder.events.size() - 1));
    }

    @Test
    public void anOlderLongerFileOfTheSameNameIsReplacedWhole() throws Exception {
        // The old file holds 24 bytes and the new body 8, so writing over it without truncating
        // would leave 16 stale bytes after the new ones and fail the byte comparison.
        File old = new File(folder.getRoot(), "clip.mp4");
        Files.write(old.toPath(), "an older and longer clip".getBytes("UTF-8"));
        byte[] body = "new clip".getBytes("UTF-8");
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));

        File file = new FileDownloader().download(server.url("/v/clip.mp4").toString(),
                folder.getRoot().getAbsolutePath(), new Recorder());

        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void failedDownloadReportsAnErrorAndReturnsNoFile() throws Exception {
        // A 404 with no body: exactly one event may be recorded, an error, with no progress and no
        // success before or after it.
        server.enqueue(new MockResponse().setResponseCode(404));
        Recorder recorder = new Recorder();

        File file = new FileDownloader().download(server.url("/v/missing.mp4").toString(),
                folder.getRoot().getAbsolutePath(), recorder);

        assertNull(file);
        assertEquals(1, recorder.events.size());
        assertTrue(recorder.events.get(0).startsWith("error "));
    }
}
