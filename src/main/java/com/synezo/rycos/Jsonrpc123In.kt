/*
 * Builds a JSON-RPC 2.0 request envelope; jsonrpc defaults to "2.0" and id to 1001, so callers
 * usually set only method and params, whose type is left open.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class Jsonrpc123In(
    @SerializedName("jsonrpc")      var jsonrpc: String = "2.0",
    @SerializedName("id")           var id: Int = 1001,
    @SerializedName("method")       var method: String? = null,
    @SerializedName("params")       var params: Any? = null
) {
    /** The builders in AplikasaHelper.kt name the params "client". */
    constructor(client: Any?, id: Int = 1001, method: String? = null) : this(params = client, id = id, method = method)
}
