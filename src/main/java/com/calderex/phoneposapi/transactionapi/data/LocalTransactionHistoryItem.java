package com.calderex.phoneposapi.transactionapi.data;

import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * class which only describes if the local history item is resolved or unresolved
 */
@Value
@NonFinal
public class LocalTransactionHistoryItem {

    /**
     * The builder is declared on the constructor, so its setters follow the parameter names with
     * the "with" prefix.
     */
    @Builder(builderClassName = "LocalTransactionHistoryItemBuilder", builderMethodName = "builder", setterPrefix = "with")
    public LocalTransactionHistoryItem(
            final String requestId,
            final boolean isResolved
    ) {
        this.requestId = requestId;
        this.isResolved = isResolved;
    }

    /**
     * JSON keys are fixed here, so renaming a field does not change the stored form.
     */
    @SerializedName("requestId")
    private final String requestId;

    @SerializedName("isResolved")
    private final boolean isResolved;

    /**
     * Creates an item that is resolved when the status is SUCCESS or FAILURE
     *
     * @param requestId the request id
     * @param transactionStatus the status of the transaction
     * @return the created item
     */
    public static LocalTransactionHistoryItem getForStatus(final String requestId, final TransactionStatus transactionStatus) {
        // Only SUCCESS and FAILURE count as resolved. Any other status, including null, gives an
        // unresolved item.
        return new LocalTransactionHistoryItem(
                requestId,
                transactionStatus == TransactionStatus.SUCCESS || transactionStatus == TransactionStatus.FAILURE
        );
    }

    /**
     * Creates an unresolved item
     *
     * @param requestId the request id
     * @return the created item
     */
    public static LocalTransactionHistoryItem getUnresolvedItem(final String requestId) {
        return new LocalTransactionHistoryItem(
                requestId, false
        );
    }

    /**
     * Creates a resolved item
     *
     * @param requestId the request id
     * @return the created item
     */
    public static LocalTransactionHistoryItem getResolvedItem(final String requestId) {
        return new LocalTransactionHistoryItem(
                requestId, true
        );
    }

    @Override
    public String toString() {
        // For example, request id abc that is resolved prints "abc" -> resolved, and a null id
        // prints "null" inside the quotes.
        return String.format("\"%s\" -> %s", requestId, (isResolved ? "resolved" : "unresolved"));
    }
}
