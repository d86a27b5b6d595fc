/*
 * Wraps an optional ExceptionInfo under the "exception" key of an error body.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class ExceptionResponse(
    val exception: ExceptionInfo? = null
)
