/*
 * Gson-mapped payload pairing a required kasjer with an optional idWlasnyKlienta and a drukowac
 * flag that defaults to false.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class Poczatek(
    @SerializedName("kasjer") var kasjer: Cashier,
    @SerializedName("idWlasnyKlienta") var idWlasnyKlienta: String? = null,
    @SerializedName("drukowac") var drukowac: Boolean = false
)
