/*
 * Checks which OPI terminals respond, as part of the discovery flow in
 * AbstractTerminalDiscoveryService. areTerminalsAvailable sizes the inherited latch to one count
 * per terminal and then hands the list to the base class. Each terminalStatus call queries status
 * through a PaymentAdministrationService. A successful answer records the terminal with its
 * reported id and signals success, and an error answer is passed to sendError.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationService;
import eu.elnerex.mapi.opi.terminalDiscovery.AbstractTerminalDiscoveryService;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class OpiDeTerminalDiscoveryService extends AbstractTerminalDiscoveryService {

  private static OpiDeTerminalDiscoveryService instance;

  TerminalApi paymentAdministrationService = new PaymentAdministrationService();

  /**
   * Creates one shared instance on first use and returns it on every later call.
   */
  public static OpiDeTerminalDiscoveryService instance() {
    if (instance == null) {
      instance = new OpiDeTerminalDiscoveryService();
    }
    return instance;
  }

  @Override
  public void areTerminalsAvailable(List<ExternalTerminal> externalTerminals, TerminalDiscoveryDelegate terminalDiscoveryDelegate) {
    // The latch is replaced before the base call, so each discovery run starts with a count of one
    // per terminal. An empty list gives a count of zero.
    countDownLatch = new CountDownLatch(externalTerminals.size());
    super.areTerminalsAvailable(externalTerminals, terminalDiscoveryDelegate);
  }

  @Override
  public void terminalStatus(ExternalTerminal term) {
    // Once a run has been aborted or has failed, no status query is sent, and that terminal is
    // then reported neither as success nor as error.
    if ((!aborted) && (!errorOccurred)) {
      paymentAdministrationService.status(term, new TerminalDelegate() {
        @Override
        public void onPaymentAdministrationSuccess(PaymentAdministrationResult result) {
          // The id from the status answer is written onto the terminal object before the terminal
          // is added to the successes.
          term.terminalId(result.terminalId());
          successTerminals.add(term);
          sendSuccess(term);
        }

        @Override
        public void onError(eu.elnerex.mapi.core.api.response.result.Error error) {
          sendError(term);
        }
      });
    }
  }

  @Override
  public int getPort() {
    return 30002;
  }

  @Override
  public int getCompatibilityPort() {
    return 30007;
  }

  @Override
  public ExternalTerminal.TerminalType getTerminalType() {
    return ExternalTerminal.TerminalType.OPI_DE;
  }
}
