/*
 * Request body for one page of transaction history, with Gson keys matching the fields; the
 * builder defaults to page 0 with 20 items per page.
 */
package com.calderex.phoneposapi.transactionapi.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Builder.Default;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * class which holds all the necessary data to request a transaction history list
 */
@Data
@Builder(builderClassName = "TransactionHistoryListRequestBuilder", builderMethodName = "builder", setterPrefix = "with")
@AllArgsConstructor
@NoArgsConstructor
public class TransactionHistoryListRequest {

    /**
     * Has no default, so it stays null unless filters are set.
     */
    @SerializedName("filters")
    private List<TransactionHistoryFilter> filters;

    @Default
    @SerializedName("page")
    private int page = 0;

    @Default
    @SerializedName("itemCountForPage")
    private int itemCountForPage = 20;
}
