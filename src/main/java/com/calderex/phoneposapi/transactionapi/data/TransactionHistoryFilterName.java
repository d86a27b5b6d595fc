/*
 * Lists the fields a transaction history filter may target, pairing each constant with the
 * camelCase string that TransactionHistoryFilter's builder stores as the filter name.
 */
package com.calderex.phoneposapi.transactionapi.data;

/**
 * enum of the transaction filter values
 */
public enum TransactionHistoryFilterName {

    /**
     * Each string goes into requests as is, so renaming a constant leaves requests unchanged,
     * while editing its string changes which field is filtered.
     */
    TRANSACTION_ID("transactionId"),
    REF_TRANSACTION_ID("refTransactionId"),
    RETRIEVAL_REFERENCE_NUMBER("retrievalReferenceNumber"),
    INSTITUTIONS("institutions"),
    MERCHANT("merchant"),
    TERMINAL_ID("terminalId"),
    MERCHANT_ID("merchantId"),
    MERCHANT_LANGUAGE("merchantLanguage"),
    TRACE_NUMBER("traceNumber"),
    RECEIPT_NUMBER("receiptNumber"),
    TRANSACTION_TYPE("transactionType"),
    TRANSACTION_TIME("transactionTime"),
    LOCAL_TRANSACTION_TIME("localTransactionTime"),
    AMOUNT("amount"),
    TIP_AMOUNT("tipAmount"),
    CURRENCY_CODE("currencyCode"),
    MINOR_UNITS("minorUnits"),
    AUTHORIZATION_CODE("authorizationCode"),
    MASKED_PAN("maskedPan"),
    CARD_SEQUENCE_NUMBER("cardSequenceNumber"),
    EXPIRATION_DATE("expirationDate"),
    CARD_SCHEME("cardScheme"),
    CARD_TYPE("cardType"),
    CARD_COUNTRY_CODE("cardCountryCode"),
    CARD_HOLDER_NAME("cardHolderName"),
    AID("aid"),
    ANSWER_CODE("answerCode"),
    ANSWER_TEXT("answerText"),
    EXTERNAL_RETURN_CODE("externalReturnCode");

    /**
     * Set once per constant and returned by getValue.
     */
    private final String value;

    TransactionHistoryFilterName(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
