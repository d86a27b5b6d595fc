package eu.elnerex.mapi.core.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request ids: numeric strings of at most 9 digits, as OPI RequestIDs are validated. Ids start
 * from a time-based value so that a restarted process does not repeat the previous run's ids at
 * once, and then count up.
 */
public final class Id {

    private static final int LIMIT = 1_000_000_000;

    private static final AtomicInteger NEXT = new AtomicInteger((int) ((System.currentTimeMillis() / 1000) % (LIMIT / 10)) + 1);

    private Id() {
    }

    public static String generate() {
        return String.valueOf(NEXT.getAndUpdate(current -> current + 1 >= LIMIT ? 1 : current + 1));
    }
}
