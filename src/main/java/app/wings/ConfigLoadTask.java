/*
 * Builds the event match config for a DataWings instance from the env's version and subversion,
 * reading the JSON from the cache or else from the env's hardcoded JSON. The result is always
 * stored in wings.sampler before wings.sampled is set; it is null on any missing input or failure.
 */
package app.wings;

import android.util.Log;

import com.uc.datawings.DataWings;
import com.uc.datawings.DataWingsEnv;
import com.uc.datawings.match.MatcherHelper;

import app.wings.match.MatchConfig;

import org.json.JSONObject;

public final class ConfigLoadTask implements Runnable {
    public final DataWingsEnv env;
    public final DataWings wings;

    public ConfigLoadTask(DataWingsEnv dataWingsEnv, DataWings dataWings) {
        this.env = dataWingsEnv;
        this.wings = dataWings;
    }

    @Override
    public void run() {
        DataWingsEnv env = this.env;
        String matchConfigVersion = env.getMatchConfigVersion();
        String matchConfigSubVersion = env.getMatchConfigSubVersion();
        boolean isMatchConfigReleaseOrTrial = env.isMatchConfigReleaseOrTrial();
        MatchConfig matchConfig = null;
        // Both version strings are needed, since MatchConfig picks sections named by the version
        // and by version-subversion.
        if (matchConfigVersion != null) {
            if (matchConfigSubVersion != null) {
                try {
                    byte[] cachedData = MatcherHelper.loadCache(env);
                    JSONObject json = null;
                    if (cachedData != null) {
                        // The JSON text follows the first 10 bytes of the cached data
                        json = new JSONObject(new String(cachedData, 10, cachedData.length - 10));
                    }
                    // An absent cache falls back to the hardcoded JSON.
                    if (json == null) {
                        String matchConfigHardcodeJson = env.getMatchConfigHardcodeJson();
                        if (matchConfigHardcodeJson != null) {
                            json = new JSONObject(matchConfigHardcodeJson);
                        }
                    }
                    if (json != null) {
                        matchConfig = new MatchConfig(matchConfigVersion, matchConfigSubVersion, isMatchConfigReleaseOrTrial, json);
                    }
                } catch (Throwable e) {
                    // Any error, such as malformed JSON or cached data shorter than 10 bytes, is
                    // logged and leaves the config null.
                    Log.e("Matcher", "", e);
                }
            }
        }
        this.wings.sampler = matchConfig;
        this.wings.sampled = true;
    }
}
