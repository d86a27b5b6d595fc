package eu.elnerex.mapi.opi.nl.state_machines;

/** A state machine that runs from start() until it notifies its stopped listener. */
public interface StateMachine<S> {

    void start();

    S onStateMachineStoppedListener(OnStateMachineStoppedListener onStateMachineStoppedListener);
}
