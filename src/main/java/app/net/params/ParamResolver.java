/*
 * Resolves request parameter values by short key for the LanvoTor encoder that UrlSanitizer wraps
 * around it. getValue sends keys in secureKeys through getCachedValue, and every other key through
 * buildDefaultValue, which returns constants or device, locale and config values. getCachedValue
 * reads a DynamicConfig entry when presetValues maps the key; otherwise it calls fetchValue.
 * fetchValue encrypts what it finds to Base64 and stores it in DynamicConfig under the key itself.
 * presetValues is static and filled by the constructor, so lb and gp only resolve through config
 * once an instance exists.
 */
package app.net.params;

import android.os.Build;

import app.display.DensityUtils;
import app.device.DeviceInfo;
import common.thread.TaskExecutor;
import app.packages.CommonUtils;
import app.config2.DynamicConfig;
import app.prefs2.AppPreferences;
import app.security2.SecureCipher;
import app.security.DeviceIds;
import net.lanvotor.ProcessContract;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class ParamResolver implements ProcessContract {

    // 标记哪些参数是需要加密的
    public HashSet<String> secureKeys = new HashSet<String>();
    // 标记固定值的参数 (其 value 是有映射关系的)
    public static HashMap<String, String> presetValues = new HashMap<String, String>();

    /**
     * Each construction puts the same two preset entries into the shared static map again, so
     * building more instances leaves the map unchanged.
     */
    public ParamResolver() {
        secureKeys.add("ut");
        secureKeys.add("pc");
        secureKeys.add("lb");
        secureKeys.add("gp");

        // 有预定值参数
        presetValues.put("lb", "4bfd1e9cedfc27772f8a8d7571d82e97");
        presetValues.put("gp", "9caca6bff34198133e43ed0717261042");
    }

    /**
     * 从 "key:value;key:value" 格式的配置中取 cc 对应的值
     */
    public static String getPackageCodeCc() {
        // The config is a semicolon list such as "cc:12; na:x". Spaces are stripped from each
        // item, and the text after the first colon of the first item named cc (ignoring case) is
        // returned, so "cc:12" gives "12". Items without a colon are skipped, and the result is
        // null when the config is empty or no item matches.
        String config = DynamicConfig.get("158a52e85ab26a4502569e0265a14028", "");
        if (CommonUtils.isNotEmpty(config)) {
            String[] items = CommonUtils.split(config, ";");
            for (String item : items) {
                String entry = item.replace(" ", "");
                int index = entry.indexOf(":");
                if (-1 != index) {
                    if ("cc".equalsIgnoreCase(entry.substring(0, index))) {
                        return entry.substring(index + 1);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 从 "key:value;key:value" 格式的配置中取 na 对应的值
     */
    public static String getPackageCodeNa() {
        // Same parse as getPackageCodeCc but matching na; a value that has further colons keeps
        // them, so "na:a:b" gives "a:b".
        String config = DynamicConfig.get("158a52e85ab26a4502569e0265a14028", "");
        if (CommonUtils.isNotEmpty(config)) {
            String[] items = CommonUtils.split(config, ";");
            for (String item : items) {
                String entry = item.replace(" ", "");
                int index = entry.indexOf(":");
                if (-1 != index) {
                    if ("na".equalsIgnoreCase(entry.substring(0, index))) {
                        return entry.substring(index + 1);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only the aliases cp and ds are rewritten, to the secure keys pc and ut; any other key, null
     * included, comes back unchanged.
     */
    public String normalizeKey(String key) {
        // 兼容 参数别名
        String processKey = key;

        if ("cp".equals(processKey)) {
            processKey = "pc";
        } else if ("ds".equals(processKey)) {
            processKey = "ut";
        }

        return processKey;
    }

    /**
     * 取缓存里的参数值
     *
     * @param key
     * @return  如果成功取缓存的参数(不管有无值), 就返回缓存值
     *          否则直接取参数值
     */
    public final String getCachedValue(String key) {
        String result = "";

        // Only lb and gp have preset entries; for them the value is read from DynamicConfig under
        // the mapped name rather than under the key.
        String cacheKey = presetValues.get(key);
        // 如果有映射关系, 则去动态配置拿值
        if (CommonUtils.isNotEmpty(cacheKey)) {
            result = DynamicConfig.get(cacheKey, "");
            // 缓存里没有值, 自己取一次
            if (CommonUtils.isEmpty(result)) {
                // When config holds nothing, a main-thread caller gets the empty string at once
                // while fetchValue runs on the RxJava computation scheduler; other threads wait
                // for fetchValue, which for lb and gp yields null.
                if (TaskExecutor.isMainThread()) {
                    io.reactivex.schedulers.Schedulers.computation().scheduleDirect(() -> {
                        fetchValue(key);
                    });
                } else {
                    result = fetchValue(key);
                }
            }
        } else {    // 直接读值
            // Keys without a preset entry, ut and pc, are fetched on each call; what fetchValue
            // stores under the key itself is not read here.
            result = fetchValue(key);
        }

        return result;
    }

    /**
     * Resolve value from req param key.
     * 尝试拿约定好的缓存值
     *
     * @param isSecure      参数是否加密
     * @param processKey    参数名称
     * @return              值, 一般不会返回 NULL
     */
    public String getValue(String processKey, boolean isSecure) {
       // A secure request for a key outside secureKeys falls through to buildDefaultValue, the
       // same as a plain request.
       if (isSecure) {
           if (isSecureKey(processKey)) {
               return getCachedValue(processKey);
           }
       } else {
           // checkState(false, ...) is reported with a message naming the key; if that helper
           // returns, the caller gets an empty string.
           if (isSecureKey(processKey)) {
               // 非安全获取, 但是传进来的参数是安全的
               app.util.CommonUtils.checkState(false, "不属于无线保镖加密但是传进来的参数是无线保镖的值:" + processKey);
               return "";
           }
       }
       return buildDefaultValue(processKey);
    }

    public final boolean isSecureKey(String key) {
        if (CommonUtils.isEmpty(key)) {
            return false;
        }
        return secureKeys.contains(key);
    }

    /**
     * Resolve value by key, 并写入缓存.
     *
     * @param processKey    参数名称
     * @return              如果没有值, 就返回 NULL
     *
     */
    public final String fetchValue(String processKey) {
        String result = null;

        // ut comes from the device id and pc from the raw cp config string; gp, lb and every other
        // key stay null, so nothing is encrypted or stored for them.
        if ("ut".equals(processKey)) {
            result = DeviceIds.getDeviceId(CommonUtils.get());
        }  else if ("gp".equals(processKey) ||
                "lb".equals(processKey)) {
            // 无线保镖的值
            result = null;
        } else if ("pc".equals(processKey)) {
            result = buildDefaultValue("cp");
        }

        // 缓存结果
        if (result != null) {
            // Callers get the Base64 ciphertext, not the plain value, and it is stored only when
            // non-empty.
            result = SecureCipher.Codec.encryptToBase64(result);
        }

        if (CommonUtils.isNotEmpty(result)) {
            DynamicConfig.Companion.set(processKey, result);
        }

        return result;
    }

    /**
     * 取一个默认值
     */
    public final String buildDefaultValue(String processKey) {
        // Unknown keys and mt give null. mi, nw, sv, mt, os, cu and ss match ignoring case, while
        // the other keys must match exactly.
        String result = null;

        if ("fr".equals(processKey)) {
            result = "android";
        } else  if ("ve".equals(processKey)) {
            result = "1.0.5.0006";
        } else  if ("bi".equals(processKey)) {
            result = "355";
        } else  if ("cp".equals(processKey)) {
            result = DynamicConfig.get("158a52e85ab26a4502569e0265a14028", "");
        } else if ("mi".equalsIgnoreCase(processKey)) {
            result =  Build.MODEL;
        } else if ("nw".equalsIgnoreCase(processKey)) {
            int netWorkType = DeviceInfo.getNetworkType();
            result = String.valueOf(netWorkType);
        } else if ("ch".equals(processKey)) {
            return AppPreferences.getStringOrDefault("1b837a3e7ddd1b102d4173931866537f", "");
        } else if ("sv".equalsIgnoreCase(processKey)) {
            return "inapprelease2";
        } else if ("pf".equals(processKey)) {
            return "252";
        } else if ("pr".equals(processKey)) {
            return "vidchat";
        } else if ("la".equals(processKey)) {
            return Locale.getDefault().getLanguage();
        } else if ("bt".equals(processKey)) {
            return "btype";
        } else if ("bm".equals(processKey)) {
            return "bmode";
        } else if ("pv".equals(processKey)) {
            return "1.0";
        } else if ("mt".equalsIgnoreCase(processKey)){
            result = null;
        } else if ("os".equalsIgnoreCase(processKey)) {
            result = String.valueOf(Build.VERSION.SDK_INT);
        } else if ("cu".equalsIgnoreCase(processKey)) {
            // An empty locale country gives null; a country with no known currency makes
            // Currency.getInstance throw IllegalArgumentException.
            result = Locale.getDefault().getCountry().isEmpty() ? null : java.util.Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        } else if ("ss".equalsIgnoreCase(processKey)) {
            // 这里的宽高使用 dp 单位，而不是 px
            int width = DensityUtils.getScreenWidth();
            // Pixel sizes are divided by density and truncated, so 1080x2340 px at density 3.0
            // gives "360x780".
            float density = DensityUtils.getDensity();
            width = (int)(width / density);
            int height = DensityUtils.screenHeight;
            // A non-positive cached screenHeight falls back to the display metrics' heightPixels.
            if (height <= 0) {
                height = CommonUtils.getDisplayMetrics().heightPixels;
            }
            height = (int)(height / density);
            result = width + "x" + height;
        }

        return result;
    }


}
