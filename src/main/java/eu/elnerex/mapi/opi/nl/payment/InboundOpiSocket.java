/*
 * Serves the terminal's channel 1 as a local server. A reader thread accepts one connection per
 * incoming message, queues that connection's streams, and gives decoding to the executor, which
 * passes the decoded bytes to the connection manager. write() replies on the oldest queued
 * connection and then closes it, so replies pair with requests in the order they were accepted.
 * connect must run before startListeningForMessages, because the reader thread accepts on the
 * server socket that connect creates.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.opi.core.OpiSocket;
import eu.elnerex.mapi.opi.nl.util.Coder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

public class InboundOpiSocket implements OpiSocket {
  private ServerSocket channel1ServerSocket;
  private Thread channel1TerminalMessageReader;
  /**
   * Holds at most 10 accepted connections waiting for a reply. When it is full, add throws
   * IllegalStateException; the reader's general catch turns that into a lost-connection error and
   * closes this socket.
   */
  private final Queue<ConnectionInformation> connectionQueue = new ArrayBlockingQueue<>(10);
  private final Coder coder;
  private final ExecutorService executorService;
  private final ErrorDelegate paymentDelegate;
  private final int port;
  private final OpiConnectionManager opiConnectionManager;

  public InboundOpiSocket(ErrorDelegate paymentDelegate, int port, ExecutorService executorService, Coder coder, OpiConnectionManager opiConnectionManager) {
    this.coder = coder;
    this.executorService = executorService;
    this.paymentDelegate = paymentDelegate;
    this.port = port;
    this.opiConnectionManager = opiConnectionManager;
  }

  @Override
  public void connect() throws IOException {
    channel1ServerSocket = new ServerSocket(port);
  }

  @Override
  public boolean isConnected() {
    return this.channel1ServerSocket != null && this.channel1ServerSocket.isBound() && !this.channel1ServerSocket.isClosed();
  }

  @Override
  public void startListeningForMessages() {
    // Blocks the caller until the reader thread is about to make its first accept call. An
    // interrupt while waiting is rethrown as a RuntimeException.
    final var listenerHasStarted = new CountDownLatch(1);
    this.channel1TerminalMessageReader = createTerminalMessageReader(listenerHasStarted);
    this.channel1TerminalMessageReader.start();
    try {
      listenerHasStarted.await();
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void write(byte[] message) throws IOException {
    // remove() throws NoSuchElementException if no connection is waiting, that is, when write runs
    // without a pending channel 1 request.
    ConnectionInformation connectionInformation = connectionQueue.remove();
    if (connectionInformation.channel1InputStream != null) {
      try {
        connectionInformation.channel1OutputStream.write(coder.encodeMessage(message));
        connectionInformation.channel1OutputStream.flush();
      } finally {
        // closing the socket output stream also closes the accepted socket
        connectionInformation.channel1OutputStream.close();
      }
    } else {
      MPALogging.log("Failed to send message to terminal using channel 1: no OutputStream available");
      // Errors are delivered on the main loop, both as the bare MAPIError and wrapped in an Error,
      // the same as the other failure paths here.
      AndroidMainLoopScheduler.instance().execute(() -> {
        this.paymentDelegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
        this.paymentDelegate.onError(new Error(MAPIError.TERMINAL_CONNECTION_LOST));
      });
    }
  }

  @Override
  public void close() {
    // Interrupting alone does not unblock a pending accept. The loop ends only when accept throws,
    // as it does with a SocketException once the server socket is closed.
    channel1TerminalMessageReader.interrupt();
    opiConnectionManager.doClose(channel1ServerSocket);
    ConnectionInformation pending;
    // Closes every connection still waiting for a reply, so none stays open after close.
    while ((pending = connectionQueue.poll()) != null) {
      try {
        pending.channel1OutputStream.close();
      } catch (IOException e) {
        MPALogging.log("Failed to close channel 1 terminal connection: " + e, e);
      }
    }
  }

  private Thread createTerminalMessageReader(final CountDownLatch listenerHasStarted) {

    return new Thread(new Runnable() {
      @Override
      public void run() {
        boolean continueListening = true;
        // keep looping while the thread is not interrupted
        while (!Thread.currentThread().isInterrupted() && continueListening) {
          try {
            MPALogging.log("Waiting for channel 1 terminal connection");
            // Runs on every pass of the loop; after the first pass the extra countDown calls have
            // no effect.
            listenerHasStarted.countDown();
            var deviceRequestSocket = channel1ServerSocket.accept();

            MPALogging.log("Channel 1: terminal connected");
            OutputStream channel1OutputStream = deviceRequestSocket.getOutputStream();
            InputStream channel1InputStream = deviceRequestSocket.getInputStream();

            // The connection is queued before decoding starts, so queue order follows accept
            // order, not the order in which decoding finishes.
            connectionQueue.add(new ConnectionInformation(channel1InputStream, channel1OutputStream));
            executorService.execute(new Runnable() {
              @Override
              public void run() {
                try {
                  // Reads exactly one message from each accepted connection. The stream stays open
                  // until write sends the reply and closes it.
                  byte[] message = coder.decodeMessage(channel1InputStream);

                  opiConnectionManager.newTerminalMessageArrived(message);
                } catch (Exception e) {
                  MPALogging.log("Error when new terminal message arrived: " + e, e);
                  AndroidMainLoopScheduler.instance().execute(() -> {
                    paymentDelegate.onError(MAPIError.SOCKET_CONNECTION_ISSUE);
                    paymentDelegate.onError(new Error(MAPIError.SOCKET_CONNECTION_ISSUE));
                  });
                }
              }
            });
          } catch (SocketException e) {
            // A SocketException, such as the one raised when the server socket is closed, ends
            // listening quietly: no error is reported, and pending timers are cancelled.
            MPALogging.log("Channel 1 server socket closed");
            continueListening = false;
            opiConnectionManager.cancelAllTimers();
          } catch (Exception e) {
            MPALogging.log("Failed to handle a message received from the terminal on Channel 1:", e);
            AndroidMainLoopScheduler.instance().execute(() -> {
              paymentDelegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
              paymentDelegate.onError(new Error(MAPIError.TERMINAL_CONNECTION_LOST));
            });
            continueListening = false;
            opiConnectionManager.cancelAllTimers();
            close();
          }
        }
      }
    }, "Channel 1 message reader");
  }

  class ConnectionInformation {
    private final InputStream channel1InputStream;
    private final OutputStream channel1OutputStream;

    ConnectionInformation(InputStream channel1InputStream, OutputStream channel1OutputStream) {
      this.channel1InputStream = channel1InputStream;
      this.channel1OutputStream = channel1OutputStream;
    }
  }
}
