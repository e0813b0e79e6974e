/*
 * Loads an image through the app's own Glide request manager and builder from a local
 * MockWebServer. A 32 by 32 red PNG is served, requested with overrideSquare(8) and submitted as a
 * future. The future is waited on from a separate executor thread while the test thread polls. The
 * decoded bitmap must come back 8 by 8, and the server must have seen the request for the served
 * path.
 */
package f.r.e.image;

import static org.junit.Assert.assertEquals;
import static com.uc.vidchat.Await.until;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.packages.CommonUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import com.bumptech.glide.request.FutureTarget;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Glide's requests through the app's own request manager and builder. */
@RunWith(RobolectricTestRunner.class)
public class ImageRequestTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void anImageFromTheServerLoadsAtTheSquareSizeAsked() throws Exception {
        Bitmap source = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Buffer png = new Buffer();
        // The quality value is ignored for PNG; the encoded bytes go straight into the response
        // buffer.
        source.compress(Bitmap.CompressFormat.PNG, 100, png.outputStream());
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(png));
        server.start();

        RequestManager requests = CommonUtils.getComponentFromContext(RuntimeEnvironment.getApplication());
        // The cast reaches the app's own builder type, which offers overrideSquare.
        RequestBuilder<Bitmap> builder = (RequestBuilder<Bitmap>) requests.asBitmap();
        FutureTarget<Bitmap> target = builder.load(server.url("/cover.png").toString()).overrideSquare(8).submit();
        // Glide refuses to wait on the main thread; its callbacks may need the main looper.
        Future<Bitmap> result = Executors.newSingleThreadExecutor().submit(() -> target.get(20, TimeUnit.SECONDS));
        // until polls from the test thread; once the worker's wait is over, get returns at once.
        until(result::isDone);
        Bitmap loaded = result.get(1, TimeUnit.SECONDS);

        assertEquals(8, loaded.getWidth());
        assertEquals(8, loaded.getHeight());
        assertEquals("/cover.png", server.takeRequest(5, TimeUnit.SECONDS).getPath());
    }
}
