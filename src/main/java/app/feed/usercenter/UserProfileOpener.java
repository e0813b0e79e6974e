/*
 * Opens a user's page in the reader. The URL is a configurable prefix followed by the user id; for
 * example, prefix P and id "123" give "P123".
 */
package app.feed.usercenter;

import app.config2.DynamicConfig;
import app.reader.ReaderLauncher;

/**
 * 打开用户主页
 */
public final class UserProfileOpener {

    public static final void openUserProfile(String userId) {
        String host = DynamicConfig.Companion.get(
                "user_detail_url_prefix",
                "http://www.sample-host.example/user/");
        ReaderLauncher.openReader(host + userId);
    }
}
