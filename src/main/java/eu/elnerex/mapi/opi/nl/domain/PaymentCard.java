package eu.elnerex.mapi.opi.nl.domain;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/** Card of an NL payment: its circuit and masked PAN. */
@Getter
@Accessors(fluent = true)
@Builder
@ToString
public class PaymentCard {

    private final String cardCircuit;
    private final String pan;
}
