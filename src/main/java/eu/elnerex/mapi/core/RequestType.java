/*
 * Maps OPI request types to their wire spelling and back: a constant gives its text through
 * value() or toString(), and findByValue turns received text into a constant. Because toString()
 * is overridden, string concatenation and logging show the wire spelling. valueOf still expects
 * the constant name, so valueOf("CardPayment") throws IllegalArgumentException.
 */
package eu.elnerex.mapi.core;

import java.util.Arrays;
import java.util.Optional;

/**
 * OPI request types. value() is the spelling on the wire (RequestType attribute); toString()
 * returns it too. The constants named like TerminalOperationType constants let a terminal
 * operation be sent as its own request type.
 */
public enum RequestType {
    ABORT_REQUEST("AbortRequest"),
    ACCOUNT_VERIFICATION("AccountVerification"),
    ACTIVATE_TERMINAL("ActivateTerminal"),
    ADMINISTRATION("Administration"),
    AUTHORISATION_BY_VOICE("AuthorisationByVoice"),
    CARD_DETECTION("CardDetection"),
    CARD_EXTENDED_PREAUTHORIZATION("CardExtendedPreAuthorisation"),
    CARD_FINANCIAL_ADVICE("CardFinancialAdvice"),
    CARD_PAYMENT("CardPayment"),
    /**
     * CARD_PREAUTHORIZATION and CARD_PRE_AUTHORISATION share the wire value CardPreAuthorisation,
     * so both send the same text, and findByValue returns CARD_PREAUTHORIZATION because it is
     * declared first.
     */
    CARD_PREAUTHORIZATION("CardPreAuthorisation"),
    CARD_PRE_AUTHORISATION("CardPreAuthorisation"),
    CARD_READ("CardRead"),
    CARD_RESERVATION("CardReservation"),
    CARD_VALIDATION("CardValidation"),
    CHECK_PASSWORD("CheckPassword"),
    CLOSE_DAY("CloseDay"),
    ELME_VERSION_INFO("ElmeVersionInfo"),
    /**
     * The wire value keeps EMV in capitals; findByValue still matches emvdiagnosis because it
     * ignores case.
     */
    EMV_DIAGNOSIS("EMVDiagnosis"),
    EXTENDED_FINANCIAL_ADVICE("ExtendedFinancialAdvice"),
    FACTORY_RESET("FactoryReset"),
    FINANCIAL_ADVICE("FinancialAdvice"),
    GET_CARD_CIRCUITS("GetCardCircuits"),
    GET_STATUS("GetStatus"),
    GIFT_CARD_ACTIVATION("GiftCardActivation"),
    GIFT_CARD_BALANCE("GiftCardBalance"),
    INITIALISATION("Initialisation"),
    INPUT("Input"),
    LOGIN("Login"),
    MENU("Menu"),
    ONLINE_AGENT("OnlineAgent"),
    OUTPUT("Output"),
    PARTIAL_RECONCILIATION_WITH_CLOSURE("PartialReconciliationWithClosure"),
    PAYMENT_REFUND("PaymentRefund"),
    PAYMENT_REVERSAL("PaymentReversal"),
    RECONCILIATION("Reconciliation"),
    RECONCILIATION_WITH_CLOSURE("ReconciliationWithClosure"),
    REPEAT_LAST_MESSAGE("RepeatLastMessage"),
    SERVICE_MENU("ServiceMenu"),
    SHOW_SALES("ShowSales"),
    STARTUP("Startup"),
    START_MENU("StartMenu"),
    STATUS_QUERY("StatusQuery"),
    TICKET_REPRINT("TicketReprint"),
    TICKET_REPRINT_RECONCILIATION_WITH_CLOSURE("TicketReprintReconciliationWithClosure"),
    TIP("Tip");

    private final String value;

    RequestType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * First constant whose wire value equals the given text (case-insensitive).
     */
    public static Optional<RequestType> findByValue(String value) {
        // Scans the constants in declaration order; for example, cardpayment gives CARD_PAYMENT. A
        // null value matches nothing because equalsIgnoreCase(null) is false, so the result is
        // empty rather than an exception.
        return Arrays.stream(values()).filter(type -> type.value.equalsIgnoreCase(value)).findFirst();
    }

    @Override
    public String toString() {
        return value;
    }
}
