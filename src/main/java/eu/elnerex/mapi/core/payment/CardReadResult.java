/*
 * Result of a card read. It builds on the common Result and adds the card data taken from a
 * PaymentResultConvertible. The card UID is not copied from the convertible and is attached later
 * through the fluent cardUID setter.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.requests.ResultState;

import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Result of a card read: its state plus what the terminal read.
 */
@Getter
@Accessors(fluent = true)
@ToString(callSuper = true)
public class CardReadResult extends Result {

    private String cardPAN;
    private String cardCircuit;
    private String expiryDate;
    private String hashData;
    private String cardUID;

    /**
     * The convertible must not be null, because its getters are called directly.
     * CardReaderResult.create, by contrast, checks for null.
     */
    public static CardReadResult from(ResultState state, PaymentResultConvertible convertible) {
        CardReadResult result = new CardReadResult();
        result.copyFrom(convertible);
        // Assigned after copyFrom, so the result always ends with the state passed in.
        result.state = state;
        result.cardPAN = convertible.cardPAN();
        result.cardCircuit = convertible.cardCircuit();
        result.expiryDate = convertible.expiryDate();
        result.hashData = convertible.hashData();
        return result;
    }

    /**
     * Fluent setter that returns this, so the UID can be chained onto from(...).
     */
    public CardReadResult cardUID(String cardUID) {
        this.cardUID = cardUID;
        return this;
    }
}
