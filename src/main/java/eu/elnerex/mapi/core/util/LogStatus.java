/*
 * Marks a log entry as started or finished; card reads log COMPLETED.
 */
package eu.elnerex.mapi.core.util;

public enum LogStatus {
    INITIATED,
    COMPLETED
}
