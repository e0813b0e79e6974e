/*
 * Describes one forum that Gson decodes from JSON. It carries the forum's name, description, logo
 * path, the is_join flag as a Boolean, and integer member, recent and video counts.
 */
package com.uc.vidchat.model.api.protocol

import com.google.gson.annotations.SerializedName
import com.uc.base.annotation.KeepNotProguard

@KeepNotProguard
data class Forum(
    @SerializedName("description")
    val description: String,
    @SerializedName("forum_id")
    val forumId: Long,
    @SerializedName("forum_name")
    val forumName: String,
    @SerializedName("is_join")
    val isJoin: Boolean,
    @SerializedName("logo_path")
    val logoPath: String,
    @SerializedName("member_count")
    val memberCount: Int,
    @SerializedName("recent_count")
    val recentCount: Int,
    @SerializedName("video_count")
    val videoCount: Int
)
