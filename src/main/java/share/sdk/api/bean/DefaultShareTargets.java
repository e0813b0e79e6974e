package share.sdk.api.bean;

/**
 * The share panel's fallback targets, in order: they fill rows that the config leaves short, and
 * each "?" in a configured row takes the next one.
 */
public class DefaultShareTargets {
    public static String[] defaultPackages = {
            "com.whatsapp", "com.facebook.katana", "com.facebook.orca", "jp.naver.line.android",
            "com.instagram.android", "com.twitter.android", "com.android.mms", "com.android.email",
    };
}
