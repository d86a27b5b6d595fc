/*
 * Holds one element's data as a Gson-mapped object, where each property is read from and written
 * to the JSON key named in its SerializedName, which here always equals the property name.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and keys missing from
 * the JSON keep these defaults: nullable fields stay null, the non-null counts and amounts stay 0,
 * and kursWaluty stays 1.
 */
data class DaneElementu (
    @SerializedName("rodzaj") var rodzaj : Int? = null,
    @SerializedName("anulowanyTez") var anulowanyTez : Boolean? = null,
    @SerializedName("email") var email : Email? = null,
    @SerializedName("towar") var towar : Towar? = null,
    @SerializedName("cena") var cena : Long = 0,
    @SerializedName("ilosc") var ilosc : Int = 0,
    @SerializedName("akcjaZaliczki") var akcjaZaliczki : Int? = null,
    @SerializedName("kwotaZaliczki") var kwotaZaliczki : Long = 0,
    @SerializedName("wydanie") var wydanie : Boolean? = null,
    @SerializedName("ileopakowan") var ileopakowan : Int = 0,
    @SerializedName("narzut") var narzut : Int? = null,
    @SerializedName("waluta") var waluta : String? = null,
    @SerializedName("kursWaluty") var kursWaluty : Int = 1,
    @SerializedName("reszta") var reszta : Int? = null,
    @SerializedName("nazwaplatnosci") var nazwaplatnosci : String? = null,
    @SerializedName("formaplatnosci") var formaplatnosci : Int? = null,
    @SerializedName("kwota") var kwota : Long = 0,
    @SerializedName("nipNabywcy") var nipNabywcy : String? = null,
    @SerializedName("reklama") var reklama : Int? = null,
)
