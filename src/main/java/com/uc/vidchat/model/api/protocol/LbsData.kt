/*
 * Holds one location lookup result, parsed from JSON whose snake_case keys map onto these
 * properties; LbsResponse carries it in its data field.
 */
package com.uc.vidchat.model.api.protocol

import com.google.gson.annotations.SerializedName
import com.uc.base.annotation.KeepNotProguard

/**
 * Every property is a String, codes and ip included, so all values are kept as text.
 */
@KeepNotProguard
data class LbsData(
        @field:SerializedName("city")
        val city: String,
        @field:SerializedName("city_code")
        val cityCode: String,
        @field:SerializedName("country")
        val country: String,
        @field:SerializedName("country_code")
        val countryCode: String,
        @field:SerializedName("district")
        val district: String,
        @field:SerializedName("ip")
        val ip: String,
        @field:SerializedName("prov")
        val prov: String,
        @field:SerializedName("prov_code")
        val provCode: String,
        @field:SerializedName("township")
        val township: String
)
