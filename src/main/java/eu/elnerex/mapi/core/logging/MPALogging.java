package eu.elnerex.mapi.core.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Library-wide log fan-out. Nothing is printed unless the application adds a logger; the list
 * returned by getLoggers() is the live registry, so callers may also remove loggers from it.
 */
public final class MPALogging {

    private static final List<MPALogger> LOGGERS = new CopyOnWriteArrayList<>();

    private MPALogging() {
    }

    public static void addLogger(MPALogger logger) {
        LOGGERS.add(logger);
    }

    public static List<MPALogger> getLoggers() {
        return LOGGERS;
    }

    public static void log(String message) {
        for (MPALogger logger : LOGGERS) {
            logger.log(message);
        }
    }

    public static void log(String message, Throwable throwable) {
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        log(message + "\n" + stackTrace);
    }
}
