/*
 * Listens for connectivity broadcasts and turns the active network into a NetworkInfo2 labelled
 * NONE, WIFI, 2G, 3G, 4G or UNKNOWN. It hands that result to each live WebView held by the bridge
 * service that has a URL, together with whether the page's host is whitelisted. The constructor's
 * listener must be a NetworkChangeListener whose own listener is a JsBridgeService, because
 * onReceive reaches the WebView list through that chain of casts. buildNetworkState is static and
 * can classify a NetworkInfo on its own.
 */
package com.uc.vidchat.business.reader.jsemitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.uc.sdk.ulog.LogInternal;

import app.packages.CommonUtils;
import app.reader.state.JsBridgeService;
import jsbridge.network.NetworkChangeListener;
import jsbridge.network.NetworkInfo2;

public class NetworkStateChangeReceiver extends BroadcastReceiver {
    /**
     * Typed as the empty marker interface but cast to NetworkChangeListener in onReceive; if it is
     * null, every broadcast is ignored.
     */
    public NetworkStateListener listener;

    public interface NetworkStateListener {
    }

    public NetworkStateChangeReceiver(NetworkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // getActiveNetworkInfo returns null when there is no active network; buildNetworkState
            // maps that to NONE.
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // Built once per broadcast, and the same object goes to every page.
            NetworkInfo2 networkInfo = buildNetworkState(info);
            if (this.listener != null) {
                NetworkChangeListener networkListener = (NetworkChangeListener) this.listener;
                if (networkListener.listener != null) {
                    JsBridgeService bridgeService = (JsBridgeService) networkListener.listener;
                    for (int i = 0; i < bridgeService.webViews.size(); i++) {
                        WebView webView = bridgeService.webViews.valueAt(i).get();
                        // Skips WebViews whose weak reference was cleared and pages whose URL
                        // fails the emptiness check.
                        if (webView != null && CommonUtils.isNotEmpty(webView.getUrl())) {
                            Uri url = Uri.parse(webView.getUrl());
                            // The whitelist flag is worked out per page from its own host, so
                            // pages in one sweep can get different flags.
                            networkListener.onNetworkChanged(webView, networkInfo, bridgeService.isWhitelistedHost(url.getHost()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Apart from the log line, this only builds a value. For example, a connected Wi-Fi info gives
     * type WIFI, and networkId is not set on this path.
     */
    public static NetworkInfo2 buildNetworkState(NetworkInfo info) {
        NetworkInfo2 state = new NetworkInfo2();
        // A null or disconnected info stops here as NONE, before any type or subtype is read.
        if (info == null || !info.isConnected()) {
            state.type = "NONE";
        } else if (info.getType() == 1) {
            state.type = "WIFI";
        } else {
            // The subtype name is kept for every mobile network, including ones that end up
            // UNKNOWN.
            state.networkId = info.getSubtypeName();
            switch (info.getSubtype()) {
                case 1:
                case 2:
                case 4:
                case 7:
                case 11:
                case 16:
                    state.type = "2G";
                    break;
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15:
                case 17:
                    state.type = "3G";
                    break;
                case 13:
                case 18:
                case 19:
                    state.type = "4G";
                    break;
                default:
                    // A subtype code not listed above is still labelled 3G when its name matches
                    // one of these three, ignoring case; for example "wcdma" gives 3G, and any
                    // other name gives UNKNOWN.
                    if (state.networkId.equalsIgnoreCase("TD-SCDMA") || state.networkId.equalsIgnoreCase("WCDMA") || state.networkId.equalsIgnoreCase("CDMA2000")) {
                        state.type = "3G";
                        break;
                    } else {
                        state.type = "UNKNOWN";
                        break;
                    }
            }
        }
        LogInternal.i("NetworkStateChangeReceiver", "Network[%s:%s] activated", state.type, state.networkId);
        return state;
    }
}
