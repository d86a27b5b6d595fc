/*
 * One page of transaction history as received; Gson reads the data, pageNumber and numberOfPages
 * keys, and when they are absent the list stays null and both counts stay 0.
 */
package com.calderex.phoneposapi.transactionapi.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * class which contains the data related with a transaction history list response
 */
@Data
@Builder(builderClassName = "TransactionHistoryListResponseBuilder", builderMethodName = "builder", setterPrefix = "with")
@AllArgsConstructor
@NoArgsConstructor
public class TransactionHistoryListResponse {

    @SerializedName("data")
    private List<TransactionHistoryTransaction> data;

    @SerializedName("pageNumber")
    private int pageNumber;

    @SerializedName("numberOfPages")
    private int numberOfPages;

}
