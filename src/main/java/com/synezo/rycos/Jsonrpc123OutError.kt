/*
 * Gson-mapped JSON-RPC error reply; jsonrpc defaults to "2.0", while id and error default to null.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class Jsonrpc123OutError(@SerializedName("jsonrpc") var jsonrpc: String = "2.0",
@SerializedName("id") var id: Int? = null,
@SerializedName("error") var error: ErrorDetails? = null)
