/*
 * Handles bridge calls from a web page. When the method is imageViewer, matched ignoring case, it
 * parses the call's arguments into a start index and an image list. It then starts
 * ImageReaderActivity with those values. It also passes the calling WebView's key and any callback
 * names the page sent. Any other method returns the response without setting success.
 */
package com.uc.vidchat.business.reader.jsapi

import android.app.Activity
import android.content.Intent
import com.uc.base.annotation.KeepNotProguard
import com.uc.vidchat.business.image.ImageReaderActivity
import com.uc.vidchat.business.reader.jsbridge.JSResponse
import app.core.base.WebViewKeys
import app.imagereader.listener.ImageEntity
import app.reader.state.JsBridgeService
import app.jsbridge.handler.ReaderStateFactory
import jsbridge.dispatch.JsDispatcher
import jsbridge.dispatch.JsRequest
import f.r.e.holder.SharedClientHolder

class ImageJSApiHandler : JsDispatcher() {
    init {
        lazy(ReaderStateFactory.INSTANCE)
    }

    override fun handle(request: JsRequest): JSResponse {
        val jsResponse = JSResponse(request)
        val webView = request.webView
        // The WebView's context must be an Activity, since it is cast and then used to start the
        // viewer.
        val activity = webView.context as Activity
        if ("imageViewer".equals(request.method, ignoreCase = true)) {
            // The call's arguments are parsed into ImageViewerData, whose index and images become
            // the intent's index and image_list extras.
            val imageViewerData = SharedClientHolder.client.fromJson<ImageViewerData>(request.args, ImageViewerData::class.java)
            jsResponse.success = true
            val intent = Intent(activity, ImageReaderActivity::class.java)
            intent.putExtra("index", imageViewerData.index)
            intent.putExtra("image_list", imageViewerData.images)
            // The viewer reports the page shown back to this WebView: its key in the bridge's
            // registry (-1 when it is not registered) and the callbacks the page named.
            val webViews = JsBridgeService.InstanceHolder.INSTANCE.webViews
            var webViewIndex = -1
            for (i in 0 until webViews.size()) {
                // Compared by identity, so only this exact WebView instance matches, and the loop
                // stops at the first hit.
                if (webViews.valueAt(i).get() === webView) {
                    webViewIndex = webViews.keyAt(i)
                    break
                }
            }
            intent.putExtra(WebViewKeys.webviewIndexKey, webViewIndex)
            // Each callback key is copied as a string only when the page's arguments contain it.
            for (key in arrayOf("webview_callback", "webview_callback_2")) {
                request.args?.get(key)?.let { intent.putExtra(key, it.asString) }
            }
            activity.startActivity(intent)
            jsResponse.success = true
        }
        return jsResponse
    }

    @KeepNotProguard
    private class ImageViewerData {
        internal var index: Int = 0
        internal var images: ArrayList<ImageEntity>? = null
    }
}
