/*
 * Checks whether OPI NL terminals are available by asking each one for its status through a
 * payment administration service. areTerminalsAvailable sizes the inherited latch to the number of
 * terminals and then hands over to the inherited discovery logic. terminalStatus asks one terminal
 * for its status; on success it stores the returned terminal id, adds the terminal to the
 * inherited successTerminals list and reports it through sendSuccess, and on error it reports it
 * through sendError. The remaining overrides give this terminal type and its two ports to the base
 * class.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.nl.payment.administration.PaymentAdministrationService;
import eu.elnerex.mapi.opi.terminalDiscovery.AbstractTerminalDiscoveryService;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Discovery service for checking if OPI external terminals are in a good state and available.
 */
public class OpiNlTerminalDiscoveryService extends AbstractTerminalDiscoveryService {

    /**
     * Single shared instance, built on the first call to instance() and reused afterwards.
     */
    private static OpiNlTerminalDiscoveryService instance;
    /**
     * Each status request goes through this TerminalApi, and its answers come back through the
     * TerminalDelegate built in terminalStatus.
     */
    TerminalApi paymentAdministrationService = new PaymentAdministrationService();

    public static OpiNlTerminalDiscoveryService instance() {
        if (instance == null) {
            instance = new OpiNlTerminalDiscoveryService();
        }
        return instance;
    }

    @Override
    public void areTerminalsAvailable(List<ExternalTerminal> externalTerminals, TerminalDiscoveryDelegate terminalDiscoveryDelegate) {
        // The latch must be sized before the inherited call runs so that it starts at one count
        // per terminal; an empty list gives a latch of zero.
        countDownLatch = new CountDownLatch(externalTerminals.size());
        super.areTerminalsAvailable(externalTerminals, terminalDiscoveryDelegate);
    }

    /**
     * Asks the terminal for its status and stores the returned terminal id
     *
     * @param term the external OPI terminal that needs to be checked for status
     */
    @Override
    public void terminalStatus(ExternalTerminal term) {
        // Once discovery is aborted or an error has been recorded, no request is sent, so this
        // terminal gets neither a success nor an error report from this method.
        if (!aborted && !errorOccurred) {
            paymentAdministrationService.getStatus(term, new TerminalDelegate() {
                @Override
                public void onPaymentAdministrationSuccess(PaymentAdministrationResult result) {
                    // The terminal id returned by the status response is copied onto the terminal
                    // before it is recorded as successful, so listeners receive the terminal with
                    // its id filled in.
                    term.terminalId(result.terminalId());
                    successTerminals.add(term);
                    sendSuccess(term);
                }

                @Override
                public void onError(eu.elnerex.mapi.core.api.response.result.Error error) {
                    // Any failure of the status request is reported for this one terminal only;
                    // the terminal is not added to successTerminals.
                    sendError(term);
                }
            });
        }
    }

    @Override
    public int getPort() {
        return 4100;
    }

    @Override
    public int getCompatibilityPort() {
        return 4102;
    }

    @Override
    public ExternalTerminal.TerminalType getTerminalType() {
        return ExternalTerminal.TerminalType.OPI_NL;
    }

}
