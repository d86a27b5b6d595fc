package com.calderex.phoneposapi.transactionapi.api;

import com.calderex.phoneposapi.transactionapi.data.LocalTransactionHistoryItem;

/**
 * Keeps the last transaction's request id and whether it was resolved.
 */
public interface LocalTransactionHistoryApi {

    void saveNewTransactionHistoryItem(LocalTransactionHistoryItem historyItem);

    LocalTransactionHistoryItem getLastTransaction();
}
