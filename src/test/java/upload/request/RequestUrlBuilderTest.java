/*
 * Checks the URL that RequestUrlBuilder.getRequestUrl builds: its chk checksum, the order and
 * encoding of the parameters, joining onto an existing query, leaving out absent values, and a
 * null result for an empty uuid.
 */
package upload.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestUrlBuilderTest {

    /**
     * MD5 gives 16 bytes, or 32 hex digits; "b & 0xff" turns each signed byte into 0–255 so "%02x"
     * always writes two digits, and substring(24) keeps the last 8.
     */
    private static String lastEightOfMd5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.substring(24);
    }

    @Test
    public void buildsTheUploadUrlWithItsCheckSumAndParametersInOrder() throws Exception {
        String url = RequestUrlBuilder.getRequestUrl("http://127.0.0.1:8080/upload", "app1", "12",
                "dev id", "enc1", "gzip", "3");

        // The checksum input is app, uuid, vno and the salt string joined unencoded ("app1" + "dev
        // id" + "12" + salt), while the uuid in the query is form-encoded as "dev+id".
        assertEquals("http://127.0.0.1:8080/upload?chk=" + lastEightOfMd5("app1dev id12<APP_CHK_SALT>")
                + "&vno=12&enc=enc1&zip=gzip&uuid=dev+id&app=app1"
                + "&proto_ver=1&rsp_zip=gzip&rsp_enc=enc1&hit_vid=3", url);
    }

    @Test
    public void joinsAnExistingQueryAndLeavesOutAbsentParameters() throws Exception {
        String url = RequestUrlBuilder.getRequestUrl("http://127.0.0.1/u?x=1", "a", null, "d", null, "", null);

        // A null vno enters the checksum input as the text "null"; the URL keeps only chk, uuid
        // and app after the existing "x=1", joined with "&" instead of a second "?".
        assertEquals("http://127.0.0.1/u?x=1&chk=" + lastEightOfMd5("adnull<APP_CHK_SALT>") + "&uuid=d&app=a", url);
        // An empty uuid makes the whole result null.
        assertNull(RequestUrlBuilder.getRequestUrl("http://127.0.0.1/u", "a", "1", "", null, null, null));
    }
}
