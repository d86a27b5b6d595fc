/*
 * Gson model of a reply that carries device identifiers along with a result, an error condition
 * and a timestamp.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * errorCondition and serialNo are val, so they cannot be reassigned after parsing.
 */
data class RetSNID (
    @SerializedName("idp"             ) var idp             : String? = null,
    @SerializedName("result"          ) var result          : String? = null,
    @SerializedName("errorCondition"  ) val errorCondition  : String? = null,
    @SerializedName("androidID"       ) var androidID       : String? = null,
    @SerializedName("serialNo"        ) val serialNo        : String? = null,
    @SerializedName("timestamp"       ) var timestamp       : String? = null
)
