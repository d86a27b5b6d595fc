/*
 * Item kinds whose JSON names are upper-case forms of the constants. Their codes 1, 20 and 21 are
 * not contiguous.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

enum class TypeItem(val value: Int) {
    @SerializedName("GENERAL")General(1),
    @SerializedName("RETURNABLE_MINUS")Returnable_minus(20),
    @SerializedName("RETURNABLE_PLUS")Returnable_plus(21)
}
