/*
 * Builds the set of package names a share panel should leave out for a given entity. Plain-text
 * shares without a URL exclude the Facebook app package.
 */
package app.share.task;

import android.text.TextUtils;

import com.uc.base.share.bean.ShareEntity;

import java.util.HashSet;
import java.util.Set;

public class ShareExclusionFilter {
    public final Set<String> packageBlacklist = new HashSet<>();

    public ShareExclusionFilter(ShareEntity entity) {
        // The constant comes first, so a null shareType gives false instead of throwing.
        // TextUtils.isEmpty treats a null URL as empty.
        if ("text/plain".equals(entity.shareType) && TextUtils.isEmpty(entity.url)) {
            packageBlacklist.add("com.facebook.katana");
        }
    }
}
