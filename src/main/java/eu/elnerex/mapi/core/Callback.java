package eu.elnerex.mapi.core;

/**
 * Handed to the application when the terminal waits for a step done at the POS (customer
 * identification, a signature). Calling proceed() lets the flow continue.
 */
@FunctionalInterface
public interface Callback {

    void proceed();
}
