/*
 * Holds one payment request as a set of values fixed at construction, created through a generic
 * builder. Callers start at builder(), chain setters that each store one value and return self(),
 * then call build(), which passes the builder to the protected constructor that copies every field
 * across. Only the type is required: both the type setter and the constructor reject null. Two
 * fields get defaults at build time when their setters were never called: a generated request id
 * and SINGLE socket mode. checkAmountNotNullAndPositive lets callers test whether the amount fits
 * the chosen type.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.AgeVerification;
import eu.elnerex.mapi.core.api.request.CardCircuitCollectionRequest;
import eu.elnerex.mapi.core.api.request.CardInformation;
import eu.elnerex.mapi.core.payment.eReceipt.EReceiptAdditionalTextRequest;
import eu.elnerex.mapi.core.payment.receipt.AdditionalReceiptTextRequest;
import eu.elnerex.mapi.core.util.Id;

import net.jcip.annotations.Immutable;

import java.math.BigDecimal;
import java.util.List;

/**
 * Fields are read through accessor methods named like the fields, with no get prefix; Payment
 * itself has no setters, so every value comes from the builder.
 */
@Immutable
public class Payment {

    /**
     * Filled from the builder when requestId() was called on it, otherwise from Id.generate() at
     * construction, so each payment built without an explicit id calls the generator once.
     */
    private String requestId;

    /**
     * Required; the constructor throws NullPointerException if it is still null, which happens
     * when build() runs before type() was ever called on the builder.
     */
    private final Type type;

    /**
     * May be null; whether that is acceptable depends on type, as checkAmountNotNullAndPositive
     * shows.
     */
    private final Money amount;

    private final Money tipAmount;

    private final Money cashBackAmount;

    private final String transactionId;

    private final String lastReceiptNumber;

    private final String merchantReference;

    private final String merchantReferenceIdentifier;

    private final String approvalCode;

    private final RequestType originalTransactionRequestType;

    private final String additionalHostData;

    /**
     * Defaults to SocketMode.SINGLE when the builder's socketMode setter was never used.
     */
    private SocketMode socketMode;

    private final CardCircuit cardCircuit;

    /**
     * The constructor keeps the builder's list reference as is, so later changes to the list that
     * was passed in are visible through the accessors.
     */
    private final List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequestList;

    private final List<AdditionalReceiptTextRequest> additionalReceiptTextRequestList;

    private final GermanEichrecht germanEichrecht;

    private final String posTimestamp;

    private final CardInformation cardInformation;

    private final String voiceReferralAID;

    private final String paymentCorrelationId;

    private final CardCircuitCollectionRequest cardCircuitCollectionRequest;

    /**
     * Boxed, so null means not given; neither the builder nor the constructor replaces it with
     * zero.
     */
    private final Integer referenceNumber;

    private final String token;

    /**
     * Boxed Boolean: null, false and true stay three separate states.
     */
    private final Boolean sendDigitalReceiptURL;

    /**
     * Still copied from the builder and reported by toString even though deprecated.
     */
    @Deprecated
    private final ReceiptMode receiptMode;

    private AgeVerification ageVerification;
    private HashAlgorithm hashAlgorithm;

    private String customerSaltIndex;
    private String hashData;
    private String account;
    /**
     * Primitive, so it is false unless the builder setter was called with true.
     */
    private boolean supportOfPartialApproval;

    private String acquirerDiscretionaryData;
    private String myCCVShopLocationId;

    /**
     * Called only from the constructor, once per built payment that had no explicit request id.
     */
    private static String defaultRequestId() {
        return Id.generate();
    }
    /**
     * Applied in the constructor rather than in the builder field, so the builder itself holds a
     * null socket mode until socketMode() is called.
     */
    private static SocketMode defaultSocketMode() {
        return SocketMode.SINGLE;
    }

    /**
     * Protected so subclasses of the builder can build subclasses of Payment through this
     * constructor. Example: builder().type(Type.SALE).build() ends with a generated requestId,
     * socketMode SINGLE, supportOfPartialApproval false and every other field null.
     */
    protected Payment(final PaymentBuilder<?, ?> builder) {
        // Checks the set flag, not the value: requestId(null) leaves requestIdSet true, so the
        // payment keeps a null id and the generator is not called.
        this.requestId = builder.requestIdSet ? builder.requestIdValue : defaultRequestId();
        this.type = builder.type;

        // Second guard for the required type, needed because nothing forces type() to be called on
        // the builder before build().
        if (this.type == null) {
            throw new NullPointerException("type is marked non-null but is null");
        }

        this.amount = builder.amount;
        this.tipAmount = builder.tipAmount;
        this.cashBackAmount = builder.cashBackAmount;
        this.transactionId = builder.transactionId;
        this.lastReceiptNumber = builder.lastReceiptNumber;
        this.merchantReference = builder.merchantReference;
        this.merchantReferenceIdentifier = builder.merchantReferenceIdentifier;
        this.approvalCode = builder.approvalCode;
        this.originalTransactionRequestType = builder.originalTransactionRequestType;
        this.additionalHostData = builder.additionalHostData;
        // Same flag rule as the request id: socketMode(null) yields a null socket mode, not
        // SINGLE.
        this.socketMode = builder.socketModeSet ? builder.socketModeValue : defaultSocketMode();
        this.cardCircuit = builder.cardCircuit;
        this.eReceiptAdditionalTextRequestList = builder.eReceiptAdditionalTextRequestList;
        this.additionalReceiptTextRequestList = builder.additionalReceiptTextRequestList;
        this.germanEichrecht = builder.germanEichrecht;
        this.posTimestamp = builder.posTimestamp;
        this.cardInformation = builder.cardInformation;
        this.voiceReferralAID = builder.voiceReferralAID;
        this.paymentCorrelationId = builder.paymentCorrelationId;
        this.cardCircuitCollectionRequest = builder.cardCircuitCollectionRequest;
        this.referenceNumber = builder.referenceNumber;
        this.token = builder.token;
        this.sendDigitalReceiptURL = builder.sendDigitalReceiptURL;
        this.receiptMode = builder.receiptMode;
        this.ageVerification = builder.ageVerification;
        this.hashAlgorithm = builder.hashAlgorithm;

        this.customerSaltIndex = builder.customerSaltIndex;
        this.hashData = builder.hashData;
        this.account = builder.account;
        this.supportOfPartialApproval = builder.supportOfPartialApproval;
        this.acquirerDiscretionaryData = builder.acquirerDiscretionaryData;
        this.myCCVShopLocationId = builder.myCCVShopLocationId;
    }

    /**
     * Returns a fresh PaymentBuilderImpl each time. build() can be called more than once on one
     * builder; each call makes a new Payment and, when no id was set, a new generated id.
     */
    public static PaymentBuilder<?, ?> builder() {
        return new PaymentBuilderImpl();
    }

    /**
     * C is the product type and B the concrete builder type; setters return B via self(), so a
     * subclass builder can chain its own setters after inherited ones without casts.
     */
    public static abstract class PaymentBuilder<C extends Payment, B extends PaymentBuilder<C, B>> {
        /**
         * Kept with requestIdSet so the constructor can tell an unset id from an explicitly chosen
         * one, including an explicit null.
         */
        private String requestIdValue;
        private boolean requestIdSet;
        private Type type;
        private Money amount;
        private Money tipAmount;
        private Money cashBackAmount;
        private String transactionId;
        private String lastReceiptNumber;
        private String merchantReference;
        private String merchantReferenceIdentifier;
        private String approvalCode;
        private RequestType originalTransactionRequestType;
        private String additionalHostData;
        /**
         * Paired with socketModeSet for the same reason as the request id pair.
         */
        private SocketMode socketModeValue;
        private boolean socketModeSet;
        private CardCircuit cardCircuit;
        private List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequestList;
        private List<AdditionalReceiptTextRequest> additionalReceiptTextRequestList;
        private GermanEichrecht germanEichrecht;

        private String posTimestamp;

        private CardInformation cardInformation;

        private String voiceReferralAID;
        private String paymentCorrelationId;
        private CardCircuitCollectionRequest cardCircuitCollectionRequest;
        private Integer referenceNumber;
        private String token;
        private Boolean sendDigitalReceiptURL;
        @Deprecated
        private ReceiptMode receiptMode;

        private AgeVerification ageVerification;

        private HashAlgorithm hashAlgorithm;

        private String customerSaltIndex;
        private String hashData;
        private String account;

        /**
         * Primitive, so an unset builder yields false.
         */
        private boolean supportOfPartialApproval;

        private String acquirerDiscretionaryData;
        private String myCCVShopLocationId;

        /**
         * Each setter overwrites any earlier value; calling one twice keeps the last value, and
         * none of them validate except type().
         */
        public B account(final String account)
        {
            this.account = account;
            return self();
        }

        public B acquirerDiscretionaryData(final String acquirerDiscretionaryData)
        {
            this.acquirerDiscretionaryData = acquirerDiscretionaryData;
            return self();
        }

        public B additionalHostData(final String additionalHostData)
        {
            this.additionalHostData = additionalHostData;
            return self();
        }

        /**
         * Stores the caller's list reference; no copy is made here or in the constructor.
         */
        public B additionalReceiptTextRequestList(final List<AdditionalReceiptTextRequest> additionalReceiptTextRequestList)
        {
            this.additionalReceiptTextRequestList = additionalReceiptTextRequestList;
            return self();
        }

        public B ageVerification(final AgeVerification ageVerification)
        {
            this.ageVerification = ageVerification;
            return self();
        }

        public B amount(final Money amount)
        {
            this.amount = amount;
            return self();
        }

        public B approvalCode(final String approvalCode)
        {
            this.approvalCode = approvalCode;
            return self();
        }

        public B cardCircuit(final CardCircuit cardCircuit)
        {
            this.cardCircuit = cardCircuit;
            return self();
        }

        public B cardCircuitCollectionRequest(final CardCircuitCollectionRequest cardCircuitCollectionRequest)
        {
            this.cardCircuitCollectionRequest = cardCircuitCollectionRequest;
            return self();
        }

        public B cardInformation(final CardInformation cardInformation)
        {
            this.cardInformation = cardInformation;
            return self();
        }

        public B cashBackAmount(final Money cashBackAmount)
        {
            this.cashBackAmount = cashBackAmount;
            return self();
        }

        public B customerSaltIndex(final String customerSaltIndex)
        {
            this.customerSaltIndex = customerSaltIndex;
            return self();
        }

        public B eReceiptAdditionalTextRequestList(final List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequestList)
        {
            this.eReceiptAdditionalTextRequestList = eReceiptAdditionalTextRequestList;
            return self();
        }

        public B germanEichrecht(final GermanEichrecht germanEichrecht)
        {
            this.germanEichrecht = germanEichrecht;
            return self();
        }

        public B hashAlgorithm(final HashAlgorithm hashAlgorithm)
        {
            this.hashAlgorithm = hashAlgorithm;
            return self();
        }

        public B hashData(final String hashData)
        {
            this.hashData = hashData;
            return self();
        }

        public B lastReceiptNumber(final String lastReceiptNumber)
        {
            this.lastReceiptNumber = lastReceiptNumber;
            return self();
        }

        public B merchantReference(final String merchantReference)
        {
            this.merchantReference = merchantReference;
            return self();
        }

        public B merchantReferenceIdentifier(final String merchantReferenceIdentifier)
        {
            this.merchantReferenceIdentifier = merchantReferenceIdentifier;
            return self();
        }

        public B myCCVShopLocationId(final String myCCVShopLocationId)
        {
            this.myCCVShopLocationId = myCCVShopLocationId;
            return self();
        }

        public B originalTransactionRequestType(final RequestType originalTransactionRequestType)
        {
            this.originalTransactionRequestType = originalTransactionRequestType;
            return self();
        }

        public B paymentCorrelationId(final String paymentCorrelationId)
        {
            this.paymentCorrelationId = paymentCorrelationId;
            return self();
        }

        public B posTimestamp(final String posTimestamp)
        {
            this.posTimestamp = posTimestamp;
            return self();
        }

        @Deprecated
        public B receiptMode(final ReceiptMode receiptMode)
        {
            this.receiptMode = receiptMode;
            return self();
        }

        public B referenceNumber(final Integer referenceNumber)
        {
            this.referenceNumber = referenceNumber;
            return self();
        }

        /**
         * Records the value and marks it set; this is the only way to avoid a generated id on the
         * built payment.
         */
        public B requestId(final String requestId)
        {
            this.requestIdValue = requestId;
            this.requestIdSet = true;
            return self();
        }

        public B sendDigitalReceiptURL(final Boolean sendDigitalReceiptURL)
        {
            this.sendDigitalReceiptURL = sendDigitalReceiptURL;
            return self();
        }

        /**
         * Marks the socket mode as set, so the SINGLE default is skipped even when the argument is
         * null.
         */
        public B socketMode(final SocketMode socketMode)
        {
            this.socketModeValue = socketMode;
            this.socketModeSet = true;
            return self();
        }

        public B supportOfPartialApproval(final boolean supportOfPartialApproval)
        {
            this.supportOfPartialApproval = supportOfPartialApproval;
            return self();
        }

        public B tipAmount(final Money tipAmount)
        {
            this.tipAmount = tipAmount;
            return self();
        }

        /**
         * Shows raw builder state: requestId$value and socketMode$value print null until their
         * setters are called, because defaults are applied only when the Payment is constructed.
         */
        @Override
        public String toString()
        {
            return "Payment.PaymentBuilder(requestId$value=" + this.requestIdValue
                    + ", type=" + this.type
                    + ", amount=" + this.amount
                    + ", tipAmount=" + this.tipAmount
                    + ", cashBackAmount=" + this.cashBackAmount
                    + ", transactionId=" + this.transactionId
                    + ", lastReceiptNumber=" + this.lastReceiptNumber
                    + ", merchantReference=" + this.merchantReference
                    + ", merchantReferenceIdentifier=" + this.merchantReferenceIdentifier
                    + ", approvalCode=" + this.approvalCode
                    + ", originalTransactionRequestType=" + this.originalTransactionRequestType
                    + ", additionalHostData=" + this.additionalHostData
                    + ", socketMode$value=" + this.socketModeValue
                    + ", cardCircuit=" + this.cardCircuit
                    + ", eReceiptAdditionalTextRequestList=" + this.eReceiptAdditionalTextRequestList
                    + ", additionalReceiptTextRequestList=" + this.additionalReceiptTextRequestList
                    + ", germanEichrecht=" + this.germanEichrecht
                    + ", posTimestamp=" + this.posTimestamp
                    + ", cardInformation=" + this.cardInformation
                    + ", voiceReferralAID=" + this.voiceReferralAID
                    + ", paymentCorrelationId=" + this.paymentCorrelationId
                    + ", cardCircuitCollectionRequest=" + this.cardCircuitCollectionRequest
                    + ", referenceNumber=" + this.referenceNumber
                    + ", token=" + this.token
                    + ", sendDigitalReceiptURL=" + this.sendDigitalReceiptURL
                    + ", receiptMode=" + this.receiptMode
                    + ", ageVerification=" + this.ageVerification
                    + ", hashAlgorithm=" + this.hashAlgorithm
                    + ", customerSaltIndex=" + this.customerSaltIndex
                    + ", hashData=" + this.hashData
                    + ", account=" + this.account
                    + ", supportOfPartialApproval=" + this.supportOfPartialApproval
                    + ", acquirerDiscretionaryData=" + this.acquirerDiscretionaryData
                    + ", myCCVShopLocationId=" + this.myCCVShopLocationId
                    + ")";
        }

        public B token(final String token)
        {
            this.token = token;
            return self();
        }

        public B transactionId(final String transactionId)
        {
            this.transactionId = transactionId;
            return self();
        }

        /**
         * Fails fast with NullPointerException on null, so a bad type is reported at the call that
         * passed it rather than later at build().
         */
        public B type(final Type type)
        {
            if (type == null) {
                throw new NullPointerException("type is marked non-null but is null");
            }

            this.type = type;
            return self();
        }

        public B voiceReferralAID(final String voiceReferralAID)
        {
            this.voiceReferralAID = voiceReferralAID;
            return self();
        }

        /**
         * Implementations return this, typed as B, so chained calls keep the concrete builder
         * type.
         */
        protected abstract B self();

        /**
         * Creates the product from the builder's current state; the builder is not reset
         * afterwards.
         */
        public abstract C build();
    }

    /**
     * The builder handed out by Payment.builder(); it fixes both type parameters so build()
     * returns a plain Payment.
     */
    private static final class PaymentBuilderImpl extends PaymentBuilder<Payment, PaymentBuilderImpl> {

        @Override
        protected PaymentBuilderImpl self() {
            return this;
        }

        @Override
        public Payment build() {
            return new Payment(this);
        }
    }

    /**
     * Reads through the accessors, so unlike the builder's toString it shows the generated request
     * id and the default socket mode.
     */
    @Override
    public String toString() {
        return "Payment(requestId=" + requestId()
                + ", type=" + type()
                + ", amount=" + amount()
                + ", tipAmount=" + tipAmount()
                + ", cashBackAmount=" + cashBackAmount()
                + ", transactionId=" + transactionId()
                + ", lastReceiptNumber=" + lastReceiptNumber()
                + ", merchantReference=" + merchantReference()
                + ", merchantReferenceIdentifier=" + merchantReferenceIdentifier()
                + ", approvalCode=" + approvalCode()
                + ", originalTransactionRequestType=" + originalTransactionRequestType()
                + ", additionalHostData=" + additionalHostData()
                + ", socketMode=" + socketMode()
                + ", cardCircuit=" + cardCircuit()
                + ", eReceiptAdditionalTextRequestList=" + eReceiptAdditionalTextRequestList()
                + ", additionalReceiptTextRequestList=" + additionalReceiptTextRequestList()
                + ", germanEichrecht=" + germanEichrecht()
                + ", posTimestamp=" + posTimestamp()
                + ", cardInformation=" + cardInformation()
                + ", voiceReferralAID=" + voiceReferralAID()
                + ", paymentCorrelationId=" + paymentCorrelationId()
                + ", cardCircuitCollectionRequest=" + cardCircuitCollectionRequest()
                + ", referenceNumber=" + referenceNumber()
                + ", token=" + token()
                + ", sendDigitalReceiptURL=" + sendDigitalReceiptURL()
                + ", receiptMode=" + receiptMode()
                + ", ageVerification=" + ageVerification()
                + ", hashAlgorithm=" + hashAlgorithm()
                + ", customerSaltIndex=" + customerSaltIndex()
                + ", hashData=" + hashData()
                + ", account=" + account()
                + ", supportOfPartialApproval=" + supportOfPartialApproval()
                + ", acquirerDiscretionaryData=" + acquirerDiscretionaryData()
                + ", myCCVShopLocationId=" + myCCVShopLocationId()
                + ")";
    }

    /**
     * Kinds of request a payment can carry; VOID, GIFT_CARD_BALANCE and
     * ACTIVATE_RECHARGE_GIFT_CARD are the ones exempt from the amount check.
     */
    public enum Type {
        SALE, REFUND, PREAUTHORIZATION, EXTENDED_PREAUTHORIZATION, FINANCIAL_ADVICE, EXTENDED_FINANCIAL_ADVICE, CARD_CIRCUIT,
        VOID, RESERVATION, AUTHORISATION_BY_VOICE, AUTHORISE, CAPTURE,
        GIFT_CARD_BALANCE, ACTIVATE_RECHARGE_GIFT_CARD, ACCOUNT_VERIFICATION
    }

    /**
     * Either the generated id or whatever was given to the builder's requestId(), null included.
     */
    public String requestId() {
        return this.requestId;
    }

    public Type type() {
        return this.type;
    }

    public Money amount() {
        return this.amount;
    }

    public Money tipAmount() {
        return this.tipAmount;
    }

    public Money cashBackAmount() {
        return this.cashBackAmount;
    }

    public String transactionId() {
        return this.transactionId;
    }

    public String lastReceiptNumber() {
        return this.lastReceiptNumber;
    }

    public String merchantReference() {
        return this.merchantReference;
    }

    public String merchantReferenceIdentifier() {
        return this.merchantReferenceIdentifier;
    }

    public String approvalCode() {
        return this.approvalCode;
    }

    public RequestType originalTransactionRequestType() {
        return this.originalTransactionRequestType;
    }

    public String additionalHostData() {
        return this.additionalHostData;
    }

    /**
     * SINGLE unless the builder set another value, which may be null.
     */
    public SocketMode socketMode() {
        return this.socketMode;
    }

    public CardCircuit cardCircuit() {
        return this.cardCircuit;
    }

    /**
     * Returns the same list reference as eReceiptAdditionalTextRequests().
     */
    public List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequestList() {
        return this.eReceiptAdditionalTextRequestList;
    }

    public List<AdditionalReceiptTextRequest> additionalReceiptTextRequestList() {
        return this.additionalReceiptTextRequestList;
    }

    public GermanEichrecht germanEichrecht() {
        return this.germanEichrecht;
    }

    public String posTimestamp() {
        return this.posTimestamp;
    }

    public CardInformation cardInformation() {
        return this.cardInformation;
    }

    public String voiceReferralAID() {
        return this.voiceReferralAID;
    }

    public String paymentCorrelationId() {
        return this.paymentCorrelationId;
    }

    public CardCircuitCollectionRequest cardCircuitCollectionRequest() {
        return this.cardCircuitCollectionRequest;
    }

    public Integer referenceNumber() {
        return this.referenceNumber;
    }

    public String token() {
        return this.token;
    }
    public Boolean sendDigitalReceiptURL() {
        return this.sendDigitalReceiptURL;
    }

    @Deprecated
    public ReceiptMode receiptMode() {
        return this.receiptMode;
    }

    public AgeVerification ageVerification(){
        return this.ageVerification;
    }

    public HashAlgorithm hashAlgorithm() {
        return hashAlgorithm;
    }

    public String customerSaltIndex() {
        return customerSaltIndex;
    }

    public String hashData() {
        return hashData;
    }

    public String account() {
        return account;
    }

    /**
     * False when the builder setter was never called.
     */
    public boolean supportOfPartialApproval() {
        return supportOfPartialApproval;
    }

    public String acquirerDiscretionaryData() {
        return acquirerDiscretionaryData;
    }

    public String myCCVShopLocationId() {
        return myCCVShopLocationId;
    }

    /**
     * Returns true when the amount is missing or not positive for a type that requires an amount
     * (every type except VOID, GIFT_CARD_BALANCE and ACTIVATE_RECHARGE_GIFT_CARD).
     */
    public boolean checkAmountNotNullAndPositive() {
        // Evaluation stops at the first exempt type, so for those the amount is never read.
        // Examples: SALE with amount 0.00 gives true, since BigDecimal compareTo ignores scale and
        // 0.00 compares equal to zero; REFUND with 12.50 gives false; SALE with a null Money or a
        // Money whose value is null gives true; VOID with no amount gives false.
        return !Type.VOID.equals(type()) && !Type.GIFT_CARD_BALANCE.equals(type())  && !Type.ACTIVATE_RECHARGE_GIFT_CARD.equals(type()) && (amount() == null || amount().value() == null || amount().value().compareTo(BigDecimal.ZERO) <= 0);
    }

    /**
     * Alias of eReceiptAdditionalTextRequestList(); both return the same field.
     */
    public List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequests() {
        return eReceiptAdditionalTextRequestList;
    }

    /**
     * Alias of requestId(); both read the same field.
     */
    public String id() {
        return requestId;
    }
}
