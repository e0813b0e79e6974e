/*
 * Tests DownloadTask against a local MockWebServer, writing into a JUnit temporary folder. The run
 * helper executes the task's background work synchronously on the test thread through a direct
 * executor, then idles the main looper so the callbacks it posts there reach a RecordingListener.
 * The cases cover how the saved file is named (Content-Disposition filename, else the URL path,
 * with a numeric suffix when the name is taken) and how a failed connection or an error status
 * surfaces as an IOException without leaving a file.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executor;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    /**
     * Runs each Runnable at once on the caller's thread, so executeOnExecutor has finished the
     * background part before it returns.
     */
    private static final Executor DIRECT = Runnable::run;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started in setUp and shut down in tearDown; JUnit builds a new test instance per test, so
     * each test gets its own server and its own queue of replies.
     */
    private final MockWebServer server = new MockWebServer();

    /**
     * Keeps the last value each callback gave. onMainThread starts true and is ANDed on every
     * onError and onSuccess, so one result delivered off the main looper turns it false for good;
     * onProgress is not checked for its thread.
     */
    static class RecordingListener implements DownloadListener {
        String path;
        Throwable error;
        long lastProgress;
        boolean onMainThread = true;

        @Override
        public void onProgress(long currentSize, long totalSize) {
            lastProgress = currentSize;
        }

        @Override
        public void onError(Throwable throwable) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            error = throwable;
        }

        @Override
        public void onSuccess(String filePath) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            path = filePath;
        }
    }

    @Before
    public void setUp() throws IOException {
        server.start();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    private RecordingListener run(String url, File target) {
        RecordingListener listener = new RecordingListener();
        new DownloadTask(url, target.getAbsolutePath()).executeOnExecutor(DIRECT, listener);
        // The results are posted to the main looper rather than delivered inline, hence the idle
        // before the listener is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return listener;
    }

    @Test
    public void savesUnderTheContentDispositionNameWithSuffixOnClash() throws IOException {
        File dir = folder.newFolder("downloads");
        // A file already named a b.zip forces the task to choose another name.
        try (FileOutputStream existing = new FileOutputStream(new File(dir, "a b.zip"))) {
            existing.write(1);
        }
        // The header's filename is percent-encoded and the URL names ignored.bin; the expected
        // name is the decoded header value with a real space.
        server.enqueue(new MockResponse().setBody("zip-bytes")
                .setHeader("Content-Disposition", "attachment; filename=\"a%20b.zip\""));

        RecordingListener listener = run(server.url("/files/ignored.bin").toString(), dir);

        // With a b.zip taken, _1 goes before the extension: a b.zip becomes a b_1.zip.
        File expected = new File(dir, "a b_1.zip");
        assertNull(listener.error);
        assertEquals(expected.getAbsolutePath(), listener.path);
        assertTrue(listener.onMainThread);
        // The last progress equals the body length: zip-bytes is 9 bytes.
        assertEquals(9, listener.lastProgress);
        assertEquals("zip-bytes", new String(Files.readAllBytes(expected.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void namesTheFileAfterTheUrlPathWithoutContentDisposition() throws IOException {
        File dir = folder.newFolder("downloads");
        server.enqueue(new MockResponse().setBody("data"));

        // The way loadStringInBackground runs it: on the caller's thread, without listeners.
        DownloadResult result = new DownloadTask(server.url("/media/clip.mp4?x=1").toString(), dir.getAbsolutePath())
                .doInBackground((DownloadListener[]) null);

        // The query string ?x=1 is dropped from the name, giving clip.mp4, and the success
        // result's data field carries the saved path.
        assertTrue(result instanceof DownloadResult.SuccessResult);
        assertEquals(new File(dir, "clip.mp4").getPath(), result.data);
    }

    @Test
    public void reportsAFailedConnectionAsAnErrorOnTheMainThread() throws IOException {
        File dir = folder.newFolder("downloads");
        String url = server.url("/gone.bin").toString();
        // Shutting the server down after taking its URL makes the connection fail, which must
        // still reach onError on the main looper as an IOException.
        server.shutdown();

        RecordingListener listener = run(url, dir);

        assertNull(listener.path);
        assertTrue(listener.error instanceof IOException);
        assertTrue(listener.onMainThread);
    }

    @Test
    public void reportsAnErrorReplyAsAnErrorAndSavesNoFile() throws IOException {
        File dir = folder.newFolder("downloads");
        // A 404 with a body is an error: its HTML must not be saved, so the folder stays empty.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("<html>Not Found</html>"));

        RecordingListener listener = run(server.url("/files/missing.zip").toString(), dir);

        assertNull(listener.path);
        assertTrue(listener.error instanceof IOException);
        assertEquals(0, dir.list().length);
    }

    @Test
    public void namesTheFileAfterTheUrlPathWhenContentDispositionHasNoFilename() throws IOException {
        File dir = folder.newFolder("downloads");
        // A Content-Disposition without a filename parameter falls back to the last URL path
        // segment.
        server.enqueue(new MockResponse().setBody("data").setHeader("Content-Disposition", "attachment"));

        RecordingListener listener = run(server.url("/media/clip.mp4").toString(), dir);

        assertNull(listener.error);
        assertEquals(new File(dir, "clip.mp4").getAbsolutePath(), listener.path);
    }
}
