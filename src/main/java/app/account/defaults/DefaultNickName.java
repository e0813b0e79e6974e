/*
 * Zero-argument function that reads the default_nickname_prefix string resource from the
 * application context given by CommonUtils.get(). The text follows the device configuration at the
 * moment it is first read, and VisitorDefaults then caches it through a lazy.
 */
package app.account.defaults;

import android.content.Context;

import app.packages.CommonUtils;

import com.uc.vidchat.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * describe：默认用户nick name
 */
public final class DefaultNickName extends Lambda<String> implements Function0<String> {
    public static final DefaultNickName INSTANCE =
            new DefaultNickName();

    public DefaultNickName() {
        super(0);
    }

    @Override
    public final String invoke() {
        Context appContext = CommonUtils.get();
        return appContext.getResources().getString(R.string.default_nickname_prefix);
    }
}
