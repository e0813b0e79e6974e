/*
 * Holds one user's id, logo and name from JSON; MainVideoFeedData gathers these in userInfoList.
 */
package com.uc.vidchat.model.api.protocol

import com.google.gson.annotations.SerializedName
import com.uc.base.annotation.KeepNotProguard

@KeepNotProguard
data class UserInfo(
        @field:SerializedName("user_id")
        val userId: String,
        @field:SerializedName("user_logo")
        val userLogo: String,
        @field:SerializedName("user_name")
        val userName: String
)
