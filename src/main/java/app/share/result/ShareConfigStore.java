/*
 * Process-wide holder of share panel settings. The panels read it directly through
 * SingletonHolder.instance. applyConfig copies a ShareConfig into that singleton field by field,
 * whichever instance the method is called on.
 */
package app.share.result;

import com.uc.base.share.bean.ShareConfig;

import java.util.ArrayList;

public class ShareConfigStore {

    /**
     * Defaults apply until applyConfig runs: title and cancel button shown, visibleCount 4, and
     * More enabled.
     */
    public boolean showTitle = true;
    public boolean showCancelButton = true;
    public int visibleCount = 4;
    public String[] packageList;
    public boolean enableMore = true;

    public int itemChainStyle;
    public int itemMargin;
    public int itemWidth;
    public ArrayList<String[]> multilinePackageList;

    public String appKeyForShortLink;
    public String signKeyForShortLink;
    public String requestUrlForShortLink;

    public void applyConfig(ShareConfig config) {
        ShareConfigStore newConfig = SingletonHolder.instance;
        newConfig.showTitle = config.showTitle;
        newConfig.showCancelButton = config.showCancelButton;

        newConfig.visibleCount = config.visibleCount;
        newConfig.packageList = config.packageList;
        newConfig.enableMore = config.enableMore;

        newConfig.itemChainStyle = config.itemChainStyle;
        newConfig.itemMargin = config.itemMargin;
        newConfig.itemWidth = config.itemWidth;

        // The list is rebuilt on every call, so rows from an earlier config never carry over.
        newConfig.multilinePackageList = new ArrayList<>();
        if (config.getMultilinePackageList() != null) {
            newConfig.multilinePackageList.addAll(config.getMultilinePackageList());
        } else {
            // The fallback wraps the receiver's own packageList as one row. When the receiver is
            // the singleton, that is the list assigned just above.
            if (packageList != null) {
                newConfig.multilinePackageList.add(packageList);
            }
        }

        newConfig.appKeyForShortLink = config.appKeyForShortLink;
        newConfig.signKeyForShortLink = config.signKeyForShortLink;
        newConfig.requestUrlForShortLink = config.requestUrlForShortLink;
    }

    public static final class SingletonHolder {
        public static final ShareConfigStore instance = new ShareConfigStore();
    }
}
