package eu.elnerex.mapi.opi.nl.property_resolver;

/** A chain of getters evaluated by PropertyResolver; a NullPointerException inside means "absent". */
@FunctionalInterface
public interface PropertyExpression<T> {

    T execute();
}
