/*
 * Returns the text of one of seven string resources, chosen at random and resolved with getString
 * on CommonUtils.get().
 */
package app.util.random;

import com.uc.vidchat.R;
import app.packages.CommonUtils;

import java.util.Random;

public class RandomMessageHelper {

    // string resource ids, one is picked at random
    public static int[] messageIds = new int[] {
        R.string.random_province_1,
        R.string.random_province_2,
        R.string.random_province_3,
        R.string.random_province_4,
        R.string.random_province_5,
        R.string.random_province_6,
        R.string.random_province_7
    };

    public static String randomMessage() {
        Random rand = new Random();
        // nextInt(7) yields 0 to 6, matching the array's seven entries. A new Random is created on
        // every call.
        return CommonUtils.get().getString(messageIds[rand.nextInt(7)]);
    }
}
