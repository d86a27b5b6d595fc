/*
 * Holds the outcome of uploading one report: either file details or error messages.
 */
package com.synezo.rycos

data class ReportUploadResult(
    val uuid: String,
    val pdfPath: String? = null,
    val sizeBytes: Int? = null,
    val sha256: String? = null,
    val error: String? = null,
    val dbError: String? = null,
) {
    /**
     * A non-null dbError alone still counts as success.
     */
    val isSuccess: Boolean
        get() = error == null
}
