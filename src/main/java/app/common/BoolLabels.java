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

    /**
     * Called at each entry before it is routed. The labels are fixed and the authority is read
     * from the package on each call, so nothing here is held that could need reloading.
     */
    public static void refresh() {
    }
}
