/*
 * Starts the platform's security component and keeps its static data encryptor in a shared field
 * that SecureCipher reads to encrypt and decrypt. init must run first. Until init stores a
 * non-null encryptor, isReady is false and SecureCipher's encrypt and decrypt return null.
 */
package app.security2;

import android.content.Context;
import android.util.Log;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;

import kotlin.jvm.internal.Intrinsics;

public final class SecureGuard {

    public static IStaticDataEncryptComponent staticEncryptor;
    public static final String TAG ="SecureGuard";
    /**
     * A SecException from initialization or lookup is printed and reported through onError,
     * leaving staticEncryptor unchanged. A null callback is skipped in both cases.
     */
    public static final void init(Context aContext, InitCallback callback) {
        if (aContext != null) {
            try {
                SecurityGuardManager.getInitializer().initialize(aContext);
                Log.v(TAG, "SecureGuard : init ");
                SecurityGuardManager instance = SecurityGuardManager.getInstance(aContext);
                Intrinsics.checkExpressionValueIsNotNull(instance, "SecurityGuardManager.getInstance(aContext)");
                staticEncryptor = instance.getStaticDataEncryptComp();
                Log.v(TAG, "SecureGuard : init success:"+(staticEncryptor == null));
                if (callback != null) {
                    callback.onSuccess();
                }
            } catch (SecException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError();
                }
            }
        } else {
            Intrinsics.checkParameterIsNotNull(aContext, "aContext");
            throw null;
        }
    }

    /**
     * True once init has stored a non-null encryptor. init may still call onSuccess while this
     * stays false, since it does not check what it stored.
     */
    public static final boolean isReady() {
        return staticEncryptor != null;
    }
}
