/*
 * A response that adds a TransactionResult to the status and the merchant and customer receipts,
 * which the constructor passes to BaseResponse first.
 */
package com.calderex.phoneposapi.transactionapi.data;

import lombok.Getter;

@Getter
public class TransactionResponse extends BaseResponse {

    private final TransactionResult transactionResult;

    public TransactionResponse(TransactionStatus transactionStatus, TransactionReceipt merchantReceipt, TransactionReceipt customerReceipt, TransactionResult transactionResult) {
        super(transactionStatus, merchantReceipt, customerReceipt);
        this.transactionResult = transactionResult;
    }
}
