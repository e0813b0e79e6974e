package app.wings.match;

import com.uc.datawings.match.MatcherHelper;

import app.wings.match.MatchConfig.SampleRule;

import java.util.Calendar;
import java.util.Map;

public class HourlySampler {
    /**
     * Eight hours in ms minus the device's standard zone offset, read once at class load. A UTC+1
     * device gets 7 hours.
     */
    public static final long zoneOffsetMs = 28800000L - Calendar.getInstance().get(Calendar.ZONE_OFFSET) + 0;

    /**
     * Decides from the day and the hashes of the matcher id and the rule pattern whether this
     * event is sampled; if so, adds the sample rate and hour to the map and returns true.
     */
    public static boolean addSampleParams(Map<String, String> map, SampleRule sampleRule, int sampleRate) {
        int deviceHash = MatcherHelper.getDeviceId().hashCode();
        int patternHash = sampleRule.pattern.hashCode();
        // Hour count after adding 8 hours plus zoneOffsetMs to epoch time. The day is that count
        // divided by 24.
        int hours = (int) ((System.currentTimeMillis() + 28800000L + zoneOffsetMs) / 3600000L);
        int day = hours / 24;
        // Passes on one day in 2*rate, chosen by the hash sum, and on the day after it with hour +
        // 24. For rate 5, 2 days in 10 pass, about 1 in 5.
        int modulus = sampleRate * 2;
        int sampleHour;
        boolean sampled;
        if ((day + deviceHash + patternHash) % modulus == 0) {
            sampleHour = hours % 24;
            sampled = true;
        } else if ((day - 1 + deviceHash + patternHash) % modulus != 0) {
            sampled = false;
            sampleHour = 0;
        } else {
            sampleHour = hours % 24 + 24;
            sampled = true;
        }
        if (!sampled) {
            return false;
        }
        // ev_sh runs 0–23 on the first day and 24–47 on the second.
        map.put("ev_sr", String.valueOf(sampleRate));
        map.put("ev_sh", String.valueOf(sampleHour));
        return true;
    }
}
