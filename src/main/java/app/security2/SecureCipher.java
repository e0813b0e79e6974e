/*
 * Signs request data and encrypts or decrypts payloads through the platform security library,
 * keeping a key code and an auth code in static fields that every Codec method shares. Codec.init
 * sets both fields and starts SecureGuard; encryption and decryption then go through SecureGuard's
 * encryptor, and they return null until it is ready. Encrypted bytes carry the two-byte key code
 * as a prefix, which decrypt reads back to choose the key. The Base64 helpers wrap these byte
 * methods for text, and signData signs the input with signKey appended.
 */
package app.security2;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.SecurityGuardParamContext;
import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;

import app.packages.CommonUtils;
import util.text.StringFormatter;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class SecureCipher {
    /**
     * Appended to every input of signData before signing.
     */
    public static final String signKey;
    /**
     * Passed to every sign, encrypt and decrypt call; Codec.init replaces this static default with
     * SecureConfig.getAuthCode().
     */
    public static String authCode;
    /**
     * Set by the first Codec.init, so later init calls only refresh keyCode and authCode.
     */
    public static boolean initialized;
    /**
     * Fetched on the first signData call that can get one, and reused afterwards.
     */
    public static ISecureSignatureComponent signComponent;
    /**
     * Set by Codec.init; written into the prefix of each encrypted result and into the hex part of
     * each signature.
     */
    public static short keyCode;

    /**
     * Size in bytes of the key-code prefix that encrypt writes; decrypt hard-codes the same 2, so
     * both must change together.
     */
    public static final int prefixLength() {
        return 2;
    }

    /**
     * Static operations over SecureCipher's shared fields; all of them except isReady read the
     * keyCode and authCode that init sets.
     */
    public static final class Codec {
        /**
         * Returns the hex key code followed by the signature, joined by StringFormatter.format.
         * The key code is sent as appKey with requestType 3. If no signature component can be
         * obtained, the method throws NullPointerException.
         */
        public static final String signData(String data) {
            SecurityGuardManager instance;
            if (data == null) {
                Intrinsics.checkParameterIsNotNull(data, "data");
                throw null;
            }
            HashMap<String, String> hashMap = StringFormatter.createMap("INPUT", StringFormatter.createBuilder(data).append(SecureCipher.signKey).toString());
            SecurityGuardParamContext securityGuardParamContext = new SecurityGuardParamContext();
            securityGuardParamContext.appKey = String.valueOf(SecureCipher.keyCode);
            securityGuardParamContext.paramMap = hashMap;
            securityGuardParamContext.requestType = 3;
            // Caches the component only when SecurityGuardManager returns an instance; otherwise
            // the next call tries again.
            if (SecureCipher.signComponent == null && (instance = SecurityGuardManager.getInstance(CommonUtils.get())) != null) {
                SecureCipher.signComponent = instance.getSecureSignatureComp();
            }
            ISecureSignatureComponent iSecureSignatureComponent = SecureCipher.signComponent;
            if (iSecureSignatureComponent != null) {
                String signature = iSecureSignatureComponent.signRequest(securityGuardParamContext, SecureCipher.authCode);
                // Example: key code 11300 gives the bytes 0x2C and 0x24, so the hex prefix is
                // "2c24".
                byte[] array = ByteBuffer.allocate(2).putShort(SecureCipher.keyCode).array();
                Intrinsics.checkExpressionValueIsNotNull(array, "ByteBuffer.allocate(2).putShort(value).array()");
                String encodeHexStr;
                if (array.length == 0) {
                    encodeHexStr = null;
                } else {
                    // Hex-encode the key code bytes, padding single digits with "0"
                    StringBuilder hexBuilder = new StringBuilder(array.length * 2);
                    for (int i = 0; i < array.length; i++) {
                        // Masking with 255 turns a signed byte such as -1 into 255 before hex
                        // conversion, so 0xFF becomes "ff" rather than a negative number.
                        int masked = array[i] & 255;
                        if (masked < 16) {
                            hexBuilder.append("0");
                        }
                        hexBuilder.append(Integer.toString(masked, 16));
                    }
                    encodeHexStr = hexBuilder.toString().toLowerCase(Locale.ENGLISH);
                }
                StringBuilder sb = new StringBuilder();
                if (encodeHexStr != null) {
                    return StringFormatter.format(sb, encodeHexStr, signature);
                }
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.throwNpe();
            throw null;
        }

        /**
         * Updates keyCode and authCode on every call, so a later call with a different isRelease
         * switches the key used by encrypt and signData. SecureGuard.init and its callback run
         * only on the first call. initialized is set even when that call ends in onError, so
         * initialization is not retried.
         */
        public static final void init(Context context, InitCallback initCallback, boolean isRelease) {
            if (context != null) {
                SecureCipher.keyCode = SecureConfig.selectKeyCode(isRelease);
                SecureCipher.authCode = SecureConfig.getAuthCode();
                if (!SecureCipher.initialized) {
                    SecureGuard.init(context, initCallback);
                    SecureCipher.initialized = true;
                    return;
                }
                return;
            }
            Intrinsics.checkParameterIsNotNull(context, "aContext");
            throw null;
        }

        public static final boolean isReady() {
            // Delegates to SecureGuard, which is ready once it holds a non-null encryptor.
            return SecureGuard.isReady();
        }

        /**
         * Input is standard Base64 (Base64.DEFAULT); malformed text makes decode throw
         * IllegalArgumentException.
         */
        public static final String decryptFromBase64(String encData) {
            if (encData == null) {
                Intrinsics.checkParameterIsNotNull(encData, "encData");
                throw null;
            }
            byte[] decry = decrypt(Base64.decode(encData, Base64.DEFAULT));
            app.util.CommonUtils.requireNonNullMessage(decry, "decry data error by wsg");
            // A null from decrypt, as when SecureGuard is not ready or decryption fails, becomes
            // an empty string here rather than null.
            return decry == null ? "" : new String(decry, StandardCharsets.UTF_8);
        }

        /**
         * Splits encData into a two-byte big-endian key code and the body, then decrypts the body
         * using that key code's decimal text as the key name. Example: a prefix of 0x2C 0x24
         * selects key "11300". Input shorter than two bytes makes arraycopy throw. Returns null
         * when SecureGuard is not ready or the library throws SecException.
         */
        public static final byte[] decrypt(byte[] encData) {
            if (encData != null) {
                String authCode = SecureCipher.authCode;
                if (authCode != null) {
                    // The first two bytes hold the key code used for encryption
                    byte[] prefixBytes = new byte[2];
                    System.arraycopy(encData, 0, prefixBytes, 0, prefixBytes.length);
                    ByteBuffer wrap = ByteBuffer.wrap(prefixBytes);
                    Intrinsics.checkExpressionValueIsNotNull(wrap, "ByteBuffer.wrap(prefixBytes)");
                    short keyCode = wrap.getShort();
                    // Exactly two bytes of input leave an empty body, which is still passed to the
                    // library.
                    byte[] body = new byte[(encData.length - 2)];
                    System.arraycopy(encData, 2, body, 0, body.length);
                    // Decryption uses the key code stored in the data, not SecureCipher.keyCode,
                    // so data encrypted under either key code still decodes.
                    String key = String.valueOf(keyCode);
                    if (key != null) {
                        if (SecureGuard.isReady()) {
                            try {
                                IStaticDataEncryptComponent encryptComponent = SecureGuard.staticEncryptor;
                                if (encryptComponent != null) {
                                    // encrypt passes the same 16 and the same authCode, so the two
                                    // calls form a matching pair.
                                    return encryptComponent.staticBinarySafeDecryptNoB64(16, key, body, authCode);
                                }
                                Intrinsics.throwNpe();
                            } catch (SecException e) {
                                // The failure is printed and turned into a null return.
                                e.printStackTrace();
                                return null;
                            }
                            throw null;
                        }
                        return null;
                    }
                    Intrinsics.checkParameterIsNotNull(key, "key");
                    throw null;
                }
                Intrinsics.checkParameterIsNotNull(authCode, "authCode");
                throw null;
            }
            Intrinsics.checkParameterIsNotNull(encData, "encData");
            throw null;
        }

        /**
         * Encodes data as UTF-8, encrypts it and returns single-line Base64, or null when encrypt
         * returns null; decryptFromBase64 reverses this.
         */
        public static final String encryptToBase64(String data) {
            if (data == null) {
                Intrinsics.checkParameterIsNotNull(data, "data");
                throw null;
            }
            Charset charset = StandardCharsets.UTF_8;
            Intrinsics.checkExpressionValueIsNotNull(charset, "StandardCharsets.UTF_8");
            byte[] bytes = data.getBytes(charset);
            Intrinsics.checkExpressionValueIsNotNull(bytes, "(this as java.lang.String).getBytes(charset)");
            byte[] encrypt = encrypt(bytes);
            if (encrypt != null) {
                // NO_WRAP keeps the output a single line with no line breaks.
                return Base64.encodeToString(encrypt, Base64.NO_WRAP);
            }
            return null;
        }

        /**
         * Encrypts with the current keyCode's decimal text as the key name and prepends that code,
         * so the output is two bytes longer than the library's result. Returns null when
         * SecureGuard is not ready or a SecException is thrown.
         */
        public static final byte[] encrypt(byte[] orgData) {
            if (orgData != null) {
                String authCode = SecureCipher.authCode;
                if (authCode != null) {
                    String key = String.valueOf(SecureCipher.keyCode);
                    if (key == null) {
                        Intrinsics.checkParameterIsNotNull(key, "key");
                        throw null;
                    }
                    byte[] encrypted = null;
                    if (SecureGuard.isReady()) {
                        try {
                            // The logged boolean is true when the encryptor is missing.
                            Log.v(SecureGuard.TAG, "staticBinarySafeEncryptNoB64:" + (SecureGuard.staticEncryptor == null));
                            IStaticDataEncryptComponent encryptComponent = SecureGuard.staticEncryptor;
                            if (encryptComponent != null) {
                                encrypted = encryptComponent.staticBinarySafeEncryptNoB64(16, key, orgData, authCode);
                            } else {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                        } catch (SecException e) {
                            // The exception is printed and encrypted stays null, so the method
                            // returns null.
                            e.printStackTrace();
                        }
                    }
                    if (encrypted != null) {
                        // Prefix the result with the key code as two big-endian bytes
                        short keyCode = SecureCipher.keyCode;
                        byte[] prefixBytes = new byte[SecureCipher.prefixLength()];
                        // Example: 11300 is 0x2C24, so prefixBytes becomes {0x2C, 0x24}.
                        prefixBytes[1] = (byte) (keyCode & 255);
                        prefixBytes[0] = (byte) ((keyCode >> 8) & 255);
                        // Example: a 32-byte ciphertext gives a 34-byte result, with the prefix
                        // first.
                        byte[] result = new byte[(prefixBytes.length + encrypted.length)];
                        System.arraycopy(prefixBytes, 0, result, 0, prefixBytes.length);
                        System.arraycopy(encrypted, 0, result, prefixBytes.length, encrypted.length);
                        return result;
                    }
                    return null;
                }
                Intrinsics.checkParameterIsNotNull(authCode, "aAuthCode");
                throw null;
            }
            Intrinsics.checkParameterIsNotNull(orgData, "orgData");
            throw null;
        }
    }

    static {
        signKey = "YOUR_SIGN_KEY";
        authCode = "";
    }
}
