/*
 * Checks that each of fifty calls to randomMessage() returns one of the strings behind
 * RandomMessageHelper.messageIds.
 */
package app.util.random;

import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The random initial text, picked among its seven string resources. */
@RunWith(RobolectricTestRunner.class)
public class RandomMessageHelperTest {

    @Test
    public void picksOneOfItsStrings() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Set<String> texts = new HashSet<>();
        for (int id : RandomMessageHelper.messageIds) {
            texts.add(res.getString(id));
        }
        // Fifty draws make it likely that a value outside the set turns up; any such draw fails
        // the test.
        for (int i = 0; i < 50; i++) {
            assertTrue(texts.contains(RandomMessageHelper.randomMessage()));
        }
    }
}
