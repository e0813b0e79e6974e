/*
 * Serves the "download" bridge call from a web page. It reads the url and the optional success and
 * fail callback names, asks for storage read and write permissions, and sends the permission
 * result through DownloadPermissionMapper to MediaScanObserver on the main thread. The response is
 * marked successful at once, before any result arrives.
 */
package app.jsbridge.handler

import android.Manifest
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import app.base.toast.ToastUtil
import com.uc.vidchat.R
import com.google.gson.JsonObject
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uc.vidchat.business.reader.jsbridge.JSResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import jsbridge.dispatch.JsDispatcher
import jsbridge.dispatch.JsRequest
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException

class DownloadHandler : JsDispatcher() {

    override fun handle(request: JsRequest): JSResponse {
        val response = JSResponse(request)
        val jsContext = request.webView.context
        // The cast runs before the method check, so every request routed here needs a WebView
        // whose context is a FragmentActivity.
        val activity = jsContext as FragmentActivity
        if ("download".equals(request.method, ignoreCase = true)) {
            val args = request.args
            // url is required here, while result_listener and each callback name may be absent and
            // stay null.
            val url = args["url"]!!.asString

            val resultListener: JsonObject? = request.args["result_listener"]?.asJsonObject

            val successCallback = resultListener?.get("success")?.asString

            val failCallback = resultListener?.get("fail")?.asString

            val webView = request.webView

            if (!activity.isFinishing) {
                RxPermissions(activity)
                        .request(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .flatMap(DownloadPermissionMapper(url), false, Int.MAX_VALUE)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(MediaScanObserver(this, webView, successCallback, failCallback))
            }
            response.success = true
        }
        return response
    }

    /**
     * Checks in order: a timeout or refused connection gives the network text, an IOException
     * whose message contains ENOSPC gives the storage text, a SecurityException whose message is
     * exactly the write permission name gives the permission text, and anything else gives the
     * generic one.
     */
    fun showErrorMessage(e: Throwable) {
        @StringRes val res = when {
            e is SocketTimeoutException || e is ConnectException -> R.string.download_file_network_error
            e is IOException && e.message.toString().contains("ENOSPC") -> R.string.download_file_sdcard_error
            e is SecurityException && Manifest.permission.WRITE_EXTERNAL_STORAGE == e.message -> R.string.download_file_permission_error
            else -> R.string.download_file_error
        }
        ToastUtil.show(res)
    }

}
