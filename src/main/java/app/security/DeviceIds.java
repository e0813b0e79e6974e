/*
 * Returns the telephony device id when one is available, otherwise a 16-byte value in Base64.
 * getDeviceId falls back whenever the context, service or id is missing or the lookup throws. The
 * fallback is computed anew on each call, so it differs between calls.
 */
package app.security;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Random;

import app.util.CommonUtils;

public class DeviceIds {
    public static String getDeviceId(Context mContext) {
        String deviceId = null;
        try {
            if (mContext != null) {
                TelephonyManager tMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                if (tMgr != null)
                    deviceId = tMgr.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (CommonUtils.isEmpty(deviceId))
            return generateFallbackId();
        return deviceId;
    }

    public static final String generateFallbackId() {
        // Seconds are truncated to int and nanoTime keeps its low 32 bits; each part fills 4 bytes
        // of the buffer.
        int seconds = (int) (System.currentTimeMillis() / 1000L);
        int nanos = (int) System.nanoTime();
        int r1 = (new Random()).nextInt();
        int r2 = (new Random()).nextInt();
        byte[] secondsBytes = CommonUtils.getBytes(seconds);
        byte[] nanosBytes = CommonUtils.getBytes(nanos);
        byte[] r1Bytes = CommonUtils.getBytes(r1);
        byte[] r2Bytes = CommonUtils.getBytes(r2);
        byte[] toBase64 = new byte[16];
        int pos = 0;
        System.arraycopy(secondsBytes, 0, toBase64, pos, 4);
        pos += 4;
        System.arraycopy(nanosBytes, 0, toBase64, pos, 4);
        pos += 4;
        System.arraycopy(r1Bytes, 0, toBase64, pos, 4);
        pos += 4;
        System.arraycopy(r2Bytes, 0, toBase64, pos, 4);
        // 16 bytes encode to 24 Base64 characters ending in "==", and NO_WRAP leaves out line
        // breaks.
        return android.util.Base64.encodeToString(toBase64, android.util.Base64.NO_WRAP);
    }
}
