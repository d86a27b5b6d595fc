/*
 * Holds an amount with its currency, storing only the currency code and rebuilding the Currency on
 * each read; equality and hashing ignore the amount's scale.
 */
package eu.elnerex.mapi.core.payment;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Objects;

/**
 * An amount in a currency. The currency is kept as its ISO 4217 code, so the value serialises as
 * plain data.
 */
public class Money {

    private final BigDecimal value;
    private final String currencyCode;

    public Money(BigDecimal value, Currency currency) {
        this.value = value;
        this.currencyCode = currency != null ? currency.getCurrencyCode() : null;
    }

    public BigDecimal value() {
        return value;
    }

    public Currency currency() {
        // Currency.getInstance is looked up from the stored code on every call; the result is null
        // when the Money was built without a currency.
        return currencyCode != null ? Currency.getInstance(currencyCode) : null;
    }

    public Currency getCurrency() {
        return currency();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Money)) {
            return false;
        }
        Money money = (Money) o;
        // compareTo is used instead of equals, so 1.50 and 1.5 match; two null amounts match,
        // while one null amount does not.
        return (value == null ? money.value == null : money.value != null && value.compareTo(money.value) == 0)
                && Objects.equals(currencyCode, money.currencyCode);
    }

    @Override
    public int hashCode() {
        // stripTrailingZeros makes amounts of different scale hash alike (1.50 and 1.5 both become
        // 1.5), which keeps hashCode consistent with equals.
        return Objects.hash(value == null ? null : value.stripTrailingZeros(), currencyCode);
    }

    @Override
    public String toString() {
        return value + " " + currencyCode;
    }
}
