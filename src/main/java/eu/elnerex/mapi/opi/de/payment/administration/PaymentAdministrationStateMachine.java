package eu.elnerex.mapi.opi.de.payment.administration;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.OpiOutputStateMachine;

/**
 * Base of the OPI-DE administration machines: their delegate is a TerminalDelegate, and results
 * reach it on the main loop. The two further type parameters are free for subclasses.
 */
public abstract class PaymentAdministrationStateMachine<D extends TerminalDelegate, X, Y> extends OpiOutputStateMachine<D> {

    protected PaymentAdministrationStateMachine(XmlSerializer serializer, OpiService opiService, ExternalTerminal terminal) {
        super(serializer, opiService, terminal);
    }

    /**
     * Reports the successful result to the delegate on the main loop.
     */
    protected void successCallback(PaymentAdministrationResult result) {
        final D terminalDelegate = delegate;
        androidMainLoopSchedulerInstance.execute(() -> terminalDelegate.onPaymentAdministrationSuccess(result));
    }
}
