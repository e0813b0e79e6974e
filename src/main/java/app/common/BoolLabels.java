package app.common;

import app.packages.CommonUtils;

/**
 * The labels stats write for a yes or no ("1", "0"), and the authority of the app's file provider.
 */
public class BoolLabels {
    public static String trueValue() {
        return "1";
    }

    public static String falseValue() {
        return "0";
    }

    public static String getAuthority() {
        return CommonUtils.getPackageName() + ".usharefileprovider";
    }
}
