/*
 * Mutable holder for two optional URLs.
 */
package io.weldaria.sdk.utils.enums

data class DevApi(var posUrl: String?, var transactionUrl: String?)
