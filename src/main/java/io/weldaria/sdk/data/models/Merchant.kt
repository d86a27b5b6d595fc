/*
 * Holds a merchant's id, localized name and address, and category code, so it can be read from
 * JSON and passed between Android components.
 */
package io.weldaria.sdk.data.models

import com.google.gson.annotations.SerializedName
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * Each SerializedName key matches its property name, so Gson and kotlinx serialization use the
 * same JSON keys.
 */
@Serializable
@Parcelize
data class Merchant(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: LocalizationField,
    @SerializedName("address") val address: LocalizationField,
    @SerializedName("category_code") val category_code: String
) : Parcelable
