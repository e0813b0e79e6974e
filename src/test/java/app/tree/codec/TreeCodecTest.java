package app.tree.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.share.bean.StringBean;
import app.share.bean.StringListBean;
import push.route.traffic.TrafficMessageReader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TreeCodecTest {
    static List<String> read(String key) {
        StringListBean list = new StringListBean();
        assertTrue(new TrafficMessageReader().parseCached(key, list));
        List<String> texts = new ArrayList<>();
        for (StringBean bean : list.strings) {
            texts.add(String.valueOf(bean.string));
        }
        return texts;
    }

    /**
     * The push traffic store writes its string list through the tree encoder and reads it
     * back through the tree decoder; the oldest entries go once the count is reached.
     */
    @Test
    public void listRoundTripKeepsTheNewest() {
        TrafficMessageReader reader = new TrafficMessageReader();
        String key = "codec" + System.nanoTime();
        assertFalse(reader.parseCached(key, new StringListBean()));
        for (String text : new String[]{"one", "two", "three"}) {
            reader.saveString(key, text, 2);
        }
        assertEquals(List.of("two", "three"), read(key));
        reader.saveString(key, "ünï", 5);
        assertEquals(List.of("two", "three", "ünï"), read(key));
    }
}
