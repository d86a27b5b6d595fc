package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * kind is a plain string rather than PeriodReportKind, and its default is the lowercase form of
 * FISCAL_PERIOD. Every field is nullable, so an explicit null replaces the listed default.
 */
data class PeriodReportRequest(
        /** Authentication data.*/
        @SerializedName("authVCR")
        var authVCR: AuthVCR? = null,
        /** Report kind. Defaults to "fiscal_period".*/
        @SerializedName("kind")
        var kind: String? = "fiscal_period",
        /** Period start.*/
        @SerializedName("from")
        var from: Long? = null,
        /**Period end.*/
        @SerializedName("to")
        var to: Long? = null,
        /**Aggregate the printed report. Defaults to false.*/
        @SerializedName("aggregate")
        var aggregate: Boolean? = false,
        /**Return the report as PDF object. Defaults to true.*/
        @SerializedName("returnPdf")
        var returnPdf: Boolean? = true,
        /**Print the report automatically. Defaults to false.*/
        @SerializedName("autoPrint")
        var autoPrint: Boolean? = false,
        /**Upload the report PDF. Defaults to true.*/
        @SerializedName("uploadPdf")
        var uploadPdf: Boolean? = true,
        /**Sets external reference.*/
        @SerializedName("externalRef")
        var externalRef: String? = null
)
