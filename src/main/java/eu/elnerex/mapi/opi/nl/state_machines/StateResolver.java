package eu.elnerex.mapi.opi.nl.state_machines;

import java.util.Optional;

/** Chooses the state that follows currentState; empty ends the machine. */
@FunctionalInterface
public interface StateResolver<E, C> {

    Optional<E> determineNextState(E currentState, C context);
}
