/*
 * Static helpers for an Android app that cover push notifications, sharing, file and stream I/O,
 * device probing, XML serialisation of maps, RxJava scope handling and ACCS registration. Most
 * methods stand alone, but several share static state. romName and romVersion cache ROM detection,
 * and pushChannel caches the notification channel config. mInstance, logger and errorReporter
 * decide whether the runtime, logging and check helpers act or stay silent. The XML helpers form
 * two recursive chains: writeMapXml to writeMapValue to writeValueXml, and parseXmlMap to
 * parseXmlValue. The file helpers build on copyStreamCounted, createFile, writeBytesToFile and
 * renameTo, and saveFileSafely combines them into a write-then-rename sequence.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.taobao.accs.ACCSManager;
import com.taobao.accs.AccsClientConfig;
import com.taobao.accs.AccsException;
import com.taobao.accs.IACCSManager;
import com.taobao.accs.client.AdapterGlobalClientInfo;
import com.taobao.accs.utl.ALog;
import com.taobao.accs.utl.AdapterUtilityImpl;
import com.uc.base.push.business.UpsBizService;
import com.uc.base.share.bean.QueryShareItem;
import com.uc.base.share.bean.ShareEntity;
import com.uc.base.share.bean.ShareType;
import com.uc.base.share.extend.data.IShareShortlinkDelegate;
import com.uc.base.share.extend.data.ShareDataProcessorManager;
import com.uc.base.share.extend.resource.IResourceDelegate;
import com.uc.base.share.extend.resource.ShareResourceManager;

import upload.request.RequestUrlBuilder;
import app.base.device.CpuInfo;
import app.base.device.MemInfoCache;
import app.base.error.ErrorReporter;
import app.device.DeviceInfo;
import app.collection.ItemConsumer;
import app.ipc.message.Message2;
import app.ipc.message.ProcessClient;
import app.ipc.message.ProcessDescriptor;
import app.process.bridge.NotifyBridge;
import push.message.PushMessage;
import push.message.PushPrefs;
import push.show.api.Logger;
import push.show.api.StatsMarker;
import app.push.parse.FullMessageBuilder;
import push.notification.ChannelConfig;
import push.notification.NotificationUtil;
import app.push.rom.FloatNotifySupport;
import app.runtime.RuntimeSettings;
import app.runtime.SettingsConfig;
import app.share.result.FileSuccessCallback;
import app.share.result.ShareResultCallback;
import app.share.shortlink.DefaultShortLinkDelegate;
import app.tree.codec.TreeElement;
import app.tree.codec.TreeNode;
import app.utdid.UtdidInfo;
import app.utdid.UtdidProvider;
import util.text.StringFormatter;

import f.o.a.i_2;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.OutsideScopeException;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.ProtocolViolationException;
import io.reactivex.functions.BooleanSupplier;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.completable.CompletableDefer;
import io.reactivex.internal.operators.completable.CompletableEmpty;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.android.agoo.common.Config;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class CommonUtils {
    /**
     * Created by setAlias from the application context on its first call and reused by every later
     * call; setAlias registers it as the data listener and files each pending callback in it.
     */
    public static f.o.a.a.b_2 accsCallback;
    public static Method cachedMethod;
    public static Field cachedFieldF;
    public static Field cachedFieldB;
    public static Field cachedFieldE;
    /**
     * findField looks up declared fields on this class; while it is null the lookup throws inside
     * findField's try, so findField returns null instead of failing.
     */
    public static Class reflectClass;
    public static Constructor cachedConstructor;
    public static Field cachedFieldI;
    public static Field cachedFieldG;
    public static Field cachedFieldC;
    public static Field cachedFieldD;
    public static Field cachedFieldH;
    /**
     * Written as a side effect of the first isRomType call: the non-empty property value that
     * matched, else Build.DISPLAY, else "unknown".
     */
    public static String romVersion;
    /**
     * Read by the callable built in fromProvider whenever requestScope throws
     * OutsideScopeException; volatile so a handler installed on one thread is seen by
     * subscriptions running on another.
     */
    public static volatile Consumer<? super OutsideScopeException> errorHandler;
    /**
     * Null until isRomType first runs; after that it holds the cached result, and every later
     * isRomType call is a plain string comparison that starts no getprop process.
     */
    public static String romName;
    public static volatile BooleanSupplier lifecycleHook;
    /**
     * When greater than zero, buildDeletePendingIntent builds its message with this id; zero or a
     * negative value uses the overload without it.
     */
    public static int businessId;
    /**
     * Shared sink for logVerbose, logDebug and logInfo; while it is null those calls drop the
     * message.
     */
    public static Logger logger;
    /**
     * Built once by getPushChannel and returned by every later call; its mId is the channel id
     * that isChannelEnabled looks up.
     */
    public static ChannelConfig pushChannel;
    /**
     * Only releaseWakeLock touches it here, and the reference is cleared only after a held lock
     * has been released.
     */
    public static PowerManager.WakeLock wakeLock;
    public static StatsMarker statsMarker;
    /**
     * Only its presence matters here: failWith throws an Error when it is set and returns quietly
     * when it is null.
     */
    public static ErrorReporter errorReporter;
    /**
     * Runtime hook used by notifyBytes, isSingleProcess, handleThrowable, newSubprocessTag and
     * getSettingsConfig; all of these except getSettingsConfig check it for null first.
     */
    public static RuntimeSettings mInstance;

    /**
     * Builds a broadcast PendingIntent with the app's delete action, limited to this package. The
     * push message travels as JSON inside an IPC business message routed to UpsBizService, and
     * that message is stored as a bundle under "buildin_key_pmessage". The notification id is the
     * request code, so each notification keeps its own PendingIntent. FLAG_UPDATE_CURRENT
     * refreshes the extras of an existing one with the same id, and FLAG_IMMUTABLE stops the
     * holder from changing it.
     */
    public static PendingIntent buildDeletePendingIntent(Context context, PushMessage pushMessage) {
        String pushContent = FullMessageBuilder.toJson(pushMessage);
        Intent intent = new Intent();
        intent.setAction("com.uc.intent.action.app.delete");
        intent.setPackage(context.getPackageName());
        Message2 message = Message2.obtainBusinessMessage((short) 412, null, null);
        // A configured business id replaces the default message rather than amending it, so the
        // content written below always lands on the message that is sent.
        if (businessId > 0) {
            message = Message2.obtainBusinessMessage(businessId, (short) 412, null, null);
        }
        message.getContent().putString("push_content", pushContent);
        message.putServiceFilter(UpsBizService.class);
        intent.putExtra("buildin_key_pmessage", message.toBundle());
        return PendingIntent.getBroadcast(context, pushMessage.getDefaultNotificationID(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Text rejected by isNotEmpty yields null rather than an empty Spanned, so callers must handle
     * null.
     */
    public static CharSequence fromHtml(String html) {
        if (app.packages.CommonUtils.isNotEmpty(html))
            return Html.fromHtml(html);
        return null;
    }

    /**
     * Accepts decimal or lowercase "0x"-prefixed hexadecimal and falls back to defValue on empty
     * input or on any NumberFormatException. For example, "42" gives 42 and "0x1F" gives 31.
     * "0X1F" is parsed as decimal and gives defValue. "0xFFFFFFFF" is out of int range and also
     * gives defValue.
     */
    public static int parseIntOr(String value, int defValue) {
        int result = defValue;
        try {
            if (app.packages.CommonUtils.isNotEmpty(value)) {
                if (value.startsWith("0x")) {
                    result = Integer.parseInt(value.substring(2), 16);
                } else {
                    result = Integer.parseInt(value);
                }
            }
        } catch (NumberFormatException e) {
        }

        return result;
    }

    /**
     * Splits the int into four big-endian bytes, so 258 gives {0, 0, 1, 2}. The shift is
     * arithmetic and a negative remainder does no harm, because the byte cast keeps only the low
     * eight bits; -1 gives four 0xFF bytes.
     */
    public static byte[] getBytes(int number) {
        byte[] bytes = new byte[4];
        int temp = number;
        int a = temp % 256;
        bytes[3] = (byte) a;
        bytes[2] = (byte) ((temp = temp >> 8) % 256);
        bytes[1] = (byte) ((temp = temp >> 8) % 256);
        bytes[0] = (byte) ((temp = temp >> 8) % 256);
        return bytes;
    }

    /**
     * Returns the rest of the stream as a byte array, or null for null input or an IOException
     * during the read. The input is left open for the caller to close.
     */
    public static byte[] readStreamBytes(InputStream input) {
        byte[] result = null;
        if (input == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream(4096);
        try {
            // copyStreamCounted reads to end of stream in 4096-byte chunks; its byte count is not
            // needed because the output buffer already holds the data.
            copyStreamCounted(input, output, 4096);
            result = output.toByteArray();
        } catch (IOException e) {
            result = null;
        } finally {
            try {
                output.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Computes the highest cpuinfo_max_freq value over all CPU indexes once and caches it in
     * CpuInfo; while cpuCounted is true, later calls skip the file reads.
     */
    public static int getMaxCpuFreq() {
        String path = "/sys/devices/system/cpu/cpu";
        if (!CpuInfo.cpuCounted) {
            int count = CpuInfo.getCpuCount();
            int i = 0;
            while (i < count) {
                // CPUs without this sysfs file are skipped, and unreadable or non-numeric files
                // are ignored by the empty catches, so they never raise the maximum.
                File file = new File(path + i + "/cpufreq/cpuinfo_max_freq");
                if (file.exists()) {
                    BufferedReader getin = null;
                    FileReader freader = null;
                    try {
                        freader = new FileReader(file);
                        getin = new BufferedReader(freader);
                        int value = Integer.parseInt(getin.readLine());
                        if (value > CpuInfo.maxFreq) {
                            CpuInfo.maxFreq = value;
                        }
                    } catch (NumberFormatException ex) {
                    } catch (IOException e) {
                    } finally {
                        try {
                            if (getin != null) {
                                getin.close();
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (freader != null) {
                                freader.close();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                i++;
            }
            // A cache still below zero after the scan is clamped to 0, so a device with no
            // readable file reports 0.
            if (CpuInfo.maxFreq < 0) {
                CpuInfo.maxFreq = 0;
            }
            // The scan is marked done even when nothing was read, so later calls never rescan.
            CpuInfo.cpuCounted = true;
        }
        if (CpuInfo.maxFreq == -1) {
            return -1;
        }
        return CpuInfo.maxFreq;
    }

    /**
     * Returns total RAM in bytes. The first call reads the first line of /proc/meminfo, such as
     * "MemTotal: 3882328 kB". Splitting on whitespace puts the kB figure at index 1, which is
     * cached in MemInfoCache. The method then returns 3882328 * 1024 = 3975503872 bytes.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static long getTotalMemory() {
        if (!MemInfoCache.loaded) {
            FileReader frstream = null;
            BufferedReader br = null;
            try {
                frstream = new FileReader("/proc/meminfo");
                br = new BufferedReader(frstream, 8192);
                String memInfo = br.readLine();
                if (memInfo != null) {
                    String[] meminfoItems = memInfo.split("\\s+");
                    if (meminfoItems != null && meminfoItems.length > 1 && meminfoItems[1] != null) {
                        MemInfoCache.totalKb = Long.parseLong(meminfoItems[1].trim());
                    }
                }
            } catch (Exception io) {

            } finally {
                try {
                    if (frstream != null) {
                        frstream.close();
                    }
                } catch (Exception e) {

                }
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (Exception e) {

                }
            }
            // The cache is marked loaded even after a failure, so a missing or unparsable file is
            // not read again and later calls go straight to the fallback below.
            if (MemInfoCache.totalKb < 0) {
                MemInfoCache.totalKb = 0;
            }
            MemInfoCache.loaded = true;
        }
        if (MemInfoCache.totalKb > 0) {
            return MemInfoCache.totalKb * 1024;
        }

        // Fallback when the cached figure is 0: ActivityManager.MemoryInfo.totalMem, already in
        // bytes. Returns -1 when there is no app context or no ActivityManager.
        Context ctx = app.packages.CommonUtils.getAppContext();
        if (ctx != null) {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                activityManager.getMemoryInfo(memInfo);
                return memInfo.totalMem;
            }
        }
        return -1;
    }

    /**
     * Builds the push ChannelConfig on first use, passing "push" for all three constructor
     * arguments, and caches it in pushChannel. High importance is set only from Android N, the
     * release that added NotificationManager.IMPORTANCE_HIGH.
     */
    public static ChannelConfig getPushChannel() {
        ChannelConfig config = pushChannel;
        if (pushChannel == null) {
            config = new ChannelConfig("push", "push", "push");
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                config.setImportance(NotificationManager.IMPORTANCE_HIGH);
            }
            pushChannel = config;
        }
        return pushChannel;
    }

    /**
     * True when app notifications are on and, from Android O, the push channel is not set to
     * IMPORTANCE_NONE. A channel not created yet (null) or an exception from the lookup leaves the
     * result enabled.
     */
    public static boolean isChannelEnabled() {
        boolean enable = NotificationUtil.areNotificationsEnabled();
        if (enable && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = getPushChannel().mId;
            NotificationManager notificationManager = NotificationUtil.getNotificationManager();
            if (notificationManager != null) {
                try {
                    NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
                    if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                        enable = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return enable;
    }

    /**
     * Looks the color up through the share resource delegate first, then as a "color" resource of
     * the app package. 0 means not found at every step. A delegate color of exactly 0 therefore
     * also triggers the resource fallback, and a missing resource returns 0.
     */
    public static int getColorByName(Context context, String name) {
        int color = 0;
        IResourceDelegate resourceDelegate = ShareResourceManager.Holder.instance.getResourceDelegate();
        if (resourceDelegate != null) {
            color = resourceDelegate.getColor(name);
        }
        if (color == 0) {
            Resources resources = context.getResources();
            int resId = resources.getIdentifier(name, "color", context.getPackageName());
            if (resId == 0) {
                color = 0;
            } else {
                color = resources.getColor(resId);
            }
        }
        return color;
    }

    /**
     * Compares the minimum network level stored under "notif_icon_net" (default "3g") with the
     * current DeviceInfo network type. Each is turned into a position in one of two parallel
     * ordered lists, and the notice is enabled when the current position is at or above the stored
     * one. With "3g" (position 5), type 4 sits at position 5 and passes, type 6 at position 6
     * passes, and type 2 at position 3 fails. A value found in neither list gives false.
     */
    public static boolean isNetworkNoticeEnabled(Context context) {
        boolean enable = false;
        String flag = PushPrefs.Holder.mInstance.prefs.getString("notif_icon_net", "3g");
        if (app.packages.CommonUtils.isBlankString(flag)) {
            return false;
        }
        List<String> flagStrList = Arrays.asList("-1", "unknown", "2g", "2.5g", "2.75g", "3g", "4g", "wifi");
        List<Integer> flagList = Arrays.asList(-1, 0, 1, 2, 3, 4, 6, 5);
        // Lowercased with Locale.ENGLISH, so a stored "WIFI" or "3G" matches whatever the device
        // locale is.
        int indexInFlag = flagStrList.indexOf(flag.toLowerCase(Locale.ENGLISH));
        int indexNetCur = flagList.indexOf(DeviceInfo.getNetworkType());
        if (indexInFlag != -1 && indexNetCur != -1) {
            if (indexNetCur >= indexInFlag) {
                enable = true;
            }
        }
        return enable;
    }

    /**
     * Throws IllegalArgumentException for any context that is not an Activity, including null.
     */
    public static void checkActivityContext(Context context) {
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("context must be Activity type !");
        }
    }

    /**
     * Returns true when the screen is off or the keyguard is locked. isInteractive is tried first,
     * and isScreenOn covers platforms without it. A missing PowerManager leaves isScreenOn false,
     * so the screen counts as inactive.
     */
    public static boolean isScreenInactive(Context mContext) {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = false;
        try {
            if (pm != null) {
                try {
                    isScreenOn = pm.isInteractive();
                } catch (Throwable e) {
                    // fall back to the older call
                    isScreenOn = pm.isScreenOn();
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return !isScreenOn || isKeyguardLocked(mContext);
    }

    /**
     * Returns a fresh MD5 instance on each call, so callers never share digest state; a missing
     * algorithm is rethrown unchecked, so callers need no checked handling.
     */
    public static MessageDigest getMd5Digest() {
        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
        return digester;
    }

    /**
     * Hashes the UTF-8 bytes of str and hex-encodes the 16-byte digest with
     * RequestUrlBuilder.toHex; the platform default charset is used only if UTF-8 is reported as
     * unsupported.
     */
    public static String md5Hex(String str) {
        byte[] bytes;
        try {
            bytes = str == null ? null : str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = str.getBytes();
        }
        return RequestUrlBuilder.toHex(getMd5Digest().digest(bytes));
    }

    /**
     * Feeds the input through MD5 in 1024-byte reads until end of stream; the stream is consumed
     * and left open.
     */
    public static String md5OfStream(InputStream input) throws IOException {
        MessageDigest digester = getMd5Digest();
        byte[] buffer = new byte[1024];
        while (true) {
            int read = input.read(buffer, 0, 1024);
            if (read <= -1) {
                return RequestUrlBuilder.toHex(digester.digest());
            }
            digester.update(buffer, 0, read);
        }
    }

    /**
     * Delegates to isRomType, so the first call also fills romName and romVersion for every other
     * ROM check.
     */
    public static boolean isMiui() {
        return isRomType("MIUI");
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * An empty path or any exception from the File check, such as a SecurityException, yields
     * false instead of propagating.
     */
    public static boolean fileExists(String path) {
        if (app.packages.CommonUtils.isEmpty(path)) {
            return false;
        }
        try {
            File file = new File(path);
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null context or a missing KeyguardManager counts as unlocked.
     */
    public static boolean isKeyguardLocked(Context mContext) {
        if (mContext == null) {
            return false;
        }
        KeyguardManager mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        if (mKeyguardManager == null) {
            return false;
        }
        return mKeyguardManager.isKeyguardLocked();
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() <= 0;
    }

    /**
     * Uses the same two-step lookup as getColorByName, but for "string" resources. An empty
     * delegate result counts as missing, and null is returned when the app has no string with that
     * name.
     */
    public static String getStringResource(Context context, String name) {
        String text = null;
        IResourceDelegate resourceDelegate = ShareResourceManager.Holder.instance.getResourceDelegate();
        if (resourceDelegate != null) {
            text = resourceDelegate.getString(name);
        }
        if (TextUtils.isEmpty(text)) {
            Resources resources = context.getResources();
            int resId = resources.getIdentifier(name, "string", context.getPackageName());
            if (resId == 0) {
                text = null;
            } else {
                text = resources.getString(resId);
            }
        }
        return text;
    }

    /**
     * Opens the file only if it exists and closes it in finally; a missing file, a null argument
     * or any read failure returns null.
     */
    public static byte[] readFileBytes(File file) {
        InputStream stream = null;
        try {
            if (file.exists()) {
                stream = new FileInputStream(file);
                return readStreamBytes(stream);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static int parseIntOrZero(String value) {
        return parseIntOr(value, 0);
    }

    /**
     * Extracts each entry of zipFile under targetDirectory, overwriting existing files. Names
     * containing "../" are skipped outright. Every other entry's canonical path must begin with
     * the canonical target directory. The first entry that fails this check stops extraction, and
     * entries already written stay on disk.
     */
    public static void unzipFile(String zipFile, String targetDirectory) throws IOException {
        ZipInputStream zipStream = null;
        try {
            zipStream = new ZipInputStream(new FileInputStream(zipFile));
            while (true) {
                ZipEntry zipEntry = zipStream.getNextEntry();
                if (zipEntry == null) {
                    break;
                }

                String fileName = zipEntry.getName();
                if (fileName.contains("../")) {
                    continue;
                }
                File file = new File(targetDirectory, fileName);
                File targetDirFile = new File(targetDirectory);
                boolean safe = false;
                try {
                    String fileCanonicalPath = file.getCanonicalPath();
                    String targetDirCanonicalPath = targetDirFile.getCanonicalPath();
                    // The trailing separator stops a sibling from passing: for the target
                    // "/data/out", the path "/data/out2/x" is rejected because it does not start
                    // with "/data/out/".
                    String prefixPath = targetDirCanonicalPath.endsWith("/") ? targetDirCanonicalPath : targetDirCanonicalPath + "/";
                    boolean b = fileCanonicalPath.startsWith(prefixPath);
                    if (b) {
                        safe = true;
                    }
                } catch (IOException e) {
                }
                if (safe) {
                    // Directory entries only create directories; a file entry creates its parent
                    // below, because an archive need not list a directory before the files in it.
                    if (zipEntry.isDirectory()) {
                        File dir = new File(targetDirectory, fileName);
                        dir.mkdirs();
                        continue;
                    }
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        // copyStream reads until ZipInputStream signals the end of the current
                        // entry and never closes zipStream, so the loop can go on with
                        // getNextEntry.
                        copyStream(zipStream, fos);
                    } finally {
                        try {
                            if (fos != null)
                                fos.close();
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // an entry outside the target directory ends the extraction
                    break;
                }
            }
        } finally {
            try {
                if (zipStream != null) {
                    zipStream.close();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Forwards the two bytes to the runtime's bridge, cast to NotifyBridge; nothing happens until
     * mInstance is set.
     */
    public static void notifyBytes(byte eventId, byte flag) {
        // The static is read once into a local, so the null check and the dispatch act on the same
        // instance.
        final RuntimeSettings instance = CommonUtils.mInstance;
        if (instance != null) {
            ((NotifyBridge) instance.bridge).dispatch(eventId, flag);
        }
    }

    /**
     * Returns def for a null context, a missing key, or a stored value of another type, whose
     * ClassCastException is caught.
     */
    public static int getSharedPrefInt(Context context, String prefName, String key, int def) {
        if (context == null)
            return def;
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        int ret = def;
        try {
            ret = prefs.getInt(key, def);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Computes the MD5 of a file in 16 KB chunks and gives up when it runs too long. Elapsed time
     * is checked before each chunk is digested. Once it passes maxMillisecond, the digest is reset
     * and "" is returned; with a 500 ms limit, a chunk read 600 ms after the start returns "". A
     * limit of 0 or less turns the check off.
     */
    public static String md5WithTimeout(File file, long maxMillisecond) throws IOException {
        long start = System.currentTimeMillis();

        MessageDigest digester = getMd5Digest();
        FileInputStream fis = null;
        BufferedInputStream bis = null;

        try {
            fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);

            byte[] buffer = new byte[16384];
            int length;
            // The loop stops at the first read that returns 0 or less, so an empty file is hashed
            // as no input.
            while ((length = bis.read(buffer)) > 0) {
                long current = System.currentTimeMillis();
                if (maxMillisecond > 0 && (current - start) > maxMillisecond) {
                    digester.reset();
                    return "";
                }
                digester.update(buffer, 0, length);
            }
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (Exception e) {
            }
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }

        byte[] digest = digester.digest();
        String md5 = RequestUrlBuilder.toHex(digest);
        return md5;
    }

    /**
     * Joins the parts in order. A null array gives "", and StringBuffer appends a null element as
     * the text "null". The capacity of 320 characters per part is only a sizing hint.
     */
    public static String concatStrings(String... parts) {

        if (parts == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(10 * 32 * parts.length);
        for (int i = 0; i < parts.length; i++) {
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /**
     * Removes a file or a whole directory tree; returns true only if the top-level path itself was
     * deleted.
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        return deleteRecursively(file);
    }

    /**
     * saveFileSafely uses this name to park the previous file while the new one is moved into
     * place.
     */
    public static String getBackupPath(String path) {
        return StringFormatter.concat(path, ".bak");
    }

    /**
     * Sends a push payload to another process. msgId, push_msg and channel go into the content
     * bundle of a business message addressed to remote and routed to UpsBizService. The message is
     * then handed to the ProcessClient singleton.
     */
    public static void sendPushMessage(String msgId, String pushMsg, String channel, ProcessDescriptor remote) {
        Message2 msg = Message2.obtainBusinessMessage((short) 410, null, remote);
        Bundle data = new Bundle();
        data.putString("msgId", msgId);
        data.putString("push_msg", pushMsg);
        data.putString("channel", channel);
        msg.setContent(data);
        msg.putServiceFilter(UpsBizService.class);
        ProcessClient.getInstance().sendMessage(msg);
    }

    /**
     * False while mInstance is unset, so a runtime that is not set up never claims to be
     * single-process.
     */
    public static boolean isSingleProcess() {
        return mInstance != null && mInstance.getProcessCount() <= 1;
    }

    /**
     * Without an errorReporter the call returns and execution goes on, so checkState and the
     * require helpers built on it halt only once a reporter is installed.
     */
    public static void failWith(String msg) {
        ErrorReporter reporter = errorReporter;
        if (reporter != null) {
            // with a reporter installed, a failed check becomes an error
            throw new Error(msg);
        }
    }

    /**
     * A null message reaches failWith as null; any other object is turned into text with toString.
     */
    public static final void checkState(boolean expression, Object message) {
        if (!expression) {
            if (message != null) {
                failWith(message.toString());
            } else {
                failWith(null);
            }
        }
    }

    /**
     * Fails through checkState when isNotEmpty rejects the string, with no message attached.
     */
    public static void requireNonEmpty(String str) {
        checkState(app.packages.CommonUtils.isNotEmpty(str), null);
    }

    /**
     * Always starts from an empty file. An existing file is deleted first, missing parent
     * directories are created, and then createNewFile runs. Exceptions are swallowed, so the
     * returned File may not exist on disk.
     */
    public static File createFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        if (!file.exists()) {
            try {
                File parent = file.getParentFile();
                if (parent != null) {
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                }
                file.createNewFile();
            } catch (Exception e) {

            }
        }
        return file;
    }

    /**
     * Copies until read returns -1 and returns the number of bytes copied, or -1 when either
     * stream is null. out is flushed at the end. Neither stream is closed, which lets unzipFile
     * and addToZip keep using theirs after each entry.
     */
    public static long copyStreamCounted(InputStream in, OutputStream out, int bufferSize) throws IOException {
        long length = -1;
        if (in != null && out != null) {
            byte[] buffer = new byte[bufferSize];
            length = 0;
            int len = 0;
            while (-1 != (len = in.read(buffer))) {
                out.write(buffer, 0, len);
                length += len;
            }
            out.flush();
        }
        return length;
    }

    /**
     * newName is a full path, not just a file name; the result is the success flag from
     * File.renameTo.
     */
    public static boolean renameFile(File source, String newName) {
        File dest = new File(newName);
        return source.renameTo(dest);
    }

    /**
     * Returns obj unchanged so the call can be used inline; a null obj throws NullPointerException
     * with the given message.
     */
    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    /**
     * Accepts an optional leading '+' or '-' followed only by ASCII digits: "-12" and "007" pass,
     * while "1.5", "12a" and " 1" fail. Only a first character below '0' gets the sign check; a
     * letter in first place is rejected by the digit loop.
     */
    public static boolean isNumeric(String str) {
        if (app.packages.CommonUtils.isEmpty(str)) {
            return false;
        }

        int len = str.length();
        int start = 0;
        char ch0 = str.charAt(0);
        if (ch0 < '0') {
            if (ch0 == '-' || ch0 == '+') {
                start = 1;
            } else {
                return false;
            }
        }
        for (int i = start; i < len; i++) {
            char ch = str.charAt(i);
            if (ch < '0' || ch > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Narrows copyStreamCounted's long count to an int. A copy larger than Integer.MAX_VALUE bytes
     * still completes but is reported as -1, the same as a null stream.
     */
    public static int copyStream(InputStream in, OutputStream out) throws IOException {
        if (in == null || out == null) {
            return -1;
        }
        int length = -1;
        long streamLength = copyStreamCounted(in, out, 4096);
        if (streamLength > Integer.MAX_VALUE) {
            length = -1;
        } else {
            length = (int) streamLength;
        }
        return length;
    }

    /**
     * Does nothing for a null or empty collection or a null consumer.
     */
    public static <E> void forEachNonEmpty(Collection<E> collection, ItemConsumer<E> itemConsumer) {
        boolean isNull = collection == null || collection.isEmpty();
        if (!isNull && itemConsumer != null) {
            for (E element : collection) {
                itemConsumer.accept(element);
            }
        }
    }

    /**
     * Replaces the file's content with header, if present, followed by data[srcPos, srcPos +
     * srcLen). With forceSync, the file descriptor is synced so the bytes reach storage before the
     * method returns. Failures propagate as IOException, so the method only ever returns true.
     */
    public static boolean writeBytesToFile(File targetFile, byte[] header, byte[] data, int srcPos, int srcLen, boolean forceSync) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(targetFile);

            if (header != null) {
                fos.write(header);
            }

            fos.write(data, srcPos, srcLen);
            fos.flush();

            if (forceSync) {
                FileDescriptor fd = fos.getFD();
                if (fd != null) {
                    fd.sync();
                }
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {

            }
        }
        return true;
    }

    /**
     * Deletes everything inside dir through deleteRecursively but keeps dir itself; a null
     * argument or one that is not a directory is ignored.
     */
    public static void deleteDirectoryContents(File dir) {
        if (dir != null) {
            if (dir.isDirectory()) {
                File[] childFiles = dir.listFiles();
                if (childFiles != null) {
                    for (File child : childFiles) {
                        deleteRecursively(child);
                    }
                }
            }
        }
    }

    /**
     * Works depth-first: a directory's contents go first because File.delete fails on a non-empty
     * directory. Returns false for null, for a failed delete, or when the delete throws.
     */
    public static boolean deleteRecursively(File target) {
        if (target != null) {
            if (target.isDirectory()) {
                deleteDirectoryContents(target);
            }
            try {
                return target.delete();
            } catch (Exception e) {

            }
        }
        return false;
    }

    /**
     * An unheld lock keeps its reference. A held one is released and the field cleared; if the
     * release throws, the error is printed and the field is still cleared.
     */
    public static void releaseWakeLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                try {
                    wakeLock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                wakeLock = null;
            }
        }
    }

    /**
     * True when any of the "icon", "icon2" or "poster" entries in the notification data is
     * non-empty.
     */
    public static boolean hasIconData(PushMessage message) {
        boolean hasIcon = false;

        if (app.packages.CommonUtils.isNotEmpty(message.mNotificationData.get("icon")) || app.packages.CommonUtils.isNotEmpty(message.mNotificationData.get("icon2"))) {
            hasIcon = true;
        }
        if (app.packages.CommonUtils.isNotEmpty(message.mNotificationData.get("poster"))) {
            hasIcon = true;
        }
        return hasIcon;
    }

    /**
     * Identifies the ROM once and caches the result in romName and romVersion. System properties
     * are checked in a fixed order, each through a getprop process, and the first non-empty value
     * decides. If none matches, Build.DISPLAY is checked for a marker; otherwise the uppercased
     * Build.MANUFACTURER becomes the name and romVersion is "unknown". The comparison with flag is
     * case-sensitive.
     */
    public static boolean isRomType(String flag) {
        if (romName != null) {
            return romName.equals(flag);
        }

        if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.miui.ui.version.name"))) {
            romName = "MIUI";
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.build.version.emui"))) {
            romName = "EMUI";
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.build.version.opporom"))) {
            romName = "OPPO";
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.vivo.os.version"))) {
            romName = "VIVO";
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.smartisan.version"))) {
            romName = "SMARTISAN";
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.yunos.version"))) {
            romName = "YunOS";
        } else {
            romVersion = Build.DISPLAY;
            if (romVersion.toUpperCase().contains("FLYME")) {
                romName = "FLYME";
            } else {
                romVersion = "unknown";
                romName = Build.MANUFACTURER.toUpperCase();
            }
        }
        return romName.equals(flag);
    }

    /**
     * Close failures, including Errors, go to handleThrowable instead of reaching the caller.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable t) {
            handleThrowable(t);
        }
    }

    /**
     * Runs the shell command "getprop <key>" and returns its first output line; returns null if
     * the command cannot run or prints nothing.
     */
    public static String getSystemProperty(String key) {
        BufferedReader reader = null;
        String value = null;
        try {
            reader = null;
            Process process = Runtime.getRuntime().exec("getprop " + key);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            value = reader.readLine();
            reader.close();
        } catch (IOException e) {
            android.util.Log.e("RomUtil", "Unable to read prop " + key, e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Looks up a declared field of reflectClass and makes it accessible; any failure, including a
     * null reflectClass or an unknown name, returns null.
     */
    public static Field findField(String fieldName) {
        try {
            Field field = reflectClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * Falls back to a fixed default string when UtdidProvider has no stored value or the value is
     * empty.
     */
    public static String getUtdid(Context context) {
        String utdid = "ffffffffffffffffffffffff";
        UtdidInfo info = UtdidProvider.load(context);
        if (info != null && !isEmpty(info.utdid)) {
            utdid = info.utdid;
        }
        return utdid;
    }

    /**
     * Returns the flag from File.renameTo; saveFileSafely relies on a false result to start its
     * backup-and-retry path.
     */
    public static boolean renameTo(File file, String newName) {
        File dest = new File(newName);
        return file.renameTo(dest);
    }

    /**
     * The static logger is read into a local once, so a concurrent reset cannot null it between
     * the check and the call; logDebug and logInfo work the same way.
     */
    public static void logVerbose(String tag, String msg) {
        Logger logger = CommonUtils.logger;
        if (logger != null) {
            logger.v(tag, msg);
        }
    }

    /**
     * Produces "~tag@pid": tag "push" with uniquePid 12 gives "~push@12". A leading char plus a
     * String concatenates rather than adding numbers.
     */
    public static String buildTag(String tag, int uniquePid) {
        return '~' + tag + '@' + uniquePid;
    }

    /**
     * Starts short-link generation only when the entity allows it and has a URL. It uses the
     * delegate registered with ShareDataProcessorManager, or else DefaultShortLinkDelegate.
     * resultCallback is passed to the delegate wrapped, together with the entity, in a
     * FileSuccessCallback. The return value only says whether a request was issued.
     */
    public static boolean generateShortLink(ShareEntity shareEntity, ShareResultCallback resultCallback) {
        boolean requireShortLink = shareEntity.supportShortLink && !TextUtils.isEmpty(shareEntity.url);
        if (requireShortLink) {
            IShareShortlinkDelegate delegate = null;
            IShareShortlinkDelegate processorDelegate = ShareDataProcessorManager.Holder.instance.getShortlinkDelegate();
            if (processorDelegate != null) {
                delegate = processorDelegate;
            } else {
                delegate = new DefaultShortLinkDelegate();
            }
            delegate.onGenerateShortLink(shareEntity, new FileSuccessCallback(resultCallback, shareEntity));
            return true;
        }
        return false;

    }

    /**
     * Writes to a temporary file in the same directory, then renames it over the target, so the
     * target is only ever replaced by a fully written file. path is joined directly with the
     * names, so it must end with a separator: path "/d/" and name "cfg" at time 123 give the temp
     * file "/d/123cfg" and the target "/d/cfg". Returns false for an empty path or name, or a null
     * body.
     */
    public static boolean saveFileSafely(String path, String name, byte[] headerBuffer, byte[] bodyBuffer, int bodyBufferPos, int bodyBufferLen, boolean requireSync) throws IOException {
        if (app.packages.CommonUtils.isEmpty(path) || app.packages.CommonUtils.isEmpty(name) || bodyBuffer == null) {
            return false;
        }

        final String usedTempName = System.currentTimeMillis() + name;
        File tempFile = createFile(path + usedTempName);
        writeBytesToFile(tempFile, headerBuffer, bodyBuffer, bodyBufferPos, bodyBufferLen, requireSync);

        final String usedName = StringFormatter.concat(path, name);
        boolean moveResult = renameTo(tempFile, usedName);

        // When the rename fails, any older backup is deleted, the current target is moved to its
        // ".bak" name, and the rename is tried again. On success the backup is removed. On a
        // second failure the method returns false, and the previous content stays under ".bak".
        if (!moveResult) {
            final String usedNameBackup = getBackupPath(usedName);
            deleteFile(usedNameBackup);
            File originMistakeFile = new File(usedName);
            renameTo(originMistakeFile, usedNameBackup);

            moveResult = renameTo(tempFile, usedName);
            if (moveResult) {
                deleteFile(usedNameBackup);
            } else {
                return false;
            }
        }
        return true;
    }

    public static void logDebug(String tag, String msg) {
        Logger logger = CommonUtils.logger;
        if (logger != null) {
            logger.d(tag, msg);
        }
    }

    /**
     * Appends an indented dump of the tree to out, four spaces per level, with CRLF line ends.
     * When asAncestor is false and the node has a parent, the ancestor chain is printed instead.
     * It is popped from the stack root first, each level as a "Class:" block. Otherwise the node's
     * own elements are printed, and child TreeNodes recurse with asAncestor false.
     */
    public static void dumpStruct(TreeNode pStruct, final StringBuffer out, String prefix, boolean asAncestor) {
        if (null != pStruct) {

            Stack<TreeNode> ancestors = null;
            if (!asAncestor && pStruct.parent != null) {
                ancestors = new Stack<TreeNode>();
                TreeNode struct = pStruct;
                ancestors.push(struct);
                for (;;) {
                    TreeNode p = struct.parent;
                    if (p == null) {
                        break;
                    }
                    ancestors.push(p);
                    struct = p;
                }
            }

            if (ancestors != null) {
                // For a node C under B under A, called with asAncestor false, the output is a
                // Struct:C block. Inside it are Class:A, Class:B and Class:C blocks, each indented
                // four more spaces and listing its own elements.
                out.append(prefix).append("Struct:" + pStruct.structName + ":" + pStruct.getDescriptor()).append("{\r\n");
                while (!ancestors.empty()) {
                    // Passing asAncestor true makes each popped node print its own elements
                    // instead of rebuilding its ancestor chain, which keeps the recursion finite.
                    dumpStruct(ancestors.pop(), out, prefix + "    ", true);
                }
            } else {
                out.append(prefix).append((asAncestor ? "Class:" : "Struct:") + pStruct.structName + ":" + pStruct.getDescriptor()).append("{\r\n");
                int nE = pStruct.size();
                for (int i = 0; i < nE; i++) {
                    TreeElement element = pStruct.get(i);
                    if (element != null) {

                        if (element instanceof TreeNode) {

                            dumpStruct((TreeNode) element, out, prefix + "    ", false);
                        } else {
                            // Reads the same index again; the null check and the "Field:id=value"
                            // line together form one field entry.
                            TreeElement dumpeE = pStruct.get(i);
                            String iprefix = StringFormatter.concat(prefix, "    ");
                            if (null != dumpeE) {
                                out.append(iprefix);
                                out.append("Field:");
                                out.append(dumpeE.mId);
                                out.append("=");
                                out.append(dumpeE.toString());
                                out.append("\r\n");
                            }
                        }
                    }
                }

            }
            // Every branch, with or without an ancestor chain, closes its block with the prefix
            // and "}".
            out.append(prefix);
            out.append("}\r\n");
        }
    }

    /**
     * Returns 0, 1 or 2 to describe where this app's process or task stands. Above API 21 it scans
     * running processes whose name equals the package name. A foreground process whose
     * processState is not 2 yields 2; a foreground process whose processState is 2, or a process
     * not in the foreground, yields 1. Older platforms use getRunningTasks instead.
     */
    public static byte getProcessState(Context context) {
        int flag = 0;

        if (Build.VERSION.SDK_INT > 21) {
            if (context != null) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
                if (appList != null && !appList.isEmpty()) {
                    for (ActivityManager.RunningAppProcessInfo process : appList) {
                        if (process.processName.equals(context.getPackageName())) {
                            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                try {
                                    // hidden field read by reflection
                                    Field field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
                                    if (field.getInt(process) != 2) {
                                        flag = 2;
                                        // continue keeps the flag at 2 instead of falling through
                                        // to 1; a later matching process can still overwrite it.
                                        continue;
                                    }
                                } catch (NoSuchFieldException e) {
                                    e.printStackTrace();
                                    // When the reflection fails, the process is skipped and the
                                    // flag keeps its earlier value.
                                    continue;
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                    continue;
                                }
                            }
                            flag = 1;
                        }
                    }
                }
            }
            return (byte) flag;
        }

        if (context == null) {
            return 0;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // Checks up to 100 tasks in the order the platform returns them. Returns 1 when the
            // first task that has both a top and a base activity belongs to this package at both
            // ends, 2 when a later task does, and 0 when none does.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(100);
            if (runningTaskInfos == null) {
                return 0;
            }

            int taskIndex = 0;
            for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
                ComponentName cnOfTop = taskInfo.topActivity;
                ComponentName cnOfBottom = taskInfo.baseActivity;
                if (cnOfTop != null && cnOfBottom != null) {
                    String packageNameTop = cnOfTop.getPackageName();
                    String packageNameBottom = cnOfBottom.getPackageName();
                    if (app.packages.CommonUtils.isNotBlank(packageNameTop) && packageNameTop.equals(context.getPackageName())
                            && app.packages.CommonUtils.isNotBlank(packageNameBottom) && packageNameBottom.equals(context.getPackageName())) {
                        if (taskIndex == 0) {
                            return 1;
                        }
                        return 2;
                    }
                    // Only tasks with both components set are counted, so a task with a missing
                    // component cannot push ours off index 0.
                    taskIndex++;
                }
            }
        }
        return 0;
    }

    /**
     * Wraps the provider's call in a deferred source. A thrown OutsideScopeException goes to errorHandler when one
     * is set, and the source then does not fail. Without a handler, the source fails with that
     * exception.
     */
    public static <T> AutoDisposeConverter<T> fromProvider(ScopeProvider provider) {
        requireNonNull(provider, "provider == null");
        // CompletableDefer runs requestScope at subscription time, not when the converter is
        // built.
        Callable callable = () -> {
            try {
                return provider.requestScope();
            } catch (OutsideScopeException ex) {
                Consumer err = errorHandler;
                if (err != null) {
                    err.accept(ex);
                    // An empty Completable completes at once, so the handled case ends the scope
                    // immediately instead of raising an error.
                    return RxJavaPlugins.onAssembly(CompletableEmpty.INSTANCE);
                }
                return Completable.error(ex);
            }
        };
        ObjectHelper.requireNonNull(callable, "completableSupplier");
        // onAssembly lets any installed RxJava assembly hook see or wrap the deferred source, as
        // it does for operators the library builds itself.
        Completable scope = RxJavaPlugins.onAssembly(new CompletableDefer(callable));
        requireNonNull(scope, "scope == null");
        return AutoDispose.autoDisposable(scope);
    }

    public static Consumer<? super OutsideScopeException> getErrorHandler() {
        return errorHandler;
    }

    public static void logInfo(String tag, String msg) {
        Logger logger = CommonUtils.logger;
        if (logger != null) {
            logger.i(tag, msg);
        }
    }

    /**
     * Passes the throwable to the runtime when mInstance is set and prints its stack trace
     * otherwise; a null throwable with no runtime is ignored.
     */
    public static void handleThrowable(Throwable throwable) {
        final RuntimeSettings inst = mInstance;
        if (inst != null) {
            inst.handleThrowable(throwable);
        } else if (throwable != null) {
            throwable.printStackTrace();
        }
    }

    public static RuntimeSettings getInstance() {
        return mInstance;
    }

    /**
     * Requires mInstance to be set before the call.
     */
    public static SettingsConfig getSettingsConfig() {
        return mInstance.getSettingsConfig();
    }

    /**
     * Writes val as one root <map> element in UTF-8, declared standalone and with indentation on,
     * in the format parseXmlMap reads. The stream is left open.
     */
    public static final void writeMapXml(Map val, OutputStream os) throws IOException {
        XmlSerializer out = Xml.newSerializer();
        out.setOutput(os, "utf-8");
        out.startDocument(null, true);
        out.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        writeMapValue(val, null, out);
        out.endDocument();
    }

    /**
     * A null map becomes an empty <null/> element. Otherwise each entry goes through
     * writeValueXml, in iteration order, with its key as the name attribute. Keys must be Strings,
     * because the cast throws ClassCastException for any other type.
     */
    public static final void writeMapValue(Map val, String name, XmlSerializer out) throws IOException {
        if (val == null) {
            out.startTag(null, "null");
            out.endTag(null, "null");
            return;
        }

        XmlSerializer xml = out;
        Iterator i = val.entrySet().iterator();

        xml.startTag(null, "map");
        if (name != null) {
            xml.attribute(null, "name", name);
        }

        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            writeValueXml(e.getValue(), (String) e.getKey(), xml);
        }

        xml.endTag(null, "map");
    }

    /**
     * Skips leading events until the first start tag and parses that element as the document's
     * value. The event codes are XmlPullParser's START_TAG (2), END_TAG (3), TEXT (4) and
     * END_DOCUMENT (1). The root must be a <map>, since the result is cast to HashMap, or a
     * <null/>, which returns null. An end tag or text before the root, or no root at all, throws.
     */
    public static final HashMap parseXmlMap(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        int eventType = parser.getEventType();
        do {
            if (eventType == 2) {
                // parseXmlValue reports the element's name attribute through this one-slot array;
                // the root's name is not used.
                String[] name = new String[1];
                HashMap v = (HashMap) parseXmlValue(parser, name);
                return v;
            }
            if (eventType == 3) {
                throw new XmlPullParserException(StringFormatter.withPosition(parser, StringFormatter.builderOf("Unexpected end tag at: ")));
            }
            if (eventType == 4) {
                throw new XmlPullParserException(StringFormatter.builderOf("Unexpected text: ").append(parser.getText()).toString());
            }

            try {
                // Any failure from next() is rethrown as XmlPullParserException, so callers handle
                // a single exception type.
                eventType = parser.next();
            } catch (Exception e) {
                throw new XmlPullParserException(StringFormatter.withPosition(parser, StringFormatter.builderOf("Unexpected call next(): ")));
            }
        } while (eventType != 1);

        throw new XmlPullParserException("Unexpected end of document");
    }

    /**
     * Writes one value as an element named after its type, with name as the "name" attribute when
     * it is not null. Strings and other CharSequences carry their text as content. Integer, Long,
     * Float, Double and Boolean use a "value" attribute, so 5 named "a" becomes <int name="a"
     * value="5"/>. Arrays, maps and lists nest, and any other type throws RuntimeException.
     */
    public static final void writeValueXml(Object v, String name, XmlSerializer out) throws IOException {
        String typeStr;

        if (v == null) {
            out.startTag(null, "null");
            if (name != null) {
                out.attribute(null, "name", name);
            }
            out.endTag(null, "null");
            return;
        } else if (v instanceof String) {
            out.startTag(null, "string");
            if (name != null) {
                out.attribute(null, "name", name);
            }
            out.text(v.toString());
            out.endTag(null, "string");
            return;
        } else if (v instanceof Integer) {
            typeStr = "int";
        } else if (v instanceof Long) {
            typeStr = "long";
        } else if (v instanceof Float) {
            typeStr = "float";
        } else if (v instanceof Double) {
            typeStr = "double";
        } else if (v instanceof Boolean) {
            typeStr = "boolean";
        } else if (v instanceof byte[]) {
            // A byte[] becomes one element with a "num" count and the bytes as hex text. {0x1F,
            // -1} gives num="2" and "1fff", because the sign-extended -1 still masks to 0xf in
            // each nibble.
            byte[] vb = (byte[]) v;
            out.startTag(null, "byte-array");
            if (name != null) {
                out.attribute(null, "name", name);
            }

            final int N = vb.length;
            out.attribute(null, "num", Integer.toString(N));

            // two lowercase hex digits per byte
            final StringBuilder sb = new StringBuilder(vb.length * 2);
            for (int b : vb) {
                final int h = (b >> 4) & 0x0f;
                sb.append((char) (h >= 10 ? 'a' + h - 10 : '0' + h));
                final int l = b & 0x0f;
                sb.append((char) (l >= 10 ? 'a' + l - 10 : '0' + l));
            }

            out.text(sb.toString());
            out.endTag(null, "byte-array");
            return;
        } else if (v instanceof int[]) {
            // An int[] becomes an element with a "num" count and one <item value="..."/> child per
            // entry, the layout that parseXmlValue's int-array branch reads.
            int[] vi = (int[]) v;
            out.startTag(null, "int-array");
            if (name != null) {
                out.attribute(null, "name", name);
            }

            final int N = vi.length;
            out.attribute(null, "num", Integer.toString(N));

            for (int b : vi) {
                out.startTag(null, "item");
                out.attribute(null, "value", Integer.toString(b));
                out.endTag(null, "item");
            }

            out.endTag(null, "int-array");
            return;
        } else if (v instanceof Map) {
            // Nested maps reuse writeMapValue, so they carry their own name attribute.
            writeMapValue((Map) v, name, out);
            return;
        } else if (v instanceof List) {
            // List items are written without names, in list order.
            List vl = (List) v;
            out.startTag(null, "list");
            if (name != null) {
                out.attribute(null, "name", name);
            }

            final int N = vl.size();
            for (int i = 0; i < N; i++) {
                writeValueXml(vl.get(i), null, out);
            }

            out.endTag(null, "list");
            return;
        } else if (v instanceof CharSequence) {

            out.startTag(null, "string");
            if (name != null) {
                out.attribute(null, "name", name);
            }
            out.text(v.toString());
            out.endTag(null, "string");
            return;
        } else {
            throw new RuntimeException(StringFormatter.concatValue("writeValueXml: unable to write value ", v));
        }

        // Shared tail for the five boxed scalar types; their toString form is what parseXmlValue
        // parses back.
        out.startTag(null, typeStr);
        if (name != null) {
            out.attribute(null, "name", name);
        }

        out.attribute(null, "value", v.toString());
        out.endTag(null, typeStr);
    }

    /**
     * Parses the element at the parser's current START_TAG and returns its value, storing its
     * "name" attribute in outName[0] just before returning. Containers recurse for each child, and
     * each child overwrites outName[0]. A map therefore reads the key right after a child returns,
     * and each container resets the slot to its own name at its end tag. On return the parser sits
     * on the element's end tag.
     */
    public static final Object parseXmlValue(XmlPullParser parser, String[] outName) throws IOException, XmlPullParserException {
        String name = parser.getAttributeValue(null, "name");
        String tagName = parser.getName();
        int eventType;
        Object res;

        if (tagName.equals("null")) {
            res = null;
        } else if (tagName.equals("string")) {
            // Text events are joined, so content split across several TEXT events comes back
            // whole; an empty element gives "".
            String value = "";

            while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("string")) {
                        outName[0] = name;
                        return value;
                    }

                    throw new XmlPullParserException(StringFormatter.withPosition(parser, StringFormatter.builderOf("Unexpected end tag in <string>: ")));
                } else if (eventType == XmlPullParser.TEXT) {
                    value = StringFormatter.builderOf(value).append(parser.getText()).toString();
                } else if (eventType == XmlPullParser.START_TAG) {
                    throw new XmlPullParserException(StringFormatter.withPosition(parser, StringFormatter.builderOf("Unexpected start tag in <string>: ")));
                }
            }

            throw new XmlPullParserException("Unexpected end of document in <string>");
        } else if (tagName.equals("int")) {
            // A missing or malformed value attribute throws from the number parsing. boolean never
            // fails: anything other than "true" (ignoring case) reads as false.
            res = Integer.parseInt(parser.getAttributeValue(null, "value"));
        } else if (tagName.equals("long")) {
            res = Long.valueOf(parser.getAttributeValue(null, "value"));
        } else if (tagName.equals("float")) {
            res = new Float(parser.getAttributeValue(null, "value"));
        } else if (tagName.equals("double")) {
            res = new Double(parser.getAttributeValue(null, "value"));
        } else if (tagName.equals("boolean")) {
            res = Boolean.valueOf(parser.getAttributeValue(null, "value"));
        } else if (tagName.equals("int-array")) {
            int num;
            try {
                // "num" sizes the array up front; each </item> advances the write index, so items
                // fill positions 0, 1, 2 in document order.
                num = Integer.parseInt(parser.getAttributeValue(null, "num"));
            } catch (NullPointerException e) {
                throw new XmlPullParserException("Need num attribute in byte-array");
            } catch (NumberFormatException e) {
                throw new XmlPullParserException("Not a number in num attribute in byte-array");
            }

            // Moves past the start tag so the loop begins at the first child or text event.
            parser.next();
            int[] array = new int[num];
            int i = 0;

            eventType = parser.getEventType();

            do {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("item")) {
                        try {
                            array[i] = Integer.parseInt(parser.getAttributeValue(null, "value"));
                        } catch (NullPointerException e) {
                            throw new XmlPullParserException("Need value attribute in item");
                        } catch (NumberFormatException e) {
                            throw new XmlPullParserException("Not a number in value attribute in item");
                        }
                    } else {
                        throw new XmlPullParserException(StringFormatter.withPosition(parser, StringFormatter.builderOf("Expected item tag at: ")));
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("int-array")) {
                        outName[0] = name;
                        return array;
                    }

                    if (parser.getName().equals("item")) {
                        i++;
                    } else {
                        throw new XmlPullParserException(StringFormatter.withPosition(parser, StringFormatter.builderOfParts("Expected ", "int-array", " end tag at: ")));
                    }
                }

                eventType = parser.next();
            } while (eventType != XmlPullParser.END_DOCUMENT);

            throw new XmlPullParserException(StringFormatter.concatParts("Document ended before ", "int-array", " end tag"));
        } else if (tagName.equals("map")) {
            parser.next();

            // A child without a name attribute throws; when a name repeats, HashMap.put keeps the
            // value read last.
            Map<Object, Object> map = new HashMap<Object, Object>();
            eventType = parser.getEventType();

            do {
                if (eventType == XmlPullParser.START_TAG) {
                    Object val = parseXmlValue(parser, outName);
                    if (outName[0] != null) {
                        String key = outName[0];
                        map.put(key, val);
                    } else {
                        throw new XmlPullParserException(StringFormatter.withPosition(parser, StringFormatter.builderOf("Map value without name attribute: ")));
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("map")) {
                        outName[0] = name;
                        return map;
                    }

                    throw new XmlPullParserException(StringFormatter.withPosition(parser, StringFormatter.builderOfParts("Expected ", "map", " end tag at: ")));
                }

                eventType = parser.next();
            } while (eventType != XmlPullParser.END_DOCUMENT);

            throw new XmlPullParserException(StringFormatter.concatParts("Document ended before ", "map", " end tag"));
        } else if (tagName.equals("list")) {
            parser.next();

            // Children are added in document order; their name attributes are read but ignored.
            ArrayList<Object> list = new ArrayList<Object>();
            eventType = parser.getEventType();

            do {
                if (eventType == XmlPullParser.START_TAG) {
                    Object val = parseXmlValue(parser, outName);
                    list.add(val);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("list")) {
                        outName[0] = name;
                        return list;
                    }

                    throw new XmlPullParserException(StringFormatter.withPosition(parser, StringFormatter.builderOfParts("Expected ", "list", " end tag at: ")));
                }

                eventType = parser.next();
            } while (eventType != XmlPullParser.END_DOCUMENT);

            throw new XmlPullParserException(StringFormatter.concatParts("Document ended before ", "list", " end tag"));
        } else {
            throw new XmlPullParserException(StringFormatter.concat("Unknown tag: ", tagName));
        }

        // For null and scalar elements, only the matching end tag may follow; text, a child
        // element or any other end tag throws.
        while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals(tagName)) {
                    outName[0] = name;
                    return res;
                }

                throw new XmlPullParserException(StringFormatter.withPosition(parser, StringFormatter.builderOfParts("Unexpected end tag in <", tagName, ">: ")));
            } else if (eventType == XmlPullParser.TEXT) {
                throw new XmlPullParserException(StringFormatter.withPosition(parser, StringFormatter.builderOfParts("Unexpected text in <", tagName, ">: ")));
            } else if (eventType == XmlPullParser.START_TAG) {
                throw new XmlPullParserException(StringFormatter.withPosition(parser, StringFormatter.builderOfParts("Unexpected start tag in <", tagName, ">: ")));
            }
        }

        throw new XmlPullParserException(StringFormatter.concatParts("Unexpected end of document in <", tagName, ">"));
    }

    /**
     * Reads the rest of input into a byte array through a 32 KB buffer, stopping at the first read
     * that returns 0 or less. Any Throwable is logged and passed to handleThrowable, and the
     * result is then null. The input stays open.
     */
    public static byte[] readFullBytes(InputStream input) {
        byte[] result = null;
        if (input == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream(2048);
        try {
            byte[] buffer = new byte[32768];
            while (true) {
                int read = input.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    return output.toByteArray();
                }
                output.write(buffer, 0, read);
            }
        } catch (Throwable e) {
            Log.d("QuakeUtils", "readFullBytes occured error: ", e);
            handleThrowable(e);
        } finally {
            closeQuietly(output);
        }
        return result;
    }

    /**
     * Adds basePath + filePath to zos, recursing into directories, with entry names relative to
     * basePath. basePath is joined directly, so it needs a trailing separator. For example,
     * basePath "/sdcard/" and filePath "logs" containing a.txt give the entry "logs/a.txt" when
     * File.separator is "/".
     */
    public static boolean addToZip(String basePath, String filePath, ZipOutputStream zos) {
        if (zos == null) {
            return false;
        }

        File file = new File(StringFormatter.concat(basePath, filePath));
        FileInputStream fis = null;
        try {
            if (!file.isFile()) {
                String[] files = file.list();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        addToZip(basePath, filePath + File.separator
                                + files[i], zos);
                    }
                } else {
                    // In the zip format an entry name ending in a separator marks a directory, so
                    // an empty directory is kept as its own entry.
                    zos.putNextEntry(new ZipEntry(filePath + File.separator));
                }
            } else {
                ZipEntry ze = new ZipEntry(filePath);
                fis = new FileInputStream(file);
                zos.putNextEntry(ze);
                // copyStream leaves zos open so later entries can be added; the finally block
                // closes only the current entry.
                copyStream(fis, zos);
            }

            return true;
        } catch (Exception e) {
        } finally {
            try {
                zos.closeEntry();
            } catch (Exception e) {
            }

            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Lists exported activities in packageName that can share the given MIME type. For
     * "com.android.email" it instead asks for every handler of a "mailto:" ACTION_SENDTO, not just
     * that package's. Returns null when nothing resolves; the list can be empty when every match
     * is unexported.
     */
    public static List<QueryShareItem> queryShareItems(Context context, @ShareType String type, String packageName) {
        if ("com.android.email".equals(packageName)) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            PackageManager pm = context.getPackageManager();
            if (pm.resolveActivity(emailIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                List<QueryShareItem> shareItemList = new ArrayList<QueryShareItem>();
                List<ResolveInfo> resolveInfos = pm.queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resolveInfos) {
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    // Unexported activities are left out because other apps cannot start them.
                    if (!activityInfo.exported) {
                        continue;
                    }
                    Drawable icon = resolveInfo.loadIcon(pm);
                    String label = String.valueOf(resolveInfo.loadLabel(pm));
                    QueryShareItem queryShareItem = new QueryShareItem(activityInfo.packageName, activityInfo.name, label, icon);
                    shareItemList.add(queryShareItem);
                }
                return shareItemList;
            }
            return null;
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(type);
            intent.setPackage(packageName);
            PackageManager pm = context.getPackageManager();
            if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                List<QueryShareItem> shareItemList = new ArrayList<QueryShareItem>();
                List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resolveInfos) {
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    if (!activityInfo.exported) {
                        continue;
                    }
                    Drawable icon = resolveInfo.loadIcon(pm);
                    String label = String.valueOf(resolveInfo.loadLabel(pm));
                    QueryShareItem queryShareItem = new QueryShareItem(activityInfo.packageName, activityInfo.name, label, icon);
                    shareItemList.add(queryShareItem);
                }
                return shareItemList;
            }
            return null;
        }
    }

    /**
     * Like the non-email branch of queryShareItems, but not limited to one package, so it lists
     * every exported ACTION_SEND handler for the type.
     */
    public static List<QueryShareItem> querySendItems(Context context, @ShareType String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        PackageManager pm = context.getPackageManager();
        List<QueryShareItem> shareItemList;
        if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            shareItemList = new ArrayList<QueryShareItem>();
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resolveInfos) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                if (!activityInfo.exported) {
                    continue;
                }
                Drawable icon = resolveInfo.loadIcon(pm);
                String label = String.valueOf(resolveInfo.loadLabel(pm));
                shareItemList.add(new QueryShareItem(activityInfo.packageName, activityInfo.name, label, icon));
            }
        } else {
            shareItemList = null;
        }
        return shareItemList;
    }

    public static SharedPreferences getPrefs(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Fails only through failWith, so a null obj halts execution only when errorReporter is set.
     */
    public static void requireNonNullMessage(Object obj, String message) {
        checkState(obj != null, message);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns epoch
     * milliseconds, or -1 for empty or unparseable text. SimpleDateFormat.parse reads from the
     * start and ignores any characters after a complete match.
     */
    public static long parseDateToMillis(String time) {
        if (app.packages.CommonUtils.isNotEmpty(time)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date = null;
            try {
                date = dateFormat.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                return date.getTime();
            }
        }
        return -1;
    }

    /**
     * Computes the same polynomial as String.hashCode, h = 31 * h + c for each char, with int
     * overflow wrapping. "ab" gives 31 * 97 + 98 = 3105, and "" gives 0.
     */
    public static int hashCodeOf(String key) {
        int h = 0;
        int len = key.length();
        if (len > 0) {
            char val[] = key.toCharArray();

            for (int i = 0; i < val.length; i++) {
                h = 31 * h + val[i];
            }
        }
        return h;
    }

    /**
     * Configures the ACCS library for appkey and tag, then calls bindApp, holding the lock on
     * i_2.class so it does not run at the same time as setAlias. A null context or an empty app
     * key or tag is logged and the call returns. The tag and app key go into Config, and the
     * secret into AdapterUtilityImpl. A non-empty secret sets
     * AdapterGlobalClientInfo.mSecurityType to 2. bindApp gets the application context and an h_2
     * wrapping callback.
     */
    public static void registerAccs(Context context, String tag, String appkey, String secret, String ttid, f.o.a.g_2 callback) throws AccsException {
        synchronized (i_2.class) {
            if (context == null || TextUtils.isEmpty(appkey) || TextUtils.isEmpty(tag)) {
                ALog.e("TaobaoRegister", "register params null", "appkey", appkey, "configTag", tag);
                return;
            }
            // Debuggable builds set both ALog.isUseTlog and c.a.n.a_2's setUseTlog to false.
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                ALog.isUseTlog = false;
                c.a.n.a_2.setUseTlog(false);
            }

            ALog.i("TaobaoRegister", "register", "appKey", appkey, "configTag", tag);
            Context ctx = context.getApplicationContext();
            Config.jtd = tag;
            Config.setAgooAppKey(context, appkey);

            AdapterUtilityImpl.mAgooAppSecret = secret;
            if (!TextUtils.isEmpty(secret)) {
                AdapterGlobalClientInfo.mSecurityType = 2;
            }

            // With no config registered for the tag, one is built from the app key, secret and
            // tag; an existing config instead supplies the auth code for AdapterGlobalClientInfo.
            AccsClientConfig config = AccsClientConfig.getConfigByTag(tag);
            if (config == null) {
                new AccsClientConfig.Builder().setAppKey(appkey)
                        .setAppSecret(secret)
                        .setTag(tag)
                        .build();
            } else {
                AdapterGlobalClientInfo.mAuthCode = config.getAuthCode();
            }

            IACCSManager accs = ACCSManager.getAccsInstance(context, appkey, tag);

            f.o.a.h_2 cb = new f.o.a.h_2(ctx, accs, callback, appkey, ttid);
            accs.bindApp(ctx, appkey, secret, ttid, cb);

        }
    }

    public static boolean isActivityGone(Context ctx) {
        if (ctx instanceof Activity) {
            Activity activity = (Activity) ctx;
            if (activity.isFinishing()) {
                return true;
            }
            return activity.isDestroyed();
        }
        return true;
    }

    /**
     * Stores next in field only if field is still null, and returns false on any later call after
     * disposing next. Unless field already holds DISPOSED, a ProtocolViolationException naming
     * subscriberClass also goes to RxJavaPlugins.onError, because a subscriber may subscribe only
     * once.
     */
    public static boolean setOnce(AtomicReference<Disposable> field, Disposable next, Class<?> subscriberClass) {
        requireNonNull(next, "next is null");
        if (!field.compareAndSet(null, next)) {
            next.dispose();
            if (field.get() != DisposableHelper.DISPOSED) {
                RxJavaPlugins.onError(new ProtocolViolationException("It is not allowed to subscribe with a(n) " + subscriberClass.getName() + " multiple times. Please create a fresh instance of " + subscriberClass.getName() + " and subscribe that to the target source instead."));
            }
            return false;
        }
        return true;
    }

    /**
     * Sends an "AgooDeviceCmd" request carrying the alias over ACCS, holding the same class lock
     * as registerAccs. A missing app key, device id, context or alias ends the call, and the
     * callback, if any, receives "504.1" with a reason. An alias equal to the one recorded in
     * b_2's static state goes straight to onSuccess. Throwables are logged and not passed to the
     * callback.
     */
    public static void setAlias(Context context, String alias, f.o.a.f_2 callback) {
        synchronized (i_2.class) {
            ALog.i("TaobaoRegister", "setAlias", "alias", alias);
            String deviceId = Config._b(context);
            String appkey = Config.Zb(context);
            if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(deviceId) || context == null || TextUtils.isEmpty(alias)) {
                if (callback != null) {
                    callback.ya("504.1", "input params null!!");
                }
                ALog.e("TaobaoRegister", "setAlias param null", "appkey", appkey, "deviceId", deviceId, "alias", alias, "context", context);
                return;
            }

            try {
                // Created once from the application context, so the listener does not hold an
                // Activity.
                if (accsCallback == null) {
                    accsCallback = new f.o.a.a.b_2(context.getApplicationContext());
                }

                String currentAlias = f.o.a.a.b_2.JJc.NJc;
                if (!(currentAlias != null && currentAlias.equals(alias))) {
                    IACCSManager accsInstance = ACCSManager.getAccsInstance(context, appkey, Config.Yb(context));
                    // When this package check fails, the callback receives "504.1" with "bindApp
                    // first!!" and nothing is sent.
                    if (f.o.a.a.b_2.JJc.nf(context.getPackageName())) {
                        accsInstance.registerDataListener(context, "AgooDeviceCmd", accsCallback);

                        byte[] signByte = f.o.a.a.a.a_2.u(appkey, deviceId, alias);

                        String rstId = accsInstance.sendRequest(context, new ACCSManager.AccsRequest(null, "AgooDeviceCmd", signByte, null));
                        // A non-empty request id means the request was issued. The alias is set on
                        // the callback's KJc field, and the callback is stored in accsCallback.tt
                        // under that id. An empty id sends the callback "accs channel disabled!".
                        if (!TextUtils.isEmpty(rstId)) {
                            if (callback != null) {
                                callback.KJc = alias;
                                accsCallback.tt.put(rstId, callback);
                            }
                        } else if (callback != null) {
                            callback.ya("504.1", "accs channel disabled!");
                        }
                    } else if (callback != null) {
                        callback.ya("504.1", "bindApp first!!");
                    }
                } else {
                    ALog.i("TaobaoRegister", "setAlias already set", "alias", alias);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            } catch (Throwable e) {
                ALog.e("TaobaoRegister", "setAlias", e, new Object[0]);
            }
        }
    }

    /**
     * When FloatNotifySupport reports support, uses reflection helpers to set the "enableFloat"
     * field of the notification's "extraNotification" object to false; a null extraNotification
     * value leaves the notification untouched.
     */
    public static void disableFloatNotification(Notification notification) {
        if (FloatNotifySupport.isSupported()) {
            Object floatNofity = app.packages.CommonUtils.getFieldValue(notification, "extraNotification");
            if (floatNofity != null) {
                app.packages.CommonUtils.setFieldValue(floatNofity, "enableFloat", false);
            }
        }
    }

    /**
     * Forwards the tag to the runtime, and does nothing while mInstance is unset.
     */
    public static void newSubprocessTag(String tag) {
        final RuntimeSettings instance = CommonUtils.mInstance;
        if (instance != null) {
            instance.newSubprocessTag(tag);
        }
    }

}
