/*
 * Carries the extra_info object nested in each Comment: a province string, a voice path string and
 * an integer voice time.
 */
package com.uc.vidchat.model.api.protocol

import com.google.gson.annotations.SerializedName
import com.uc.base.annotation.KeepNotProguard

@KeepNotProguard
data class ExtraInfo(
    @SerializedName("province")
    val province: String,
    @SerializedName("voice_path")
    val voicePath: String,
    @SerializedName("voice_time")
    val voiceTime: Int
)
