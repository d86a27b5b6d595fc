/*
 * Measurement units whose JSON names equal the constant names and whose integer codes run 0 to 21.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Codes follow declaration order, grouped as mass, length, area, volume and time, then two count
 * units. Any reordering changes the value each unit reports.
 */
enum class Units(val value: Int) {
    @SerializedName("g")g(0),
    @SerializedName("dag")dag(1),
    @SerializedName("kg")kg(2),
    @SerializedName("t")t(3),
    @SerializedName("mm")mm(4),
    @SerializedName("cm")cm(5),
    @SerializedName("m")m(6),
    @SerializedName("km")km(7),
    @SerializedName("mm2")mm2(8),
    @SerializedName("cm2")cm2(9),
    @SerializedName("dm2")dm2(10),
    @SerializedName("m2")m2(11),
    @SerializedName("ml")ml(12),
    @SerializedName("l")l(13),
    @SerializedName("dm3")dm3(14),
    @SerializedName("m3")m3(15),
    @SerializedName("s")s(16),
    @SerializedName("min")min(17),
    @SerializedName("h")h(18),
    @SerializedName("d")d(19),
    @SerializedName("szt")szt(20),
    @SerializedName("op")op(21)
}
