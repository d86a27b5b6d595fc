package com.calderex.phoneposapi.transactionapi.data;

/**
 * How a tip passed with a payment is treated: NONE ignores it, SPECIFIED_AFTER_PAYMENT sends a zero
 * tip so the tip is given later, SPECIFIED_BY_MERCHANT sends the given tip amount.
 */
public enum TipType {
    NONE,
    SPECIFIED_BY_MERCHANT,
    SPECIFIED_AFTER_PAYMENT
}
