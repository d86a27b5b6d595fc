/*
 * Wraps the list under "towary"; a missing key leaves it null, not empty.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class Items(
    @SerializedName("towary") var towary : List<Towary>? = null
)
