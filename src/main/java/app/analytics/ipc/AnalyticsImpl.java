/*
 * Holds the analytics service's app, user and session state set through its IPC methods, and
 * merges that state into each log that transferLog sends to the default UT tracker. Session
 * properties live in a ConcurrentHashMap and the other settings in volatile fields, so calls from
 * different threads see the latest values. The three flush methods all hand off to the shared
 * EventReporter, and the constructor installs the process-wide CountReporter.
 */
package app.analytics.ipc;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ut.mini.UTAnalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.analytics.ipc.core.CountReporter;
import app.analytics.monitor.delegate.AppMonitorCore;
import app.monitor.event.EventReporter;

/**
 * The analytics service behind IAnalytics: it keeps the app's version, channel, user and session
 * properties, adds them to each log it is handed, and sends the logs through the analytics
 * tracker; monitor events are handed on by dispatchLocalHits / sync.
 */
public class AnalyticsImpl extends IAnalytics.Stub {
    /**
     * ConcurrentHashMap rejects null keys and values, so a map passed to the setters that holds a
     * null throws NullPointerException.
     */
    public final Map<String, String> sessionProperties = new ConcurrentHashMap<>();
    public volatile String appVersion;
    public volatile String channel;
    public volatile String userNick;
    public volatile String userId;
    public volatile String openId;
    public volatile boolean debug;
    public volatile Map<String, String> realTimeDebug;
    public volatile boolean background;
    public volatile boolean forceAuth;
    public volatile String authAppKey;
    public volatile String authSecret;

    public AnalyticsImpl(Context context) {
        // Replaces the static CountReporter each time a service is built, and hands it only the
        // application context.
        CountReporter.s_instance = new CountReporter(context.getApplicationContext());
    }

    public void init() {
        AppMonitorCore.init();
    }

    public void updateUserAccount(String nick, String userId, String openId) {
        this.userNick = nick;
        this.userId = userId;
        this.openId = openId;
    }

    public void setAppVersion(String version) {
        this.appVersion = version;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void updateSessionProperties(Map<String, String> properties) {
        if (properties != null) {
            sessionProperties.putAll(properties);
        }
    }

    public void setSessionProperties(Map<String, String> properties) {
        // Clearing first makes this a replacement: a null map leaves no properties, while
        // updateSessionProperties given null keeps the old ones.
        sessionProperties.clear();
        updateSessionProperties(properties);
    }

    public void turnOnDebug() {
        debug = true;
    }

    public void turnOnRealTimeDebug(Map<String, String> params) {
        realTimeDebug = params;
    }

    public void turnOffRealTimeDebug() {
        realTimeDebug = null;
    }

    public void setRequestAuthInfo(boolean background, boolean force, String appKey, String secret) {
        this.background = background;
        this.forceAuth = force;
        this.authAppKey = appKey;
        this.authSecret = secret;
    }

    /** Sends one log: the session properties first, then the log's own fields, then the app's. */
    public void transferLog(Map<String, String> log) {
        // The copy keeps the shared properties untouched by a log; later puts win, so session
        // {a=1}, log {a=2, channel=x} and channel y give the hit {a=2, channel=y}.
        Map<String, String> hit = new HashMap<>(sessionProperties);
        if (log != null) {
            hit.putAll(log);
        }
        // App fields override same-named log entries, but a null field leaves the log's entry in
        // place.
        putIfSet(hit, "app_version", appVersion);
        putIfSet(hit, "channel", channel);
        putIfSet(hit, "user_nick", userNick);
        putIfSet(hit, "user_id", userId);
        UTAnalytics.getInstance().getDefaultTracker().send(hit);
    }

    public String getValue(String key) {
        // Null is checked here because ConcurrentHashMap.get throws on a null key.
        return key != null ? sessionProperties.get(key) : null;
    }

    public void dispatchLocalHits() {
        EventReporter.getInstance().flush();
    }

    public void saveCacheDataToLocal() {
        EventReporter.getInstance().flush();
    }

    public void sync() {
        EventReporter.getInstance().flush();
    }

    /** The service's state, as JSON, for the given check. */
    public String selfCheck(String check) {
        JSONObject state = new JSONObject();
        state.put("check", check);
        state.put("monitor", AppMonitorCore.initialized);
        state.put("app_version", appVersion);
        state.put("channel", channel);
        state.put("debug", debug);
        state.put("session", new HashMap<>(sessionProperties));
        return state.toJSONString();
    }

    private static void putIfSet(Map<String, String> hit, String key, String value) {
        if (value != null) {
            hit.put(key, value);
        }
    }
}
