package com.uc.vidchat.model.entity

import com.uc.base.annotation.KeepNotProguard
import java.io.Serializable

/**
 * 声聊实体类
 */
@KeepNotProguard
data class AudioComment(
        /** 声聊id */
        var commentId: Int,
        /** 发送者userID */
        var fromUserId: String,
        /** 发送者头像 */
        var fromUserLogo: String,
        /** 发送者昵称 */
        var fromUserName: String,
        /** 是否是评论 */
        var isReply: Boolean,
        /** 接收者userID */
        var toUserId: String? = null,
        /** 接收者头像 */
        var toUserLogo: String? = null,
        /** 接收者昵称 */
        var toUserName: String? = null,
        /** 声聊时长 */
        var duration: Int,
        /** 声聊网络地址 */
        var voiceUrl: String,
        /** 声聊所属省份 */
        var province: String?,
        /** 是否为本地声聊 */
        var isLocal: Boolean,
        /** 是否已播放 */
        var isPlayed: Boolean,
        /** 获赞数 */
        var likeCount: Long,
        var hasLiked: Boolean = false
) : Serializable
