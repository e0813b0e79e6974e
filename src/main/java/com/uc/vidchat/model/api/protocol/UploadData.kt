/*
 * Describes an uploaded media file by path, format, size, duration and bitrate, each mapped from
 * its JSON key.
 */
package com.uc.vidchat.model.api.protocol

import com.google.gson.annotations.SerializedName
import com.uc.base.annotation.KeepNotProguard

/**
 * Every property is a var, so an instance can be changed after creation.
 */
@KeepNotProguard
data class UploadData(
        @field:SerializedName("duration")
        var duration: Float,
        @field:SerializedName("path")
        var path: String,
        @field:SerializedName("bitrate")
        var bitrate: Float,
        @field:SerializedName("file_format")
        var file_format: String,
        @field:SerializedName("file_size")
        var file_size: Int
)
