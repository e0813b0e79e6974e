/*
 * Adapts Codec to the SDK's network encryptor interface. Outgoing bytes are encrypted and tagged
 * with the same type name that getEncryptType reports; incoming bytes are decrypted and returned
 * with no type.
 */
package app.analytics;

import com.ut.mini.UTAnalytics;

import app.security2.SecureCipher.Codec;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkEncryptor implements UTAnalytics.DataWingsEnvBuilder.INetworkEncryptor {

    public UTAnalytics.DataWingsEnvBuilder.EncryptStruct encrypt(byte[] bytes) {
        if (bytes == null) {
            Intrinsics.checkNotNullParameter(bytes, "aBytes");
            throw null;
        }
        // A null argument throws before Codec is called. The label matches getEncryptType's value.
        return new UTAnalytics.DataWingsEnvBuilder.EncryptStruct("wsg", Codec.encrypt(bytes));
    }

    @Override
    public UTAnalytics.DataWingsEnvBuilder.EncryptStruct decrypt(byte[] encryptData) {
        if (encryptData == null) {
            Intrinsics.checkNotNullParameter(encryptData, "encryptData");
            throw null;
        }
        return new UTAnalytics.DataWingsEnvBuilder.EncryptStruct(null, Codec.decrypt(encryptData));
    }

    public String getEncryptType() {
        return "wsg";
    }
}
