/*
 * Reasons a transaction status can give for not completing; NONE means no reason.
 */
package com.calderex.phoneposapi.transactionapi.data;

public enum FailureReason {
    NONE,
    RECOVERY_REQUIRED,
    ANOTHER_OPERATION_IN_PROGRESS,
    INCORRECT_PAYMENT_DATA,
    SESSION_EXPIRED,
    TERMINAL_NOT_OPERATIONAL
}
