package io.weldaria.sdk.data.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue
import kotlinx.serialization.Serializable

/**
 * A coded item (card scheme, transaction type) with its printed name.
 */
@Serializable
@Parcelize
data class NameField<T>(
    val name: LocalizationField,
    val id: @RawValue T
) : Parcelable
