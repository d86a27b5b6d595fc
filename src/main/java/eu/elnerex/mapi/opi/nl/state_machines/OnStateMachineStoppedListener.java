package eu.elnerex.mapi.opi.nl.state_machines;

/** Told once a state machine has reached its end. */
@FunctionalInterface
public interface OnStateMachineStoppedListener {

    void onStateMachineStopped();
}
