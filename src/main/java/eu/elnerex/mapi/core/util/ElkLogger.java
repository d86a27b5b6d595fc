package eu.elnerex.mapi.core.util;

import eu.elnerex.mapi.core.logging.MPALogging;

/**
 * Structured event log of transactions and terminal actions. Events are written to the library
 * log (MPALogging) as one line each; the abort flags are attached to the events that follow them.
 */
public final class ElkLogger {

    private static final ElkLogger INSTANCE = new ElkLogger();

    private volatile boolean abortByMerchant;
    private volatile boolean abortOnNewConnection;

    private ElkLogger() {
    }

    public static ElkLogger instance() {
        return INSTANCE;
    }

    public void log(LogRequest logRequest) {
        MPALogging.log("[event] " + logRequest
                + (abortByMerchant ? " abortByMerchant" : "")
                + (abortOnNewConnection ? " abortOnNewConnection" : ""));
        if (LogStatus.COMPLETED.equals(logRequest.transaction_status()) || LogStatus.COMPLETED.equals(logRequest.terminal_action_status())) {
            abortByMerchant = false;
            abortOnNewConnection = false;
        }
    }

    public void setAbortByMerchant(boolean abortByMerchant) {
        this.abortByMerchant = abortByMerchant;
    }

    public void setAbortOnNewConnection(boolean abortOnNewConnection) {
        this.abortOnNewConnection = abortOnNewConnection;
    }

    public void logException(Exception exception, String requestType) {
        MPALogging.log("[event] exception during " + requestType, exception);
    }
}
