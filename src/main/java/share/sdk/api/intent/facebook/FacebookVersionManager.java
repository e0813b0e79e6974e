/*
 * Tracks which Facebook platform protocol versions the two Facebook packages support. The
 * constructor loads each package's versions from the facebook_values preferences into
 * versionsByPackage. When the last check is over a day old, it also starts FacebookInitTask to
 * query the packages' content providers and persist fresh sets. That task writes only to
 * preferences, so the refreshed versions reach managers constructed later, not this one. Static
 * helpers cache whether a Facebook app id is configured and decide which protocol versions use the
 * bridge format.
 */
package share.sdk.api.intent.facebook;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.uc.base.share.R;

import common.thread.TaskExecutor;
import app.util.CommonUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * FACEBOOK 版本管理
 */
public class FacebookVersionManager {

    /**
     * Keyed by the two Facebook package names; each set sorts ascending, so callers iterate it
     * descending to get the highest first.
     */
    public final HashMap<String, TreeSet<Integer>> versionsByPackage;
    public SharedPreferences preferences;
    public final Context mContext;

    public static String katanaVersionsKey = "135E1F271A48CA492D4AA900241C3A29";
    public static String wakizashiVersionsKey = "94B880651D57822DE1422FEEA85A85A4";
    public static String lastCheckKey = "8BC7BA996848A92D06B3C4C00B10AE55";

    /**
     * Known protocol versions; isSupportedVersion accepts only those from 20140701 up.
     */
    public static final List<Integer> supportedVersions = Arrays.asList(new Integer[] {20170417, 20160327, 20141218, 20141107, 20141028, 20141001, 20140701, 20140324, 20140204, 20131107, 20130618, 20130502, 20121101});
    /**
     * Filled by checkAppIdConfigured; send reads it after the constructor's call has set it.
     */
    public static String APP_ID;
    /**
     * Null until the first check, after which it caches the result for the process.
     */
    public static Boolean facebookAvailable;

    public FacebookVersionManager(Context context) {
        versionsByPackage = new HashMap<>();
        this.mContext = context;
        checkAppIdConfigured(mContext);
        preferences = CommonUtils.getPrefs(mContext, "facebook_values");
        versionsByPackage.put("com.facebook.katana", readVersions(katanaVersionsKey));
        versionsByPackage.put("com.facebook.wakizashi", readVersions(wakizashiVersionsKey));
        // 距上次检查超过一天时重新查询已安装版本
        if (System.currentTimeMillis() - preferences.getLong(lastCheckKey, -1L) > 86400000L) {
            TaskExecutor.execute(new FacebookInitTask(this));
        }
    }


    /**
     * Parses a pipe-separated list; a missing key gives an empty set, and unparseable pieces are
     * skipped with a stack trace.
     */
    public final TreeSet<Integer> readVersions(String key) {
        TreeSet<Integer> data = new TreeSet<>();
        String dataStr = preferences.getString(key, "");
        if (!TextUtils.isEmpty(dataStr)) {
            for (String s : dataStr.split("\\|")) {
                try {
                    data.add(Integer.parseInt(s));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * Returns an empty set when the provider can't be resolved or queried; those exceptions are
     * swallowed, and the cursor is closed in finally.
     */
    public final TreeSet<Integer> queryProviderVersions(Context context, String packageName) {
        TreeSet<Integer> versions = new TreeSet<>();
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            Uri url = Uri.parse("content://"+packageName+ ".provider.PlatformProvider/versions");
            ProviderInfo providerInfo = null;
            try {
                providerInfo = context.getPackageManager().resolveContentProvider(packageName+ ".provider.PlatformProvider", 0);
            } catch (RuntimeException e) {
            }
            if (providerInfo != null) {
                try {
                    cursor = contentResolver.query(url, new String[]{"version"}, null, null, null);
                } catch (NullPointerException e) {
                } catch (SecurityException e) {
                } catch (IllegalArgumentException e) {
                }
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        versions.add(cursor.getInt(cursor.getColumnIndex("version")));
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return versions;
    }

    /**
     * Writes versions highest first, joined by pipes, so {20140701, 20170417} becomes
     * 20170417|20140701, the form readVersions parses.
     */
    public final void storeVersions(String key, TreeSet<Integer> versionsSet) {
        String content;
        Iterator descendingIterator = versionsSet.descendingIterator();
        StringBuilder builder = new StringBuilder();
        while (descendingIterator.hasNext()) {
            builder.append(descendingIterator.next());
            builder.append("|");
        }
        // Drops the trailing separator; an empty set leaves the builder empty.
        if (builder.length() > 1) {
            builder.delete(builder.length() - 1, builder.length());
        }
        content = builder.toString();
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, content);
        edit.apply();
    }

    /**
     * E.g. 20140324 is listed but too old, and 20150101 is new enough but unlisted; both return
     * false.
     */
    public boolean isSupportedVersion(int version) {
        return supportedVersions.contains(version) && version >= 20140701;
    }

    /**
     * The first call's context decides the cached result, and later calls ignore their argument.
     */
    public static boolean checkAppIdConfigured(Context context) {
        if (facebookAvailable != null) {
            return facebookAvailable;
        }
        APP_ID = context.getString(R.string.facebook_app_id);
        facebookAvailable = !TextUtils.isEmpty(APP_ID);
        return facebookAvailable;
    }

    /**
     * Static helper that writes a long under the given key through the manager's preferences.
     */
    public static void saveLastCheck(FacebookVersionManager manager,String key, long currentValue){
        SharedPreferences.Editor edit = manager.preferences.edit();
        edit.putLong(key, currentValue);
        edit.apply();
    }
}
