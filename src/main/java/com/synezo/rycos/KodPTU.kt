/*
 * Seven single-letter codes; Gson reads and writes each one as its own letter, which value also
 * holds.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

enum class KodPTU(val value: String)
{
  @SerializedName("a")
  a("a"),
  @SerializedName("b")
  b("b"),
  @SerializedName("c")
  c("c"),
  @SerializedName("d")
  d("d"),
  @SerializedName("e")
  e("e"),
  @SerializedName("f")
  f("f"),
  @SerializedName("g")
  g("g");
}
