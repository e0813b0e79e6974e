/*
 * Receives analytics log calls from web pages through the JavaScript bridge and forwards each one
 * to a tracking path chosen by its numeric event id. Only the method send is accepted. Its JSON
 * arguments become a LogItem, and that item's args string is parsed again into a string map. Ids
 * 2201, 12002 and 12003 go through sendHit, 2101 and 19999 build tracker hits inline, 2001 is
 * handed to the hosting DefaultWebView, and 65500 is recorded as a DataWings sample. Any other id
 * is rejected with an error message.
 */
package com.uc.vidchat.business.reader.jsapi;

import android.util.ArrayMap;

import com.alibaba.analytics.core.model.LogField;
import com.uc.base.annotation.KeepNotProguard;
import com.uc.datawings.DataWings;
import com.uc.sdk.ulog.LogInternal;
import com.uc.vidchat.business.reader.DefaultWebView;
import com.uc.vidchat.business.reader.jsbridge.JSResponse;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTPageHitHelper;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import app.packages.CommonUtils;
import f.r.e.holder.SharedClientHolder;
import app.jsbridge.handler.LogJsApiCache;
import jsbridge.dispatch.JsDispatcher;
import jsbridge.dispatch.JsRequest;

public class LogJSApiHandler extends JsDispatcher {
    /**
     * Fields mirror the JSON keys of a log call. argsMap is transient, so Gson never fills it, and
     * the handler sets it from the args string.
     */
    @KeepNotProguard
    private class LogItem {
        public String agg_key;
        public String arg1;
        public String arg3;
        public String args;
        public transient ArrayMap<String, String> argsMap;
        public int event_id;
        public String page;
        public String spm;

        public LogItem() {
        }
    }

    @Override
    public JSResponse handle(JsRequest request) {
        String message;
        JSResponse res = new JSResponse(request);
        if (!"send".equalsIgnoreCase(request.method)) {
            res.success = false;
            res.errorMessage = "Can't match js method.";
            return res;
        } else if (request.args == null) {
            res.success = false;
            message = "No log data.";
            res.errorMessage = message;
        } else {
            LogItem logItem = SharedClientHolder.INSTANCE.getClient().fromJson(request.args, LogItem.class);
            // argsMap stays null when args is empty, and the later builders receive that null.
            if (CommonUtils.isNotEmpty(logItem.args)) {
                logItem.argsMap = SharedClientHolder.INSTANCE.getClient().fromJson(logItem.args, new LogJsApiCache(this).getType());
            }
            // Every parsed item is passed to LogInternal under tag JSLOG with its event id and spm
            // before dispatch.
            LogInternal.e("JSLOG", "%d, spm = %s", Integer.valueOf(logItem.event_id), logItem.spm);
            // Success is assumed here. The branches below clear it only when a required field or
            // target is missing.
            res.success = true;
            int eventId = logItem.event_id;
            if (eventId == 2001) {
                res.errorMessage = "JS call 2001 log event, client will grep args parameters but log by client it self.";
                // 2001 needs both an args string and a DefaultWebView host. The errorMessage above
                // stays set in every case, even when the call succeeds.
                if (logItem.args != null && request.webView instanceof DefaultWebView) {
                    ((DefaultWebView) request.webView).trackWithParams(logItem.argsMap);
                } else {
                    res.success = false;
                }
            } else if (eventId == 2101) {
                // 2101 becomes a control hit named by arg1, carrying argsMap plus the spm
                // property.
                UTHitBuilders.UTControlHitBuilder controlBuilder = new UTHitBuilders.UTControlHitBuilder(logItem.arg1);
                controlBuilder.setProperties(logItem.argsMap);
                controlBuilder.setProperty("spm", logItem.spm);
                UTAnalytics.s_instance.getDefaultTracker().send(controlBuilder.build());
            } else if (eventId == 2201) {
                sendHit(logItem);
            } else if (eventId == 12002) {
                sendHit(logItem);
            } else if (eventId != 12003) {
                switch (eventId) {
                    case 19999:
                        // 19999 needs arg1 as the event name, and the hit is tagged with the page
                        // the tracker currently reports.
                        if (!CommonUtils.isNotEmpty(logItem.arg1)) {
                            res.success = false;
                            message = "Can't log 19999 without 'event_name' param";
                            res.errorMessage = message;
                        } else {
                            String pageName = UTPageHitHelper.s_instance.getCurrentPageName();
                            UTHitBuilders.UTCustomHitBuilder customBuilder = new UTHitBuilders.UTCustomHitBuilder(logItem.arg1);
                            customBuilder.setEventPage(pageName);
                            customBuilder.setProperties(logItem.argsMap);
                            customBuilder.setProperty("spm", logItem.spm);
                            UTAnalytics.s_instance.getDefaultTracker().send(customBuilder.build());
                        }
                        return res;
                    case 65500:
                        // 65500 needs agg_key. The sample is recorded under that key with
                        // dimension lt set to ut, the event id field set to 65500, and a builder
                        // made from argsMap.
                        if (!CommonUtils.isNotEmpty(logItem.agg_key)) {
                            res.success = false;
                            message = "Can't log 65500 without 'agg_key' param";
                            res.errorMessage = message;
                        } else {
                            DataWings.Builder ep = new DataWings.Builder().build(logItem.argsMap);
                            DataWings.getInstance(UTAnalytics.getDataWingsInstanceName()).record(3600000, new DataWings.Sample(logItem.agg_key, 1L, 1), new DataWings.Builder().build("lt", "ut").build(LogField.EVENTID.toString(), "65500").build(ep));
                        }
                        return res;
                    default:
                        // For example, event id 5 ends here with the message "Illegal log event
                        // 5."
                        res.success = false;
                        message = String.format("Illegal log event %s.", Integer.valueOf(eventId));
                        res.errorMessage = message;
                        return res;
                }
            } else if (!CommonUtils.isNotEmpty(logItem.arg3)) {
                res.success = false;
                message = "Can't log 12003 without 'tm_vl(arg3)' param";
                res.errorMessage = message;
            } else {
                sendHit(logItem);
            }
        }
        return res;
    }

    /**
     * Builds one raw hit from the current page name, the item's event id, arg1, arg3 and argsMap,
     * adds spm as a property, and sends it through the default tracker.
     */
    public final void sendHit(LogItem logItem) {
        String defaultPageName = UTPageHitHelper.s_instance.getCurrentPageName();
        UTHitBuilders.UTHitBuilder customBuilder = new UTOriginalCustomHitBuilder(defaultPageName, logItem.event_id, logItem.arg1, null, logItem.arg3, logItem.argsMap);
        customBuilder.setProperty("spm", logItem.spm);
        UTAnalytics.s_instance.getDefaultTracker().send(customBuilder.build());
    }
}
