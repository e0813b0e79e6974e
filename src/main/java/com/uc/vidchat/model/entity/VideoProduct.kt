/*
 * Holds the metadata for one video item: its size, media URLs, uploader, comment and engagement
 * counters, recommendation fields, optional audio comments and forum entity, and a download flag.
 * It has three constructors. The primary one takes all 24 values. The secondary one leaves out the
 * flag and sets it to false. The no-arg one fills in defaults.
 */
package com.uc.vidchat.model.entity

import com.uc.base.annotation.KeepNotProguard
import java.io.Serializable

/**
 * The generated equals, hashCode and copy use every property, including downloading, and all of
 * them are var. An instance changed after it is stored as a HashMap key therefore hashes
 * differently. Volatile on downloading makes writes to it visible across threads.
 */
@KeepNotProguard
data class VideoProduct(
    var itemId: Long,
    var itemType: Int,
    var height: Int,
    var width: Int,
    var coverUrl: String?,
    var videoUrl: String?,
    var fromUserId: String?,
    var fromUserName: String?,
    var fromUserLogo: String?,
    var totalOfComments: Int,
    var totalOfLocalComments: Int,
    var audioComment: AudioCommentList?,
    var videoDuration: Int,
    var recoId: String?,
    var recoTm: String?,
    var consumed: Boolean,
    var likeCount: Long,
    var downloadCount: Long,
    var shareCount: Long,
    var quickShareCount: Long,
    var hasLiked: Boolean,
    var title: String?,
    var forumEntity: ForumEntity?,
    @Volatile
    var downloading: Boolean
) : Serializable {

    // Requires the non-null fields and starts with downloading = false
    constructor(
        itemId: Long,
        itemType: Int,
        height: Int,
        width: Int,
        coverUrl: String,
        videoUrl: String,
        fromUserId: String,
        fromUserName: String,
        fromUserLogo: String,
        totalOfComments: Int,
        totalOfLocalComments: Int,
        audioComment: AudioCommentList?,
        videoDuration: Int,
        recoId: String,
        recoTm: String,
        consumed: Boolean,
        likeCount: Long,
        downloadCount: Long,
        shareCount: Long,
        quickShareCount: Long,
        hasLiked: Boolean,
        title: String,
        forumEntity: ForumEntity
    ) : this(
        itemId, itemType, height, width, coverUrl, videoUrl, fromUserId, fromUserName, fromUserLogo,
        totalOfComments, totalOfLocalComments, audioComment, videoDuration, recoId, recoTm, consumed,
        likeCount, downloadCount, shareCount, quickShareCount, hasLiked, title, forumEntity, false
    )

    /**
     * Every number is zero, every nullable field is null and every flag is false.
     */
    constructor() : this(
        0L, 0, 0, 0, null, null, null, null, null, 0, 0, null, 0, null, null, false,
        0L, 0L, 0L, 0L, false, null, null, false
    )
}
