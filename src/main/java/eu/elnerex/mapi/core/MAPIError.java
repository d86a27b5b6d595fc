/*
 * Lists the error kinds the library reports to its callers, each paired with a fixed English text
 * read through description(). The constant name identifies the error in code, while description()
 * supplies the human-readable wording. The enum holds no logic, so adding an error means adding a
 * constant with its text.
 */
package eu.elnerex.mapi.core;

/**
 * Errors reported by the library to its callers, each with a text fit for logs and for a retry
 * message.
 */
public enum MAPIError {
    ABORT_ERROR("The abort request was not accepted by the terminal"),
    AMOUNT_REQUIRED("An amount greater than zero is required for this payment type"),
    CARD_READER_STATUS_FAILED("The card reader status could not be retrieved"),
    CARD_SERVICE_RESPONSE_DESERIALIZATION_FAILED("The response of the terminal could not be read"),
    CARD_VALIDATION_FAILED("The card validation failed"),
    CONNECTION_TO_TERMINAL_NOT_YET_ESTABLISHED_BY_PRIMARY_FLOW("The connection to the terminal is not yet established by the ongoing flow"),
    CUSTOMER_SIGNATURE_NOT_PROVIDED("The customer signature was not provided in time"),
    FAILED_TO_CONNECT_TO_TERMINAL("Failed to connect to the terminal"),
    FINANCIAL_ADVICE_MESSAGES_FAILED("The financial advice failed"),
    /**
     * Its text speaks of a second flow on the same terminal, whereas
     * SECONDARY_FLOW_ALREADY_HAPPENING names a second abort.
     */
    FLOW_ALREADY_HAPPENING("Another flow is already running on this terminal"),
    GETTING_MENU_FAILED("The terminal menu item could not be retrieved"),
    /**
     * The text states the accepted length as 1 to 100 characters, so both an empty reference and a
     * 101-character one fall outside it.
     */
    MERCHANT_REFERENCE_INVALID("The merchant reference must have 1 to 100 characters"),
    NOT_A_FLOW_HAPPENING("There is no flow running that could be aborted"),
    PAYMENT_ADMINISTRATION_ERROR("The administration request failed"),
    PAYMENT_ERROR("The payment failed"),
    /**
     * By its text, 123456789 fits, while 1234567890 (ten digits) or 12A (not numeric) does not.
     */
    PAYMENT_ID_INVALID("The payment request id must be numeric with at most 9 digits"),
    PRE_AUTHENTICATION_FAILED("The pre-authorisation failed"),
    READ_MIFARE_UID_FAILED("The UID of the card could not be read"),
    RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL("Received an unknown message from the terminal"),
    REPEAT_LAST_PAYMENT_FAILED("The last payment could not be repeated"),
    REPRINT_LAST_TICKET_FAILED("The last ticket could not be reprinted"),
    REQUEST_ID_NOT_EQUAL("The last payment known to the terminal is not the requested one"),
    RESPONSE_TIMEOUT("The terminal did not answer in time"),
    RETRY_LAST_ACTION("Please retry the last action"),
    RETRY_REPEAT_LAST_MESSAGE("The terminal is busy; repeating the last message again"),
    SECONDARY_FLOW_ALREADY_HAPPENING("An abort is already running"),
    SEND_PASSWORD_ERROR("The password could not be sent"),
    SOCKET_CONNECTION_ISSUE("The socket connection to the terminal failed"),
    TERMINAL_ACTION_ERROR("The terminal action failed"),
    TERMINAL_CONNECTION_LOST("The connection to the terminal was lost"),
    TOKEN_ERROR("The token request failed");

    /**
     * Set once in the constructor and final, so each constant's text is fixed.
     */
    private final String description;

    MAPIError(String description) {
        this.description = description;
    }

    public String description() {
        return description;
    }
}
