package eu.elnerex.mapi.core.payment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * The card a payment was made with, as far as the terminal reports it.
 */
@Getter
@AllArgsConstructor
@ToString
public class PaymentCard {

    private final String cardPAN;
    private final String cardCircuit;
    private final String expiryDate;
}
