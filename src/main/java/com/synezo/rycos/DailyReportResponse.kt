/*
 * Maps a JSON object through Gson by each @SerializedName key into two boolean flags, numeric
 * identifiers, optional Base64 PDF content with its size, path and SHA-256 hash, and error text or
 * a nested ErrorDetails object.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor that Gson can use.
 * Any key missing from the JSON then leaves created and skipped false and every other property
 * null.
 */
data class DailyReportResponse(
    @SerializedName("created") var created: Boolean = false,
    @SerializedName("skipped") var skipped: Boolean = false,
    @SerializedName("jpkId") var jpkId: Long? = null,
    @SerializedName("remainingReports") var remainingReports: Long? = null,
    @SerializedName("jpkIdTicketSubsidies") var jpkIdTicketSubsidies: Long? = null,
    @SerializedName("pdfBase64") var pdfBase64: String? = null,
    @SerializedName("pdfSizeBytes") var pdfSizeBytes: Int? = null,
    @SerializedName("reportUuid") var reportUuid: String? = null,
    @SerializedName("pdfPath") var pdfPath: String? = null,
    @SerializedName("pdfSha256") var pdfSha256: String? = null,
    @SerializedName("uploadError") var uploadError: String? = null,
    @SerializedName("externalRef") var externalRef: String? = null,
    @SerializedName("aplikasaVersion") var aplikasaVersion: String? = null,
    @SerializedName("errorDescription") var errorDescription: String? = null,
    @SerializedName("error") var error: ErrorDetails? = null
)
