package app.util.random;

import app.packages.CommonUtils;

import java.util.Random;

public class RandomMessageHelper {

    // string resource ids, one is picked at random
    public static int[] messageIds = new int[] {
        2131886256,
        2131886257,
        2131886258,
        2131886259,
        2131886260,
        2131886261,
        2131886262
    };

    /**
     * The bound 7 must equal messageIds.length: with fewer ids this throws, and extra ids are
     * never picked.
     */
    public static String randomMessage() {
        Random rand = new Random();
        return CommonUtils.get().getString(messageIds[rand.nextInt(7)]);
    }
}
