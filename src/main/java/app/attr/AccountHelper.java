package app.attr;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Context and small helpers of the attribution SDK: the application it was started with, the
 * device tokens it sends, the readiness gate of HandlerDispatcher, and the lazy holders that
 * other parts of the app take from here.
 */
public final class AccountHelper {

    public static volatile Application application;

    public static String versionName;

    /** Set by AttrLifecycleCallbacks once an activity of the app has started. */
    public static volatile boolean ready;

    public static class Holder {
        public static final AttrManager instance = AttrManager.SingletonHolder.INSTANCE;
    }

    public static Context getContext() {
        return application;
    }

    public static Context getAppContext() {
        return application;
    }

    public static String getPackageName() {
        return application != null ? application.getPackageName() : null;
    }

    /** The device id ("ta") sent with uploads: the UT device id of this install. */
    public static String getTa(Context context) {
        return app.util.CommonUtils.getUtdid(context);
    }

    public static String getTaValue(Context context) {
        return getTa(context);
    }

    public static String getAppTag(Context context) {
        return getTa(context);
    }

    /** The calendar day that DAU uploads are counted by. */
    public static String getTodayDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static boolean hasUmidToken() {
        return !Holder.instance.eventLogger.isDeviceIdInvalid();
    }

    /**
     * Fills the device token of the activation requests. The security SDK that issues it is not
     * here, so the token is taken from the device ids this install already has.
     */
    public static void refreshUmidToken() {
        if (!hasUmidToken() && application != null) {
            String id = Holder.instance.eventLogger.info.optionalInfo.utdid;
            if (TextUtils.isEmpty(id)) {
                id = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (!TextUtils.isEmpty(id)) {
                Holder.instance.eventLogger.info.optionalInfo.umidToken = id;
            }
        }
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isReady(Context context) {
        return context != null && ready;
    }

    public static <T> Lazy<T> lazy(Function0<? extends T> initializer) {
        return LazyKt.lazy(initializer);
    }

    public static <T> Lazy<T> lazy(LazyThreadSafetyMode mode, Function0<? extends T> initializer) {
        return LazyKt.lazy(mode, initializer);
    }

    public static <T> Lazy<T> createLazy(Function0<? extends T> initializer) {
        return LazyKt.lazy(initializer);
    }

    public static <T> Lazy<T> lazyFrom(Function0<? extends T> initializer) {
        return LazyKt.lazy(initializer);
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static <T> void appendElement(Appendable builder, T element, Function1<? super T, ? extends CharSequence> transform) {
        try {
            if (transform != null) {
                builder.append(transform.invoke(element));
            } else if (element == null || element instanceof CharSequence) {
                builder.append((CharSequence) element);
            } else if (element instanceof Character) {
                builder.append((Character) element);
            } else {
                builder.append(String.valueOf(element));
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
