package eu.elnerex.mapi.core.api.response;

/**
 * Status of a reconciliation; the names are the upper-cased OPI texts.
 */
public enum TransactionOverviewStatus {
    SUCCESS,
    FAILURE,
    OPEN,
    CLOSED
}
