/*
 * Serves JavaScript bridge calls for the current network state and for a small key-value storage
 * with two scopes. handle matches the method name case-insensitively, parses JSON arguments with
 * the shared client where needed, and fills a JSResponse whose success flag starts false. Items of
 * type session live in an in-memory map held by this handler. Every other type, including a
 * missing one, is read from and written to app preferences under a fixed prefix followed by the
 * item name.
 */
package com.uc.vidchat.business.reader.jsapi;

import android.content.Context;
import android.net.ConnectivityManager;

import com.uc.base.annotation.KeepNotProguard;
import com.uc.vidchat.business.reader.jsbridge.JSResponse;
import com.uc.vidchat.business.reader.jsemitter.NetworkStateChangeReceiver;

import app.prefs2.AppPreferences;
import f.r.e.holder.SharedClientHolder;
import jsbridge.dispatch.JsDispatcher;
import jsbridge.dispatch.JsRequest;
import jsbridge.network.NetworkInfo2;

import java.util.HashMap;

public class DeviceJSApiHandler extends JsDispatcher {
    /**
     * Arguments of the storage calls: type chooses the scope, name is the item key, and value is
     * read only by setItem.
     */
    @KeepNotProguard
    private class StorageEvent {
        /**
         * Being transient, this field is skipped by Gson, so JSON input can't set it. It holds the
         * same prefix the handler puts in front of persistent keys.
         */
        public final transient String SETTING_PREFIX = "5F63BBCA314E0AD79FAD033E5EB17D34";
        public String name;
        public String type;
        public String value;
    }

    @KeepNotProguard
    private class StorageResult {
        public String value;

        public StorageResult(String value) {
            this.value = value;
        }
    }

    /**
     * Session items exist only in memory, for as long as this handler object lives.
     */
    public HashMap<String, String> sessionStorage = new HashMap<>();

    @Override
    public JSResponse handle(JsRequest request) {
        JSResponse res = new JSResponse(request);
        res.success = false;
        if ("getNetworkType".equalsIgnoreCase(request.method)) {
            // The active network info is passed to buildNetworkState, and the result is turned
            // into a JSON tree for the response.
            ConnectivityManager cm = (ConnectivityManager) request.webView.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo2 networkInfo = NetworkStateChangeReceiver.buildNetworkState(cm.getActiveNetworkInfo());
            res.data = SharedClientHolder.INSTANCE.getClient().toJsonTree(networkInfo);
            res.success = true;
        } else if ("storage.getItem".equalsIgnoreCase(request.method)) {
            // Success is set before parsing, so a parsed call in this branch reports success
            // whatever the lookup finds.
            res.success = true;
            StorageEvent event = SharedClientHolder.INSTANCE.getClient().fromJson(request.args, StorageEvent.class);
            if ("session".equalsIgnoreCase(event.type)) {
                String value = this.sessionStorage.get(event.name);
                // A missing session item is returned as an empty string, matching the empty
                // default used for persistent items.
                if (value == null) {
                    value = "";
                }
                res.data = SharedClientHolder.INSTANCE.getClient().toJsonTree(new StorageResult(value));
            } else {
                // Persistent items are stored under a fixed key prefix
                String storedValue = AppPreferences.getStringOrDefault(
                    new StringBuilder()
                        .append("5F63BBCA314E0AD79FAD033E5EB17D34")
                        .append(event.name)
                        .toString(),
                    "");
                res.data = SharedClientHolder.INSTANCE.getClient().toJsonTree(new StorageResult(storedValue));
            }
        } else if ("storage.setItem".equalsIgnoreCase(request.method)) {
            res.success = true;
            StorageEvent event = SharedClientHolder.INSTANCE.getClient().fromJson(request.args, StorageEvent.class);
            if ("session".equalsIgnoreCase(event.type)) {
                this.sessionStorage.put(event.name, event.value);
            } else {
                AppPreferences.Companion.putString(
                    new StringBuilder()
                        .append("5F63BBCA314E0AD79FAD033E5EB17D34")
                        .append(event.name)
                        .toString(),
                    event.value);
            }
        } else if ("storage.removeItem".equalsIgnoreCase(request.method)) {
            res.success = true;
            StorageEvent event = SharedClientHolder.INSTANCE.getClient().fromJson(request.args, StorageEvent.class);
            if ("session".equalsIgnoreCase(event.type)) {
                this.sessionStorage.remove(event.name);
            } else {
                // Persistent removal stores an empty string instead of deleting the key, so
                // getItem then returns the same empty value as for a key never set.
                AppPreferences.Companion.putString(
                    new StringBuilder()
                        .append("5F63BBCA314E0AD79FAD033E5EB17D34")
                        .append(event.name)
                        .toString(),
                    "");
            }
        }
        // An unrecognised method leaves success false and sets no error message.
        return res;
    }
}
