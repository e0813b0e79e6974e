/*
 * Wraps a location reply: status, msg and an optional LbsData; every parameter has a default, so
 * Kotlin emits a no-argument constructor and absent keys keep defaults.
 */
package com.uc.vidchat.model.api.protocol

import com.google.gson.annotations.SerializedName
import com.uc.base.annotation.KeepNotProguard

@KeepNotProguard
data class LbsResponse(
        @field:SerializedName("data")
        var data: LbsData? = null,
        @field:SerializedName("msg")
        var message: String = "",
        @field:SerializedName("status")
        var status: String = ""
)
