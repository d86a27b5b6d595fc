/*
 * Tells whether a log entry concerns a transaction or a terminal action; card reads use
 * TERMINAL_ACTION.
 */
package eu.elnerex.mapi.core.util;

public enum LogType {
    TRANSACTION,
    TERMINAL_ACTION
}
