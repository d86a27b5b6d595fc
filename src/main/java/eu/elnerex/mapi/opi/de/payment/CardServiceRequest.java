/*
 * Builds the CardServiceRequest messages, serialised with Simple XML, that ask an external card
 * terminal to pay, refund, reverse, pre-authorise, read a card, reprint a ticket, repeat its last
 * message or abort. Each public static factory picks a RequestType. The payment factories delegate
 * to buildPaymentRequest, which turns a Payment and the ExternalTerminal settings into POS data
 * and a DefaultPrivateData block, and then they attach their own card circuits, card value or
 * original transaction. Every factory that resets the shared static privateDataBuilder is
 * synchronized on the class. Helpers such as addPasswordLevelToPrivateData write into that
 * builder, so they may only run inside such a factory after the reset. Instances come either from
 * the private constructor or from a single-use Builder.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.CardReadRequest;
import eu.elnerex.mapi.core.api.response.result.NFCData;
import eu.elnerex.mapi.core.api.response.result.privateData.AdditionalReceiptText;
import eu.elnerex.mapi.core.api.response.result.privateData.CardCircuitCollection;
import eu.elnerex.mapi.core.api.response.result.privateData.CardRead;
import eu.elnerex.mapi.core.api.response.result.privateData.DefaultPrivateData;
import eu.elnerex.mapi.core.api.response.result.privateData.ExternalTransaction;
import eu.elnerex.mapi.core.api.response.result.privateData.MerchandiseDataContainer;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.CardCircuitStateType;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.Id;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Root element of the message; inherited Request fields such as requestType, requestId,
 * workstationId, posData and privateData are filled by the factories below.
 */
@Root(name = "CardServiceRequest")
public class CardServiceRequest extends Request {

    /**
     * Shared by all threads. Each synchronized factory replaces it with a fresh builder before
     * filling it, so a value set for one request cannot leak into the next, and the class lock
     * keeps two factories from interleaving on it.
     */
    private static DefaultPrivateData.DefaultPrivateDataBuilder privateDataBuilder;

    /**
     * Optional element, null unless set; only sale, accountVerification and cardCircuit fill it.
     */
    @Element(name = "CardCircuitCollection", required = false)
    protected CardCircuitCollection cardCircuitCollection;
    /**
     * Only sale sets this, and only for a payment that carries card information.
     */
    @Element(name = "CardValue", required = false)
    protected CardValue cardValue;
    /**
     * Set by reversal and addOriginalTransactionToRequest, and only when a transactionId or
     * approvalCode is present.
     */
    @Element(name = "OriginalTransaction", required = false)
    protected OriginalTransaction originalTransaction;

    /**
     * For payment requests this id comes from the Payment; for abort, repeat-last-message, ticket
     * and card-read requests it is freshly generated.
     */
    public String requestId() {
        return requestId;
    }

    /**
     * Starts from the generic payment request, then replaces its POS data with a version that also
     * carries pre-selected card, tip, cash-back and language values. Card circuits and keyed card
     * data are added when the payment supplies them.
     */
    public static CardServiceRequest sale(final Payment payment, final String workstationId, final boolean usePreSelectedCard, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        // buildPaymentRequest is synchronized, so the shared privateDataBuilder is not used concurrently.
        final CardServiceRequest cardServiceRequest = buildPaymentRequest(payment, workstationId, socketMode, externalTerminal, RequestType.CARD_PAYMENT);

        // Only the timestamp and merchant reference are carried over from the POS data that
        // buildPaymentRequest produced. The language code is set again below because this builder
        // starts empty.
        final POSData.POSDataBuilder posDataBuilder = POSData.builder()
            .timestamp(cardServiceRequest.posData.getTimestamp())
            .merchantReference(cardServiceRequest.posData.getMerchantReference());
        // The flag is only ever set to true; when false it is simply left unset on the builder.
        if (usePreSelectedCard) {
            posDataBuilder.usePreSelectedCard(true);
        }
        final Money tipAmount = payment.tipAmount();
        // Tip and cash-back are optional, and their values go in only when the payment has them.
        if (tipAmount != null) {
            posDataBuilder.tipAmount(tipAmount.value());
        }
        final Money cashBackAmount = payment.cashBackAmount();
        if (cashBackAmount != null) {
            posDataBuilder.cashBackAmount(cashBackAmount.value());
        }
        if (externalTerminal.languageCode() != null) {
            posDataBuilder.languageCode(externalTerminal.languageCode().value());
        }

        // Nothing is added unless a circuit state is given. Here the typed cardCircuits list wins
        // over the raw cardCircuitCollection strings; accountVerification checks them in the
        // opposite order.
        if (payment.cardCircuitCollectionRequest() != null && payment.cardCircuitCollectionRequest().cardCircuitState() != null) {
            if (!ObjectUtils.isEmpty(payment.cardCircuitCollectionRequest().cardCircuits())) {
                // Each enum circuit is sent as its constant name, and the state is sent as its
                // toString() text.
                final List<String> cardCircuitNames = payment.cardCircuitCollectionRequest().cardCircuits().stream().map(cardCircuit -> cardCircuit.name()).collect(Collectors.toUnmodifiableList());
                cardServiceRequest.cardCircuitCollection = new CardCircuitCollection(cardCircuitNames, payment.cardCircuitCollectionRequest().cardCircuitState().toString());
            } else if (!ObjectUtils.isEmpty(payment.cardCircuitCollectionRequest().cardCircuitCollection())) {
                // if cardCircuits are not set -> we forward cardCircuitCollection
                cardServiceRequest.cardCircuitCollection = new CardCircuitCollection(payment.cardCircuitCollectionRequest().cardCircuitCollection(), payment.cardCircuitCollectionRequest().cardCircuitState().toString());
            }
        }

        // Keyed card entry: the PAN, CVV2 and expiry date go into CardValue with the first flag
        // true and the four middle values left null.
        if (payment.cardInformation() != null) {
            cardServiceRequest.cardValue = new CardValue(true, payment.cardInformation().cardPan(), payment.cardInformation().cvv2(), null, null, null, null, payment.cardInformation().expiryDate());
        }
        // Must come after everything added to posDataBuilder, since it replaces the POS data built
        // in buildPaymentRequest.
        cardServiceRequest.posData = posDataBuilder.build();
        return cardServiceRequest;
    }

    /**
     * Refund, voice authorisation, gift card balance and gift card activation need nothing beyond
     * what buildPaymentRequest fills from the payment.
     */
    public static CardServiceRequest refund(final Payment payment, final String workstationId, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        return buildPaymentRequest(payment, workstationId, socketMode, externalTerminal, RequestType.PAYMENT_REFUND);
    }

    public static CardServiceRequest authorisationByVoice(final Payment payment, final String workstationId, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        return buildPaymentRequest(payment, workstationId, socketMode, externalTerminal, RequestType.AUTHORISATION_BY_VOICE);
    }

    public static CardServiceRequest giftCardBalance(final Payment payment, final String workstationId, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        return buildPaymentRequest(payment, workstationId, socketMode, externalTerminal, RequestType.GIFT_CARD_BALANCE);
    }

    public static CardServiceRequest giftCardActivation(final Payment payment, final String workstationId, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        return buildPaymentRequest(payment, workstationId, socketMode, externalTerminal, RequestType.GIFT_CARD_ACTIVATION);
    }

    /**
     * Like a plain payment request plus optional card circuits; here the state is sent as its enum
     * name.
     */
    public static CardServiceRequest accountVerification(final Payment payment, final String workstationId, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        final CardServiceRequest cardServiceRequest = buildPaymentRequest(payment, workstationId, socketMode, externalTerminal, RequestType.ACCOUNT_VERIFICATION);
        if (payment.cardCircuitCollectionRequest() != null && payment.cardCircuitCollectionRequest().cardCircuitState() != null) {
            // The raw collection of circuit strings takes precedence, and the enum list is only
            // converted when that collection is empty.
            if (ObjectUtils.isNotEmpty(payment.cardCircuitCollectionRequest().cardCircuitCollection())) {
                // If both cardCircuitCollection and cardCircuits are not null cardCircuits will be ignored
                cardServiceRequest.cardCircuitCollection = new CardCircuitCollection(payment.cardCircuitCollectionRequest().cardCircuitCollection(), payment.cardCircuitCollectionRequest().cardCircuitState().name());
            } else if (ObjectUtils.isNotEmpty(payment.cardCircuitCollectionRequest().cardCircuits())) {
                // If cardCircuitCollection is null but cardCircuits is not, construct string collection from CardCircuit enum type to string
                final List<String> cardCircuitStrings = payment.cardCircuitCollectionRequest().cardCircuits().stream()
                    .map(CardCircuit::name)
                    .collect(Collectors.toList());
                cardServiceRequest.cardCircuitCollection = new CardCircuitCollection(cardCircuitStrings, payment.cardCircuitCollectionRequest().cardCircuitState().name());
            }
        }

        return cardServiceRequest;
    }

    /**
     * Points to the transaction being reversed through a STAN taken from transactionId, plus an
     * approval code placed either in OriginalTransaction or in private data.
     */
    public static CardServiceRequest reversal(final Payment payment, final String workstationId, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        final CardServiceRequest cardServiceRequest = buildPaymentRequest(payment, workstationId, socketMode, externalTerminal, RequestType.PAYMENT_REVERSAL);
        // The element exists only if at least one of the two identifiers is present. The branches
        // below write into it only when one of them is non-empty, so they never meet a null
        // element.
        if (ObjectUtils.isNotEmpty(payment.transactionId()) || ObjectUtils.isNotEmpty(payment.approvalCode())) {
            cardServiceRequest.originalTransaction = new OriginalTransaction();
        }

        if (ObjectUtils.isNotEmpty(payment.transactionId())) {
            cardServiceRequest.originalTransaction.stan(payment.transactionId());
        }

        // When the original request type is known, the approval code travels as an
        // ExternalTransaction in private data together with that type's value. OriginalTransaction
        // then holds only the STAN, or stays empty without a transactionId. Example: transactionId
        // 42, approvalCode A7 and no type give OriginalTransaction stan 42, aid A7.
        if (ObjectUtils.isNotEmpty(payment.originalTransactionRequestType()) && ObjectUtils.isNotEmpty(payment.approvalCode())) {
            // The cast holds because buildPaymentRequest stores the DefaultPrivateData built from
            // privateDataBuilder.
            final DefaultPrivateData defaultPrivateData = (DefaultPrivateData) cardServiceRequest.privateData;
            defaultPrivateData.externalTransaction(new ExternalTransaction(payment.approvalCode(), payment.originalTransactionRequestType().value()));
        } else if (ObjectUtils.isNotEmpty(payment.approvalCode())) {
            cardServiceRequest.originalTransaction.aid(payment.approvalCode());
        }

        return cardServiceRequest;
    }

    /**
     * Needs no extra elements; its hash algorithm and salt index are still filled because
     * CARD_PREAUTHORIZATION is among the tokenization-compatible types.
     */
    public static CardServiceRequest preauthorization(final Payment payment, final String workstationId, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        return buildPaymentRequest(payment, workstationId, socketMode, externalTerminal, RequestType.CARD_PREAUTHORIZATION);
    }

    /**
     * Refers to an earlier transaction, attached by addOriginalTransactionToRequest after the
     * common fields are built.
     */
    public static CardServiceRequest extendedPreauthorization(final Payment payment, final String workstationId, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        final CardServiceRequest cardServiceRequest = buildPaymentRequest(payment, workstationId, socketMode, externalTerminal, RequestType.CARD_EXTENDED_PREAUTHORIZATION);
        addOriginalTransactionToRequest(cardServiceRequest, payment);
        return cardServiceRequest;
    }

    /**
     * Same shape as extendedPreauthorization, differing only in the request type.
     */
    public static CardServiceRequest financialAdvice(final Payment payment, final String workstationId, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        final CardServiceRequest cardServiceRequest = buildPaymentRequest(payment, workstationId, socketMode, externalTerminal, RequestType.FINANCIAL_ADVICE);
        addOriginalTransactionToRequest(cardServiceRequest, payment);
        return cardServiceRequest;
    }

    /**
     * Same shape as financialAdvice, with the extended request type.
     */
    public static CardServiceRequest extendedFinancialAdvice(final Payment payment, final String workstationId, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        final CardServiceRequest cardServiceRequest = buildPaymentRequest(payment, workstationId, socketMode, externalTerminal, RequestType.EXTENDED_FINANCIAL_ADVICE);
        addOriginalTransactionToRequest(cardServiceRequest, payment);
        return cardServiceRequest;
    }

    /**
     * Card payment restricted to one circuit: the collection holds just that circuit's name with
     * the state ACCEPTED. buildPaymentRequest never sets a collection, so nothing is replaced.
     */
    public static CardServiceRequest cardCircuit(final Payment payment, final CardCircuit cardCircuit, final String workstationId, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        final CardServiceRequest cardServiceRequest = buildPaymentRequest(payment, workstationId, socketMode, externalTerminal, RequestType.CARD_PAYMENT);
        cardServiceRequest.cardCircuitCollection = new CardCircuitCollection();
        cardServiceRequest.cardCircuitCollection.cardCircuits.add(cardCircuit.name());
        cardServiceRequest.cardCircuitCollection.cardCircuitState = CardCircuitStateType.ACCEPTED.toString();
        return cardServiceRequest;
    }

    /**
     * Carries no amount or payment data, only the workstation, the language code as its sole POS
     * data, the password level and a freshly generated request id.
     */
    public static synchronized CardServiceRequest abort(final String workstationId, final SocketMode socketMode, final ExternalTerminal externalTerminal) {

        final POSData.POSDataBuilder posDataBuilder = POSData.builder();
        // Reset before addPasswordLevelToPrivateData writes into it.
        privateDataBuilder = DefaultPrivateData.builder();

        if (externalTerminal.languageCode() != null) {
            posDataBuilder.languageCode(externalTerminal.languageCode().value());
        }

        addPasswordLevelToPrivateData(externalTerminal);

        final Builder builder = CardServiceRequest.newBuilder()
            .workstationId(workstationId)
            .requestType(RequestType.ABORT_REQUEST)
            .posData(posDataBuilder.build())
            .requestId(Id.generate())
            .privateData(privateDataBuilder.build())
            .elmeTunnelCallback(SocketMode.SINGLE.equals(socketMode) ? "true" : "false");

        return builder.build();
    }

    /**
     * Built through the private constructor, so requestType is overwritten from its CARD_PAYMENT
     * default.
     */
    public static synchronized CardServiceRequest repeatLastMessage(final String workstationId, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        // Reset as in the other factories; the password level is the only private data this
        // request can carry.
        privateDataBuilder = DefaultPrivateData.builder();

        addPasswordLevelToPrivateData(externalTerminal);

        final CardServiceRequest cardServiceRequest = new CardServiceRequest();
        cardServiceRequest.requestType = RequestType.REPEAT_LAST_MESSAGE;
        cardServiceRequest.workstationId = workstationId;
        cardServiceRequest.elmeTunnelCallback = SocketMode.SINGLE.equals(socketMode) ? "true" : "false";
        // An empty POSData with no language code, unlike abort.
        cardServiceRequest.posData = new POSData();
        cardServiceRequest.requestId = Id.generate();
        cardServiceRequest.privateData = privateDataBuilder.build();
        return cardServiceRequest;
    }

    /**
     * Private data may carry the merchant and customer e-mail addresses, each used only when
     * non-empty, plus the password level.
     */
    public static synchronized CardServiceRequest retrieveLastTicket(String workstationId, final SocketMode socketMode, ExternalTerminal externalTerminal) {
        privateDataBuilder = DefaultPrivateData.builder();
        if (StringUtils.isNotEmpty(externalTerminal.merchantEmailAddress())) {
            privateDataBuilder.merchantEmailAddress(externalTerminal.merchantEmailAddress());
        }
        if (StringUtils.isNotEmpty(externalTerminal.customerEmailAddress())) {
            privateDataBuilder.customerEmailAddress(externalTerminal.customerEmailAddress());
        }

        addPasswordLevelToPrivateData(externalTerminal);

        final Builder builder = CardServiceRequest.newBuilder()
            .requestType(RequestType.TICKET_REPRINT)
            .elmeTunnelCallback(SocketMode.SINGLE.equals(socketMode) ? "true" : "false")
            .posData(new POSData())
            .requestId(Id.generate())
            .workstationId(workstationId)
            .privateData(privateDataBuilder.build());

        return builder.build();
    }

    /**
     * Card read without payment: contactless, magnetic stripe and chip reading are all enabled,
     * and the CardRead part may add a hash algorithm and a customer salt index.
     */
    public static synchronized CardServiceRequest cardRead(final String workstationId, final SocketMode mode, final ExternalTerminal externalTerminal, final CardReadRequest cardReadRequest) {
        // Built through the private constructor, so the CARD_PAYMENT default is overwritten below.
        final CardServiceRequest cardServiceRequest = new CardServiceRequest();
        final POSData.POSDataBuilder posDataBuilder = POSData.builder();
        final CardRead.CardReadBuilder cardReadBuilder = CardRead.builder();
         privateDataBuilder = DefaultPrivateData.builder();

        if (externalTerminal.languageCode() != null) {
            posDataBuilder.languageCode(externalTerminal.languageCode().value());
        }
        cardServiceRequest.requestType = RequestType.CARD_READ;
        cardServiceRequest.elmeTunnelCallback = SocketMode.SINGLE.equals(mode) ? "true" : "false";

        cardReadBuilder.contactless(true)
            .magneticStripe(true)
            .chip(true);

        // An NFCData entry is added only when the caller asks for the Mifare UID; otherwise
        // private data has no NFC element.
        if (cardReadRequest.readMifareUID()) {
            privateDataBuilder.nfcData(new NFCData(true));
        }

        // Both the age verification object and its value must be non-empty; an object with an
        // empty value is dropped.
        if (!ObjectUtils.isEmpty(cardReadRequest.ageVerification()) && !ObjectUtils.isEmpty(cardReadRequest.ageVerification().value())) {
            privateDataBuilder.ageVerification(cardReadRequest.ageVerification());
        }

        if (cardReadRequest.hashAlgorithm() != null) {
            cardReadBuilder.hashAlgorithm(cardReadRequest.hashAlgorithm().value());
        }
        if (StringUtils.isNotEmpty(cardReadRequest.customerSaltIndex())) {
            cardReadBuilder.customerSaltIndex(cardReadRequest.customerSaltIndex());
        }
        addPasswordLevelToPrivateData(externalTerminal);

        // CardRead is attached last so it includes the hash fields set above; the password level
        // is already in privateDataBuilder by then.
        cardServiceRequest.privateData = privateDataBuilder.cardRead(cardReadBuilder.build()).build();
        cardServiceRequest.workstationId = workstationId;
        cardServiceRequest.posData = posDataBuilder.build();
        cardServiceRequest.requestId = Id.generate();
        return cardServiceRequest;
    }

    /**
     * Common core of the payment factories. It maps each optional Payment and ExternalTerminal
     * value into POS data, private data, merchandise data and card-read data, skipping null or
     * empty values. It then assembles the request with the payment's amount and the payment's own
     * requestId rather than a generated one. Several fields depend on requestType, as noted below.
     */
    private static synchronized CardServiceRequest buildPaymentRequest(final Payment payment, final String workstationId, final SocketMode socketMode, final ExternalTerminal externalTerminal, final RequestType requestType) {
        final POSData.POSDataBuilder posDataBuilder = POSData.builder();
        privateDataBuilder = DefaultPrivateData.builder();
        final CardRead.CardReadBuilder cardReadBuilder = CardRead.builder();
        final MerchandiseDataContainer.MerchandiseDataContainerBuilder merchandiseDataContainerBuilder = MerchandiseDataContainer.builder();

        // Only the timestamp and language code go into POS data here; sale rebuilds POSData
        // afterwards.
        if (StringUtils.isNotEmpty(payment.posTimestamp())) {
            posDataBuilder.timestamp(payment.posTimestamp());
        }
        if (externalTerminal.languageCode() != null) {
            posDataBuilder.languageCode(externalTerminal.languageCode().value());
        }
        // Set unconditionally, unlike the fields below, so a null receipt number is passed through
        // as is.
        privateDataBuilder.lastReceiptNumber(payment.lastReceiptNumber());

        // The merchant reference and its identifier go into the merchandise container as data and
        // tag, not into POS data.
        if (StringUtils.isNotEmpty(payment.merchantReference())) {
            merchandiseDataContainerBuilder.merchandiseData(payment.merchantReference());
        }
        if (StringUtils.isNotEmpty(payment.merchantReferenceIdentifier())) {
            merchandiseDataContainerBuilder.merchandiseTag(payment.merchantReferenceIdentifier());
        }
        if (StringUtils.isNotEmpty(payment.additionalHostData())) {
            privateDataBuilder.additionalHostData(payment.additionalHostData());
        }
        if (StringUtils.isNotEmpty(payment.voiceReferralAID())) {
            privateDataBuilder.voiceReferralAID(payment.voiceReferralAID());
        }
        if (StringUtils.isNotEmpty(externalTerminal.merchantEmailAddress())) {
            privateDataBuilder.merchantEmailAddress(externalTerminal.merchantEmailAddress());
        }
        if (StringUtils.isNotEmpty(externalTerminal.customerEmailAddress())) {
            privateDataBuilder.customerEmailAddress(externalTerminal.customerEmailAddress());
        }

        // Each receipt text request becomes one AdditionalReceiptText, with its lines joined by
        // newlines and its target set from its receiptDeviceTarget description. For example,
        // ["Thank you", "Goodbye"] becomes "Thank you\nGoodbye". An empty list adds nothing.
        if (payment.additionalReceiptTextRequestList() != null && payment.additionalReceiptTextRequestList().size() != 0) {
            privateDataBuilder.additionalText(payment.additionalReceiptTextRequestList().stream().map(additionalReceiptTextRequest -> AdditionalReceiptText.builder().text(additionalReceiptTextRequest.text().stream().collect(Collectors.joining("\n"))).deviceTarget(additionalReceiptTextRequest.receiptDeviceTarget().description()).build()).collect(Collectors.toList()));
        }
        if (StringUtils.isNotEmpty(payment.paymentCorrelationId())) {
            privateDataBuilder.paymentCorrelationId(payment.paymentCorrelationId());
        }

        // Partial approval is offered only for sale payments, even though the flag comes from the
        // terminal.
        if (ObjectUtils.isNotEmpty(externalTerminal.partialApprovalAllowed()) && Payment.Type.SALE.equals(payment.type())) {
            privateDataBuilder.partialApprovalAllowed(externalTerminal.partialApprovalAllowed());
        }

        if (payment.sendDigitalReceiptURL() != null) {
            privateDataBuilder.sendDigitalReceiptURL(payment.sendDigitalReceiptURL());
        }

        // The terminal's receipt mode is set after the payment's, so when both exist the terminal
        // value is the one the builder receives last.
        if (payment.receiptMode() != null) {
            privateDataBuilder.receiptMode(payment.receiptMode().name());
        }

        if (externalTerminal.receiptMode() != null) {
            privateDataBuilder.receiptMode(externalTerminal.receiptMode().name());
        }

        // Age verification applies only to card payments and, as in cardRead, needs a non-empty
        // value.
        if (RequestType.CARD_PAYMENT.equals(requestType) && ObjectUtils.isNotEmpty(payment.ageVerification()) && ObjectUtils.isNotEmpty(payment.ageVerification().value())) {
            privateDataBuilder.ageVerification(payment.ageVerification());
        }

        // Hash algorithm and customer salt index go into CardRead only for these three types; for
        // a refund the payment's hashData is also sent in private data.
        final boolean tokenizationCompatibleRequestTypes =
            RequestType.CARD_PAYMENT.equals(requestType) ||
                RequestType.PAYMENT_REFUND.equals(requestType) ||
                RequestType.CARD_PREAUTHORIZATION.equals(requestType);

        if (tokenizationCompatibleRequestTypes && ObjectUtils.isNotEmpty(payment.hashAlgorithm())) {
            cardReadBuilder.hashAlgorithm(payment.hashAlgorithm().value());
        }
        if (tokenizationCompatibleRequestTypes && ObjectUtils.isNotEmpty(payment.customerSaltIndex())) {
            cardReadBuilder.customerSaltIndex(payment.customerSaltIndex());
        }

        if (RequestType.PAYMENT_REFUND.equals(requestType) && ObjectUtils.isNotEmpty(payment.hashData())) {
            privateDataBuilder.hashData(payment.hashData());
        }

        // An account is sent as a one-element list, and only for these four request types.
        if (ObjectUtils.isNotEmpty(payment.account()) &&
            (RequestType.CARD_PAYMENT.equals(requestType) ||
                RequestType.PAYMENT_REFUND.equals(requestType) ||
                RequestType.TIP.equals(requestType) ||
                RequestType.AUTHORISATION_BY_VOICE.equals(requestType))
        ) {
            privateDataBuilder.accounts(List.of(payment.account()));
        }

        // Runs after the fields above so it writes into the same freshly filled
        // privateDataBuilder.
        addPasswordLevelToPrivateData(externalTerminal);

        // The CardRead and merchandise container are always attached, even when empty.
        // elmeTunnelCallback is the string "true" only for SocketMode.SINGLE and "false" for any
        // other mode, including null.
        final Builder builder = CardServiceRequest.newBuilder()
            .requestType(requestType)
            .amount(payment.amount())
            .workstationId(workstationId)
            .posData(posDataBuilder.build())
            .privateData(privateDataBuilder.merchandiseDataContainer(merchandiseDataContainerBuilder.build()).cardRead(cardReadBuilder.build()).build())
            .elmeTunnelCallback(SocketMode.SINGLE.equals(socketMode) ? "true" : "false")
            .requestId(payment.requestId());

        return builder.build();
    }

    @Override
    public String toString() {
        // Labels the output CardPaymentRequest whatever the request type, and prints amount and
        // currency from totalAmount.
        return "CardPaymentRequest{" +
            "posData=" + posData +
            ", requestType=" + requestType +
            ", requestId=" + requestId +
            ", value=" + totalAmount.amount() +
            ", currency=" + totalAmount.currency() + "}";
    }

    /**
     * Every instance starts as CARD_PAYMENT, and the factories that construct directly overwrite
     * it.
     */
    private CardServiceRequest() {
        this.requestType = RequestType.CARD_PAYMENT;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Writes into the shared privateDataBuilder, so it must be called after the caller has reset
     * it and from within a synchronized factory. Without a password level it adds nothing.
     */
    private static void addPasswordLevelToPrivateData(final ExternalTerminal externalTerminal) {
        if (externalTerminal.passwordLevel() != null) {
            privateDataBuilder.passwordLevel(externalTerminal.passwordLevel().value());
        }
    }

    /**
     * Unlike reversal, the approval code always goes into OriginalTransaction's aid. The element
     * exists only when transactionId or approvalCode is non-empty.
     */
    private static void addOriginalTransactionToRequest(final CardServiceRequest cardServiceRequest, final Payment payment) {
        if (ObjectUtils.isNotEmpty(payment.transactionId()) || ObjectUtils.isNotEmpty(payment.approvalCode())) {
            cardServiceRequest.originalTransaction = new OriginalTransaction();
        }
        if (ObjectUtils.isNotEmpty(payment.transactionId())) {
            cardServiceRequest.originalTransaction.stan(payment.transactionId());
        }
        if (ObjectUtils.isNotEmpty(payment.approvalCode())) {
            cardServiceRequest.originalTransaction.aid(payment.approvalCode());
        }
    }

    /**
     * Fluent builder over the single CardServiceRequest held in the inherited instance field;
     * requestType and requestId are written straight into it.
     */
    public static class Builder extends Request.Builder<Builder, CardServiceRequest> {

        public Builder() {
            super(new CardServiceRequest());
        }

        public Builder requestType(final RequestType requestType) {
            instance.requestType = requestType;

            return this;
        }

        public Builder requestId(final String requestId) {
            instance.requestId = requestId;
            return this;
        }

        /**
         * Supplies an empty POSData if none was given, then hands over the instance and clears it.
         * Each builder therefore yields exactly one request and must not be used after build.
         */
        public CardServiceRequest build() {

            if (instance.posData == null) {
                instance.posData = new POSData();
            }

            final CardServiceRequest result = instance;
            instance = null;
            return result;
        }
    }
}
