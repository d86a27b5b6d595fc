package eu.elnerex.mapi.opi.nl.domain;

/** Level of a message given to the NL state machines' Logger. */
public enum LogLevel {
    TRACE, DEBUG, INFO, WARN, ERROR
}
