package com.uc.vidchat.model.entity

import com.uc.base.annotation.KeepNotProguard
import f.g.d.a.c_2
import java.io.Serializable

@KeepNotProguard
data class ForumEntity(
        @field:c_2("forum_id")
        var id: Long,
        @field:c_2("forum_logo")
        var logo: String,
        @field:c_2("forum_name")
        var name: String,
        @field:c_2("forum_desc")
        var desc: String,
        @field:c_2("total_of_videos")
        var totalOfVideos: Int,
        @field:c_2("total_of_recent_videos")
        var totalOfRecentVideos: Int,
        @field:c_2("is_join")
        var joinInFlag: Int

) : Serializable, Cloneable {
    /**
     * Shallow copy via Object.clone; every field is a number or an immutable String, so
     * reassigning a var on the copy leaves the original untouched.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
