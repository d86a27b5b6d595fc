/*
 * Holds one filter of a transaction history request: a filter name with either a single value or a
 * from/to range, all kept as strings that Gson writes under the same names. Lombok generates a
 * builder from the constructor, and the nested builder class adds overloads that turn an enum
 * name, an int or a LocalDateTime into the stored string before build() passes them to the
 * constructor.
 */
package com.calderex.phoneposapi.transactionapi.data;

import com.google.gson.annotations.SerializedName;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import lombok.Builder;
import lombok.Data;

/**
 * class which holds the data related to a transaction filter
 */
@Data
public class TransactionHistoryFilter {

    /**
     * Lombok completes TransactionHistoryFilterBuilder below with its fields and build();
     * setterPrefix gives its setters the with prefix that the hand-written overloads share.
     */
    @Builder(builderClassName = "TransactionHistoryFilterBuilder", builderMethodName = "builder", setterPrefix = "with")
    public TransactionHistoryFilter(
            final String filterName,
            final String value,
            final String from,
            final String to
    ) {
        this.filterName = filterName;
        this.value = value;
        this.from = from;
        this.to = to;
    }

    @SerializedName("filterName")
    private String filterName;

    @SerializedName("value")
    private String value;

    @SerializedName("from")
    private String from;

    @SerializedName("to")
    private String to;

    public static class TransactionHistoryFilterBuilder {
        /**
         * Shared by every builder, which works because DateTimeFormatter is immutable; the pattern
         * keeps whole seconds and drops any fraction of a second.
         */
        private static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

        public TransactionHistoryFilterBuilder withFilterName(TransactionHistoryFilterName filterName) {
            // Stores the enum's wire string, not the constant name, so TRANSACTION_ID becomes
            // transactionId; a null argument throws NullPointerException.
            this.filterName = filterName.getValue();
            return this;
        }

        public TransactionHistoryFilterBuilder withValue(String value) {
            this.value = value;
            return this;
        }

        public TransactionHistoryFilterBuilder withValue(int value) {
            // The number is stored as its decimal text, so 42 becomes "42".
            this.value = Integer.toString(value);
            return this;
        }

        public TransactionHistoryFilterBuilder withValue(LocalDateTime value) {
            // A null argument throws NullPointerException here, unlike the String overload, which
            // stores null.
            this.value = value.format(formatter);
            return this;
        }

        public TransactionHistoryFilterBuilder withFrom(String from) {
            this.from = from;
            return this;
        }

        public TransactionHistoryFilterBuilder withFrom(int from) {
            this.from = Integer.toString(from);
            return this;
        }

        public TransactionHistoryFilterBuilder withFrom(LocalDateTime from) {
            this.from = from.format(formatter);
            return this;
        }

        public TransactionHistoryFilterBuilder withTo(String to) {
            this.to = to;
            return this;
        }

        public TransactionHistoryFilterBuilder withTo(int to) {
            this.to = Integer.toString(to);
            return this;
        }

        public TransactionHistoryFilterBuilder withTo(LocalDateTime to) {
            this.to = to.format(formatter);
            return this;
        }
    }
}
