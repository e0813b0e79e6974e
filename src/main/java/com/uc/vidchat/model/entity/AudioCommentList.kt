/*
 * Holds a serializable list of audio comments together with a last index that starts at -1.
 */
package com.uc.vidchat.model.entity

import com.uc.base.annotation.KeepNotProguard
import java.io.Serializable

@KeepNotProguard
data class AudioCommentList(
        var lastIndex: Int = -1,
        val commentList: MutableList<AudioComment> = mutableListOf()
) : Serializable, Cloneable {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Shallow copy: the clone shares the same commentList.
        return super.clone()
    }
}
