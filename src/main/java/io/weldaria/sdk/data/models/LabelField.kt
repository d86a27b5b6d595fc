package io.weldaria.sdk.data.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue
import kotlinx.serialization.Serializable

/**
 * A value with its printed label, e.g. the authorized amount or the approval code.
 */
@Serializable
@Parcelize
data class LabelField<T>(
    val label: LocalizationField,
    val value: @RawValue T
) : Parcelable
