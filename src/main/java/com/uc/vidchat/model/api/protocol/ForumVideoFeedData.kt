/*
 * Bundles one feed response decoded by Gson. Forum, VideoItem and UserInfo records arrive as
 * separate non-null lists, alongside the reco_id, reco_tm and trace_pv strings.
 */
package com.uc.vidchat.model.api.protocol

import com.google.gson.annotations.SerializedName
import com.uc.base.annotation.KeepNotProguard

@KeepNotProguard
data class ForumVideoFeedData(
    @SerializedName("forum_info_list")
    val forumInfoList: List<Forum>,
    @SerializedName("item_list")
    val itemList: List<VideoItem>,
    @SerializedName("reco_id")
    val recoId: String,
    @SerializedName("reco_tm")
    val recoTm: String,
    @SerializedName("user_info_list")
    val userInfoList: List<UserInfo>,
    @SerializedName("trace_pv")
    val tracePv: String
)
