package eu.elnerex.mapi.core.logging;

/**
 * Receives every line the library logs.
 */
@FunctionalInterface
public interface MPALogger {

    void log(String message);
}
