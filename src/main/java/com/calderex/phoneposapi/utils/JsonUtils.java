/*
 * Holds one Gson, built once in a static field, and exposes it through two methods that never
 * throw. On writing, a failure falls back to String.valueOf of the object; on reading, any failure
 * gives null.
 */
package com.calderex.phoneposapi.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.calderex.phoneposapi.personalisationapi.data.PersonalisationOptions;

import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * One Gson for the SDK: PersonalisationOptions through its Serialiser, java.time dates as ISO strings.
 * toJson never throws (it is also used for logging arbitrary objects).
 */
public final class JsonUtils {

    /**
     * Only serialisers are registered for the two date types, so this Gson writes them as their
     * toString text but has no matching reader for them.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(PersonalisationOptions.class, new PersonalisationOptions.Serialiser())
            .registerTypeAdapter(LocalDate.class, (JsonSerializer<LocalDate>) (src, t, c) -> new JsonPrimitive(src.toString()))
            .registerTypeAdapter(LocalDateTime.class, (JsonSerializer<LocalDateTime>) (src, t, c) -> new JsonPrimitive(src.toString()))
            .create();

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        try {
            return GSON.toJson(object);
        } catch (Exception | StackOverflowError e) {
            return String.valueOf(object);
        }
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // A null input and a parse failure both give null, so callers cannot tell bad JSON
            // from missing JSON.
            return json == null ? null : GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
