package app.share.shortlink;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

import app.share.result.ShareConfigStore;

/**
 * Asks the short link service of the share config (requestUrlForShortLink) for a short form of a
 * long url. The request is a form POST of app_key, url, text, timestamp and sign, where sign is the
 * md5 of app_key + url + timestamp + the sign key; the answer is JSON with "short_url", at the top
 * or under "data".
 */
public class ShortLinkGenerator {
    public final ShareConfigStore configStore;

    public ShortLinkGenerator(ShareConfigStore configStore) {
        this.configStore = configStore;
    }

    public boolean isValid() {
        return configStore != null && !TextUtils.isEmpty(configStore.requestUrlForShortLink)
                && !TextUtils.isEmpty(configStore.appKeyForShortLink)
                && !TextUtils.isEmpty(configStore.signKeyForShortLink);
    }

    /**
     * Returns the short link, or null when the service answers without one. Throws on I/O errors.
     */
    public String shortenUrl(String longUrl, String text) throws Exception {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String appKey = configStore.appKeyForShortLink;
        String sign = md5Hex(appKey + longUrl + timestamp + configStore.signKeyForShortLink);
        String body = "app_key=" + URLEncoder.encode(appKey, "UTF-8")
                + "&url=" + URLEncoder.encode(longUrl, "UTF-8")
                + "&text=" + URLEncoder.encode(text == null ? "" : text, "UTF-8")
                + "&timestamp=" + timestamp
                + "&sign=" + sign;
        HttpURLConnection connection = (HttpURLConnection) new URL(configStore.requestUrlForShortLink).openConnection();
        try {
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(buffer.toString("UTF-8"));
            JSONObject data = json.optJSONObject("data");
            String shortUrl = (data != null ? data : json).optString("short_url", null);
            return TextUtils.isEmpty(shortUrl) ? null : shortUrl;
        } finally {
            connection.disconnect();
        }
    }

    static String md5Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
