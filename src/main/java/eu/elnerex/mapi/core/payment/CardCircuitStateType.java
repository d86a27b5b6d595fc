package eu.elnerex.mapi.core.payment;

/**
 * Whether the circuits listed in a card circuit collection are the accepted ones or the rejected
 * ones.
 */
public enum CardCircuitStateType {
    ACCEPTED,
    REJECTED
}
