/*
 * Wraps a list of Comment objects, with UserInfo records and integer counters, decoded by Gson.
 * Both lists are nullable, so readers must handle a response that omits either one.
 */
package com.uc.vidchat.model.api.protocol

import com.google.gson.annotations.SerializedName
import com.uc.base.annotation.KeepNotProguard

@KeepNotProguard
data class CommentaryList(
    @SerializedName("comments")
    val comments: List<Comment>?,
    @SerializedName("user_info_list")
    val userInfoList: List<UserInfo>?,
    @SerializedName("total")
    val total: Int,
    @SerializedName("last_idx")
    val lastIndex: Int,
    @SerializedName("total_approved")
    val totalApproved: Int
)
