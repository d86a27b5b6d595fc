package eu.elnerex.mapi.opi.nl.state_machines;

/** A state machine that carries a context object through its states. */
public abstract class AbstractContextStateMachine<E extends Enum<E>, S extends AbstractContextStateMachine<E, S, C>, C>
        extends AbstractStateMachine<E, S> {

    private final C context;

    protected AbstractContextStateMachine(C context) {
        this.context = context;
    }

    protected C context() {
        return context;
    }
}
