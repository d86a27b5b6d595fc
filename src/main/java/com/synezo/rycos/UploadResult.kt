/*
 * Outcome of one upload. isSuccess checks only error, so a dbError alone still counts as success.
 */
package com.synezo.rycos

data class UploadResult(
    val uuid: String,
    val pdfPath: String,
    val error: String? = null,
    val dbError: String? = null
) {
    val isSuccess: Boolean get() = error == null
}
