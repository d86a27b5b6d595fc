/*
 * Ping details: a unique number, an online flag and a list of WkfDates entries.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * The list has no default, so there is no no-argument constructor, and its elements may be null.
 */
data class WkfResponsePingDetails(

    @SerializedName("uniqueNumber")
    var uniqueNumber : String? = null,
    @SerializedName("isCashRegisterOnline")
    var isCashRegisterOnline : Boolean? = null,
    @SerializedName("avaiableSharedKeyDates")
    var avaiableSharedKeyDates : List<WkfDates?>
)
