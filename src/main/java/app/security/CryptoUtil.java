/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding under one built-in key and carries
 * ciphertext as uppercase hex. Both directions build the key by parsing KEY_HEX with hexToBytes
 * and use a zero-filled one-block IV, so output of encrypt decrypts back with decrypt.
 */
package app.security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    // AES key written as ASCII hex digits
    public static final byte[] KEY_HEX = new byte[] { 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48 };

    public static String decrypt(String encryptedString) {
        try {
            // The first 32 characters parse into 16 bytes, giving an AES-128 key.
            String keyString = new String(KEY_HEX, 0, 32);
            byte[] key = hexToBytes(keyString);
            byte[] encrypted = hexToBytes(encryptedString);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
            return new String(cipher.doFinal(encrypted));
        } catch (Exception e) {
            // Odd or non-hex input, a wrong length, bad padding or null input all end here as
            // null.
            return null;
        }
    }

    public static String encrypt(String stringToEncrypt) {
        byte[] encrypted = null;
        try {
            String keyString = new String(KEY_HEX, 0, 32);
            byte[] key = hexToBytes(keyString);
            // getBytes and new String in decrypt both use the platform default charset, so the two
            // sides must share it.
            byte[] clear = stringToEncrypt.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
            encrypted = cipher.doFinal(clear);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Padding rounds up to 16-byte blocks: a 5-byte input gives 16 bytes and 32 hex
        // characters, and a 16-byte input gives 32 bytes.
        if (encrypted != null) {
            StringBuffer h = new StringBuffer(2 * encrypted.length);
            String HEX = "0123456789ABCDEF";
            for (int i = 0; i < encrypted.length; i++) {
                byte b = encrypted[i];
                // Masking after the shift handles negative bytes: b=-1 gives (b>>4)&0xF=15 and
                // b&0xF=15, that is "FF"; hexToBytes turns "FF" back into 255, which byteValue
                // makes -1.
                h.append(HEX.charAt((b >> 4) & 0xF));
                h.append(HEX.charAt(b & 0xF));
            }
            return h.toString();
        }
        return null;
    }

    public static byte[] hexToBytes(String hex) {
        // An odd-length string loses its last character, and a non-hex pair throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = Integer.valueOf(hex.substring(2 * i, (2 * i) + 2), 16).byteValue();
        return bytes;
    }
}
