/*
 * Holds a payment request identifier and a recovery flag, which is false unless explicitly set.
 */
package com.calderex.phoneposapi.transactionapi.data;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(setterPrefix = "with")
public class TransactionRecoveryRequest {
    private String paymentRequestId;
    private boolean isRecoveryRequired = false;
}
