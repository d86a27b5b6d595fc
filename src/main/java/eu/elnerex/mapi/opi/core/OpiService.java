/*
 * Wraps a terminal client and fans its callbacks out to a list of listeners that may be added or
 * removed at any time. Sending starts a background reader when needed; it loops on the client's
 * wait for the next message while connected and not interrupted, and hands each non-null message
 * to the listeners. Connecting and disconnecting interrupt that reader, so the next send starts a
 * fresh one.
 */
package eu.elnerex.mapi.opi.core;

import eu.elnerex.mapi.opi.core.terminal.client.Channel0Client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OpiService implements Channel0Client.Delegate {

    private final Channel0Client terminalClient;
    /**
     * Copy-on-write lets listeners be added or removed while a notification loop iterates, without
     * ConcurrentModificationException.
     */
    private final List<Channel0Client.Delegate> delegates = new CopyOnWriteArrayList<>();
    private Thread receiverThread;

    public OpiService(Channel0Client terminalClient) {
        this.terminalClient = terminalClient;
        this.terminalClient.delegate(this);
    }

    /**
     * Sends a message to the terminal.
     * Makes sure a receiver thread is running before the message is sent.
     * @param message valid message in OPI XML format.
     */
    public void sendToTerminal(String message) {
        ensureReceiverRunning();
        this.terminalClient.send(message);
    }

    public boolean isConnected(){
        return this.terminalClient.isConnected();
    }

    /**
     * Synchronized so that concurrent senders cannot start two readers. A reader that is missing,
     * dead or flagged interrupted is replaced.
     */
    private synchronized void ensureReceiverRunning() {
        if(receiverThread == null || !receiverThread.isAlive() || receiverThread.isInterrupted()){
            receiverThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop ends on its own once the client reports it is disconnected, after
                    // which the next send starts a new reader.
                    while(!Thread.currentThread().isInterrupted() && terminalClient.isConnected()){
                        final String receivedMessage = terminalClient.waitForNextMessage();
                        if(receivedMessage != null){
                            notifyDelegates(receivedMessage);
                        }
                    }
                }
            });
            // The reader is named after the calling thread, for example "Reader (main)".
            receiverThread.setName("Reader (" + Thread.currentThread().getName() + ")");
            receiverThread.start();
        }
    }

    public void connect(){
        terminalClient.connect();
        // The running reader is interrupted after connecting, so the next send replaces it with a
        // new one.
        if(receiverThread != null && receiverThread.isAlive()){
            receiverThread.interrupt();
        }
    }

    private void notifyDelegates(final String receivedMessage) {
        for(final Channel0Client.Delegate delegate : delegates){
            delegate.received(receivedMessage);
        }
    }

    public void addDelegate(Channel0Client.Delegate channel0ClientDelegate) {
        this.delegates.add(channel0ClientDelegate);
    }

    public void removeDelegate(Channel0Client.Delegate channel0ClientDelegate) {
        this.delegates.remove(channel0ClientDelegate);
    }

    public void disconnect() {
        if(receiverThread != null && receiverThread.isAlive()){
            receiverThread.interrupt();
        }
        terminalClient.disconnect();
    }

    @Override
    public void received(String data) {
        for (Channel0Client.Delegate delegate : this.delegates) {
            delegate.received(data);
        }
    }
    @Override
    public void connectionFailed() {
        for (Channel0Client.Delegate delegate : this.delegates) {
            delegate.connectionFailed();
        }
    }
    @Override
    public void connectionLost() {
        for (Channel0Client.Delegate delegate : this.delegates) {
            delegate.connectionLost();
        }
    }
    @Override
    public void t2Timeout() {
        for (Channel0Client.Delegate delegate : this.delegates) {
            delegate.t2Timeout();
        }
    }
    @Override
    public void connected() {
        for (Channel0Client.Delegate delegate : this.delegates) {
            delegate.connected();
        }
    }
}
