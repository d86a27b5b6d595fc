/*
 * Gson-mapped version numbers wersjaApi and wersjaKasy; either stays null when absent.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class WezWersjeResult(
    @SerializedName("wersjaApi")
    val wersjaApi: Int? = null,
    @SerializedName("wersjaKasy")
    val wersjaKasy: Int? = null
)
