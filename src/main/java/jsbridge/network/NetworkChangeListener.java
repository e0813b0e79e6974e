/*
 * Tells web pages when the network is available. The constructor registers a receiver for
 * connectivity changes, and onNetworkChanged emits a networkChange event to the WebView only when
 * the network is available and the info is a NetworkInfo2.
 */
package jsbridge.network;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import app.packages.CommonUtils;
import app.reader.state.JsBridgeService;
import app.reader.state.ReaderTags;

import com.uc.vidchat.business.reader.jsemitter.NetworkStateChangeReceiver;

public class NetworkChangeListener implements NetworkStateChangeReceiver.NetworkStateListener, ReaderTags {
    public Tag listener;

    public NetworkChangeListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        CommonUtils.get().registerReceiver(new NetworkStateChangeReceiver(this), intentFilter);
    }

    public void onNetworkChanged(WebView webView, Object info, boolean available) {
        if (available && info instanceof NetworkInfo2) {
            // A type of wifi gives the payload {type:'wifi'}.
            JsBridgeService.emitEvent(webView, "networkChange", String.format("{type:'%s'}", ((NetworkInfo2) info).type));
        }
    }
}
