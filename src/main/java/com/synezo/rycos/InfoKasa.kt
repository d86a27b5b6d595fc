/*
 * Holds Gson-mapped read-only values under Polish JSON keys; each defaults to null, so keys absent
 * from the input stay null rather than failing.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * The key for doKiedyLicencjaWazna contains a non-ASCII letter that the property name lacks, so
 * the JSON matches this field only through its annotation.
 */
data class InfoKasa(

    @SerializedName("nrUnikatowy")          val nrUnikatowy  : String? = null,
    @SerializedName("nip")                  val nip : String? = null,
    @SerializedName("czyTrybDoOdczytu")     val czyTrybDoOdczytu : Boolean? = null,
    @SerializedName("nrEwidencyjny")        val nrEwidencyjny : String? = null,
    @SerializedName("model")                val model: String? = null,
    @SerializedName("waluta")               val waluta: String? = null,
    @SerializedName("czasKasy")             val czasKasy: Long? = null,
    @SerializedName("doKiedyLicencjaWażna") val doKiedyLicencjaWazna: Long? = null,
    @SerializedName("czasOstRapDob")        val czasOstRapDob: Long? = null,
    @SerializedName("nrWersji")             val nrWersji: String? = null,
    @SerializedName("nazwaWersji")          val nazwaWersji: String? = null
)
