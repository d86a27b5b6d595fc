/*
 * State machine whose states and resolvers are registered by subclasses when start runs; it then
 * begins at the initial state. Each state executes against the context and may name its successor.
 * If it names none, the registered resolvers are asked in order. Reaching the last state notifies
 * the stopped listener instead of moving on. Each transition calls nextState from within
 * handleState, so a run nests one call per state.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public abstract class AbstractRegisterableContextStateMachine<E extends Enum<E>, S extends AbstractRegisterableContextStateMachine<E, S, C>, C>  extends AbstractContextStateMachine<E, S, C> {

    private Map<E, State<E, C>> states = new HashMap<>();
    private List<StateResolver<E, C>> stateResolvers = new ArrayList<>();

    protected AbstractRegisterableContextStateMachine(C context) {
        super(context);
    }

    protected void registerState(E stateKey, State<E, C> state) {
        states.put(stateKey, state);
    }

    protected void registerStateResolver(StateResolver<E, C> stateResolver) {
        stateResolvers.add(stateResolver);
    }

    @Override
    public void start() {
        Map<E, State<E, C>> newStates = new HashMap<>();
        registerStates(newStates);
        // putAll overwrites any state registered earlier through registerState under the same key.
        states.putAll(newStates);
        List<StateResolver<E,C>> newStateResolvers = new ArrayList<>();
        registerStateResolvers(newStateResolvers);
        stateResolvers.addAll(newStateResolvers);
        nextState(getInitialState());
    }

    @Override
    protected void handleState(E state) {
        // Every state that is reached must be registered, because the looked-up state is called
        // directly.
        Optional<E> nextState = states.get(state).execute(context());

        // The last state still executes, but any successor it returns is ignored.
        if (state != getLastState()) {
            if (nextState.isPresent()) {
                nextState(nextState.get());
            } else {
                // If no resolver returns a state, the machine stops here without notifying the
                // stopped listener.
                resolveNextState(state);
            }
        } else {
            notifyStopped();
        }
    }


    private void resolveNextState(E currentState) {
        for (StateResolver<E, C> stateResolver : stateResolvers) {
            Optional<E> nextState = stateResolver.determineNextState(currentState(), context());
            if (nextState.isPresent()) {
                nextState(nextState.get());
                return;
            }
        }
    }

    protected abstract void registerStates(Map<E, State<E, C>> newStates);

    protected abstract void registerStateResolvers(List<StateResolver<E, C>> newStateResolvers);

    protected abstract E getInitialState();

    protected abstract E getLastState();
}
