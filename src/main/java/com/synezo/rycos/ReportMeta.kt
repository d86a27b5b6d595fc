/*
 * Holds report metadata where only kind is required and the other ten properties default to null,
 * so callers can set just what applies.
 */
package com.synezo.rycos

data class ReportMeta(
    val kind: String,
    val jpkId: Long? = null,
    val reportDate: String? = null,
    val remainingReports: Long? = null,
    val periodFrom: String? = null,
    val periodTo: String? = null,
    val aggregate: Boolean? = null,
    val cashRegisterId: String? = null,
    val issuerNip: String? = null,
    val externalRef: String? = null,
    val rawResponse: String? = null,
)
