package eu.elnerex.mapi.opi.nl.domain;

/** Optional logger of an NL state machine (set through its builder). */
@FunctionalInterface
public interface Logger {

    void log(LogLevel logLevel, String message);
}
