package io.weldaria.sdk.data.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * One text in both receipt languages.
 */
@Serializable
@Parcelize
data class LocalizationField(
    val arabic: String,
    val english: String
) : Parcelable
