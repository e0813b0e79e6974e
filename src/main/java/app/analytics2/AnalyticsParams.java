/*
 * Supplies the parameters the UTAnalytics DataWings environment builder asks for: per-record body
 * fields, record and upload headers, and identity, version and location values. Each map getter
 * builds a fresh HashMap on every call, so callers may change what they get back. Some values are
 * fixed strings. The rest are read at call time from entry-source fields, the experiment manager,
 * stored preferences, parameter resolvers and the advertising id, so they reflect the state at the
 * moment the builder asks.
 */
package app.analytics2;

import com.ut.mini.UTAnalytics;

import app.attr.AccountHelper;
import app.entry.EntrySource;
import app.experiment.SpaceXExperimentManager;
import app.net.params.ParamResolver;
import app.packages.CommonUtils;
import app.prefs2.AppPreferences;

import java.util.HashMap;

public class AnalyticsParams implements UTAnalytics.DataWingsEnvBuilder.IPublicParams,
        UTAnalytics.DataWingsEnvBuilder.IRequiredParams.IRequiredPublicParams {
    @Override
    public HashMap<String, String> getRecordBodies(boolean needCompress) {
        HashMap<String, String> hashMap = new HashMap<>();

        hashMap.put("entry1", EntrySource.entry1);
        hashMap.put("entry2", EntrySource.entry2);

        // putAll comes after the entry fields, so a triggered experiment key equal to entry1 or
        // entry2 replaces that value. ab_id is put last and wins over any ab_id key that map
        // holds.
        hashMap.putAll(SpaceXExperimentManager.INSTANCE.getTriggeredExpIds());
        hashMap.put("ab_id", SpaceXExperimentManager.INSTANCE.getAbIds());
        return hashMap;
    }

    @Override
    public HashMap<String, String> getRecordHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        return hashMap;
    }

    @Override
    public HashMap<String, String> getUploadHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("app", "vidchat");
        hashMap.put("ta", AccountHelper.getTa(CommonUtils.get()));
        return hashMap;
    }

    @Override
    public String getBrandId() {
        return "355";
    }

    @Override
    public String getProfileId() {
        return "252";
    }

    @Override
    public String getCity() {
        return null;
    }

    @Override
    public String getProvince() {
        return null;
    }

    @Override
    public String getSubVersion() {
        return "inapprelease2";
    }

    @Override
    public String getVersion() {
        return "1.0.5.0006";
    }

    @Override
    public String getChannel() {
        // A channel that was never stored comes back as an empty string, not null.
        String cachedPackageChannel =
                AppPreferences.getStringOrDefault("1b837a3e7ddd1b102d4173931866537f", "");
        return cachedPackageChannel;
    }

    @Override
    public String getNation() {
        return ParamResolver.getPackageCodeNa();
    }

    @Override
    public String getCountryCode() {
        return ParamResolver.getPackageCodeCc();
    }

    @Override
    public String getGoogleAdid() {
        return CommonUtils.getAdvertisingId(CommonUtils.get());
    }

    @Override
    public String getUserId() {
        return AppPreferences.getString("baafac10c461b60667cc82faeef6b117S");
    }
}
