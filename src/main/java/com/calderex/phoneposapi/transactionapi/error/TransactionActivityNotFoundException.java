/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.calderex.phoneposapi.transactionapi.error;

public class TransactionActivityNotFoundException extends RuntimeException{

    public TransactionActivityNotFoundException(String message) {
        super(message);
    }
}
