/*
 * Maps the three result strings in JSON to enum values through Gson.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

enum class Result(val value: String) {
    /**
     * When reading JSON, Gson also accepts the alternate spelling for this constant.
     */
    @SerializedName(value = "Foundcancelfr", alternate = ["Foundancelfr"]) Foundcancelfr("Foundcancelfr"),

    @SerializedName("Foundfr") Foundfr("Foundfr"),

    @SerializedName("Notfound") Notfound("Notfound"),
}
