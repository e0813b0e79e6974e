/*
 * Serves the "shareTo" bridge call by building a plain-text share of a video link and passing it
 * to a ShareController. The response gets success and an empty data object before sharing starts,
 * so the page hears nothing of the share's outcome.
 */
package app.jsbridge.handler

import android.app.Activity
import android.text.TextUtils
import com.uc.vidchat.R
import app.config2.DynamicConfig
import app.net.params.ParamResolver
import app.share2.ShareController
import app.share2.ShareConstants
import com.google.gson.JsonObject
import com.uc.base.share.bean.ShareEntity
import com.uc.vidchat.business.reader.jsbridge.JSResponse
import jsbridge.dispatch.JsDispatcher
import jsbridge.dispatch.JsRequest
import net.lanvotor.LanvoTorUtils

class ShareHandler : JsDispatcher() {

    /**
     * Created on the first share and reused for later shares through this handler.
     */
    private val shareBizProcessor by lazy { ShareController() }

    override fun handle(request: JsRequest): JSResponse {
        val response = JSResponse(request)
        if ("shareTo".equals(request.method, ignoreCase = true)) {
            response.data = JsonObject()
            response.success = true
            val jsContext = request.webView.context
            val activity = jsContext as Activity
            val args = request.args
            val videoId = args["item_id"]!!.asString
            val videoUrl = args["url"]!!.asString
            var shareurl = videoUrl

            val prefix = DynamicConfig.get("video_out_share_link_prefix", ShareConstants.shareBaseUrl)
            // An empty url falls back to a link built from the configured prefix and item_id: for
            // item_id 42 the link is the prefix followed by 42?uc_param_str=vesvla.
            if (TextUtils.isEmpty(videoUrl)) {
                shareurl = prefix + videoId + "?uc_param_str=vesvla"
            }
            val shareEntity = ShareEntity()
            shareEntity.shareType = "text/plain"
            shareEntity.title = activity.getString(R.string.app_name)
            shareEntity.text = activity.getString(R.string.share_entity_text)
            // The link goes through expandLanvoTorUrl with a ParamResolver before it is shared.
            shareEntity.url = LanvoTorUtils(ParamResolver()).expandLanvoTorUrl(shareurl, true)
            shareEntity.style = 1
            shareBizProcessor.share(activity, shareEntity, ReaderStateAdapter())
        }
        return response
    }

}
