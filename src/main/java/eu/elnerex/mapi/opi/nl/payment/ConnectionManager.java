/*
 * Chooses how to connect to a terminal. A socket mode, if the terminal has one, first overwrites
 * the terminal's mode. The mode, channel selector and dialect then decide between a two-socket
 * terminal and a single-socket terminal with the matching coder.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.OpiDialect;
import eu.elnerex.mapi.opi.nl.util.Coder;
import eu.elnerex.mapi.opi.nl.util.OpiLengthCoder;
import eu.elnerex.mapi.opi.nl.util.OpiNlCoder;

import java.util.concurrent.ExecutorService;

public class ConnectionManager {

  public enum ChannelSelector {
    CHANNEL_0_ONLY, ALL_CHANNELS
  }

  public OpiConnectionManager getConnectionManager(ErrorDelegate errorDelegate, ExternalTerminal terminal, ExecutorService executorService, OpiDialect dialect) {
    return getConnectionManager(errorDelegate, terminal, executorService, dialect, ChannelSelector.ALL_CHANNELS);
  }

  public OpiConnectionManager getConnectionManager(ErrorDelegate errorDelegate, ExternalTerminal terminal, ExecutorService executorService, OpiDialect dialect, ChannelSelector channelSelector) {
    // Writes into the terminal object itself, so later readers of its mode also see the change.
    // SINGLE_SOCKET maps to INCOMPATIBLE and any other socket mode maps to COMPATIBLE.
    if (terminal.socketMode() != null) {
      terminal.mode(
              terminal.socketMode().equals(ExternalTerminal.SocketMode.SINGLE_SOCKET) ?
                      ExternalTerminal.Mode.INCOMPATIBLE : ExternalTerminal.Mode.COMPATIBLE);
    }

    switch (terminal.mode()) {
      case COMPATIBLE -> {
        // CHANNEL_0_ONLY, or a null selector, falls to the single-socket branch with the length
        // coder.
        if (ChannelSelector.ALL_CHANNELS.equals(channelSelector)) {
          return new DualSocketTerminal(errorDelegate, terminal, executorService);
        } else {
          return new SingleSocketTerminal(errorDelegate, terminal, executorService, new OpiLengthCoder());
        }
      }

      case INCOMPATIBLE -> {
        Coder coder;
        // Only OPI_DE gets the length coder here; any other dialect, including null, gets
        // OpiNlCoder.
        if (OpiDialect.OPI_DE.equals(dialect)) {
          coder = new OpiLengthCoder();
        } else {
          coder = new OpiNlCoder();
        }
        return new SingleSocketTerminal(errorDelegate, terminal, executorService, coder);
      }

      default -> throw new IllegalStateException("Missing switch: " + terminal.mode());
    }
  }
}
