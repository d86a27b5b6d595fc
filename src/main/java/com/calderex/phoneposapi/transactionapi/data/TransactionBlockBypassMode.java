package com.calderex.phoneposapi.transactionapi.data;

/**
 * DEFAULT refuses a new transaction while the last one is unresolved (recovery required);
 * BYPASS_UNRESOLVED_TRANSACTION starts it anyway.
 */
public enum TransactionBlockBypassMode {
    DEFAULT,
    BYPASS_UNRESOLVED_TRANSACTION
}
