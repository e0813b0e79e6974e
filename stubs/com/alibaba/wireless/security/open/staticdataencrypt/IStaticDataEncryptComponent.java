/*
 * Stand-in for the vendor security SDK (not served by any registry): AES-128/CBC with PKCS#5
 * padding under a key derived (SHA-256) from the key name and the auth code, and a zero IV, so
 * the same input always gives the same output and decrypt undoes encrypt.
 */
package com.alibaba.wireless.security.open.staticdataencrypt;

import com.alibaba.wireless.security.open.SecException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class IStaticDataEncryptComponent {

    public byte[] staticBinarySafeEncryptNoB64(int mode, String key, byte[] data, String authCode) throws SecException {
        return run(Cipher.ENCRYPT_MODE, key, data, authCode);
    }

    public byte[] staticBinarySafeDecryptNoB64(int mode, String key, byte[] data, String authCode) throws SecException {
        return run(Cipher.DECRYPT_MODE, key, data, authCode);
    }

    private static byte[] run(int cipherMode, String key, byte[] data, String authCode) throws SecException {
        if (key == null || data == null) {
            throw new SecException("null key or data", 601);
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((key + ":" + authCode).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(cipherMode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new IvParameterSpec(new byte[16]));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new SecException(e.getMessage(), 602);
        }
    }
}
