/*
 * Turns a terminal answer into a payment result. Three factories choose the state and the request
 * id, and the shared create method copies the common Result fields and then the payment fields
 * from the PaymentResultConvertible. Fields are set only during creation and are read through
 * getters afterwards. Some values have both a fluent accessor and a get-style getter for the same
 * field.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.requests.ResultState;

import lombok.ToString;

/**
 * Result of a payment as the terminal reported it.
 */
@ToString(callSuper = true)
public class PaymentResult extends Result {

    private String requestId;
    private String paymentSTAN;
    private Money amount;
    private String timestamp;
    private String acquirerId;
    private PaymentCard card;
    private String receiptNumber;
    private String merchantId;
    private String cardHolderAuthentication;
    private String authorisationType;
    private String approvalCode;
    private String actionCode;
    private String returnCode;
    private String answerCode;
    private String workstationId;
    private String trxReferenceNumber;
    private String eReceiptUrl;
    private String payId;

    public static PaymentResult success(PaymentResultConvertible convertible) {
        // The request id is the answer's own requestId.
        return create(ResultState.SUCCESS, convertible, convertible.requestId());
    }

    public static PaymentResult failure(PaymentResultConvertible convertible) {
        // The state is whatever failureState derives from the answer; the id is still the answer's
        // own requestId.
        return create(failureState(convertible), convertible, convertible.requestId());
    }

    /**
     * The payment repeated by a RepeatLastMessage answer: its id and its state are those of the
     * original request named in the answer's OriginalHeader.
     */
    public static PaymentResult repeated(PaymentResultConvertible convertible) {
        // ResultState.from maps the original result text, so null or unrecognised text gives
        // UNKNOWN; for example, an original result of "Success" yields SUCCESS whatever the
        // repeating answer's own result is.
        return create(ResultState.from(convertible.originalResult()), convertible, convertible.originalRequestId());
    }

    private static PaymentResult create(ResultState state, PaymentResultConvertible convertible, String requestId) {
        PaymentResult result = new PaymentResult();
        // copyFrom comes first so that the state and request id assigned below override anything
        // it copied.
        result.copyFrom(convertible);
        result.state = state;
        result.requestId = requestId;
        result.paymentSTAN = convertible.stan();
        // Money is created only when an amount is present. A currency without an amount is
        // dropped, while an amount without a currency gives Money with a null currency.
        result.amount = convertible.amount() != null ? new Money(convertible.amount(), convertible.currency()) : null;
        result.timestamp = convertible.timestamp();
        result.acquirerId = convertible.acquirerId();
        // A card is built when at least one of PAN, circuit or expiry date is reported, and any
        // missing part stays null; with none of them, getCard() returns null.
        if (convertible.cardPAN() != null || convertible.cardCircuit() != null || convertible.expiryDate() != null) {
            result.card = new PaymentCard(convertible.cardPAN(), convertible.cardCircuit(), convertible.expiryDate());
        }
        result.receiptNumber = convertible.receiptNumber();
        result.merchantId = convertible.merchantId();
        result.cardHolderAuthentication = convertible.cardHolderAuthentication();
        result.authorisationType = convertible.authorisationType();
        result.approvalCode = convertible.approvalCode();
        result.actionCode = convertible.actionCode();
        result.returnCode = convertible.returnCode();
        result.answerCode = convertible.answerCode();
        result.workstationId = convertible.workstationId();
        result.trxReferenceNumber = convertible.trxReferenceNumber();
        result.eReceiptUrl = convertible.eReceiptUrl();
        result.payId = convertible.payId();
        return result;
    }

    /**
     * requestId() and getRequestId() read the same field, as do answerCode() and getAnswerCode().
     */
    public String requestId() { return requestId; }

    public String answerCode() { return answerCode; }

    public String eReceiptUrl() { return eReceiptUrl; }

    public String payId() { return payId; }

    public String getPaymentSTAN() { return paymentSTAN; }

    public Money getAmount() { return amount; }

    public String getTimestamp() { return timestamp; }

    public String getAcquirerId() { return acquirerId; }

    public String getRequestId() { return requestId; }

    public PaymentCard getCard() { return card; }

    public String getReceiptNumber() { return receiptNumber; }

    public String getMerchantId() { return merchantId; }

    public String getCardHolderAuthentication() { return cardHolderAuthentication; }

    public String getAuthorisationType() { return authorisationType; }

    public String getApprovalCode() { return approvalCode; }

    public String getActionCode() { return actionCode; }

    public String getReturnCode() { return returnCode; }

    public String getAnswerCode() { return answerCode; }

    public String getWorkstationId() { return workstationId; }

    public String getTrxReferenceNumber() { return trxReferenceNumber; }
}
