/*
 * Kinds of card transaction a request can ask the terminal for.
 */
package com.calderex.phoneposapi.transactionapi.data;

public enum TransactionType {
    PAYMENT,
    REFUND,
    REVERSAL,
    PREAUTHORIZATION
}
