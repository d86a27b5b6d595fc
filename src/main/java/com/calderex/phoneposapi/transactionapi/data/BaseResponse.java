/*
 * Holds a transaction's status with its merchant and customer receipts; the Lombok builder's
 * methods take the "with" prefix, such as withTransactionStatus.
 */
package com.calderex.phoneposapi.transactionapi.data;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@AllArgsConstructor(access = AccessLevel.PUBLIC)
@Builder(builderClassName = "BaseResponseBuilder", setterPrefix = "with")
public class BaseResponse {
    /**
     * This is the only non-final field, so only the status gets a setter, and the receipts stay
     * fixed once built.
     */
    private TransactionStatus transactionStatus;

    private final TransactionReceipt merchantReceipt;

    private final TransactionReceipt customerReceipt;
}
