/*
 * Sends requests through the shared body client to a loopback server and checks what its
 * interceptors do on both sides of the wire. A "sign: wsg" header is replaced by a sign query
 * parameter computed over the sorted query and body pairs. A "Content-Encoding: wsg" request body
 * is encrypted and then gzipped, and replies are gunzipped and, if marked wsg, decrypted before
 * the caller reads them. The last test runs a DownloadCallback the way a bundle download enqueues
 * it and checks that an error status reaches onFail with nothing written to disk.
 */
package app.net.http2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.security2.SecureCipher;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.GzipSink;
import okio.GzipSource;
import okio.Okio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared clients, their interceptors and the Retrofit APIs against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Started in setUp and shut down in tearDown, so each test gets a fresh server and reply
     * queue.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Gzips UTF-8 text into an okio Buffer; closing the sink through try-with-resources writes the
     * gzip trailer, without which the reply could not be decoded.
     */
    private static Buffer gzip(String text) throws Exception {
        Buffer out = new Buffer();
        try (okio.BufferedSink sink = Okio.buffer(new GzipSink(out))) {
            sink.writeUtf8(text);
        }
        return out;
    }

    @Test
    public void signWsgSignsSortedQueryAndBodyPairs() throws Exception {
        server.enqueue(new MockResponse().setBody("x"));
        Request request = new Request.Builder()
                .url(server.url("/login?b=2&a=1"))
                .header("sign", "wsg")
                .post(RequestBody.create(MediaType.get("application/json"), "{\"c\":\"3\"}"))
                .build();

        // Only the recorded request matters here, so the response is just closed.
        HttpClientHolder.getBodyClient().newCall(request).execute().close();

        RecordedRequest recorded = server.takeRequest(20, java.util.concurrent.TimeUnit.SECONDS);
        // The interceptor consumes the marker header, so it never goes on the wire.
        assertNull(recorded.getHeader("sign"));
        // The signed input joins each pair as name=value with no separator, in name order. Query
        // pairs a=1 and b=2 come out sorted even though the URL lists b first, and the JSON body
        // field c=3 follows, giving "a=1b=2c=3".
        assertEquals(SecureCipher.Codec.signData("a=1b=2c=3"), recorded.getRequestUrl().queryParameter("sign"));
    }

    @Test
    public void wsgBodyIsEncryptedThenGzippedAndGzipReplyIsDecoded() throws Exception {
        // Encryption needs the codec to be ready; asserting this first makes a setup failure read
        // clearly instead of showing up as a wrong body.
        assertTrue(SecureCipher.Codec.isReady());
        server.enqueue(new MockResponse().setHeader("Content-Encoding", "gzip").setBody(gzip("reply")));
        Request request = new Request.Builder()
                .url(server.url("/data"))
                .header("Content-Encoding", "wsg")
                .post(RequestBody.create(MediaType.get("text/plain"), "secret"))
                .build();

        try (Response response = HttpClientHolder.getBodyClient().newCall(request).execute()) {
            assertEquals("reply", response.body().string());
            // The client removes Content-Encoding once it has decoded the body, so callers see a
            // plain reply.
            assertNull(response.header("Content-Encoding"));
        }

        RecordedRequest recorded = server.takeRequest(20, java.util.concurrent.TimeUnit.SECONDS);
        // The header lists the steps in the order they were applied: wsg encryption, then gzip.
        assertEquals("wsg,gzip", recorded.getHeader("Content-Encoding"));
        // Undoes the steps in reverse: gunzip the recorded body, then decrypt it, which must give
        // back the original bytes.
        byte[] encrypted = Okio.buffer(new GzipSource(recorded.getBody())).readByteArray();
        assertArrayEquals("secret".getBytes(StandardCharsets.UTF_8), SecureCipher.Codec.decrypt(encrypted));
    }

    @Test
    public void wsgGzipReplyIsGunzippedThenDecrypted() throws Exception {
        // The reply is built in the order the client undoes it, encrypted and then gzipped, and
        // labelled "wsg,gzip".
        Buffer encrypted = new Buffer();
        try (okio.BufferedSink sink = Okio.buffer(new GzipSink(encrypted))) {
            sink.write(SecureCipher.Codec.encrypt("plain reply".getBytes(StandardCharsets.UTF_8)));
        }
        server.enqueue(new MockResponse().setHeader("Content-Encoding", "wsg,gzip").setBody(encrypted));
        Request request = new Request.Builder()
                .url(server.url("/data"))
                .header("Content-Encoding", "wsg")
                .post(RequestBody.create(MediaType.get("text/plain"), "secret"))
                .build();

        try (Response response = HttpClientHolder.getBodyClient().newCall(request).execute()) {
            assertEquals("plain reply", response.body().string());
        }
    }

    @Test
    public void signWsgSignsAQueryNameWithoutValueAsEmpty() throws Exception {
        server.enqueue(new MockResponse().setBody("x"));
        Request request = new Request.Builder()
                .url(server.url("/login?flag&a=1"))
                .header("sign", "wsg")
                .build();

        HttpClientHolder.getBodyClient().newCall(request).execute().close();

        RecordedRequest recorded = server.takeRequest(20, TimeUnit.SECONDS);
        // A query name without a value signs as name= with an empty value and still sorts among
        // the others, so "a=1" comes before "flag=".
        assertEquals(SecureCipher.Codec.signData("a=1flag="), recorded.getRequestUrl().queryParameter("sign"));
    }

    @Test
    public void downloadCallbackReportsAnErrorReplyAsFailAndSavesNoFile() throws Exception {
        // A 404 status with an HTML body serves as the error reply.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("<html>Not Found</html>"));
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bundles");
        String url = server.url("/bundles/home.zip").toString();
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous listener hand the saved path back to the test
        // thread.
        String[] saved = new String[1];
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(String path) {
                saved[0] = path;
                done.countDown();
            }

            @Override
            public void onFail() {
                done.countDown();
            }
        };

        // The way BundleDownloadManager.startDownload runs it.
        HttpClientHolder.getBodyClient().newCall(new Request.Builder().url(url).build())
                .enqueue(new DownloadCallback(url, listener, dir.getPath(), "home.zip"));

        // Either onSuccess or onFail releases the latch; the null path checked next shows which
        // one ran.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertNull(saved[0]);
        // No home.zip is left in the bundles directory, so the error body was not saved as a
        // bundle.
        assertFalse(new File(dir, "home.zip").exists());
    }
}
