/*
 * Holds one issued receipt record mapped by Gson, with each property bound to a JSON key through
 * @SerializedName. Some keys, such as doZapłaty and odległość, contain diacritics and so differ
 * from their Kotlin names.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves its
 * property null.
 */
data class ParagonWystawiony(
    @SerializedName("rodzaj")
    var rodzaj:Int? = null,
    @SerializedName("anulowany")
    var anulowany:Boolean? = null,
    @SerializedName("jpkId")
    var jpkId:String? = null,
    @SerializedName("nrDok")
    var nrDok:String? = null,
    @SerializedName("waluta")
    var waluta : String? = null,
    @SerializedName("sumaBrutto")
    var sumaBrutto:Long?=null,
    @SerializedName("doZapłaty")
    var doZaplaty:Long?=null,
    @SerializedName("odległość")
    var odleglosc:Int?=null,
    @SerializedName("nrParagonu")
    var nrParagonu:String?=null,
    @SerializedName("sumaPtu")
    var sumaPtu:Long?=null,
    @SerializedName("dokument")
    var dokument:Dokument?=null
)
