/*
 * Connection manager for a terminal reached over a single channel: either a direct socket or a
 * communication delegate supplied by the terminal. When the terminal has such a delegate, connect,
 * listening and socket closing do nothing, isConnected is always true, and writes go to the
 * delegate. Otherwise each call is forwarded to an OutboundOpiSocket that is created with this
 * manager as its owner, and each direct write starts a timer before the bytes are sent.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.opi.core.OpiMessageAnalyzer;
import eu.elnerex.mapi.opi.core.OpiSocket;
import eu.elnerex.mapi.opi.nl.util.Coder;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

class SingleSocketTerminal extends OpiConnectionManager {

    protected final OpiMessageAnalyzer opiMessageAnalyzer = new OpiMessageAnalyzer();
    private final OpiSocket channel0Socket;
    /**
     * Fixed at construction, and true only when terminal.communicationDelegate() is non-null.
     */
    private final boolean isCloudConnect;

    public SingleSocketTerminal(ErrorDelegate errorDelegate, ExternalTerminal terminal, ExecutorService executorService, Coder coder) {
        // Passing this manager lets the socket hand incoming messages and lost-connection handling
        // back here.
        channel0Socket = new OutboundOpiSocket(errorDelegate, terminal, executorService, coder, this);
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
            channel0Socket.connect();
        }
    }

    @Override
    public boolean isConnected() {
        if (!isCloudConnect) {
            return channel0Socket.isConnected();
        }
        return true;
    }

    @Override
    public void startListeningForMessages() {
        if (!isCloudConnect) {
            channel0Socket.startListeningForMessages();
        }
    }

    @Override
    public void close() {
        // The base close runs first; the socket is closed only when this manager owns one.
        super.close();

        if (!isCloudConnect) {
            doClose(channel0Socket);
        }
    }

    @Override
    protected void timeOut() {
        super.timeOut();
        // A timeout ends the connection: the base timeout handling runs, then the socket is
        // closed.
        close();
    }

    @Override
    protected void onWrite(byte[] message, long timeout) {
        try {
            if (!isCloudConnect) {
                // The timer is keyed by the message text and started before the write. Writes
                // through the communication delegate get no timer here.
                registerAndStartTimer(new String(message), timeout);
                channel0Socket.write(message);
            } else {
                opiCommunicationDelegate.write(message);
            }
        } catch (IOException e) {
            // A failed write counts as a lost connection: every delegate is told, and then the
            // connection is closed.
            broadcastToDelegates(MAPIError.TERMINAL_CONNECTION_LOST);
            close();
        } catch (IllegalStateException illegalStateException) {
            // An IllegalStateException is only logged. It is tagged with the request type found in
            // the message, or null when none is found.
            ElkLogger.instance().logException(illegalStateException, opiMessageAnalyzer.extractRequestType(new String(message)).orElse(null));
        }
    }
}
