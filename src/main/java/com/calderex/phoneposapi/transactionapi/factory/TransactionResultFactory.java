/*
 * Converts mapi results into the app's TransactionResult through its builder. Both public methods
 * start from a builder prefilled with the fields every Result shares. The PaymentResult path then
 * adds payment-specific fields such as STAN, amount, card and answer code. Either method gives
 * null for a null input.
 */
package com.calderex.phoneposapi.transactionapi.factory;

import com.calderex.phoneposapi.transactionapi.data.TransactionResult;

import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.payment.PaymentResult;

public class TransactionResultFactory {
    /**
     * The PaymentResult is passed to getBuilderWithResultPrefilled as a plain Result, so its base
     * fields come from there. Only the payment fields are set below, before building.
     */
    public static TransactionResult transformFromPaymentResult(PaymentResult mapiResult) {
        if (mapiResult == null) {
            return null;
        }

        return getBuilderWithResultPrefilled(mapiResult)
                .setPaymentSTAN(mapiResult.getPaymentSTAN())
                .setAmount(mapiResult.getAmount())
                .setTimestamp(mapiResult.getTimestamp())
                .setAcquirerId(mapiResult.getAcquirerId())
                .setRequestId(mapiResult.getRequestId())
                .setCard(mapiResult.getCard())
                .setReceiptNumber(mapiResult.getReceiptNumber())
                .setMerchantId(mapiResult.getMerchantId())
                .setCardHolderAuthentication(mapiResult.getCardHolderAuthentication())
                .setAuthorisationType(mapiResult.getAuthorisationType())
                .setApprovalCode(mapiResult.getApprovalCode())
                .setActionCode(mapiResult.getActionCode())
                .setReturnCode(mapiResult.getReturnCode())
                .setAnswerCode(mapiResult.getAnswerCode())
                .setWorkstationId(mapiResult.getWorkstationId())
                .setTrxReferenceNumber(mapiResult.getTrxReferenceNumber())
                .seteReceiptUrl(mapiResult.eReceiptUrl())
                .createTransactionResult();

    }

    /**
     * Used when the result is not a PaymentResult. The built TransactionResult has only base
     * fields, and payment fields such as the answer code are never set.
     */
    public static TransactionResult transformFromResult(Result mapiResult) {
        if (mapiResult == null) {
            return null;
        }
        return getBuilderWithResultPrefilled(mapiResult).createTransactionResult();
    }

    /**
     * Shared by both transforms. It returns the builder unbuilt so callers can add fields before
     * createTransactionResult. The field list mirrors BaseResultFactory's, so a field added to
     * Result must be added in both places to reach both outputs.
     */
    private static TransactionResult.TransactionResultBuilder getBuilderWithResultPrefilled(Result mapiResult) {
        return new TransactionResult.TransactionResultBuilder()
                .setState(mapiResult.state())
                .setErrorCode(mapiResult.errorCode())
                .setErrorText(mapiResult.errorText())
                .setTransactionOverview(mapiResult.transactionOverview())
                .setTerminalId(mapiResult.terminalId())
                .setTerminalConfiguration(mapiResult.terminalConfiguration())
                .setOamServerApplications(mapiResult.oamServerApplications())
                .setCardCircuits(mapiResult.cardCircuits())
                .setRequestTypes(mapiResult.requestTypes())
                .setReconciliationResponse(mapiResult.reconciliationResponse())
                .setTransactionDeclineInformation(mapiResult.transactionDeclineInformation())
                .setPaymentAuthenticationDetails(mapiResult.paymentAuthenticationDetails())
                .setTrackingToken(mapiResult.trackingToken())
                .setPasswordLevel(mapiResult.passwordLevel())
                .setPasswordCheck(mapiResult.passwordCheck())
                .setOpenPreAuthorisations(mapiResult.openPreAuthorisations())
                .setElmeVersionInfo(mapiResult.elmeVersionInfo())
                .setCashbackPossible(mapiResult.cashbackPossible());
    }
}
