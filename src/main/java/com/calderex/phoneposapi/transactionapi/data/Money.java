package com.calderex.phoneposapi.transactionapi.data;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Currency;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * An amount in major units (e.g. 12.50) with its ISO 4217 currency.
 */
@Data
@AllArgsConstructor
public class Money {

    @SerializedName("amount")
    private final BigDecimal amount;

    @SerializedName("currency")
    private final Currency currency;
}
