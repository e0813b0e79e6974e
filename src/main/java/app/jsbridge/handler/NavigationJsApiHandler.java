/*
 * JS dispatcher that opens native screens, choosing by an exact, case-sensitive match on the
 * request method. "openForumVideoFeed" and "openDetail" parse the args with the shared JSON client
 * and start their activity from the WebView's context. "openReader" copies every arg into a
 * Bundle, adds the key under which the calling WebView is registered, and starts ReaderActivity
 * from the application context. "openDebug", a null method and any unknown name return a failed
 * JSResponse with an error message.
 */
package app.jsbridge.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.uc.vidchat.business.detail.DetailActivity;
import com.uc.vidchat.business.forum.ForumVideoFeedActivity;
import com.uc.vidchat.business.reader.ReaderActivity;
import com.uc.vidchat.business.reader.jsbridge.JSResponse;
import com.uc.vidchat.model.entity.ForumEntity;

import app.core.base.WebViewKeys;
import f.r.e.holder.SharedClientHolder;
import app.packages.CommonUtils;
import app.reader.state.JsBridgeService;
import jsbridge.dispatch.JsDispatcher;
import jsbridge.dispatch.JsRequest;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class NavigationJsApiHandler extends JsDispatcher {
    @Override
    public JSResponse handle(JsRequest jsRequest) {
        JSResponse jsResponse = new JSResponse(jsRequest);
        String method = jsRequest.method;
        if (method != null) {
            switch (method) {
                case "openForumVideoFeed": {
                    // The whole args object is parsed as a ForumEntity and passed under the extra
                    // "FORUM_ENTITY".
                    ForumEntity forumEntity = SharedClientHolder.INSTANCE.getClient().fromJson(jsRequest.args, ForumEntity.class);
                    Intent intent = new Intent(jsRequest.webView.getContext(), ForumVideoFeedActivity.class);
                    intent.putExtra("FORUM_ENTITY", forumEntity);
                    jsRequest.webView.getContext().startActivity(intent);
                    jsResponse.success = true;
                    return jsResponse;
                }
                case "openDetail": {
                    // Only the "item_id" field is read, through VideoProductLite's SerializedName
                    // mapping; other arg fields are ignored.
                    VideoProductLite videoProductLite = SharedClientHolder.INSTANCE.getClient().fromJson(jsRequest.args, VideoProductLite.class);
                    Intent intent = new Intent(jsRequest.webView.getContext(), DetailActivity.class);
                    intent.putExtra("ITEM_ID", videoProductLite.getItemId());
                    jsRequest.webView.getContext().startActivity(intent);
                    jsResponse.success = true;
                    return jsResponse;
                }
                case "openReader": {
                    WebView webView = jsRequest.webView;
                    Context context = webView.getContext();
                    JsonObject args = jsRequest.args;
                    Intent intent = new Intent(context, ReaderActivity.class);
                    Bundle bundle = new Bundle();
                    if (args != null) {
                        // Every value is stored as a string by getAsString. For example,
                        // {"url":"a","id":5} becomes the Bundle entries url="a" and id="5".
                        for (Map.Entry<String, JsonElement> entry : args.entrySet()) {
                            String key = entry.getKey();
                            JsonElement jsonElement = args.get(key);
                            bundle.putString(key, jsonElement.getAsString());
                        }
                    }
                    // Key under which the calling WebView is registered, or -1 if it is not registered
                    JsBridgeService service = JsBridgeService.InstanceHolder.INSTANCE;
                    int webViewIndex = -1;
                    // This is a linear identity search over the registered WebViews. A reference
                    // whose get returns null never matches, so a WebView that was collected or
                    // never registered leaves the index at -1.
                    for (int i = 0; i < service.webViews.size(); i++) {
                        if (webView == service.webViews.valueAt(i).get()) {
                            webViewIndex = service.webViews.keyAt(i);
                            break;
                        }
                    }
                    bundle.putInt(WebViewKeys.webviewIndexKey, webViewIndex);
                    intent.putExtras(bundle);
                    // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from the
                    // application context, because that context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Context applicationContext = CommonUtils.get();
                    applicationContext.getApplicationContext().startActivity(intent);
                    // The response is a fresh JSResponse built from the same request; the earlier
                    // jsResponse is not used on this path.
                    JSResponse readerResponse = new JSResponse(jsRequest);
                    readerResponse.success = true;
                    return readerResponse;
                }
                case "openDebug":
                    jsResponse.success = false;
                    jsResponse.errorMessage = "no interface found";
                    return jsResponse;
                default:
                    break;
            }
        }
        // This point is reached for a null method and for any name that no case matches, including
        // a name that differs only in letter case.
        jsResponse.success = false;
        jsResponse.errorMessage = "method is not support.";
        return jsResponse;
    }

    /**
     * Value holder for the openDetail args. equals, hashCode and toString are based only on
     * itemId.
     */
    private static final class VideoProductLite {
        @SerializedName("item_id")
        public String itemId;

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof VideoProductLite) {
                    VideoProductLite that = (VideoProductLite) other;
                    // Intrinsics.areEqual compares with null safety, so two instances whose itemId
                    // is null are equal.
                    if (Intrinsics.areEqual(this.itemId, that.itemId)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        public final String getItemId() {
            return this.itemId;
        }

        @Override
        public int hashCode() {
            String itemId = this.itemId;
            // A null itemId hashes to 0, which matches equals treating two null ids as equal.
            return itemId != null ? itemId.hashCode() : 0;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("VideoProductLite(itemId=");
            sb.append(this.itemId);
            sb.append(")");
            return sb.toString();
        }
    }
}
