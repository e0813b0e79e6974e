package app.push.rom;

import app.util.CommonUtils;

/**
 * Whether the ROM's notifications carry the float (heads-up) flag that
 * CommonUtils.disableFloatNotification clears: the extraNotification of MIUI.
 */
public class FloatNotifySupport {
    public static boolean isSupported() {
        return CommonUtils.isMiui();
    }
}
