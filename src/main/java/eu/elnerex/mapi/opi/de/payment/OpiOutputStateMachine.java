/*
 * Adds display-output handling to OpiStateMachine for machines that report to a
 * TerminalOutputDelegate. displayOutput passes the text lines of the current device request to the
 * delegate through the main loop scheduler and then moves on to sending the device response.
 * latchCountdown lets incoming messages either release a pending send or be handled directly.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.TerminalOutputDelegate;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;

import java.util.List;
import java.util.stream.Collectors;

public abstract class OpiOutputStateMachine<D extends TerminalOutputDelegate> extends OpiStateMachine {

  protected D delegate;

  private XmlSerializer serializer;

  protected final AndroidMainLoopScheduler androidMainLoopSchedulerInstance;

  public OpiOutputStateMachine(XmlSerializer serializer, OpiService opiService, ExternalTerminal term) {
    super(serializer, opiService, term);
    this.androidMainLoopSchedulerInstance = AndroidMainLoopScheduler.instance();
  }

  protected void displayOutput() {

    // Precondition: deviceRequest must already be set and must have an output element.
    List<String> textLines = deviceRequest.output().textLines();
    if (textLines != null && !textLines.isEmpty()) {
      // The cashier display receives both the raw strings and TextLine wrappers, and the customer
      // display receives only TextLines. Any other target shows nothing.
      if (deviceRequest.isOutDeviceTargetCashierDisplay()) {
        androidMainLoopSchedulerInstance.execute(() -> {
          delegate.showTerminalOutput(textLines);
          delegate.showTerminalOutputLines(textLines.stream().map(TextLine::new).collect(Collectors.toList()));
        });
      } else if (deviceRequest.isOutDeviceTargetCustomerDisplay()) {
        androidMainLoopSchedulerInstance.execute(() -> {
          delegate.showOnCustomerDisplay(textLines.stream().map(TextLine::new).collect(Collectors.toList()));
        });
      }
    }
    // This transition is reached even when there were no lines or the target matched neither
    // display.
    moveTo(State.SEND_DEVICE_RESPONSE);
  }

  protected void latchCountdown() {
    if (latch != null) {
      // A count of zero means the previous send has already been released. A further message is
      // then dispatched directly on the calling thread instead of through
      // sendXmlMessageToTerminal. With no latch yet, the message is ignored.
      if (latch.getCount() == 0) {
        handleMessageReceived();
      } else {
        latch.countDown();
      }
    }
  }

}
