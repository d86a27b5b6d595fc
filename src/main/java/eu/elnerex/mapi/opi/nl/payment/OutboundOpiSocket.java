/*
 * Opens one TCP connection to the terminal's address and port, sends encoded messages over it, and
 * reads decoded messages on a dedicated single-thread reader. connect must run before write or
 * startListeningForMessages, because both use the streams that connect sets. Each non-empty
 * decoded message is handed to the connection manager on the shared executor, so it is handled off
 * the reader thread. A runtime failure in the reader, unless close has already shut the reader
 * down, reports a lost connection to the error delegate and closes the manager. close stops the
 * reader first and then passes the socket and streams to the manager to close.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.OpiSocket;
import eu.elnerex.mapi.opi.nl.util.Coder;
import eu.elnerex.mapi.opi.terminalDiscovery.AbstractTerminalDiscoveryService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OutboundOpiSocket implements OpiSocket {

    private final ErrorDelegate delegate;
    private final ExternalTerminal terminal;
    private final ExecutorService executorService;
    private final Coder coder;
    private final OpiConnectionManager opiConnectionManager;

    private Socket channel0Socket;
    private OutputStream channel0OutputStream;
    private InputStream channel0InputStream;
    private ExecutorService channel0TerminalMessageReader;

    public OutboundOpiSocket(ErrorDelegate errorDelegate, ExternalTerminal externalTerminal, ExecutorService executorService, Coder coder, OpiConnectionManager opiConnectionManager) {
        delegate = errorDelegate;
        terminal = externalTerminal;
        this.executorService = executorService;
        this.coder = coder;
        this.opiConnectionManager = opiConnectionManager;
    }

    @Override
    public void connect() throws IOException {
        channel0Socket = new Socket(terminal.ipAddress(), terminal.port());
        channel0OutputStream = channel0Socket.getOutputStream();
        channel0InputStream = channel0Socket.getInputStream();
    }

    @Override
    public boolean isConnected() {
        // Socket.isConnected stays true once a connection has been made, even after close, so the
        // isClosed check is what makes a closed socket count as disconnected.
        return channel0Socket != null && channel0Socket.isConnected() && !(channel0Socket.isClosed());
    }

    @Override
    public void startListeningForMessages() {
        startTerminalMessageReader();
    }

    @Override
    public void write(byte[] message) throws IOException {
        // The coder wraps the raw message in its wire encoding; flush sends it at once instead of
        // leaving it in the stream buffer.
        channel0OutputStream.write(coder.encodeMessage(message));
        channel0OutputStream.flush();
    }

    @Override
    public void close() {
        // The reader is null until startListeningForMessages has run. shutdownNow marks it shut
        // down before the socket is closed, so the reader's catch block sees isShutdown and does
        // not report a deliberate close as a lost connection.
        if (channel0TerminalMessageReader != null) {
            channel0TerminalMessageReader.shutdownNow();
        }
        opiConnectionManager.doClose(channel0Socket, channel0InputStream, channel0OutputStream);
    }

    private void startTerminalMessageReader() {

        channel0TerminalMessageReader = Executors.newSingleThreadExecutor();
        channel0TerminalMessageReader.execute(() -> {

            try {
                while (!channel0TerminalMessageReader.isShutdown()) {
                    // Blocks until the coder returns the next message from the stream; null or
                    // empty results are never dispatched.
                    byte[] message = coder.decodeMessage(channel0InputStream);
                    // An empty message while a terminal discovery is running means the terminal does not exist
                    if (message != null && message.length == 0 && opiConnectionManager.errorDelegates() != null && opiConnectionManager.errorDelegates().size() != 0) {
                        ErrorDelegate errorDelegate = opiConnectionManager.errorDelegates().get(0);
                        // The loop ends only if the first registered error delegate is a nested or
                        // anonymous class whose enclosing class directly extends
                        // AbstractTerminalDiscoveryService; in every other case an empty message
                        // is skipped.
                        if (errorDelegate.getClass() != null && errorDelegate.getClass().getEnclosingClass() != null && errorDelegate.getClass().getEnclosingClass().getGenericSuperclass() != null && AbstractTerminalDiscoveryService.class.equals(errorDelegate.getClass().getEnclosingClass().getGenericSuperclass())) {
                            // Caught just below, so the terminal-discovery case ends the reader
                            // the same way a lost connection does.
                            throw new RuntimeException("Abort connection to non existing terminal");
                        }
                    }
                    if (message != null && message.length > 0) {
                        // Dispatching on the shared executor lets the loop return at once to
                        // reading the next message.
                        executorService.execute(() -> opiConnectionManager.newTerminalMessageArrived(message));
                    }
                }
            } catch (RuntimeException e) {
                // Errors are reported only when close has not shut the reader down. The delegate
                // gets the error twice, once as a bare MAPIError and once wrapped in an Error
                // result, and then timers are cancelled and the manager is closed.
                if (!channel0TerminalMessageReader.isShutdown()) {
                    delegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
                    delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TERMINAL_CONNECTION_LOST));
                    opiConnectionManager.cancelAllTimers();
                    opiConnectionManager.close();
                }
            }
        });
    }
}
