package eu.elnerex.mapi.opi.nl.state_machines;

import java.util.Optional;

/** One state of a table-driven machine: does its work and may name the next state itself. */
@FunctionalInterface
public interface State<E, C> {

    Optional<E> execute(C context);
}
