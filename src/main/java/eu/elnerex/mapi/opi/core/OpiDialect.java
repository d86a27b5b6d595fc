package eu.elnerex.mapi.opi.core;

/**
 * Flavour of the OPI protocol spoken with a terminal (OPI-CH terminals speak OPI_NL).
 */
public enum OpiDialect {
    OPI_NL,
    OPI_DE
}
