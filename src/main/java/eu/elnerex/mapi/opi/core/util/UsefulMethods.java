package eu.elnerex.mapi.opi.core.util;

import java.util.Collections;
import java.util.List;

/**
 * Small null-safe helpers.
 */
public final class UsefulMethods {

    private UsefulMethods() {
    }

    public static boolean notNull(Object object) {
        return object != null;
    }

    public static boolean notAnEmptyString(String text) {
        return text != null && !text.isEmpty();
    }

    /**
     * Read-only view of the list; an empty list for null.
     */
    public static <T> List<T> unmodifiableList(List<T> list) {
        return list == null ? Collections.emptyList() : Collections.unmodifiableList(list);
    }
}
