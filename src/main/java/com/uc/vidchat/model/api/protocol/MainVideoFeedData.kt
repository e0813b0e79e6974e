/*
 * Describes one page of the main video feed: video items together with forum and user lists, a
 * has_more flag and three string values.
 */
package com.uc.vidchat.model.api.protocol

import com.google.gson.annotations.SerializedName
import com.uc.base.annotation.KeepNotProguard

@KeepNotProguard
data class MainVideoFeedData(
    @field:SerializedName("forum_info_list")
    val forumInfoList: List<Forum>,
    @field:SerializedName("item_list")
    val itemList: List<VideoItem>,
    @field:SerializedName("has_more")
    val isHasMore: Boolean,
    @field:SerializedName("reco_id")
    val recoId: String,
    @field:SerializedName("reco_tm")
    val recoTm: String,
    @field:SerializedName("trace_pv")
    val tracePv: String,
    @field:SerializedName("user_info_list")
    val userInfoList: List<UserInfo>
)
