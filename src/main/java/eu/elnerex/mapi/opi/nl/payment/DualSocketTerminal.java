/*
 * Runs a terminal over two channels. Card service messages go out on an outbound channel 0 socket,
 * and every other message is written to a connection accepted by the server socket on the
 * terminal's compatibility port. When the terminal has a communication delegate, both sockets are
 * still built but never connected or listened on, and every write goes through the delegate. Each
 * write registers a timer first; a timeout or a failed write closes the whole connection.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.opi.core.OpiSocket;
import eu.elnerex.mapi.opi.nl.util.OpiLengthCoder;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

class DualSocketTerminal extends OpiConnectionManager {

  private final OpiSocket channel0Socket;
  private final OpiSocket channel1ServerSocket;

  /**
   * Decided once in the constructor by whether a communication delegate exists. Each lifecycle
   * method checks it before touching the sockets.
   */
  private final boolean isCloudConnect;

  public DualSocketTerminal(ErrorDelegate errorDelegate, ExternalTerminal terminal, ExecutorService executorService) {
    channel0Socket = new OutboundOpiSocket(errorDelegate, terminal, executorService, new OpiLengthCoder(), this);
    channel1ServerSocket = new InboundOpiSocket(errorDelegate, terminal.compatibilityPort(), executorService, new OpiLengthCoder(), this);

    if (terminal.communicationDelegate() != null) {
      isCloudConnect = true;
      opiCommunicationDelegate = terminal.communicationDelegate();
    } else {
      isCloudConnect = false;
    }
  }

  @Override
  public void connect() throws IOException {
    if (!isCloudConnect) {
      this.channel0Socket.connect();
      this.channel1ServerSocket.connect();
    }
  }

  @Override
  public boolean isConnected() {
    // In delegate mode this reports connected without looking at either socket.
    return isCloudConnect || (channel0Socket.isConnected() && channel1ServerSocket.isConnected());
  }

  @Override
  public void startListeningForMessages() {
    if (!isCloudConnect) {
      this.channel0Socket.startListeningForMessages();
      this.channel1ServerSocket.startListeningForMessages();
    }
  }

  @Override
  public void close() {
    super.close();
    if (!isCloudConnect) {
      doClose(channel0Socket, channel1ServerSocket);
    }
  }

  @Override
  protected void timeOut() {
    super.timeOut();
    // super.timeOut() runs first, then close(), which itself calls super.close() before closing
    // the sockets.
    close();
  }

  @Override
  protected void onWrite(byte[] message, long timeout) {
    try {
      // The timer is registered before the bytes are sent, so it is already in place if a reply
      // arrives quickly.
      registerAndStartTimer(new String(message), timeout);
      if (!isCloudConnect) {
        if (opiMessageAnalyzer.isCardServiceMessage(new String(message))) {
          channel0Socket.write(message);
        } else {
          channel1ServerSocket.write(message);
        }
      } else {
        opiCommunicationDelegate.write(message);
      }
    } catch (IOException e) {
      // On a write failure the lost connection is reported before closing, so listeners get the
      // error before teardown.
      broadcastToDelegates(MAPIError.TERMINAL_CONNECTION_LOST);
      close();
    } catch (IllegalStateException illegalStateException) {
      // An IllegalStateException is only logged with the request type taken from the message; the
      // connection stays open.
      ElkLogger.instance().logException(illegalStateException, opiMessageAnalyzer.extractRequestType(new String(message)).orElse(null));
    }
  }
}
