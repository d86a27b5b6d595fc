/*
 * Turns a NullPointerException thrown while evaluating the expression into an empty Optional. A
 * null result also becomes empty, because Optional.of throws inside the same try.
 */
package eu.elnerex.mapi.opi.nl.property_resolver;

import java.util.Optional;

public class PropertyResolver {

    public static <T> Optional<T> resolve(PropertyExpression<T> propertyExpression) {
        Optional<T> propertyValue;
        try {
            T value = propertyExpression.execute();
            propertyValue = Optional.of(value);
        } catch (NullPointerException e) {
            propertyValue = Optional.empty();
        }
        return propertyValue;
    }
}
