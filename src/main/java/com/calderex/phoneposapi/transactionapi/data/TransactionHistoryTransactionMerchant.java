/*
 * Pairs an institution string with a merchant identifier; Gson reads and writes both under JSON
 * keys equal to the field names.
 */
package com.calderex.phoneposapi.transactionapi.data;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(setterPrefix = "with")
public class TransactionHistoryTransactionMerchant {
    @SerializedName("institution")
    private String institution;
    @SerializedName("merchantId")
    private String merchantId;
}
