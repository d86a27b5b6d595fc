/*
 * Gson model holding optional error details under the "error" key.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class FiscalError (

    @field:SerializedName("error") var error: ErrorDetails? = null
)
