/*
 * An immutable request payload whose fields Gson maps to the JSON keys named in the annotations.
 * Lombok generates the getters, equals, hashCode, toString, an all-args constructor and a builder
 * with with-prefixed setters.
 */
package com.calderex.phoneposapi.transactionapi.data;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder(setterPrefix = "with")
@AllArgsConstructor
public class TransactionRequest {

    @SerializedName(value = "transactionType")
    private final TransactionType transactionType;

    @SerializedName(value = "money")
    private final Money money;

    @SerializedName(value = "language")
    private final String language;

    @SerializedName(value = "additionalHostData")
    private final String additionalHostData;

    @SerializedName(value = "transactionId")
    private final String transactionId;

    @SerializedName(value = "tip")
    private final Money tip;

    /**
     * Returns the same field as the Lombok getter getTransactionType and is marked for removal.
     */
    @Deprecated(forRemoval = true)
    public TransactionType getPaymentType() {
        return transactionType;
    }

}
