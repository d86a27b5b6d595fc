package eu.elnerex.mapi.core.api.request;

/**
 * Terminal operations sent as their own OPI-DE request type; each constant has a RequestType
 * constant of the same name.
 */
public enum TerminalOperationType {
    EMV_DIAGNOSIS
}
