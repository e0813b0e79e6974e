// Stand-in for the vendor security SDK (not served). Signatures are HMAC-SHA256 (hex) of the
// request's INPUT under the app key and auth code; the static-data cipher is AES with a key
// derived from the key name and auth code. No device secret is involved.
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecurityGuardManager {
    private static SecurityGuardManager instance;
    private static final Initializer initializer = new Initializer();

    public static class Initializer {
        public volatile boolean initialized;

        public int initialize(Context context) throws SecException {
            if (context == null) {
                throw new SecException("no context", 101);
            }
            initialized = true;
            return 0;
        }
    }

    public static Initializer getInitializer() {
        return initializer;
    }

    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            instance = new SecurityGuardManager();
        }
        return instance;
    }

    public ISecureSignatureComponent getSecureSignatureComp() {
        return new ISecureSignatureComponent() {
            @Override
            public String signRequest(SecurityGuardParamContext context, String authCode) {
                return signOrNull(context.appKey, context.paramMap != null ? context.paramMap.get("INPUT") : null, authCode);
            }
        };
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return new IStaticDataEncryptComponent() {
            @Override
            public byte[] staticBinarySafeEncryptNoB64(int mode, String key, byte[] data, String authCode) throws SecException {
                return crypt(Cipher.ENCRYPT_MODE, key, data, authCode);
            }

            @Override
            public byte[] staticBinarySafeDecryptNoB64(int mode, String key, byte[] data, String authCode) throws SecException {
                return crypt(Cipher.DECRYPT_MODE, key, data, authCode);
            }
        };
    }

    public static String signOrNull(String appKey, String input, String authCode) {
        try {
            return sign(appKey, input, authCode);
        } catch (SecException e) {
            return null;
        }
    }

    public static String sign(String appKey, String input, String authCode) throws SecException {
        if (input == null) {
            throw new SecException("no INPUT", 601);
        }
        try {
            String secret = String.valueOf(appKey) + "&" + (authCode != null ? authCode : "");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] out = mac.doFinal(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : out) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new SecException(e.toString(), 699);
        }
    }

    static byte[] crypt(int mode, String key, byte[] data, String authCode) throws SecException {
        if (data == null) {
            throw new SecException("no data", 301);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((key + "&" + authCode).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new SecException(e.toString(), 399);
        }
    }
}
