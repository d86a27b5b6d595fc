/*
 * Table-driven state resolver. Subclasses list transitions, each going from one enum state to
 * another and guarded by a condition on a context, and the constructor indexes them by their
 * source state. determineNextState tries the transitions from the current state in registration
 * order and returns the target of the first one whose condition holds. It returns empty when no
 * transition starts at that state or none of their conditions holds.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public abstract class AbstractConnectionStateResolver<E extends Enum<E>, C> implements StateResolver<E, C> {

    public static class Connection<E extends Enum<E>, C> {
        private E fromState, toState;
        private ConnectionCondition<C> condition;

        private Connection(E from, E to, ConnectionCondition<C> condition) {
            fromState = from;
            toState = to;
            this.condition = condition;
        }

        public static <E extends Enum<E>, C> Connection<E, C> create(E from, E to, ConnectionCondition<C> condition) {
            return new Connection<>(from, to, condition);
        }

        public E fromState() {
            return fromState;
        }

        public E toState() {
            return toState;
        }

        public ConnectionCondition<C> condition() {
            return condition;
        }
    }

    public interface ConnectionCondition<C> {
        boolean evaluate(C context);
    }

    private final Map<E, List<Connection<E, C>>> connections = new HashMap<>();

    /**
     * registerConnections is called from this constructor, before the subclass's field
     * initialisers run, so it can rely only on its argument and static data.
     */
    protected AbstractConnectionStateResolver() {
        List<Connection<E, C>> newConnections = new ArrayList<>();
        registerConnections(newConnections);
        for (Connection<E, C> newConnection : newConnections) {
            registerConnection(newConnection);
        }
    }

    protected abstract void registerConnections(List<Connection<E, C>> connectionList);

    @Override
    public Optional<E> determineNextState(E currentState, C context) {
        Optional<E> result = Optional.empty();
        if (connections.containsKey(currentState)) {
            // Order decides ties. With A→B guarded by "amount > 0" registered before an
            // always-true A→C, a context with amount 5 resolves to B, and amount 0 resolves to C.
            for (Connection<E, C> connection : connections.get(currentState)) {
                if (connection.condition.evaluate(context)) {
                    return Optional.of(connection.toState);
                }
            }
        }
        return result;
    }

    /**
     * Duplicate connections are not filtered; each one is appended to its source state's list.
     */
    protected void registerConnection(Connection<E, C> connection) {
        if (!connections.containsKey(connection.fromState)) {
            connections.put(connection.fromState, new ArrayList<>());
        }
        connections.get(connection.fromState).add(connection);
    }
}
