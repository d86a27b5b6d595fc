package eu.elnerex.mapi.core;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * How the card holder was authenticated and how the payment was authorised.
 */
@Getter
@Accessors(fluent = true)
@AllArgsConstructor
@ToString
public class PaymentAuthenticationDetails {

    private final String cardHolderAuthentication;
    private final String authorisationType;
}
