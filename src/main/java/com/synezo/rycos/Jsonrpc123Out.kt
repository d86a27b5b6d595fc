/*
 * Models a JSON-RPC response; because result is typed Any, Gson parses a JSON object there into a
 * map, not a typed class.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class Jsonrpc123Out(
    @SerializedName("jsonrpc")      var jsonrpc: String = "2.0",
    @SerializedName("id")           var id: Int? = null,
    @SerializedName("result")       var result: Any
)
