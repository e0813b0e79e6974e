package com.uc.vidchat.model.api.protocol

import com.uc.base.annotation.KeepNotProguard
import com.google.gson.annotations.SerializedName

/**
 * 视频实体类
 */
@KeepNotProguard
data class VideoItem(
        @SerializedName("item_id")
        val itemId: Long,
        @SerializedName("item_type")
        val itemType: Int,
        @SerializedName("forum_id")
        val forumId: Long,
        @SerializedName("reason")
        val reason: String,
        @SerializedName("picture_path")
        val picturePath: String,
        @SerializedName("video_path")
        val videoPath: String,
        @SerializedName("video_duration")
        val videoDuration: Int,
        @SerializedName("user_id")
        val userId: String,
        @SerializedName("commentary_list")
        var commentaryList: CommentaryList?,
        @SerializedName("trace_item")
        val traceItem: String,
        @SerializedName("down_count")
        val downloadCount: Long,
        @SerializedName("share_count")
        val shareCount: Long,
        @SerializedName("quick_share_count")
        val quickShareCount: Long,
        @SerializedName("thumbup")
        val likeCount: Long,
        @SerializedName("my_thumbup")
        val hasLiked: Boolean,
        @SerializedName("title")
        val title: String,
        @SerializedName("high")
        val height: Int,
        @SerializedName("width")
        val width: Int

)
