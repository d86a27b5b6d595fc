/*
 * Base state machine holding the current enum state and an optional stopped listener. nextState
 * records a state and then passes it to the subclass's handleState, and notifyStopped calls the
 * listener only when one is set.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.opi.core.util.UsefulMethods;

public abstract class AbstractStateMachine<E extends Enum<E>, S extends AbstractStateMachine<E, S>> implements StateMachine<S> {

    private E currentState;

    public E currentState() {
        return currentState;
    }

    private OnStateMachineStoppedListener onStateMachineStoppedListener;

    @Override
    public S onStateMachineStoppedListener(OnStateMachineStoppedListener onStateMachineStoppedListener) {
        this.onStateMachineStoppedListener = onStateMachineStoppedListener;
        // The unchecked cast relies on each subclass declaring itself as S, so chained calls keep
        // the concrete type.
        return (S) this;
    }

    protected OnStateMachineStoppedListener onStateMachineStoppedListener() {
        return onStateMachineStoppedListener;
    }

    protected void nextState(E nextState) {
        // The state is stored before handleState runs, so handlers and resolvers see the new state
        // through currentState().
        currentState = nextState;
        handleState(currentState);
    }

    protected abstract void handleState(E state);

    protected void notifyStopped() {
        if (UsefulMethods.notNull(onStateMachineStoppedListener)) {
            onStateMachineStoppedListener.onStateMachineStopped();
        }
    }

}
