package push.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import push.show.api.MessageMarker;

/**
 * Fetches a notification image over HTTP and decodes it; scales bitmaps for the views.
 */
public class BitmapLoader implements MessageMarker {

    /** The decoded image, or null when the URL is empty, the fetch fails or the data is no image. */
    public Bitmap load(String url) throws IOException {
        if (url == null || url.isEmpty()) {
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public Bitmap createScaledBitmap(Bitmap bitmap, int width, int height, boolean filter) {
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }
}
