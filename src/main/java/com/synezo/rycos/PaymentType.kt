/*
 * Lists payment kinds; Gson writes each by its name string, while `value` holds a separate integer
 * code.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

enum class PaymentType(val value: Int) {
    @SerializedName("Cash")
    Cash(0),
    @SerializedName("Card")
    Card(1),
    /**
     * Codes skip 2 after Card's 1, so `value` differs from `ordinal` from here on.
     */
    @SerializedName("Bon")
    Bon(3),
    @SerializedName("Cheque")
    Cheque(4),
    @SerializedName("Loan")
    Loan(5),
    @SerializedName("Transfer")
    Transfer(6),
    @SerializedName("Voucher")
    Voucher(7),
    @SerializedName("Mobile")
    Mobile(8),
    @SerializedName("Other")
    Other(9),
}
