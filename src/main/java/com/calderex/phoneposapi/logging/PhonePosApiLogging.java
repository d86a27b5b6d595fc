package com.calderex.phoneposapi.logging;

import eu.elnerex.mapi.core.logging.MPALogger;
import eu.elnerex.mapi.core.logging.MPALogging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class that provides logging functionalities for the PhonePos API. This class allows adding and
 * removing loggers that are notified whenever a log entry is logged. The class also handles the
 * internal logging of the MPA API.
 */
public class PhonePosApiLogging {
    private static List<PhonePosApiLogger> loggers = new CopyOnWriteArrayList<>();
    /**
     * One shared bridge instance forwards MPA API output under the tag "OpiLogger". It is kept in
     * a field so the same reference can be checked for and removed later.
     */
    private static MPALogger mApilogger = s -> log("OpiLogger", s);

    /**
     * Adds a new logger to the list of loggers.
     *
     * @param logger The PhonePosApiLogger instance to be added.
     */
    public static void addLogger(PhonePosApiLogger logger) {
        // Duplicates are not filtered, so a logger added twice gets each message twice, and one
        // removeLogger call removes only one of the entries.
        loggers.add(logger);

        // The contains check keeps the bridge registered at most once, however many loggers are
        // added.
        if (!MPALogging.getLoggers().contains(mApilogger)) {
            MPALogging.addLogger(mApilogger);
        }
    }

    /**
     * Removes a logger from the list of loggers.
     *
     * @param logger the logger to remove
     * @return true if the logger was successfully removed, false otherwise
     */
    public static boolean removeLogger(PhonePosApiLogger logger) {
        boolean isLoggerRemoved = loggers.remove(logger);

        //MPA API internal logging
        if (loggers.isEmpty()) {
            // The bridge is detached only when the last logger is gone, so MPA output keeps
            // flowing while anyone listens.
            MPALogging.getLoggers().remove(mApilogger);
        }

        return isLoggerRemoved;
    }

    /**
     * Logs a message with a specified tag to all registered loggers.
     *
     * @param tag the tag associated with the log message
     * @param message the message to be logged
     */
    public static void log(String tag, String message) {
        // Loggers are called in registration order. With none registered, the message is dropped.
        for (PhonePosApiLogger logger : loggers) {
            logger.onNewOutput(tag, message);
        }
    }
}
