/*
 * Holds one comment that Gson decodes from JSON. Each property is bound to the key named in its
 * SerializedName annotation, and the province and voice details are nested in ExtraInfo.
 */
package com.uc.vidchat.model.api.protocol

import com.google.gson.annotations.SerializedName
import com.uc.base.annotation.KeepNotProguard

@KeepNotProguard
data class Comment(
    @SerializedName("comment_id")
    val commentId: Int,
    @SerializedName("extra_info")
    val extraInfo: ExtraInfo,
    @SerializedName("fromUser")
    val fromUser: String,
    @SerializedName("item_id")
    val itemId: Long,
    @SerializedName("like")
    val like: Long,
    @SerializedName("reply_count")
    private val replyCount: Int
)
