/*
 * Maps a forum's JSON keys, through Gson names on the backing fields, onto a serializable,
 * cloneable data class whose properties have no defaults.
 */
package com.uc.vidchat.model.entity

import com.uc.base.annotation.KeepNotProguard
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@KeepNotProguard
data class ForumEntity(
        @field:SerializedName("forum_id")
        var id: Long,
        @field:SerializedName("forum_logo")
        var logo: String,
        @field:SerializedName("forum_name")
        var name: String,
        @field:SerializedName("forum_desc")
        var desc: String,
        @field:SerializedName("total_of_videos")
        var totalOfVideos: Int,
        @field:SerializedName("total_of_recent_videos")
        var totalOfRecentVideos: Int,
        @field:SerializedName("is_join")
        var joinInFlag: Int

) : Serializable, Cloneable {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Object.clone copies each field, and since all are numbers or immutable strings, the copy
        // changes independently of the original.
        return super.clone()
    }
}
