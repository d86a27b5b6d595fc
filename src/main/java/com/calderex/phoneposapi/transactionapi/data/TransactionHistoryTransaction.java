/*
 * Holds one transaction record as Gson maps it from JSON, keeping each field under its JSON key,
 * with a Lombok builder whose setters are prefixed "with". The two timestamps are kept as raw
 * strings and are only parsed to LocalDateTime when their typed getters are called, so a malformed
 * or missing value surfaces at read time, not during deserialization.
 */
package com.calderex.phoneposapi.transactionapi.data;

import com.google.gson.annotations.SerializedName;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@ToString
@Setter
@Builder(setterPrefix = "with")
public class TransactionHistoryTransaction {
    /**
     * Needs exactly three millisecond digits and no zone suffix, so a string with a trailing 'Z'
     * or without milliseconds fails to parse.
     */
    private static final DateTimeFormatter localDateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    /**
     * The 'Z' is a quoted literal: it must be present in the input but is discarded, so the parsed
     * LocalDateTime has no zone and callers must treat it as UTC.
     */
    private static final DateTimeFormatter localDateTimeUtcFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    @Getter
    @SerializedName("transactionId")
    private String transactionId;

    @Getter
    @SerializedName("amount")
    private String amount;

    @Getter
    @SerializedName("tipAmount")
    private String tipAmount;

    @Getter
    @SerializedName("minorUnits")
    private Integer minorUnits;

    @Getter
    @SerializedName("currencyCode")
    private String currencyCode;

    // UTC time, format yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
    @SerializedName("transactionTime")
    private String transactionTime;

    // local time, format yyyy-MM-dd'T'HH:mm:ss.SSS
    @SerializedName("localTransactionTime")
    private String localTransactionTime;

    @Getter
    @SerializedName("terminalId")
    private String terminalId;

    @Getter
    @SerializedName("transactionType")
    private String transactionType;

    @Getter
    @SerializedName("answerCode")
    private String answerCode;

    @Getter
    @SerializedName("receiptNumber")
    private Integer receiptNumber;

    @Getter
    @SerializedName("refTransactionId")
    private String refTransactionId;

    @Getter
    @SerializedName("retrievalReferenceNumber")
    private String retrievalReferenceNumber;

    @Getter
    @SerializedName("institutions")
    private Set<String> institutions;

    @Getter
    @SerializedName("merchant")
    private TransactionHistoryTransactionMerchant merchant;

    @Getter
    @SerializedName("merchantId")
    private String merchantId;

    @Getter
    @SerializedName("merchantLanguage")
    private String merchantLanguage;

    @Getter
    @SerializedName("traceNumber")
    private Integer traceNumber;

    @Getter
    @SerializedName("authorizationCode")
    private String authorizationCode;

    @Getter
    @SerializedName("maskedPan")
    private String maskedPan;

    @Getter
    @SerializedName("cardSequenceNumber")
    private Integer cardSequenceNumber;

    @Getter
    @SerializedName("expirationDate")
    private String expirationDate;

    @Getter
    @SerializedName("cardScheme")
    private String cardScheme;

    @Getter
    @SerializedName("cardType")
    private String cardType;

    @Getter
    @SerializedName("cardCountryCode")
    private String cardCountryCode;

    @Getter
    @SerializedName("cardHolderName")
    private String cardHolderName;

    @Getter
    @SerializedName("aid")
    private String aid;

    @Getter
    @SerializedName("answerText")
    private String answerText;

    @Getter
    @SerializedName("externalReturnCode")
    private String externalReturnCode;

    /**
     * Throws DateTimeParseException when the stored string does not match the local pattern, and
     * NullPointerException when the field was never set.
     */
    public LocalDateTime getLocalTransactionTime() {
        return LocalDateTime.parse(this.localTransactionTime, localDateTimeFormatter);
    }

    /**
     * Returns the stored text unparsed, which works even when the typed getter would throw.
     */
    public String getLocalTransactionTimeAsString() {
        return this.localTransactionTime;
    }

    /**
     * Parsing follows the same rules as the local getter, but with the literal 'Z' required at the
     * end.
     */
    public LocalDateTime getTransactionTime() {
        return LocalDateTime.parse(this.transactionTime, localDateTimeUtcFormatter);
    }

    public String getTransactionTimeAsString() {
        return this.transactionTime;
    }
}
