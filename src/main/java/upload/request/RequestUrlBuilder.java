/*
 * Builds the upload URL from the server address and a sequence of query parameters: a chk check
 * value, version, encryption, compression, the URL-encoded device id and the app id. Extra
 * response parameters are added when a hit version is given. The check value is the last 8 hex
 * digits of an MD5 digest over app id, device id, version code and a fixed suffix. toHex renders
 * that digest as lowercase hex.
 */
package upload.request;

import android.util.Log;

import util.text.StringFormatter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RequestUrlBuilder {

    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


    /**
     * Returns null when serverUrl is null or when deviceId is null or empty.
     */
    public static String getRequestUrl(String serverUrl, String appId, String versionCode, String deviceId, String encryptType, String compressType, String hitVer) {
        if (serverUrl == null) {
            Log.e("gzm_wa_WaNet", "[getRequestUrl] url = null");
            return null;
        }
        StringBuilder urlBuilder = new StringBuilder(serverUrl);
        if (deviceId == null || deviceId.length() == 0) {
            Log.e("gzm_wa_WaNet", "[getRequestUrl] get request url fail, params invalid, uuid = null");
            return null;
        }
        final String chkParam = "chk=";
        if (serverUrl.endsWith("?")) {
            urlBuilder.append(chkParam);
        } else if (serverUrl.contains("?")) {
            urlBuilder.append("&").append(chkParam);
        } else {
            urlBuilder.append("?").append(chkParam);
        }
        // 校验值取 MD5 十六进制串的后 8 位
        String chkValue = null;
        try {
            // A null part is concatenated as the text null, so a missing versionCode still
            // produces a digest.
            byte[] chkData = (appId + deviceId + versionCode + "<APP_CHK_SALT>").getBytes("utf-8");
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(chkData);
            chkValue = toHex(mDigest.digest());
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            Log.e("gzm_WaCache", "", e);
        }
        // An MD5 digest is 16 bytes, which is 32 hex characters, so this keeps characters 24 to
        // 31.
        urlBuilder.append(chkValue.substring(chkValue.length() - 8, chkValue.length()));

        // versionCode and encryptType are added whenever they are non-null, even if empty;
        // compressType must also be non-empty.
        if (versionCode != null) {
            urlBuilder.append("&").append("vno=").append(versionCode);
        }
        if (encryptType != null) {
            urlBuilder.append("&").append("enc=").append(encryptType);
        }
        if (compressType != null && compressType.length() != 0) {
            urlBuilder.append("&").append("zip=").append(compressType);
        }
        urlBuilder.append("&").append("uuid=");
        String uuid;
        try {
            uuid = URLEncoder.encode(deviceId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            uuid = deviceId;
        }
        StringFormatter.appendThree(urlBuilder, uuid, "&app=", appId);
        if (hitVer != null) {
            StringFormatter.appendFour(urlBuilder, "&proto_ver=1", "&rsp_zip=", compressType, "&rsp_enc=");
            StringFormatter.appendThree(urlBuilder, encryptType, "&hit_vid=", hitVer);
        }
        return urlBuilder.toString();
    }

    public static String toHex(byte[] bytes) {
        int size = bytes.length;
        int offset = 0;
        int len = size - offset;
        StringBuilder s = new StringBuilder(2 * len);

        for (int index = offset; index < offset + len; ++index) {
            byte b = bytes[index];
            // Each byte yields two digits, high nibble first, so 0x3F becomes "3f". Masking with
            // 240 before the shift drops the sign bits of a negative byte: -1 gives 240, shifted
            // to 15, which is "f".
            s.append(HEX_DIGITS[(b & 240) >> 4]);
            s.append(HEX_DIGITS[b & 15]);
        }

        return s.toString();
    }
}
