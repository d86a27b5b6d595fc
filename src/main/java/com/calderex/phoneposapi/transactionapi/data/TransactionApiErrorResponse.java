/*
 * Error response that keeps the status and both receipts in BaseResponse and adds a transaction
 * result, which is fixed at construction because the field is final and has no setter.
 */
package com.calderex.phoneposapi.transactionapi.data;

/**
 * class which contains the data related to an error case
 */
public class TransactionApiErrorResponse extends BaseResponse {

    private final TransactionResult transactionResult;

    public TransactionApiErrorResponse(
            TransactionStatus transactionStatus,
            TransactionReceipt merchantReceipt,
            TransactionReceipt customerReceipt,
            TransactionResult transactionResult
    ) {
        super(transactionStatus, merchantReceipt, customerReceipt);
        this.transactionResult = transactionResult;
    }

    public TransactionResult getTransactionResult() {
        return transactionResult;
    }
}
