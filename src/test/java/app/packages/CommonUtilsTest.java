/*
 * Checks CommonUtils helpers that need no setup: query parameter merging, query and fragment
 * stripping, a Bundle to text and back, and gunzip.
 */
package app.packages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The helpers CommonUtils offers its callers: URL parameters, the Bundle text form, gunzip. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void urlParametersAreReplacedInPlaceOrAppended() {
        // LinkedHashMap keeps insertion order, so appended parameters come out as ve and then
        // lang.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ve", "2");
        params.put("lang", "id");
        // The existing ve keeps its place and takes the new value 2, x stays, and lang, which was
        // absent, goes at the end.
        assertEquals("https://h.test/a?ve=2&x=1&lang=id",
                CommonUtils.appendOrReplaceParams("https://h.test/a?ve=1&x=1", params));
        assertEquals("https://h.test/a?ve=2&lang=id", CommonUtils.appendOrReplaceParams("https://h.test/a", params));
        assertEquals("https://h.test/a", CommonUtils.stripQueryAndFragment("https://h.test/a?b=1#c"));
        // Whichever of ? or # comes first starts the cut, so a ? inside the fragment goes too.
        assertEquals("https://h.test/a", CommonUtils.stripQueryAndFragment("https://h.test/a#c?b=1"));
    }

    @Test
    public void aBundleComesBackFromItsTextForm() {
        Bundle bundle = new Bundle();
        bundle.putString("push_content", "{\"id\":7}");
        bundle.putInt("id", 412);
        // A string holding JSON and an int both survive the text round trip with their types.
        Bundle back = CommonUtils.decodeBundle(CommonUtils.encodeBundle(bundle));
        assertEquals("{\"id\":7}", back.getString("push_content"));
        assertEquals(412, back.getInt("id"));
    }

    @Test
    public void gunzipUndoesGzipAndGivesNothingForOtherBytes() throws Exception {
        byte[] text = "hello, hello, hello".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write(text);
        }
        assertArrayEquals(text, CommonUtils.gunzip(zipped.toByteArray()));
        // Bytes without a gzip header give an empty array rather than an exception.
        assertEquals(0, CommonUtils.gunzip("plain".getBytes(StandardCharsets.UTF_8)).length);
    }
}
