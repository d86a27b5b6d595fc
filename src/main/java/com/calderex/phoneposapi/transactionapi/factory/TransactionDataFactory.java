/*
 * Builds the app's TransactionRequest objects for payment, refund, reversal and preauthorisation,
 * and turns mapi results and errors into TransactionResponse or TransactionApiErrorResponse
 * objects. Every request factory funnels into getTransactionRequest, which fixes the constructor's
 * argument order. On the response side the code picks a TransactionStatus (successful, failed,
 * unknown or a fixed constant) and attaches receipts and the converted TransactionResult. An
 * error's result goes through TransactionResultFactory, which tries the PaymentResult path first
 * and falls back to the base Result fields. All methods are static and share only the logging tag.
 */
package com.calderex.phoneposapi.transactionapi.factory;

import com.google.gson.annotations.SerializedName;
import com.calderex.phoneposapi.logging.PhonePosApiLogging;
import com.calderex.phoneposapi.personalisationapi.constants.TerminalErrorMessage;
import com.calderex.phoneposapi.personalisationapi.constants.TerminalState;
import com.calderex.phoneposapi.transactionapi.data.FailureReason;
import com.calderex.phoneposapi.transactionapi.data.Money;
import com.calderex.phoneposapi.transactionapi.data.TipType;
import com.calderex.phoneposapi.transactionapi.data.TransactionApiErrorResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionReceipt;
import com.calderex.phoneposapi.transactionapi.data.TransactionRequest;
import com.calderex.phoneposapi.transactionapi.data.TransactionResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionResult;
import com.calderex.phoneposapi.transactionapi.data.TransactionStatus;
import com.calderex.phoneposapi.transactionapi.data.TransactionType;
import com.calderex.phoneposapi.utils.JsonUtils;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.requests.ResultState;

import java.math.BigDecimal;

public class TransactionDataFactory {
    /**
     * Class.toString yields "class " followed by the fully qualified name, and that string is the
     * tag passed to PhonePosApiLogging.
     */
    private static final String TAG = TransactionDataFactory.class.toString();

    /**
     * Plain payment with no tip and no original id: a null tipType and a null tipAmount fall
     * through to the last branch and give a null subtraction.
     */
    public static TransactionRequest getPaymentData(Money amount) {
        return getPaymentDataWithTipSubtraction(amount, null, null, null);
    }

    public static TransactionRequest getPaymentData(Money amount, String originalTransactionId) {
        return getPaymentDataWithTipSubtraction(amount, null, null, originalTransactionId);
    }

    /**
     * Chooses the tip value sent as the request's tipAmount. SPECIFIED_AFTER_PAYMENT sends zero in
     * the payment's currency, so amount must not be null there. NONE, or a tip that compares equal
     * to zero, sends null. Any other tip is passed through, including null. Example: a tip of 0.00
     * with another tip type equals BigDecimal.ZERO under compareTo regardless of scale, so no tip
     * is sent.
     */
    public static TransactionRequest getPaymentDataWithTipSubtraction(
            Money amount, Money tipAmount, TipType tipType, String originalTransactionId) {
        Money subtraction;
        if (tipType == TipType.SPECIFIED_AFTER_PAYMENT) {
            subtraction = new Money(new BigDecimal("0.00"), amount.getCurrency());
        } else if (tipType == TipType.NONE || (tipAmount != null
                && BigDecimal.ZERO.compareTo(tipAmount.getAmount()) == 0)) {
            subtraction = null;
        } else {
            subtraction = tipAmount;
        }
        // originalTransactionId goes into the merchant reference slot, not into
        // transactionIdToCheck.
        return getTransactionRequest(TransactionType.PAYMENT, amount, null,
                originalTransactionId, null, subtraction);
    }

    /**
     * The original id becomes the transaction to check and, wrapped as JSON, the merchant
     * reference. A non-numeric id makes Integer.parseInt throw NumberFormatException.
     */
    public static TransactionRequest getRefundData(Money amount, String originalTransactionId) {
        String originalTransactionIdAsJsonString = getAdditionalHostDataFromReference(
                originalTransactionId);
        return getTransactionRequest(TransactionType.REFUND, amount, null,
                originalTransactionIdAsJsonString, originalTransactionId, null);
    }

    /**
     * Unlike the two-argument overload, this one takes the merchant reference as given and builds
     * no JSON.
     */
    public static TransactionRequest getRefundData(Money amount, String originalTransactionId, String merchantReference) {
        return getTransactionRequest(TransactionType.REFUND, amount, null,
                merchantReference, originalTransactionId, null);
    }

    public static TransactionRequest getReversalData(String transactionIdToRevert) {
        return getReversalData(transactionIdToRevert, null);
    }

    /**
     * A reversal carries no amount. The transaction to revert goes in as transactionIdToCheck and
     * the original id as the merchant reference.
     */
    public static TransactionRequest getReversalData(String transactionIdToRevert, String originalTransactionId) {
        return getTransactionRequest(TransactionType.REVERSAL, null, null,
                originalTransactionId, transactionIdToRevert, null);
    }

    public static TransactionRequest getPreauthorizationData(Money amount, String originalTransactionId) {
        return getTransactionRequest(TransactionType.PREAUTHORIZATION, amount, null,
                originalTransactionId, null, null);
    }

    public static TransactionResponse convertToTransactionResponse(TransactionResult transactionResult,
                                                                   TransactionReceipt merchantReceipt,
                                                                   TransactionReceipt customerReceipt) {

        // Success needs both a SUCCESS state and an answer code that parses to zero. "00" passes;
        // "05" or a null code does not; a null result is always a failure.
        TransactionStatus transactionStatus;
        if (transactionResult != null && ResultState.SUCCESS.equals(transactionResult.getState())
                && isResultSuccess(transactionResult.getAnswerCode())) {
            transactionStatus = TransactionStatus.getDefaultSuccessfulState();
        } else {
            transactionStatus = TransactionStatus.getDefaultFailedState();
        }
        // The answer code is copied for failed results too, as long as a result exists.
        if (transactionResult != null) {
            transactionStatus.setAnswerCode(transactionResult.getAnswerCode());
        }

        return new TransactionResponse(transactionStatus, merchantReceipt, customerReceipt, transactionResult);
    }

    /**
     * In this overload the status comes from getTransactionStatus and the result from the
     * cast-and-transform helper, so an error whose result is not a PaymentResult still yields its
     * base fields.
     */
    public static TransactionApiErrorResponse convertToTransactionResponse(Error error,
                                                                           TransactionReceipt merchantReceipt,
                                                                           TransactionReceipt customerReceipt) {

        return new TransactionApiErrorResponse(getTransactionStatus(error),
                merchantReceipt, customerReceipt, tryToCastErrorResultToTransactionResultAndTransform(error));
    }

    /**
     * Returns the unknown status for a lost connection, a response timeout, a missing customer
     * signature, a PAYMENT_ERROR whose result timed out without a payment answer code, or a result
     * in COMMUNICATION_ERROR state; any other error is failed. Every unknown case needs a non-null
     * mapiError() code. mapiError is dereferenced first, so it must not be null.
     */
    private static TransactionStatus getTransactionStatus(Error mapiError) {
        TransactionStatus transactionStatus;
        if (mapiError.mapiError() != null && (mapiError.mapiError() == MAPIError.TERMINAL_CONNECTION_LOST
                || mapiError.mapiError() == MAPIError.RESPONSE_TIMEOUT
                || mapiError.mapiError() == MAPIError.CUSTOMER_SIGNATURE_NOT_PROVIDED
                || (mapiError.mapiError() == MAPIError.PAYMENT_ERROR
                && mapiError.result() != null
                && ResultState.TIMED_OUT.equals(mapiError.result().state())
                && (!(mapiError.result() instanceof PaymentResult)
                || ((PaymentResult) mapiError.result()).answerCode() == null))
                || (mapiError.result() != null
                && mapiError.result().state() != null
                && ResultState
                .COMMUNICATION_ERROR
                .equals(mapiError.result().state())))) {
            transactionStatus = TransactionStatus.getDefaultUnknownState();
        } else {
            transactionStatus = TransactionStatus.getDefaultFailedState();
        }
        // When the error carries a PaymentResult, its answer code is copied onto the chosen
        // status.
        if (mapiError != null) {
            if (mapiError.result() != null) {
                if (mapiError.result() instanceof PaymentResult) {
                    transactionStatus.setAnswerCode(((PaymentResult) mapiError.result()).getAnswerCode());
                }
            }
        }
        return transactionStatus;
    }

    public static TransactionApiErrorResponse provideErrorForOngoingOperation() {
        return new TransactionApiErrorResponse(TransactionStatus.ANOTHER_OPERATION_IN_PROGRESS, null, null, null);
    }

    /**
     * Starts from the default failed status and only adds the INCORRECT_PAYMENT_DATA reason; no
     * receipts or result are attached.
     */
    public static TransactionApiErrorResponse provideErrorForIncorrectPaymentData() {
        TransactionStatus state = TransactionStatus.getDefaultFailedState();
        state.setReason(FailureReason.INCORRECT_PAYMENT_DATA);
        return new TransactionApiErrorResponse(state, null, null, null);
    }

    public static TransactionApiErrorResponse provideErrorForUnresolvedTransaction() {
        return new TransactionApiErrorResponse(TransactionStatus.RECOVERY_REQUIRED, null, null, null);
    }


    /**
     * Repackages a response as an error, keeping its status, both receipts and its result.
     */
    public static TransactionApiErrorResponse convertToTransactionError(TransactionResponse response) {
        return new TransactionApiErrorResponse(response.getTransactionStatus(),
                response.getMerchantReceipt(),
                response.getCustomerReceipt(),
                response.getTransactionResult());
    }

    /**
     * Always reports the default failed status, whatever the result's own state. Only the answer
     * code is taken from the result, and only when a result exists.
     */
    public static TransactionApiErrorResponse getRecoverErrorForInterrupted(TransactionResult transactionResult,
                                                                            TransactionReceipt merchantReceipt,
                                                                            TransactionReceipt customerReceipt) {
        TransactionStatus state = TransactionStatus.getDefaultFailedState();
        if (transactionResult != null) {
            state.setAnswerCode(transactionResult.getAnswerCode());
        }
        return new TransactionApiErrorResponse(state, merchantReceipt, customerReceipt, transactionResult);
    }

    /**
     * Uses the fixed UNKNOWN constant instead of classifying the error, but still converts the
     * error's result.
     */
    public static TransactionApiErrorResponse getUnknownApiResult(
            Error mapiError,
            TransactionReceipt merchantReceipt,
            TransactionReceipt customerReceipt) {
        return new TransactionApiErrorResponse(
                TransactionStatus.UNKNOWN,
                merchantReceipt,
                customerReceipt,
                tryToCastErrorResultToTransactionResultAndTransform(mapiError));
    }

    /**
     * errorMessage must not be null. A SESSION_EXPIRED internal error maps to the SESSION_EXPIRED
     * reason, and every other reason maps to TERMINAL_NOT_OPERATIONAL.
     */
    public static TransactionApiErrorResponse provideErrorForNotOperationalTerminal(
            TerminalState terminalStatus, TerminalErrorMessage errorMessage) {
        TransactionStatus state = TransactionStatus.getDefaultFailedState();
        if (errorMessage.getReason() == TerminalErrorMessage.InternalError.SESSION_EXPIRED) {
            state.setReason(FailureReason.SESSION_EXPIRED);
        } else {
            state.setReason(FailureReason.TERMINAL_NOT_OPERATIONAL);
        }
        return new TransactionApiErrorResponse(state, null, null, null);
    }

    /**
     * This is the single place where named parameters are mapped to the TransactionRequest
     * constructor's positional order. Every caller in this class passes null for language.
     */
    private static TransactionRequest getTransactionRequest(TransactionType transactionType,
                                                            Money amount,
                                                            String language,
                                                            String merchantReference,
                                                            String transactionIdToCheck,
                                                            Money tipAmount) {
        return new TransactionRequest(transactionType, amount, language,
                merchantReference, transactionIdToCheck, tipAmount);
    }

    /**
     * Returns null for a null id. Otherwise it serialises an object whose refNumber holds the
     * parsed id, so "42" becomes JSON with refNumber 42, and leading zeros such as those in "007"
     * are lost.
     */
    private static String getAdditionalHostDataFromReference(String originalTransactionId) {
        if (originalTransactionId == null) {
            return null;
        }
        HostAdditionalData additionalData = new HostAdditionalData();
        additionalData.refNumber = Integer.parseInt(originalTransactionId);
        return JsonUtils.toJson(additionalData);
    }

    /**
     * Any parse failure, including a null or non-numeric code, counts as not successful instead of
     * propagating. "000" parses to 0 and succeeds.
     */
    private static boolean isResultSuccess(String answerCode) {
        try {
            return Integer.parseInt(answerCode) == 0;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * A null result casts to PaymentResult without error and comes back as null. A result of
     * another Result subtype throws ClassCastException, which is logged and answered with only the
     * base Result fields.
     */
    public static TransactionResult tryToCastErrorResultToTransactionResultAndTransform(Error mapiAnswer) {
        if (mapiAnswer == null) {
            return null;
        }
        try {
            return TransactionResultFactory.transformFromPaymentResult((PaymentResult) mapiAnswer.result());
        } catch (ClassCastException e) {
            PhonePosApiLogging.log(TAG, "Could not cast Result to PaymentResult, falling back to base class");
            return TransactionResultFactory.transformFromResult(mapiAnswer.result());
        }
    }

    /**
     * Serialised only to build the refund merchant reference; the annotation fixes the JSON key to
     * refNumber.
     */
    private static class HostAdditionalData {
        @SerializedName("refNumber")
        public int refNumber;
    }


}
