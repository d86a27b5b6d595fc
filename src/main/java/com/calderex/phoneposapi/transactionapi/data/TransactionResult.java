/*
 * Holds the outcome of one transaction. The eighteen general result values (state, error,
 * terminal, reconciliation and similar) go to BaseResult, and seventeen transaction-specific
 * values, such as amount, card, codes and receipt URL, are stored here. The nested builder
 * collects all thirty-five values through chained setters and passes them in one call to the long
 * constructor. That constructor hands the first eighteen to the superclass before assigning its
 * own fields. Nothing in this class validates or defaults its own seventeen values, so any left
 * unset stay null.
 */
package com.calderex.phoneposapi.transactionapi.data;

import eu.elnerex.mapi.core.PaymentAuthenticationDetails;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.PasswordCheck;
import eu.elnerex.mapi.core.api.PasswordLevel;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.result.ElmeVersionInfo;
import eu.elnerex.mapi.core.api.response.result.OpenPreAuthorisation;
import eu.elnerex.mapi.core.api.response.result.ReconciliationResponse;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.payment.CardCircuits;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.PaymentCard;
import eu.elnerex.mapi.core.requests.ResultState;

import java.util.List;

public class TransactionResult extends BaseResult {
    /**
     * The fields have package access and are not final, so classes in the same package can read or
     * reassign them directly without going through the getters.
     */
    String paymentSTAN;
    /**
     * Money here is the imported library type, and a single-type import takes precedence over any
     * Money in this package. TransactionRequest has no such import and uses the package's own
     * Money, so the two amounts are of different classes.
     */
    Money amount;
    /**
     * Kept as a String exactly as supplied, with no parsing or format check, so its format is
     * whatever the builder's caller provided.
     */
    String timestamp;
    String acquirerId;
    String requestId;
    PaymentCard card;
    String receiptNumber;
    String merchantId;
    String cardHolderAuthentication;
    String authorisationType;
    String approvalCode;
    String actionCode;
    String returnCode;
    String answerCode;
    String workstationId;
    String trxReferenceNumber;
    String eReceiptUrl;

    /**
     * Takes all thirty-five values by position. The first eighteen go unchanged to BaseResult, and
     * the remaining seventeen are assigned to this class's fields in the same order. Many
     * neighbouring parameters are Strings, so swapping two of them still compiles but stores
     * values in the wrong fields. createTransactionResult calls this with the arguments in exactly
     * this order, so the two must change together.
     */
    public TransactionResult(ResultState state, String errorCode, String errorText, TransactionOverview transactionOverview, String terminalId, TerminalConfiguration terminalConfiguration, List<String> oamServerApplications, List<CardCircuits> cardCircuits, List<RequestType> requestTypes, ReconciliationResponse reconciliationResponse, TransactionDeclineInformation transactionDeclineInformation, PaymentAuthenticationDetails paymentAuthenticationDetails, TrackingToken trackingToken, PasswordLevel passwordLevel, PasswordCheck passwordCheck, List<OpenPreAuthorisation> openPreAuthorisations, ElmeVersionInfo elmeVersionInfo, Boolean cashbackPossible, String paymentSTAN, Money amount, String timestamp, String acquirerId, String requestId, PaymentCard card, String receiptNumber, String merchantId, String cardHolderAuthentication, String authorisationType, String approvalCode, String actionCode, String returnCode, String answerCode, String workstationId, String trxReferenceNumber, String eReceiptUrl) {
        // Java requires the superclass call to come first, so BaseResult's part is set up before
        // any field of this class is assigned.
        super(state, errorCode, errorText, transactionOverview, terminalId, terminalConfiguration, oamServerApplications, cardCircuits, requestTypes, reconciliationResponse, transactionDeclineInformation, paymentAuthenticationDetails, trackingToken, passwordLevel, passwordCheck, openPreAuthorisations, elmeVersionInfo, cashbackPossible);
        // Each assignment stores the reference it was given, with no defensive copy and no null
        // check.
        this.paymentSTAN = paymentSTAN;
        this.amount = amount;
        this.timestamp = timestamp;
        this.acquirerId = acquirerId;
        this.requestId = requestId;
        this.card = card;
        this.receiptNumber = receiptNumber;
        this.merchantId = merchantId;
        this.cardHolderAuthentication = cardHolderAuthentication;
        this.authorisationType = authorisationType;
        this.approvalCode = approvalCode;
        this.actionCode = actionCode;
        this.returnCode = returnCode;
        this.answerCode = answerCode;
        this.workstationId = workstationId;
        this.trxReferenceNumber = trxReferenceNumber;
        this.eReceiptUrl = eReceiptUrl;
    }

    /**
     * The getters return the stored references as they are, so for Money and PaymentCard the
     * caller receives the same object held here, not a copy.
     */
    public String getPaymentSTAN() {
        return paymentSTAN;
    }

    public Money getAmount() {
        return amount;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getAcquirerId() {
        return acquirerId;
    }

    public String getRequestId() {
        return requestId;
    }

    public PaymentCard getCard() {
        return card;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getCardHolderAuthentication() {
        return cardHolderAuthentication;
    }

    public String getAuthorisationType() {
        return authorisationType;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public String getActionCode() {
        return actionCode;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public String getAnswerCode() {
        return answerCode;
    }

    public String getWorkstationId() {
        return workstationId;
    }

    public String getTrxReferenceNumber() {
        return trxReferenceNumber;
    }

    /**
     * The accessor is named geteReceiptUrl, not getEReceiptUrl, so callers and any name-based
     * mapping must use this exact spelling.
     */
    public String geteReceiptUrl() {
        return eReceiptUrl;
    }

    /**
     * A static nested builder, created with new TransactionResult.TransactionResultBuilder()
     * through its implicit public constructor. It mirrors every constructor parameter as a mutable
     * field that starts as null.
     */
    public static class TransactionResultBuilder {
        /**
         * The first eighteen fields feed BaseResult and the rest feed TransactionResult's own
         * fields; both groups follow the constructor's order.
         */
        private ResultState state;
        private String errorCode;
        private String errorText;
        private TransactionOverview transactionOverview;
        private String terminalId;
        private TerminalConfiguration terminalConfiguration;
        private List<String> oamServerApplications;
        private List<CardCircuits> cardCircuits;
        private List<RequestType> requestTypes;
        private ReconciliationResponse reconciliationResponse;
        private TransactionDeclineInformation transactionDeclineInformation;
        private PaymentAuthenticationDetails paymentAuthenticationDetails;
        private TrackingToken trackingToken;
        private PasswordLevel passwordLevel;
        private PasswordCheck passwordCheck;
        private List<OpenPreAuthorisation> openPreAuthorisations;
        private ElmeVersionInfo elmeVersionInfo;
        /**
         * Boolean rather than boolean, so an unset flag reaches the constructor as null, not
         * false.
         */
        private Boolean cashbackPossible;
        private String paymentSTAN;
        private Money amount;
        private String timestamp;
        private String acquirerId;
        private String requestId;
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

        /**
         * Each setter stores its argument without checks and returns this, so calls chain, for
         * example new
         * TransactionResultBuilder().setState(s).setAmount(m).createTransactionResult(). Setting
         * the same field twice keeps the last value, and passing null clears it.
         */
        public TransactionResultBuilder setState(ResultState state) {
            this.state = state;
            return this;
        }

        public TransactionResultBuilder setErrorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public TransactionResultBuilder setErrorText(String errorText) {
            this.errorText = errorText;
            return this;
        }

        public TransactionResultBuilder setTransactionOverview(TransactionOverview transactionOverview) {
            this.transactionOverview = transactionOverview;
            return this;
        }

        public TransactionResultBuilder setTerminalId(String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        public TransactionResultBuilder setTerminalConfiguration(TerminalConfiguration terminalConfiguration) {
            this.terminalConfiguration = terminalConfiguration;
            return this;
        }

        public TransactionResultBuilder setOamServerApplications(List<String> oamServerApplications) {
            this.oamServerApplications = oamServerApplications;
            return this;
        }

        public TransactionResultBuilder setCardCircuits(List<CardCircuits> cardCircuits) {
            this.cardCircuits = cardCircuits;
            return this;
        }

        public TransactionResultBuilder setRequestTypes(List<RequestType> requestTypes) {
            this.requestTypes = requestTypes;
            return this;
        }

        public TransactionResultBuilder setReconciliationResponse(ReconciliationResponse reconciliationResponse) {
            this.reconciliationResponse = reconciliationResponse;
            return this;
        }

        public TransactionResultBuilder setTransactionDeclineInformation(TransactionDeclineInformation transactionDeclineInformation) {
            this.transactionDeclineInformation = transactionDeclineInformation;
            return this;
        }

        public TransactionResultBuilder setPaymentAuthenticationDetails(PaymentAuthenticationDetails paymentAuthenticationDetails) {
            this.paymentAuthenticationDetails = paymentAuthenticationDetails;
            return this;
        }

        public TransactionResultBuilder setTrackingToken(TrackingToken trackingToken) {
            this.trackingToken = trackingToken;
            return this;
        }

        public TransactionResultBuilder setPasswordLevel(PasswordLevel passwordLevel) {
            this.passwordLevel = passwordLevel;
            return this;
        }

        public TransactionResultBuilder setPasswordCheck(PasswordCheck passwordCheck) {
            this.passwordCheck = passwordCheck;
            return this;
        }

        public TransactionResultBuilder setOpenPreAuthorisations(List<OpenPreAuthorisation> openPreAuthorisations) {
            this.openPreAuthorisations = openPreAuthorisations;
            return this;
        }

        public TransactionResultBuilder setElmeVersionInfo(ElmeVersionInfo elmeVersionInfo) {
            this.elmeVersionInfo = elmeVersionInfo;
            return this;
        }

        public TransactionResultBuilder setCashbackPossible(Boolean cashbackPossible) {
            this.cashbackPossible = cashbackPossible;
            return this;
        }

        /**
         * The setters from here on fill the seventeen transaction-specific fields rather than the
         * BaseResult ones.
         */
        public TransactionResultBuilder setPaymentSTAN(String paymentSTAN) {
            this.paymentSTAN = paymentSTAN;
            return this;
        }

        public TransactionResultBuilder setAmount(Money amount) {
            this.amount = amount;
            return this;
        }

        public TransactionResultBuilder setTimestamp(String timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public TransactionResultBuilder setAcquirerId(String acquirerId) {
            this.acquirerId = acquirerId;
            return this;
        }

        public TransactionResultBuilder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public TransactionResultBuilder setCard(PaymentCard card) {
            this.card = card;
            return this;
        }

        public TransactionResultBuilder setReceiptNumber(String receiptNumber) {
            this.receiptNumber = receiptNumber;
            return this;
        }

        public TransactionResultBuilder setMerchantId(String merchantId) {
            this.merchantId = merchantId;
            return this;
        }

        public TransactionResultBuilder setCardHolderAuthentication(String cardHolderAuthentication) {
            this.cardHolderAuthentication = cardHolderAuthentication;
            return this;
        }

        public TransactionResultBuilder setAuthorisationType(String authorisationType) {
            this.authorisationType = authorisationType;
            return this;
        }

        public TransactionResultBuilder setApprovalCode(String approvalCode) {
            this.approvalCode = approvalCode;
            return this;
        }

        public TransactionResultBuilder setActionCode(String actionCode) {
            this.actionCode = actionCode;
            return this;
        }

        public TransactionResultBuilder setReturnCode(String returnCode) {
            this.returnCode = returnCode;
            return this;
        }

        public TransactionResultBuilder setAnswerCode(String answerCode) {
            this.answerCode = answerCode;
            return this;
        }

        public TransactionResultBuilder setWorkstationId(String workstationId) {
            this.workstationId = workstationId;
            return this;
        }

        public TransactionResultBuilder setTrxReferenceNumber(String trxReferenceNumber) {
            this.trxReferenceNumber = trxReferenceNumber;
            return this;
        }

        /**
         * Spelled with a lowercase e to match the geteReceiptUrl accessor.
         */
        public TransactionResultBuilder seteReceiptUrl(String eReceiptUrl) {
            this.eReceiptUrl = eReceiptUrl;
            return this;
        }

        /**
         * Builds a new TransactionResult from the builder's current field values on every call.
         * The builder keeps its state, so two calls give two separate results that share the same
         * referenced objects. Later setter calls affect only results created afterwards. Tracing
         * the example above, getAmount() returns m, while getApprovalCode() and every other unset
         * String return null.
         */
        public TransactionResult createTransactionResult() {
            return new TransactionResult(state, errorCode, errorText, transactionOverview, terminalId, terminalConfiguration, oamServerApplications, cardCircuits, requestTypes, reconciliationResponse, transactionDeclineInformation, paymentAuthenticationDetails, trackingToken, passwordLevel, passwordCheck, openPreAuthorisations, elmeVersionInfo, cashbackPossible, paymentSTAN, amount, timestamp, acquirerId, requestId, card, receiptNumber, merchantId, cardHolderAuthentication, authorisationType, approvalCode, actionCode, returnCode, answerCode, workstationId, trxReferenceNumber, eReceiptUrl);
        }
    }
}
