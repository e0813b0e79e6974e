package app.attr.common;

import app.attr.core2.SignerBase;
import com.alvoro.attr.sdk.util.WsgUtils;

/**
 * The attribution app id that requests carry: the app key given to AttrTracker.init, kept by the
 * signer it set up.
 */
public class SdkUtils {

    public static String getAppId() {
        SignerBase signer = WsgUtils.SingletonHolder.instance.getSigner();
        return signer != null && signer.appKey != null ? signer.appKey : "";
    }
}
