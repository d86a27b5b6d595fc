/*
 * Holds one transaction result read from JSON by Gson. The @field target puts each SerializedName
 * on the backing field, which Gson reads by reflection, and each key equals its property name.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin also generates a no-argument constructor, and any
 * key absent from the JSON leaves its property null.
 */
data class TomTransactionResultNOK(

        @field: SerializedName("result")
		val result: String? = null,

        @field: SerializedName("errorCondition")
		val errorCondition: String? = null,

        @field: SerializedName("remark")
		val remark: String? = null,

        @field: SerializedName("timestamp")
		val timestamp: String? = null,

        @field: SerializedName("currency")
		val currency: String? = null,

        @field: SerializedName("authorizedAmount")
		val authorizedAmount: Int? = null,

        @field: SerializedName("brandName")
		val brandName: String? = null,

        @field: SerializedName("customerLanguage")
		val customerLanguage: String? = null,

        @field: SerializedName("applicationIdentifier")
		val applicationIdentifier: String? = null,

        @field: SerializedName("applicationLabel")
		val applicationLabel: String? = null,

        @field: SerializedName("paymentSolutionReference")
		val paymentSolutionReference: String? = null,

        @field: SerializedName("reference")
		val reference: String? = null
)
