/*
 * Holds app-wide helpers that share a few lazily filled globals (application, context, process
 * name, advertising id, build type, debug-bridge state). Many helpers dereference appContext or
 * sApplication with !!, so those must be assigned before the helpers run. buildUrlWithParams walks
 * getParamKeys, asks getValue for each key, then URL-encodes the result through encodeParam.
 * encryptStat and decryptStat share getAesCipher and a 16-byte length header, so each reverses the
 * other. initDebugBridge stores the switch and restores a persisted log URL, and handleDebugBridge
 * later fetches a new URL and persists it under the same "dws" preference keys.
 */
@file:JvmName("CommonUtils")

package app.packages

import android.annotation.TargetApi
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.os.Environment
import android.os.Parcel
import android.os.Process
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.uc.datawings.DataWingsEnv
import com.uc.datawings.match.MatcherHelper
import com.uc.sdk.jallania.bundle.BundleInfo
import com.uc.sdk.jallania.bundle.FileInfo
import com.uc.sdk.ulog.LogInternal
import com.uc.spacex.model.experiment.ExperimentResponseData
import com.uc.vidchat.business.reader.ReaderActivity
import com.uc.vidchat.model.api.protocol.VideoItem
import com.ut.mini.UTAnalytics
import com.ut.mini.UTHitBuilders
import com.ut.mini.internal.UTOriginalCustomHitBuilder
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import app.prefs2.AppPreferences
import app.display.DensityUtils
import app.device.DeviceInfo
import app.network.NetworkUtils
import lib.app.spacex.SpacexEnv
import lib.app.spacex.log.SpaceLog
import lib.app.spacex.log.config.ConfigHolder
import app.experiment.DataWingsReporter as StatEventStore
import app.forum.ui.ForumFeedFragment
import app.feed.recommend.VideoFeedViewHolder
import app.permission.PermissionItem
import app.permission.PermissionGrant
import app.attr.AccountHelper
import app.attr.AdvertisingIdClient
import app.attr.config.AttrConfig
import app.media.playback.ListVideoPlayback
import app.media.playback.PageVideoPlayback
import app.perf.PerfContext
import app.hook.focus.ActivityFocusHook
import app.account.manager.AccountManager2
import app.download.DownloadResult
import app.download.DownloadTask
import app.ipc.message.ProcessClient
import app.security2.SecureCipher
import f.r.e.image.RequestManager as GlideRequests
import app.common.url.UrlUtils
import app.util.IspCache
import app.bridge.EnvLifecycleCallbacks
import app.util.CommonUtils as Checks
import app.util.CommonUtils as PreferencesProvider
import app.adid.AdvertisingIdUtils
import app.threads.ThreadHelper
import app.entry.EntrySource
import app.launch.ProjectManager
import app.launch.ProjectManagerFactory
import net.http.model.HttpRequest
import net.http.model.HttpMethod
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.PrintWriter
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.URL
import java.net.URLEncoder
import java.security.Key
import java.security.spec.AlgorithmParameterSpec
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern
import java.util.zip.GZIPInputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Filled by getProcessName on its first call and then returned as is, including the fallback
 * "unknown", so the lookup never runs twice.
 */
@JvmField
var processName: String? = null

/**
 * Read through getAppContext, getDisplayMetrics, getPackageName, getSystemService and several
 * getValue keys, each of which fails on null, so it must be set before any of them is called.
 */
@JvmField
var appContext: Context? = null

/**
 * Assigned only by initDebugBridge when it gets a non-null switch; launchMainActivity dereferences
 * it with !! and throws until then.
 */
@JvmField
var sApplication: Application? = null

/**
 * Starts from true and only clears it on Android M or later. It becomes false when policy has
 * revoked the permission, or when the state stored by updatePermissionState is anything other than
 * DENY_THIS_TIME (GRANT or DENY_FOREVER). A missing stored state defaults to DENY_THIS_TIME, so it
 * counts as denied. Below M nothing is checked and true is returned.
 */
fun isMicrophoneDenied(context: Context): Boolean {
    val perm = PermissionItem.MICROPHONE
    val needCheck = marshmallowOrLater()
    var denied = true
    if (needCheck) {
        val pm = context.getPackageManager()
        val packageName = context.getPackageName()
        // The stored state is read from the key that updatePermissionState writes for this
        // PermissionItem, so both functions must keep using getPermStateKey.
        if (pm.isPermissionRevokedByPolicy(perm.getPermName(), packageName)
            || (if (marshmallowOrLater())
                PermissionGrant.get(
                    AppPreferences.getStringOrDefault(
                        perm.getPermStateKey(),
                        PermissionGrant.DENY_THIS_TIME.value()
                    )
                )
            else
                PermissionGrant.GRANT) != PermissionGrant.DENY_THIS_TIME
        ) {
            denied = false
        }
    }
    return denied
}

/**
 * Copies the caller's params first, then writes sdkVersion, buildType and application, so a caller
 * entry with one of those names is overwritten. The merged map becomes the request headers, not
 * its query.
 */
fun buildBtsRequest(params: Map<String, String>?): HttpRequest {
    val def = HashMap<String, Any?>()
    if (params != null && params.size > 0) {
        def.putAll(params)
    }
    def.put("sdkVersion", "1.1.0-48117c8")
    def.put("buildType", "release")
    def.put("application", SpacexEnv.getInstance().mApplication)
    checkNotNull("bts")
    val request = HttpRequest()
    request.mUrl = "bts"
    request.method = HttpMethod.GET
    val headers = request.headers
    // A reused headers map is emptied before it is filled, so no header from an earlier use of
    // this request survives; a new map is made only when none exists.
    if (headers == null) {
        request.headers = HashMap()
    } else {
        headers.clear()
    }
    // the application object travels in the same map as the string headers
    @Suppress("UNCHECKED_CAST")
    request.headers.putAll(def as Map<String, String>)
    request.responseClass = ExperimentResponseData::class.java
    return request
}

@JvmField
var adId: String? = null

/**
 * Locks on the AdvertisingIdUtils class so concurrent first calls query only once. A
 * RemoteException, an InterruptedException, a null result or an empty id all cache "", so later
 * calls never retry. Any other exception escapes before adId is set and leaves it null, so the
 * next call queries again.
 */
fun getAdvertisingId(context: Context): String {
    synchronized(AdvertisingIdUtils::class.java) {
        if (adId == null) {
            var info: AdvertisingIdClient.AdIdInfo? = null
            try {
                info = AdvertisingIdClient().queryAdvertisingId(context)
            } catch (e: RemoteException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            if (info != null) {
                adId = info.advertisingId
            }
            if (isEmpty(adId)) {
                adId = ""
            }
        }
        return adId!!
    }
}

fun buildUrlWithParams(url: String): String {
    val uri = Uri.parse(url) ?: return url
    val querySet = try {
        uri.queryParameterNames
    } catch (e: UnsupportedOperationException) {
        e.printStackTrace()
        null
    }

    val builder = StringBuilder()
    val paramKeys = getParamKeys()
    // A key already present in the URL keeps its existing value; the generated one is never added
    // next to it.
    val iterable = querySet?.let { querySet ->
        paramKeys.filterNot { querySet.contains(it) }
    } ?: paramKeys.asList()

    // hasOne decides the separator: the first emitted pair gets no leading "&", later ones do, so
    // skipped empty values never leave a doubled or leading "&".
    var hasOne = false
    for (key in iterable) {
        val value = getValue(key)
        if (isNotEmpty(value)) {
            if (!hasOne) {
                hasOne = true
                builder.append(key)
                    .append("=")
                    .append(encodeParam(value))
            } else {
                builder.append("&")
                    .append(key)
                    .append("=")
                    .append(encodeParam(value))
            }
        }
    }
    return UrlUtils.appendQuery(url, builder.toString())
}

/**
 * Null or blank input, or an encoding failure, yields "". URLEncoder writes spaces as "+" and
 * other reserved characters as %XX escapes, so the value is safe inside a query.
 */
private fun encodeParam(value: String?): String {
    var result = ""
    if (!value.isNullOrBlank()) {
        try {
            result = URLEncoder.encode(value, "UTF8")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return result
}

/**
 * Tries three sources in order: the cached value, the ActivityManager entry whose pid matches this
 * process, then the first line of /proc/<pid>/cmdline. If all three come back empty, it uses
 * "unknown". The result is cached in processName whatever it is.
 */
fun getProcessName(): String {
    var name = processName
    if (TextUtils.isEmpty(name)) {
        val pid = Process.myPid()
        // This is the file's own getSystemService, which dereferences appContext, so appContext
        // must be set before the first call.
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val procInfos = am.runningAppProcesses
        val procInfo = procInfos?.find { it.pid == pid }
        if (procInfo != null) {
            name = procInfo.processName
        }
        if (name.isNullOrEmpty()) {
            try {
                // ISO-8859-1 maps every byte to one char, so reading cmdline cannot fail on
                // decoding; an IOException is ignored and the next fallback applies.
                BufferedReader(
                    InputStreamReader(
                        FileInputStream("/proc/$pid/cmdline"),
                        "iso-8859-1"
                    )
                ).use {
                    name = it.readLine()?.trim()
                }
            } catch (ignored: IOException) {
            }
        }
        if (name.isNullOrEmpty()) {
            name = "unknown"
        }
        processName = name
    }
    return name!!
}

/**
 * The logging helpers print only when AttrConfig.isDebug is true; logDebugWithStack and
 * logErrorWithStack below are not gated.
 */
fun logWtf(tag: String?, msg: String?, tr: Throwable?) {
    if (AttrConfig.isDebug) {
        Log.wtf(tag, msg, tr)
    }
}

/**
 * Format arguments are applied only when some are given, so a message containing a literal "%" and
 * no arguments is printed verbatim instead of making String.format throw. It prints at DEBUG
 * priority.
 */
fun logInfo(tag: String?, fmt: String, vararg args: Any?) {
    if (AttrConfig.isDebug) {
        val logMsg = if (args.isNullOrEmpty()) fmt else String.format(fmt, *args)
        Log.println(Log.DEBUG, tag, logMsg)
    }
}

fun logWarn(tag: String?, fmt: String, vararg args: Any?) {
    if (AttrConfig.isDebug) {
        val logMsg = if (args.isNullOrEmpty()) fmt else java.lang.String.format(fmt, *args)
        Log.println(Log.WARN, tag, logMsg)
    }
}

fun logDebugWithStack(tag: String?, msg: String?, e: Throwable?) {
    // Message and stack trace are joined with four spaces; a null msg becomes the text "null", and
    // a null Throwable adds an empty stack string.
    LogInternal.d(tag, msg + "    " + Log.getStackTraceString(e), null as Array<Any?>?)
}

fun logErrorWithStack(tag: String?, msg: String?, e: Throwable?) {
    LogInternal.e(tag, msg + "    " + Log.getStackTraceString(e), null as Array<Any?>?)
}

fun logError(tag: String?, fmt: String, vararg args: Any?) {
    if (AttrConfig.isDebug) {
        val logMsg = if (args.isNullOrEmpty()) fmt else java.lang.String.format(fmt, *args)
        Log.println(Log.ERROR, tag, logMsg)
    }
}

/**
 * The reflective SystemProperties class and its get(String, String) method are looked up once and
 * reused by every later call.
 */
@JvmField
var systemPropertiesClass: Class<*>? = null
@JvmField
var systemPropertiesGetMethod: Method? = null

/**
 * Any failure (class or method missing, access denied, invocation error) is swallowed and
 * defaultStr is returned.
 */
fun getSystemProperty(name: String?, defaultStr: String?): String? {
    var res = defaultStr
    try {
        if (systemPropertiesClass == null) {
            systemPropertiesClass = Class.forName("android.os.SystemProperties")
        }
        if (systemPropertiesGetMethod == null) {
            systemPropertiesGetMethod = systemPropertiesClass!!.getDeclaredMethod(
                "get", String::class.java, String::class.java
            )
        }
        res = systemPropertiesGetMethod!!.invoke(null, name, defaultStr) as String?
    } catch (iAE: Exception) {
    }
    return res
}

/**
 * Uses "" as the default, so an unset property or a failed lookup returns "".
 */
fun getSystemProperty(name: String?): String? {
    return getSystemProperty(name, "")
}

@JvmField
var initialApplication: Application? = null

/**
 * Reads ActivityThread.currentActivityThread().mInitialApplication by reflection, under a lock on
 * the ThreadHelper class. A failure stores null, and the == null test then retries on the next
 * call; a success is cached for good.
 */
fun getApplication(): Application? {
    synchronized(ThreadHelper::class.java) {
        if (initialApplication == null) {
            var application: Application? = null
            try {
                val activityThread = Class.forName("android.app.ActivityThread")
                val at = activityThread.getDeclaredMethod("currentActivityThread")
                val mInitialApplication = activityThread.getDeclaredField("mInitialApplication")
                mInitialApplication.isAccessible = true
                application = mInitialApplication[at.invoke(null)] as Application?
            } catch (e: Exception) {
                e.printStackTrace()
            }
            initialApplication = application
        }
        return initialApplication
    }
}

/**
 * Resolves one query parameter. app, entry1, entry2, user_id, service_ticket, prov, city and
 * set_lang return plain values directly. bd and ga return "" when empty. Only bd, ga, isp, ta and
 * da fall through to encryptToBase64 at the end. For a key not listed, Checks.checkState is called
 * with false, and if it returns, "" is returned.
 */
fun getValue(key: String?): String? {
    var value: String? = ""
    when {
        "app" == key -> {
            return "vidchat"
        }
        "entry1" == key -> {
            return EntrySource.entry1
        }
        "entry2" == key -> {
            return EntrySource.entry2
        }
        "user_id" == key -> return AppPreferences.getString("baafac10c461b60667cc82faeef6b117S")
        "service_ticket" == key -> {
            val info = AccountManager2.instance.accountInfo
            // Without account info the initial "" is returned, which buildUrlWithParams then drops
            // as empty.
            return if (info != null) info.serviceTicket else value
        }
        "bd" == key -> {
            value = Build.BRAND
            if (!isNotEmpty(value)) {
                return ""
            }
        }
        "prov" == key -> {
            return value
        }
        "city" == key -> {
            return value
        }
        "ga" == key -> {
            value = getAdvertisingId(getAppContext())
            if (!isNotEmpty(value)) {
                return ""
            }
        }
        "isp" == key -> {
            // The carrier name is read once, uppercased with the default locale, and cached in
            // IspCache. An empty or blank name is stored as the literal "null", so later calls
            // skip the telephony lookup. Example: operator "" → ispName "" → "null" → encrypted.
            if (IspCache.ispName == null) {
                val tm = getAppContext().getSystemService(Context.TELEPHONY_SERVICE)
                        as TelephonyManager
                val isp = tm.networkOperatorName
                IspCache.ispName = if (isNotEmpty(isp)) isp.uppercase(Locale.getDefault()) else ""
            }
            if (IspCache.ispName.isNullOrBlank()) {
                IspCache.ispName = "null"
            }
            value = IspCache.ispName
        }
        "set_lang" == key -> {
            return "indonesian"
        }
        "ta" == key -> value = AccountHelper.getTaValue(getAppContext())
        "da" == key -> value = DeviceInfo.getAndroidId()
        else -> {
            Checks.checkState(false, "改key没有支持，请添加改支持:$key")
            return value
        }
    }

    // Reached only by bd, ga, isp, ta and da; every other key has returned earlier.
    return SecureCipher.Codec.encryptToBase64(value)
}

val ForumFeedFragment.joinBtnMiddleValue: Float
    get() = DensityUtils.dpToPx(95f).toFloat()

/**
 * Returns def when SpacexEnv has no context, or when the stored value under key is not a Boolean;
 * that ClassCastException is logged, not thrown.
 */
fun getBooleanPref(key: String?, def: Boolean): Boolean {
    val context = SpacexEnv.getInstance().getContext()
    if (context != null) {
        val prefs = getPrefs("915CFF6099DD0D5DDCBE98F54AB3C001")
        try {
            return prefs.getBoolean(key, def)
        } catch (ex: ClassCastException) {
            SpaceLog.error("Spacex", ex.message, ex)
        }
    }
    return def
}

/**
 * Example: url "a?x=1&y=2" with params {x=9, z=3} gives "a?x=9&y=2&z=3". A present key has every
 * "k=..." run up to the next "&" replaced. An absent key is appended with "?" or "&" depending on
 * whether the URL already has a "?". Values are inserted unencoded, and k and v go into a regex
 * and its replacement, so they must not contain regex metacharacters, "$" or "\".
 */
fun appendOrReplaceParams(url: String?, params: Map<String, String>?): String? {
    var tempUrl = url
    if (!isEmpty(url) && !params.isNullOrEmpty()) {
        val pairs = params.entries
        for ((k, v) in pairs) {
            if (!isEmpty(tempUrl) && !isEmpty(k)) {
                if (tempUrl!!.contains("$k=")) {
                    if (!isEmpty(tempUrl) && !isEmpty(k)) {
                        val pattern = "($k=[^&]*)"
                        tempUrl = tempUrl?.replace(Regex(pattern), "$k=$v")
                    }
                } else {
                    val sb = StringBuilder(tempUrl!!)
                    if (tempUrl!!.contains("?")) {
                        sb.append("&")
                    } else {
                        sb.append("?")
                    }
                    sb.append(k).append("=").append(v)
                    tempUrl = sb.toString()
                }
            }
        }
    }
    return tempUrl
}

/**
 * Starts the launcher activity only when exactly one launcher entry exists in this package; zero
 * or several matches do nothing. FLAG_ACTIVITY_NEW_TASK is required because the start comes from
 * the Application, not from an Activity.
 */
fun launchMainActivity() {
    val pm = sApplication!!.getPackageManager()
    val intent = Intent()
    intent.setPackage(sApplication!!.getPackageName())
    intent.setAction(Intent.ACTION_MAIN)
    intent.addCategory(Intent.CATEGORY_LAUNCHER)
    val resolveInfos = pm.queryIntentActivities(intent, 0)
    if (resolveInfos != null && resolveInfos.size == 1) {
        val ri = resolveInfos[0]
        val ai = ri.activityInfo
        intent.setComponent(ComponentName(ai.applicationInfo.packageName, ai.name))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        sApplication!!.startActivity(intent)
    }
}

/**
 * Splits on the literal separator (not a regex) and keeps empty pieces, including leading and
 * trailing ones. The first pass counts separators to size the array, and the second fills it.
 * Example: split("a..b.", ".") counts 3 and returns ["a", "", "b", ""]. Null or empty s returns an
 * empty array; a null or empty separator returns [s].
 */
fun split(s: String?, separator: String?): Array<String> {
    if (isEmpty(s)) {
        return arrayOf()
    }
    val text = s!!
    if (separator == null || separator.isEmpty()) {
        return arrayOf(text)
    }
    val len = text.length

    var count = 0
    var next = text.indexOf(separator, 0)
    while (next != -1 && next < len) {
        count++
        next = text.indexOf(separator, if (next >= 0) next + separator.length else 0)
    }

    val substrings = arrayOfNulls<String>(count + 1)

    var begin = 0
    var end = text.indexOf(separator, begin)

    var i = 0
    while (end != -1 && end < len) {
        substrings[i++] = text.substring(begin, end)
        begin = end + if (end >= 0) separator.length else 0
        end = text.indexOf(separator, begin)
    }
    // The text after the last separator always fills the final slot, so the array holds count + 1
    // entries with no nulls.
    substrings[count] = text.substring(begin)
    @Suppress("UNCHECKED_CAST")
    return substrings as Array<String>
}

/**
 * Splits the page's "spm-cnt" property on "."; only a four-part value such as "a.b.c.d" sets
 * pageAlias (to "b"). Any other shape, including a missing property, returns a PerfContext with
 * its defaults.
 */
fun getPageSpmInfo(context: Any?): PerfContext {
    val pageProperty = UTAnalytics.s_instance.defaultTracker.getPageProperties(context)
    val spm = pageProperty["spm-cnt"] as String?
    val info = split(spm, ".")
    val pageSpm = PerfContext()
    if (info.size == 4) {
        pageSpm.pageAlias = info[1]
    }
    return pageSpm
}

/**
 * Plaintext layout: bytes 0-3 hold data.size little-endian, bytes 4-15 are zero, then the data
 * follows. It is then AES/CBC/PKCS5 encrypted. Example: 300 bytes gives header 2C 01 00 00, a
 * 316-byte plaintext and 320 bytes of ciphertext. Any failure, such as a key that is not 16, 24 or
 * 32 bytes, is logged and returns null.
 */
fun encryptStat(data: ByteArray, key: ByteArray): ByteArray? {
    try {
        val encrypter = getAesCipher(key, Cipher.ENCRYPT_MODE)
        val dataLen = data.size
        val inBuf = ByteArray(data.size + 16)
        inBuf[0] = (dataLen shr 0 and 0xFF).toByte()
        inBuf[1] = (dataLen shr 8 and 0xFF).toByte()
        inBuf[2] = (dataLen shr 16 and 0xFF).toByte()
        inBuf[3] = (dataLen shr 24 and 0xFF).toByte()
        for (i in 4..15) {
            inBuf[i] = 0
        }
        System.arraycopy(data, 0, inBuf, 16, data.size)
        return encrypter.doFinal(inBuf)
    } catch (ex: Exception) {
        Log.e("StatEncryptHelper", "", ex)
    }
    return null
}

fun getStringPref(key: String?, def: String?): String? {
    val context = SpacexEnv.getInstance().getContext()
    if (context != null) {
        val prefs = getPrefs("915CFF6099DD0D5DDCBE98F54AB3C001")
        try {
            return prefs.getString(key, def)
        } catch (ex: ClassCastException) {
            SpaceLog.error("Spacex", ex.message, ex)
        }
    }
    return def
}

/**
 * Handles a launch URI whose scheme starts with "dws." and whose method is "bridge_debug", only
 * while debugBridgeSwitch is true. It GETs ackurl with bduuid appended, synchronously on the
 * calling thread, and expects JSON with result_code "SUCC" and data.applog_url. Then it sets
 * applogUrl and stores the URL, the alive time and the current time for initDebugBridge. A null
 * activity returns silently; a missing intent or a wrong scheme or method ends at the final Log.e.
 * Every other exit returns early.
 */
fun handleDebugBridge(activity: Activity?, savedInstanceState: Bundle?) {
    var err: String? = null
    if (activity == null) {
        return
    } else {
        val intent = activity.getIntent()
        if (intent == null) {
            err = "intent = null"
        } else {
            val uri = intent.getData()
            Log.d("DebugBridge", "uri = " + if (uri == null) "null" else uri.toString())
            if (uri == null) {
                return
            }
            val scheme = uri.getScheme()
            if (scheme != null && scheme.startsWith("dws.")) {
                val method = uri.getQueryParameter("method")
                if (method != null && method == "bridge_debug") {
                    val debugSwitch = debugBridgeSwitch
                    if (debugSwitch != null && debugSwitch.isTrue) {
                        var jsonRet: String? = null
                        val ackurl = uri.getQueryParameter("ackurl")
                        if (ackurl != null) {
                            val bduuid = MatcherHelper.getDeviceId()
                            // bduuid is appended without URL encoding, after "&" when ackurl
                            // already has a query and after "?" otherwise.
                            val currentUrl =
                                if (ackurl.contains("?")) "$ackurl&bduuid=$bduuid" else "$ackurl?bduuid=$bduuid"
                            var connection: HttpURLConnection? = null
                            var reader: BufferedReader? = null
                            var response: StringBuilder? = null
                            try {
                                connection = URL(currentUrl).openConnection() as HttpURLConnection
                                connection.setRequestMethod("GET")
                                connection.setRequestProperty(
                                    "Content-Type",
                                    "application/x-www-form-urlencoded"
                                )
                                connection.setRequestProperty("charset", "utf-8")
                                reader = BufferedReader(InputStreamReader(connection.getInputStream()))
                                response = StringBuilder()
                                // readLine drops line breaks, so the body is concatenated line by
                                // line with no separators before being parsed.
                                while (true) {
                                    val line = reader.readLine() ?: break
                                    response.append(line)
                                }
                            } catch (e: MalformedURLException) {
                                e.printStackTrace()
                            } catch (e: ProtocolException) {
                                e.printStackTrace()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            } finally {
                                if (reader != null) {
                                    try {
                                        reader.close()
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                    }
                                }
                                connection?.disconnect()
                            }
                            // If the request fails before any body is read, response is still null
                            // and jsonRet stays null. A failure mid-read leaves partial text,
                            // which goes on to the JSON parse.
                            jsonRet = response?.toString()
                        }
                        Log.d("DebugBridge", "ackurl response = $jsonRet")
                        if (jsonRet != null) {
                            val logUrl: String = try {
                                val jsonObjectAll = JSONObject(jsonRet)
                                // optString with a null fallback gives null for a missing
                                // result_code, so absent and non-"SUCC" codes both stop here.
                                val resultCode = jsonObjectAll.optString("result_code", null)
                                if (resultCode == null || resultCode != "SUCC") {
                                    Log.e("DebugBridge", "resultCode = $resultCode")
                                    return
                                }
                                val jsonObjectData = jsonObjectAll.optJSONObject("data")
                                if (jsonObjectData == null) {
                                    Log.e(
                                        "DebugBridge",
                                        "jsonObjectData = $jsonObjectData"
                                    )
                                    return
                                }
                                val url = jsonObjectData.optString("applog_url", null)
                                if (url == null) {
                                    Log.e("DebugBridge", "applogUrl = $url")
                                    return
                                }
                                url
                            } catch (e: JSONException) {
                                Log.e("DebugBridge", "json parse error", e)
                                return
                            }
                            val sp = activity.getApplicationContext()
                                .getSharedPreferences("dws", Context.MODE_PRIVATE)
                            // Only store=true, exactly and case-sensitively, persists the URL.
                            // Otherwise null is written under that key, which removes any earlier
                            // stored URL, so initDebugBridge will restore nothing.
                            val studyMode = try {
                                "true" == uri.getQueryParameter("store")
                            } catch (e: Throwable) {
                                false
                            }
                            // alive is in seconds and defaults to one hour. Example: alive=120
                            // gives 120,000 ms; a non-numeric value keeps 3,600,000. The product
                            // is computed in Int, so it is meaningful only up to 2,147,483
                            // seconds.
                            var aliveTime = 60 * 60 * 1000
                            try {
                                val alive = uri.getQueryParameter("alive")
                                if (alive != null) {
                                    aliveTime = Integer.valueOf(alive) * 1000
                                }
                            } catch (e: Throwable) {
                            }
                            // The in-memory URL is set whatever store says; an empty applog_url
                            // becomes null.
                            applogUrl = if (logUrl.length > 0) logUrl else null
                            sp.edit()
                                .putString(
                                    "dd3d17c1fa090c1fe1cef21b279d9978",
                                    if (studyMode) applogUrl else null
                                )
                                .putLong(
                                    "f8cb902a018ef9b259c1d3efc814f829",
                                    aliveTime.toLong()
                                )
                                .putLong(
                                    "f21da53dde4fd215f3bbc2ff709ab8ab",
                                    System.currentTimeMillis()
                                )
                                .apply()
                            return
                        } else {
                            Log.d("DebugBridge", "jsonRet = null")
                            return
                        }
                    } else {
                        Log.d("DebugBridge", "! approve")
                        return
                    }
                } else {
                    err = "method error"
                }
            } else {
                err = "scheme error"
            }
        }
        Log.e("DebugBridge", err!!)
    }
}

/**
 * Numeric arguments are stored as decimal strings and nullable strings as given (possibly null).
 * The map is sent as a custom "voice_play" hit tagged with pageName through the default UT
 * tracker; the track functions below follow the same pattern.
 */
fun logTrackVoicePlay(
    pageName: String?,
    spm: String?,
    evCt: String?,
    recoId: String?,
    itemId: Long,
    itemType: Int,
    pos: Int,
    location: String?,
    chatId: Long,
    type: String?,
    commentId: Int,
    replyId: Int,
    voiceTm: Int,
    playType: String?,
    result: String?,
    errorCode: String?,
    loadTm: Long
) {
    val ext = hashMapOf<String, String?>("reco_id" to recoId)
    ext.put("item_id", itemId.toString())
    ext.put("item_type", itemType.toString())
    ext.put("pos", pos.toString())
    ext.put("location", location)
    ext.put("chat_id", chatId.toString())
    ext.put("type", type)
    ext.put("comment_id", commentId.toString())
    ext.put("reply_id", replyId.toString())
    ext.put("voice_tm", voiceTm.toString())
    ext.put("play_type", playType)
    ext.put("result", result)
    ext.put("error_code", errorCode)
    ext.put("load_tm", loadTm.toString())
    ext.put("spm", spm)
    ext.put("ev_ct", evCt)
    val voiceHistory = UTHitBuilders.UTCustomHitBuilder("voice_play")
    voiceHistory.setEventPage(pageName)
    voiceHistory.setProperties(ext)
    UTAnalytics.s_instance.defaultTracker.send(voiceHistory.build())
}

/**
 * Reverses encryptStat. It decrypts, reads the little-endian length from bytes 0-3, and returns
 * the bytes after the 16-byte header only if the total size equals length + 16. Example: 320 bytes
 * of ciphertext decrypt to 316; a header of 300 matches, so 300 bytes are returned. A size
 * mismatch, a wrong key, bad padding or a buffer shorter than 4 bytes yields null. Bytes 4-15 are
 * not checked.
 */
fun decryptStat(data: ByteArray, key: ByteArray): ByteArray? {
    try {
        val decrypter = getAesCipher(key, Cipher.DECRYPT_MODE)
        val outBuf = decrypter.doFinal(data)
        if (outBuf != null) {
            val outBufLen = outBuf.size
            // Each byte is shifted and then masked so sign extension cannot leak into higher bits;
            // for example byte 0xFF at index 1 contributes exactly 0xFF00.
            val headerBufLen =
                outBuf[0].toInt() shl 0 and 0xFF or
                        (outBuf[1].toInt() shl 8 and 0xFF00) or
                        (outBuf[2].toInt() shl 16 and 0xFF0000) or
                        (outBuf[3].toInt() shl 24 and -0x1000000)
            if (outBufLen == headerBufLen + 16) {
                val inBuf = ByteArray(outBuf.size - 16)
                System.arraycopy(outBuf, 16, inBuf, 0, inBuf.size)
                return inBuf
            }
        }
    } catch (ex: Exception) {
        Log.e("StatDecryptHelper", "", ex)
    }
    return null
}

/**
 * Does nothing when SpacexEnv has no context. apply() writes asynchronously, but later reads
 * through getStringPref already see the new value.
 */
fun putStringPref(key: String?, value: String?) {
    val context = SpacexEnv.getInstance().getContext()
    if (context != null) {
        val prefs = getPrefs("915CFF6099DD0D5DDCBE98F54AB3C001")
        val editor = prefs.edit()
        editor.putString(key, value)
        editor.apply()
    }
}

/**
 * Fills the shared mData map of the StoreHolder singleton, logs it, and passes it to the holder's
 * config (cast to the DataWingsReporter) when one is set. mData is cleared afterwards, so no field
 * carries over into the next report.
 */
fun reportConnectionRequest(time: Long, status: Int, statusMessage: String?) {
    val holder = ConfigHolder.StoreHolder.mInstance

    holder.mData.put("ev_ct", "spacex")

    holder.mData.put("ev_ac", "con_req")

    holder.mData.put("time", time.toString())
    holder.mData.put("metacode", status.toString())
    holder.mData.put("metamsg", statusMessage)

    val networkType = DeviceInfo.getNetworkType()
    val typeStr: String
    // Maps DeviceInfo's network codes to labels; a code outside -1..6, such as 9, is reported as
    // "UNKNOWN9".
    when (networkType) {
        -1 -> typeStr = "-1"
        0 -> typeStr = "0"
        1 -> typeStr = "2G"
        2 -> typeStr = "2.5G"
        3 -> typeStr = "2.75G"
        4 -> typeStr = "3G"
        5 -> typeStr = "WIFI"
        6 -> typeStr = "4G"
        else -> typeStr = "UNKNOWN$networkType"
    }

    holder.mData.put("net", typeStr)

    SpaceLog.debug("Spacex", holder.mData.toString())

    val store = holder.config
    if (store != null) {
        (store as StatEventStore).reportEvent(holder.mData)
    }
    holder.mData.clear()

}

@TargetApi(Build.VERSION_CODES.KITKAT)
fun getPathFromUri(context: Context, uri: Uri): String? {

    // DocumentProvider
    if (DocumentsContract.isDocumentUri(context, uri)) {

        // ExternalStorageProvider
        if ("com.android.externalstorage.documents" == uri.getAuthority()) {
            val docId = DocumentsContract.getDocumentId(uri)
            // A "primary" id with no ":" makes split[1] throw ArrayIndexOutOfBoundsException.
            val split = docId.split(":").toTypedArray()
            val type = split[0]

            if ("primary".equals(type, ignoreCase = true)) {
                return (Environment.getExternalStorageDirectory().toString() + "/"
                        + split[1])
            }
        } else if ("com.android.providers.downloads.documents" == uri.getAuthority()) {

            val id = DocumentsContract.getDocumentId(uri)
            val numericId = id.toLongOrNull() ?: return uri.getPath()
            val contentUri = ContentUris.withAppendedId(
                Uri.parse("content://downloads/public_downloads"),
                numericId
            )

            return queryDataColumn(context, contentUri, null, null)
        } else if ("com.android.providers.media.documents" == uri.getAuthority()) {
            val docId = DocumentsContract.getDocumentId(uri)
            val split = docId.split(":").toTypedArray()
            val type = split[0]

            // For a media type other than image, video or audio, contentUri stays null and
            // queryDataColumn's uri!! throws.
            var contentUri: Uri? = null

            if ("image" == type) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            } else if ("video" == type) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            } else if ("audio" == type) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            }

            val selection = "_id=?"
            val selectionArgs = arrayOf(split[1])

            return queryDataColumn(context, contentUri, selection, selectionArgs)
        }
    } else if ("content".equals(uri.getScheme(), ignoreCase = true)) {

        return queryDataColumn(context, uri, null, null)
    } else if ("file".equals(uri.getScheme(), ignoreCase = true)) {
        return uri.getPath()
    }

    return uri.getPath()
}

/**
 * Registered once by initDebugBridge; its non-null value keeps repeated calls from adding a second
 * EnvLifecycleCallbacks.
 */
@JvmField
var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null
/**
 * Set by initDebugBridge from stored preferences, or by handleDebugBridge from a fresh response;
 * null means no active log URL.
 */
@JvmField
var applogUrl: String? = null
/**
 * Set only by initDebugBridge. handleDebugBridge proceeds only when it is non-null and isTrue.
 */
@JvmField
var debugBridgeSwitch: DataWingsEnv.GlobalEnvBuilder.IBoolValue? = null

/**
 * A null switch returns at once, leaving sApplication, the callbacks and applogUrl untouched. The
 * stored URL is restored only when it is non-empty, a start time was recorded, now is after it,
 * the elapsed time is below the stored alive time, and the switch is true. Example: start T with
 * alive 3,600,000 ms restores at T+1,000,000 but not at T+4,000,000; the stored values stay in
 * place either way.
 */
fun initDebugBridge(application: Application, debugSwitch: DataWingsEnv.GlobalEnvBuilder.IBoolValue?) {
    if (debugSwitch == null) {
        return
    } else {
        debugBridgeSwitch = debugSwitch
        sApplication = application
        if (lifecycleCallbacks == null
        ) {
            val callbacks = EnvLifecycleCallbacks()
            lifecycleCallbacks = callbacks
            application.registerActivityLifecycleCallbacks(
                callbacks
            )
        }
        val sp = application.getSharedPreferences("dws", Context.MODE_PRIVATE)
        val storedUrl = sp.getString("dd3d17c1fa090c1fe1cef21b279d9978", null)
        if (storedUrl != null && storedUrl.length > 0) {
            val aliveTime = sp.getLong("f8cb902a018ef9b259c1d3efc814f829", 60 * 60 * 1000L)
            val startTime = sp.getLong("f21da53dde4fd215f3bbc2ff709ab8ab", 0L)
            val now = System.currentTimeMillis()
            if (startTime != 0L && now > startTime
                && now - startTime < aliveTime && debugSwitch.isTrue
            ) {
                applogUrl = storedUrl
            }
        }
    }
}

/**
 * updatePermissionState reads this same "mark<name>" flag to tell a first denial from a repeated
 * one.
 */
fun markPermissionRequested(perm: PermissionItem) {
    val markKey = "mark${perm.getPermName()}"
    AppPreferences.setBoolean(markKey, true)
}

/**
 * comment_id is included only when type is "2"; the event is sent as a control hit named
 * "comment_voice" on pageName.
 */
fun trackCommentVoice(
    pageName: String?,
    spm: String?,
    evCt: String?,
    recoId: String?,
    itemId: Long,
    itemType: Int,
    chatId: Long,
    type: String?,
    commentId: Long,
    granted: String?
) {
    val ext = hashMapOf<String, String?>("reco_id" to recoId)
    ext.put("item_id", itemId.toString())
    ext.put("item_type", itemType.toString())
    ext.put("chat_id", chatId.toString())
    ext.put("type", type)
    if ("2" == type) {
        ext.put("comment_id", commentId.toString())
    }
    ext.put("granted", granted)
    ext.put("spm", spm)
    ext.put("ev_ct", evCt)
    val evt: UTHitBuilders.UTHitBuilder = UTHitBuilders.UTControlHitBuilder(pageName, "comment_voice")
    evt.setProperties(ext)
    UTAnalytics.s_instance.defaultTracker.send(evt.build())
}

/**
 * As in trackCommentVoice, comment_id is added only for type "2"; the hit is a custom
 * "comment_result" event.
 */
fun trackCommentResult(
    pageName: String?,
    spm: String?,
    evCt: String?,
    recoId: String?,
    itemId: Long,
    itemType: Int,
    chatId: Long,
    type: String?,
    commentId: Long,
    voiceTm: Long,
    result: String?
) {
    val ext = hashMapOf<String, String?>("reco_id" to recoId)
    ext.put("item_id", itemId.toString())
    ext.put("item_type", itemType.toString())
    ext.put("chat_id", chatId.toString())
    ext.put("type", type)
    if ("2" == type) {
        ext.put("comment_id", commentId.toString())
    }
    ext.put("voice_tm", voiceTm.toString())
    ext.put("result", result)
    ext.put("spm", spm)
    ext.put("ev_ct", evCt)
    val voiceHistory = UTHitBuilders.UTCustomHitBuilder("comment_result")
    voiceHistory.setEventPage(pageName)
    voiceHistory.setProperties(ext)
    UTAnalytics.s_instance.defaultTracker.send(voiceHistory.build())
}

/**
 * type.toString() turns a null type into the text "null" rather than a null value, unlike most
 * other fields here.
 */
fun trackVoiceEnd(
    pageName: String?,
    spm: String?,
    evCt: String?,
    recoId: String?,
    itemId: Long,
    itemType: Int,
    pos: Int,
    location: String?,
    chatId: Long,
    type: String?,
    commentId: Int,
    replyId: Int,
    voiceTm: Int,
    playType: String?,
    endType: String?,
    isPause: String?,
    playTm: Long
) {
    val ext = hashMapOf<String, String?>("reco_id" to recoId)
    ext.put("item_id", itemId.toString())
    ext.put("item_type", itemType.toString())
    ext.put("pos", pos.toString())
    ext.put("location", location)
    ext.put("chat_id", chatId.toString())
    ext.put("type", type.toString())
    ext.put("comment_id", commentId.toString())
    ext.put("reply_id", replyId.toString())
    ext.put("voice_tm", voiceTm.toString())
    ext.put("play_type", playType)
    ext.put("end_type", endType)
    ext.put("is_pause", isPause)
    ext.put("play_tm", playTm.toString())
    ext.put("spm", spm)
    ext.put("ev_ct", evCt)
    val voiceHistory = UTHitBuilders.UTCustomHitBuilder("voice_end")
    voiceHistory.setEventPage(pageName)
    voiceHistory.setProperties(ext)
    UTAnalytics.s_instance.defaultTracker.send(voiceHistory.build())
}

/**
 * The page and control names are fixed, so the caller supplies only the properties.
 */
fun trackChatPage(
    spm: String?,
    evCt: String?,
    recoId: String?,
    itemId: Long,
    itemType: Int,
    chatId: Long,
    peopleId: String?
) {
    val ext = hashMapOf<String, String?>("spm" to spm, "ev_ct" to evCt)
    ext.put("reco_id", recoId)
    ext.put("item_id", itemId.toString())
    ext.put("item_type", itemType.toString())
    ext.put("chat_id", chatId.toString())
    ext.put("people_id", peopleId)
    val evt: UTHitBuilders.UTHitBuilder = UTHitBuilders.UTControlHitBuilder("page_vidchat_chat", "portal")
    evt.setProperties(ext)
    UTAnalytics.s_instance.defaultTracker.send(evt.build())
}

/**
 * recoId.toString() sends "null" as text when recoId is null.
 */
fun trackCommentLoad(
    pageName: String?,
    spm: String?,
    evCt: String?,
    recoId: String?,
    itemId: Long,
    itemType: Int,
    pos: Int,
    location: String?,
    chatId: Long,
    type: String?,
    commentId: Int,
    replyId: Int,
    voiceTm: Int
) {
    val ext = hashMapOf<String, String?>("ev_ct" to evCt, "spm" to spm)
    ext.put("reco_id", recoId.toString())
    ext.put("item_type", itemType.toString())
    ext.put("item_id", itemId.toString())
    ext.put("pos", pos.toString())
    ext.put("location", location)
    ext.put("chat_id", chatId.toString())
    ext.put("type", type)
    ext.put("comment_id", commentId.toString())
    ext.put("reply_id", replyId.toString())
    ext.put("voice_tm", voiceTm.toString())
    val voiceHistory = UTHitBuilders.UTCustomHitBuilder("comment_load")
    voiceHistory.setEventPage(pageName)
    voiceHistory.setProperties(ext)
    UTAnalytics.s_instance.defaultTracker.send(voiceHistory.build())
}

/**
 * The control name comes from the caller, so this one helper serves any control event that carries
 * these fields.
 */
fun trackControlEvent(
    pageName: String?,
    spm: String?,
    evCt: String?,
    controlName: String?,
    recoId: String?,
    itemId: Long,
    itemType: Int,
    pos: Int,
    location: String?,
    chatId: Long,
    type: String?,
    commentId: Long,
    replyId: Int,
    voiceTm: Int
) {
    val ext = hashMapOf<String, String?>("reco_id" to recoId)
    ext.put("item_id", itemId.toString())
    ext.put("item_type", itemType.toString())
    ext.put("pos", pos.toString())
    ext.put("location", location)
    ext.put("chat_id", chatId.toString())
    ext.put("type", type)
    ext.put("comment_id", commentId.toString())
    ext.put("reply_id", replyId.toString())
    ext.put("voice_tm", voiceTm.toString())
    ext.put("spm", spm)
    ext.put("ev_ct", evCt)
    val evt: UTHitBuilders.UTHitBuilder = UTHitBuilders.UTControlHitBuilder(pageName, controlName)
    evt.setProperties(ext)
    UTAnalytics.s_instance.defaultTracker.send(evt.build())
}

/**
 * Sends nothing itself: it attaches the properties to view as an exposure tag on the tracker. Null
 * recoId or recoTm is stored as the text "null".
 */
fun trackExposure(
    pageName: String?,
    view: View?,
    name: String?,
    key: String?,
    spm: String?,
    evCt: String?,
    recoId: String?,
    itemId: Long,
    itemType: Int,
    chatId: Long,
    recoTm: String?
) {
    val pageProperties = hashMapOf<String, String?>("ac" to "expo", "ev_ct" to evCt)
    pageProperties["spm"] = spm
    pageProperties["reco_id"] = recoId.toString()
    pageProperties["item_type"] = itemType.toString()
    pageProperties["item_id"] = itemId.toString()
    pageProperties["chat_id"] = chatId.toString()
    pageProperties["reco_tm"] = recoTm.toString()
    pageProperties["page"] = pageName
    UTAnalytics.s_instance.defaultTracker.setExposureTag(
        view,
        name,
        key,
        pageProperties
    )
}

/**
 * Built with UTOriginalCustomHitBuilder using event id 12003 and "video_end", with customTm passed
 * as a string argument. type is included only when withType is true.
 */
fun trackVideoEnd(
    pageName: String?,
    spm: String?,
    evCt: String?,
    recoId: String?,
    itemId: Long,
    itemType: Int,
    chatId: Long,
    videoTm: Long,
    customTm: Long,
    withType: Boolean,
    type: Int,
    status: String?,
    recoTm: String?
) {
    val ext = hashMapOf<String, String?>("reco_id" to recoId)
    ext.put("item_id", itemId.toString())
    ext.put("item_type", itemType.toString())
    ext.put("chat_id", chatId.toString())
    ext.put("video_tm", videoTm.toString())
    ext.put("reco_tm", recoTm)
    ext.put("end_status", status)
    if (withType) {
        ext.put("type", type.toString())
    }
    ext.put("ac", "vdtm")
    ext.put("spm", spm)
    ext.put("ev_ct", evCt)

    val builder: UTHitBuilders.UTHitBuilder = UTOriginalCustomHitBuilder(
        pageName,
        12003,
        "video_end",
        null,
        customTm.toString(),
        ext
    )

    UTAnalytics.s_instance.defaultTracker.send(builder.build())
}

/**
 * Like trackVideoEnd but with event id 12002, no duration argument, and the current network name
 * added as "net".
 */
fun trackVideoPlay(
    pageName: String?,
    spm: String?,
    evCt: String?,
    recoId: String?,
    itemId: Long,
    itemType: Int,
    chatId: Long,
    videoTm: Long,
    loadTm: Long,
    result: String?,
    errorCode: String?,
    rpCode: String?,
    recoTm: String?
) {
    val ext = hashMapOf<String, String?>("reco_id" to recoId, "reco_tm" to recoTm)
    ext.put("item_id", itemId.toString())
    ext.put("item_type", itemType.toString())
    ext.put("chat_id", chatId.toString())
    ext.put("video_tm", videoTm.toString())
    ext.put("load_tm", loadTm.toString())
    ext.put("result", result.toString())
    ext.put("error_code", errorCode)
    ext.put("rp_code", rpCode)
    ext.put("net", NetworkUtils.getNetworkName().toString())
    ext.put("ac", "vdload")
    ext.put("spm", spm)
    ext.put("ev_ct", evCt)

    val builder: UTHitBuilders.UTHitBuilder = UTOriginalCustomHitBuilder(
        pageName,
        12002,
        "video_play",
        null,
        null,
        ext
    )

    UTAnalytics.s_instance.defaultTracker.send(builder.build())
}

/**
 * Sends a custom "refresh" hit carrying only the data type, refresh type, spm and ev_ct.
 */
fun trackRefresh(
    pageName: String?,
    spm: String?,
    evCt: String?,
    dataType: Int,
    refreshType: String?
) {
    val ext: MutableMap<String, String?> = HashMap()
    ext.put("data_type", dataType.toString())
    ext.put("refresh_type", refreshType)
    ext.put("spm", spm)
    ext.put("ev_ct", evCt)
    val voiceHistory = UTHitBuilders.UTCustomHitBuilder("refresh")
    voiceHistory.setEventPage(pageName)
    voiceHistory.setProperties(ext)
    UTAnalytics.s_instance.defaultTracker.send(voiceHistory.build())
}

@TargetApi(Build.VERSION_CODES.M)
fun updatePermissionState(perm: PermissionItem, activity: Activity?) {
    val permState: PermissionGrant
    if (!marshmallowOrLater()) {
        permState = PermissionGrant.GRANT
    } else {
        var denied = false
        val perms = perm.getPermissions()
        if (marshmallowOrLater()) {
            denied = perms.any {
                activity != null && PackageManager.PERMISSION_GRANTED != activity.checkSelfPermission(
                    it
                )
            }
        }
        if (denied) {
            val markKey = "mark${perm.getPermName()}"
            if (AppPreferences.getBoolean(markKey, false)) {
                // denied once or many times
                val perms = perm.getPermissions()
                var denyForever = false
                if (marshmallowOrLater()) {
                    for (p in perms) {
                        if (activity != null && !activity.shouldShowRequestPermissionRationale(p)) {
                            denyForever = true
                            break
                        }
                    }
                }
                permState = if (denyForever)
                    PermissionGrant.DENY_FOREVER
                else
                    PermissionGrant.DENY_THIS_TIME
            } else {
                // just denied this time
                permState = PermissionGrant.DENY_THIS_TIME
            }
        } else {
            permState = PermissionGrant.GRANT
        }
    }

    val stateKey = perm.getPermStateKey()
    val stateValue = permState.value()
    // Stored under the key isMicrophoneDenied reads, as PermissionGrant.value(), which
    // PermissionGrant.get converts back.
    AppPreferences.Companion.putString(stateKey, stateValue)
}

/**
 * Creates missing parent directories and ignores whether that succeeds; a failure then shows up as
 * an IOException from FileWriter. Each element is written with println in the platform charset,
 * and a null element prints as "null".
 */
@Throws(IOException::class)
fun writeLinesToFile(file: File, lines: Collection<String?>, append: Boolean) {
    val linesArray = lines.toTypedArray()
    val dir = file.parentFile
    var out: PrintWriter? = null
    if (dir != null && !dir.exists()) {
        dir.mkdirs()
    }
    out = PrintWriter(FileWriter(file, append))
    for (line in linesArray) {
        out.println(line)
    }
    out.close()
}

/**
 * The cast succeeds only when Glide's RequestManager for the fragment is the app's GlideRequests
 * subclass; otherwise it throws ClassCastException.
 */
fun getComponentForFragment(fragment: Fragment): GlideRequests {
    return Glide.with(fragment) as GlideRequests
}

/**
 * Every Spacex preference helper uses this with one fixed file name and SpacexEnv's context.
 */
fun getPrefs(key: String?): SharedPreferences {
    return PreferencesProvider.getPrefs(
        SpacexEnv.getInstance().getContext(), key
    )
}

/**
 * For each of the three InputMethodManager fields in order, nulls the field when it holds a View
 * whose context is act. The first View from another context stops the loop, so later fields are
 * left alone. A null or non-View value moves on to the next field, and a missing field is logged
 * and skipped.
 */
fun clearInputMethodViews(act: Context) {

    val inputmethodManager = act.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    val arr = arrayOf("mCurRootView", "mServedView", "mNextServedView")
    for (fieldName in arr) {
        try {
            val declaredField = inputmethodManager.javaClass.getDeclaredField(fieldName)
            declaredField.isAccessible = true
            val view = declaredField.get(inputmethodManager)
            if (view is View) {
                if (view.context === act) {
                    declaredField.set(inputmethodManager, null)
                } else {
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}

@Suppress("NAME_SHADOWING")
fun indexOfSchemeSeparator(url: String): Int {
    var colonIndex = url.indexOf(':')
    if (colonIndex >= 0 && url.length > colonIndex + 2
        && url[colonIndex + 1] == '/' && url[colonIndex + 2] == '/'
    ) {
        return colonIndex
    }
    return -1
}

fun flushCrashLog(tag: String?, msg: String?) {
    val client = ProcessClient.getInstance()
    client.onInit()
}

/**
 * Example: "feed" gives "vidchat.feed.0.0"; a null argument appears as "null".
 */
fun buildDefaultKey(first: String?): String {
    return buildVidchatKey(first, "0", "0")
}

/**
 * Cold Observable: each subscription runs a new DownloadTask on the io scheduler. A SuccessResult
 * emits its data cast to String, and any other result is emitted as an error of its data cast to
 * Throwable. A data value of another type makes the cast throw inside flatMap, and RxJava delivers
 * that as onError.
 */
fun loadStringInBackground(url: String?, key: String?): Observable<String> {
    return Observable.create(ObservableOnSubscribe<DownloadResult<*>> {
        it.onNext(DownloadTask(url, key).doInBackground(null))
        it.onComplete()
    }).subscribeOn(Schedulers.io()).flatMap(Function<DownloadResult<*>, ObservableSource<out String>> {
        if (it is DownloadResult.SuccessResult) {
            Observable.just(it.data as String)
        } else {
            Observable.error(it.data as Throwable)
        }
    })
}

@Deprecated("")
fun isBlankString(text: String?): Boolean {
    if (isEmpty(text)) {
        return true
    }
    val l = text!!.length
    for (i in 0 until l) {
        if (text[i] > ' ') {
            return false
        }
    }
    return true
}

/**
 * Example: ("a", "b") gives "vidchat.a.b.0".
 */
fun concatStrings(first: String?, second: String?): String {
    return buildVidchatKey(first, second, "0")
}

fun isNotEmpty(text: String?): Boolean {
    return !isEmpty(text)
}

/**
 * Removes only the ' ' character (not tabs), then splits with delimiter as a regex, which drops
 * trailing empty strings. Example: "a, b,,c" with "," gives ["a", "b", "", "c"]. A null delimiter
 * makes Pattern.compile throw.
 */
fun splitIgnoringSpaces(text: String, delimiter: String?): Array<String> {
    val temp = text.replace(" ", "")
    return Pattern.compile(delimiter).split(temp)
}

@Deprecated("")
fun isNotBlank(text: String?): Boolean {
    return !isBlankString(text)
}

fun stripQueryAndFragment(spec: String?): String? {
    var spec = spec
    if (!TextUtils.isEmpty(spec)) {
        val firstColon = spec!!.indexOf(':')
        var firstQuestion = spec.indexOf('?', firstColon)
        var firstFragmentHash = spec.indexOf('#', firstColon)
        if (firstQuestion < 0 && firstFragmentHash < 0) {
            return spec
        } else {
            if (firstQuestion < 0) {
                firstQuestion = firstFragmentHash
            }
            if (firstFragmentHash < 0) {
                firstFragmentHash = firstQuestion
            }
            spec = spec.substring(0, Math.min(firstQuestion, firstFragmentHash))
            return spec
        }
    }
    return spec
}

/**
 * Expects exactly the no-wrap Base64 that encodeBundle produces. The data position is reset to 0
 * before reading, and the Parcel is recycled afterwards.
 */
fun decodeBundle(encodedBundle: String?): Bundle {
    val buf = Base64.decode(encodedBundle, Base64.NO_WRAP)
    val parcel = Parcel.obtain()
    parcel.unmarshall(buf, 0, buf.size)
    parcel.setDataPosition(0)
    val bundle = Bundle()
    bundle.readFromParcel(parcel)
    parcel.recycle()
    return bundle
}

/**
 * This order is the order of parameters in buildUrlWithParams, and every key here must have a
 * branch in getValue.
 */
fun getParamKeys(): Array<String> {
    return arrayOf("app",
            "entry1", "entry2", "set_lang", "user_id", "service_ticket", "ga",
            "bd", "prov", "city", "isp", "ta", "da")
}

@JvmField
var buildType: String? = null

/**
 * A value assigned to buildType overrides the stored preference; with neither set, "release" is
 * returned, so isReleaseBuild is true by default.
 */
fun getBuildType(): String? {
    val value = buildType
    return value ?: AppPreferences.getStringOrDefault(
        "cb7c6ba93b63e26129d5262e7c77bb21",
        "release"
    )
}

/**
 * Creates the directory on every call and ignores whether that succeeds.
 */
fun getDownloadDir(): String {
    return (Environment.getExternalStorageDirectory().absolutePath + File.separator + "vidchat/download").also { File(it).mkdirs() }
}

fun getBooleanFlag(): Boolean {
    return AppPreferences.getBoolean(
        "2bc20852ce744a2354f0b54b2c8bd48d",
        false
    )
}

/**
 * Decompresses in 1024-byte chunks until read returns -1. An IOException is logged, and whatever
 * was already decompressed is still returned. Input that is not gzip fails in the GZIPInputStream
 * constructor and yields an empty array, not null. A null data makes ByteArrayInputStream throw,
 * which is not caught.
 */
fun gunzip(data: ByteArray?): ByteArray? {
    var result: ByteArray? = null
    val chunkSz = 1024
    val chunk = ByteArray(chunkSz)
    var len = -1
    var gzipIn: GZIPInputStream? = null
    var out: ByteArrayOutputStream? = null
    try {
        out = ByteArrayOutputStream()
        gzipIn = GZIPInputStream(ByteArrayInputStream(data))
        while (gzipIn.read(chunk, 0, chunkSz).also { len = it } >= 0) {
            out.write(chunk, 0, len)
        }
    } catch (ex: IOException) {
        Log.e("gzm_wa_WaNet", "", ex)
    }
    try {
        gzipIn?.close()
    } catch (ex: IOException) {
        Log.e("gzm_wa_WaNet", "", ex)
    }
    try {
        out?.close()
        result = out?.toByteArray()
    } catch (ex: IOException) {
        Log.e("gzm_wa_WaNet", "", ex)
    }
    return result
}

fun marshmallowOrLater(): Boolean {
    // The "MNC" codename also accepts the M preview builds, whose SDK_INT was still below M.
    return "MNC".equals(Build.VERSION.CODENAME) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}

fun isReleaseBuild(): Boolean {
    // Case-insensitive, so a stored "Release" also counts.
    return "release".equals(getBuildType(), ignoreCase = true)
}

/**
 * The data position is reset before writing; the Parcel is recycled once its bytes are copied out
 * by marshall.
 */
fun encodeBundle(bundle: Bundle): String? {
    val parcel = Parcel.obtain()
    parcel.setDataPosition(0)
    bundle.writeToParcel(parcel, 0)
    val buf = parcel.marshall()
    parcel.recycle()
    return Base64.encodeToString(buf, Base64.NO_WRAP)
}

/**
 * dagger's Preconditions.checkNotNull throws with the given message when the factory returns null,
 * so callers always get a non-null manager.
 */
fun provideNonNull(factory: ProjectManagerFactory, context: Context): ProjectManager {
    val manager = factory.createProjectManager(context)
    dagger.internal.Preconditions.checkNotNull(manager, "Cannot return null from a non-@Nullable @Provides method")
    return manager
}

/**
 * Returns the _data column of the first row. A null cursor or no rows gives null, and a provider
 * without _data makes getColumnIndexOrThrow throw. The cursor is closed in finally on every path,
 * and uri must be non-null.
 */
fun queryDataColumn(
    context: Context,
    uri: Uri?,
    selection: String?,
    selectionArgs: Array<String>?
): String? {

    var cursor: Cursor? = null
    val column = "_data"
    val projection = arrayOf(column)

    try {
        cursor = context.getContentResolver().query(
            uri!!,
            projection,
            selection,
            selectionArgs,
            null
        )
        if (cursor != null && cursor.moveToFirst()) {
            val column_index = cursor.getColumnIndexOrThrow(column)
            return cursor.getString(column_index)
        }
    } finally {
        cursor?.close()
    }
    return null
}

/**
 * Mutates and returns headers, or a new map when headers is null. Headers are added only when both
 * infos are present. Example: module "m", version "2" gives "m, 2". The file's own headers are
 * added last, so they overwrite the two fixed entries if they use the same names.
 */
fun addJallaNiaHeaders(
    headers: MutableMap<String, String>?,
    bi: BundleInfo?,
    fi: FileInfo?
): MutableMap<String, String> {
    val allHeaders = headers ?: HashMap()
    if (bi != null && fi != null) {
        allHeaders["X-JallaNia-Bundle"] = bi.module + ", " + bi.version
        allHeaders["X-JallaNia-File"] = fi.name
        if (fi.headers != null) {
            allHeaders.putAll(fi.headers)
        }
    }
    return allHeaders
}

/**
 * DONT_KILL_APP keeps the process alive after the change; any exception, such as a
 * SecurityException, is swallowed and the state stays as it was.
 */
fun setComponentEnabled(context: Context, cn: ComponentName, enable: Boolean) {
    try {
        val pm = context.packageManager
        val state = if (enable)
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        else
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        pm.setComponentEnabledSetting(cn, state, PackageManager.DONT_KILL_APP)
    } catch (exception: Exception) {
    }

}

fun setReaderCallback(activity: ReaderActivity, factory: ViewModelProvider.Factory) {
    activity.viewModelFactory = factory
}

@JvmOverloads
fun ListVideoPlayback.VideoHolder.onPlaybackInfo(playMode: Int, extra: Any? = null, ext: Any? = null) {
    (this as app.forum.ui.VideoFeedViewHolder).onPlayerEvent(playMode, extra, ext)
}

@JvmOverloads
fun PageVideoPlayback.PageHolder.onPlaybackInfo(playMode: Int, extra: Any? = null, ext: Any? = null) {
    (this as VideoFeedViewHolder).onPlayerEvent(playMode, extra, ext)
}

/**
 * put on the array is the last step, so a JSONException from a field put leaves the array
 * unchanged.
 */
fun JSONArray.appendVideoItem(videoItem: VideoItem) {
    val item = JSONObject()
    try {
        item.put("item_id", videoItem.itemId)
        item.put("trace_item", videoItem.traceItem)
        this.put(item)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun JSONArray.appendVideoItemTrace(videoItem: VideoItem) {
    val item = JSONObject()
    try {
        item.put("item_id", videoItem.itemId)
        item.put("trace_item", videoItem.traceItem)
        this.put(item)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun fixInputMethodLeak(application: Application) {
    // Acts only on API 22 and below. All four reflective lookups must succeed before
    // ActivityFocusHook is registered; a missing member is logged and nothing is registered.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
        return
    }
    val inputMethodManager = application.getSystemService(
        Context.INPUT_METHOD_SERVICE
    ) as InputMethodManager
    try {
        val mServedViewField = InputMethodManager::class.java
            .getDeclaredField("mServedView")
        mServedViewField.isAccessible = true
        val mServedView = InputMethodManager::class.java
            .getDeclaredField("mServedView")
        mServedView.isAccessible = true
        val finishInputLockedMethod = InputMethodManager::class.java
            .getDeclaredMethod("finishInputLocked")
        finishInputLockedMethod.isAccessible = true
        val focusInMethod = InputMethodManager::class.java
            .getDeclaredMethod("focusIn", View::class.java)
        focusInMethod.isAccessible = true
        application.registerActivityLifecycleCallbacks(
            ActivityFocusHook(inputMethodManager, mServedView, mServedViewField, finishInputLockedMethod)
        )
    } catch (e: ReflectiveOperationException) {
        Log.e("IMMLeaks", "Unexpected reflection exception", e)
    }
}

/**
 * Only the explicit COMPONENT_ENABLED_STATE_DISABLED value gives false; the default and the other
 * disabled variants give true, and an exception (for example an unknown component) gives false.
 */
fun Context.isComponentEnabled(cn: ComponentName) : Boolean {
    try {
        val pm = this.packageManager
        val state = pm.getComponentEnabledSetting(cn)
        return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
    } catch (exception: Exception) {
        return false
    }
}

fun flushErrorLog(tag: String?, msg: String?) {
    val client = ProcessClient.getInstance()
    client.onInit()
}

fun isSameString(left: String?, right: String?): Boolean {
    // Null equals only null; otherwise it compares by identity first and then by equals.
    return if (left == null) {
        right == null
    } else left === right || left == right
}

/**
 * Only IllegalAccessException and NoSuchFieldException are ignored. A null target makes findField
 * throw NullPointerException, and a value of the wrong type throws IllegalArgumentException; both
 * reach the caller.
 */
fun setFieldValue(
    target: Any?, fieldName: String,
    value: Any?
) {
    try {
        val field: Field = findField(target, fieldName)
        field.isAccessible = true
        field[target] = value
    } catch (ignored: IllegalAccessException) {

    } catch (ignored: NoSuchFieldException) {

    }
}

// falls back to public (inherited) fields when the class itself does not declare the field
@Throws(Exception::class)
private fun findField(instance: Any?, fieldName: String): Field {
    // getDeclaredField sees every field of the runtime class but none it inherits, and the
    // getField fallback sees only public ones. A private field declared in a superclass is
    // therefore never found.
    try {
        return instance!!.javaClass.getDeclaredField(fieldName)
    } catch (e: Exception) {

    }
    return instance!!.javaClass.getField(fieldName)
}

fun getComponentFromContext(context: Context): GlideRequests {
    return Glide.with(context) as GlideRequests
}

/** The application context, set when the app starts (PushClient.initialize). */
fun get(): Context {
    return getAppContext()
}

fun getAppContext(): Context {
    // Fails when appContext has not been set; the same check guards getDisplayMetrics and
    // getPackageName.
    Checks.requireNonNull(appContext, "initialize context first")
    return appContext!!
}

fun getDisplayMetrics(): DisplayMetrics {
    Checks.requireNonNull(appContext, "initialize context first")
    return appContext!!.resources.displayMetrics
}

fun getPackageName(): String {
    Checks.requireNonNull(appContext, "initialize context first")
    return appContext!!.packageName
}

fun getScheme(spec: String?): String {
    var pos = -1
    if (!TextUtils.isEmpty(spec)
        && indexOfSchemeSeparator(spec!!).also { pos = it } >= 0) {
        return spec.substring(0, pos)
    }
    return ""
}

fun getSystemService(name: String?): Any? {
    // A null name returns null without touching appContext; otherwise appContext must already be
    // set.
    return if (name == null) null else appContext!!.getSystemService(name)
}

/**
 * Returns null for a missing or inaccessible field; a null target still throws from findField.
 */
fun getFieldValue(
    target: Any?,
    fieldName: String
): Any? {
    return try {
        val field: Field? = findField(target, fieldName)
        field!!.isAccessible = true
        field[target]
    } catch (ignored: IllegalAccessException) {
        null
    } catch (ignored: NoSuchFieldException) {
        null
    }
}

fun flushInfoLog(tag: String?, msg: String?) {
    val client = ProcessClient.getInstance()
    client.onInit()
}

fun isDebug(): Boolean {
    return AttrConfig.isDebug
}

fun logMessage(msg: String?) {
    // msg is passed as the format string with no arguments, so a "%" in it is printed literally,
    // and only in debug builds.
    logInfo("push_traffic", msg ?: "")
}

fun isEmpty(text: String?): Boolean {
    return text == null || text.length == 0
}

fun handleRxJavaError(e: Throwable) {
    // getUncaughtExceptionHandler returns the thread's own handler or, when none is set, its
    // ThreadGroup, which passes the error on to the default handler; it is null only for a
    // terminated thread.
    Log.e("RxJavaPluginsUtil", Log.getStackTraceString(e))
    val thread: Thread = Thread.currentThread()
    val handler: Thread.UncaughtExceptionHandler? = thread.getUncaughtExceptionHandler()
    handler?.uncaughtException(thread, e)
}

/**
 * Builds a new Cipher on each call because a Cipher carries per-operation state. The same IV is
 * used on both sides, which lets decryptStat reverse encryptStat. rawKey must be 16, 24 or 32
 * bytes, or init throws.
 */
@Throws(Exception::class)
fun getAesCipher(rawKey: ByteArray?, mode: Int): Cipher {
    val iv = ByteArray(16)
    val ivSpec: AlgorithmParameterSpec = IvParameterSpec(iv)
    val aesKeySpec: Key = SecretKeySpec(rawKey, "AES")
    val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
    cipher.init(mode, aesKeySpec, ivSpec)
    return cipher
}

fun buildVidchatKey(category: String?, key: String?, module: String?): String {
    // Joins the four parts with "."; a null part appears as "null", for example ("a", null, "0")
    // gives "vidchat.a.null.0".
    return "vidchat" + "." + category + "." + key + "." + module
}

fun flushWarnLog(tag: String?, msg: String?) {
    val client = ProcessClient.getInstance()
    client.onInit()
}
