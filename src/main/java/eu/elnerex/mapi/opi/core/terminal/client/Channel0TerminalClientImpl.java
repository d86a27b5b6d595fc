/*
 * Keeps one TCP socket to a terminal host and exchanges messages framed by a 4-byte big-endian
 * length prefix followed by the body bytes. delegate() must be called before connect(), because
 * connect reports the outcome to the delegate. send() also needs a prior successful connect, since
 * that is what sets the output stream. Writers lock the output stream and readers lock the socket,
 * so one frame is never split by a concurrent call on the same side. Connection events reach the
 * Delegate as connected, connectionFailed or connectionLost.
 */
package eu.elnerex.mapi.opi.core.terminal.client;

import eu.elnerex.mapi.core.logging.MPALogging;

import org.apache.commons.lang3.ObjectUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/***
 * This class is responsible for creating a socket and communication with it
 */
public final class Channel0TerminalClientImpl implements Channel0Client {

  private static final int DEFAULT_PORT = 20002;
  /**
   * Connect timeout in milliseconds, passed to Socket.connect.
   */
  private static final int SOCKET_CONNECT_TIMEOUT = 4000;

  private final String host;
  private final int port;

  private final SocketFactory socketFactory;

  /**
   * Assigned only after a successful connect and used as the lock in send, so a header and its
   * body stay adjacent on the wire.
   */
  private OutputStream out;
  private Socket socket;
  private Delegate delegate;

  // Guards against re-entrant calls to disconnect().
  private boolean disconnecting;

  // Default port
  Channel0TerminalClientImpl(String host, SocketFactory socketFactory) {
    this(host, DEFAULT_PORT, socketFactory);
  }

  public Channel0TerminalClientImpl(String host, int port, SocketFactory socketFactory) {
    this.port = port;
    this.host = host;
    this.socketFactory = socketFactory;
  }

  @Override
  public void send(String message) {
    // A 4-byte "length" header is written before the message body
    try {
      MPALogging.log("Sending: " + message);
      synchronized (out) {
        // The header counts bytes in the platform default charset, not characters. For example,
        // "hello" gives 5, written as 00 00 00 05.
        out.write(ByteBuffer.allocate(4).putInt(message.getBytes().length).array());
        out.write(message.getBytes());
      }
    } catch (IOException e) {
      MPALogging.log("Unable to write to socket, " + e);
      // Only an IOException whose message contains "Socket closed" tears the socket down. The
      // delegate is told the connection was lost in every failure case.
      if (!ObjectUtils.isEmpty(e.getMessage()) && e.getMessage().contains("Socket closed")) {
        disconnect();
      }

      delegate.connectionLost();
    }
  }

  private String read() throws IOException {
    if (socket != null) {
      synchronized (socket) {
        return readMessage();
      }
    }

    return null;
  }

  private String readMessage() throws IOException {
    byte[] result = new byte[0];
    byte[] buff = new byte[1024];

    int totalBytesRead = 0;
    byte[] tempResult;

    if (socket != null) {
      synchronized (socket) {
        // Reading the size of the message
        Socket current = socket;
        if (current != null) {
          int headerBytesRead = 0;
          while (headerBytesRead < 4) {
            // A single read may return fewer than 4 bytes, so this loop keeps reading until the
            // whole header has arrived. End of stream (-1) yields null.
            int headerChunk = current.getInputStream().read(buff, headerBytesRead, 4 - headerBytesRead);
            if (headerChunk < 0) {
              return null;
            }
            headerBytesRead += headerChunk;
          }
          // Only the first four bytes of buff hold the header, and they are decoded big-endian.
          int expectedBytes = ByteBuffer.wrap(buff).getInt();

          // Handle situation when message body is empty
          if (expectedBytes == 0) {
            // An empty frame returns null, the same value a closed stream gives.
            return null;
          }

          // Reading the message body
          MPALogging.log("Trying to read " + expectedBytes + "  bytes from socket " + host + ":" + port);

          do {
            int bytesRead;
            current = socket;
            // The min() caps each read at the bytes still owed, so the next frame is never
            // consumed. For example, 2500 expected bytes are read as 1024, 1024 and 452. If the
            // stream ends or the socket is cleared, the loop stops and the partial bytes are
            // returned.
            if (current != null && (bytesRead = current.getInputStream().read(buff, 0, Math.min(buff.length, expectedBytes - totalBytesRead))) > -1) {
              // The result array is regrown by copying on every chunk.
              tempResult = new byte[result.length + bytesRead];
              System.arraycopy(result, 0, tempResult, 0, result.length);
              System.arraycopy(buff, 0, tempResult, result.length, bytesRead);
              result = tempResult;
              totalBytesRead += bytesRead;
            } else {
              break;
            }
          } while (totalBytesRead != expectedBytes);
        }
      }
    }

    return new String(result);
  }

  @Override
  public void connect() {
    // Closing a leftover socket that fails reports connectionLost before the new attempt.
    closePreviousSocket();

    socket = socketFactory.createSocket();

    try {
      MPALogging.log("Opening socket " + host + ":" + port + " with a timeout: " + SOCKET_CONNECT_TIMEOUT);
      socket.connect(new InetSocketAddress(host, port), SOCKET_CONNECT_TIMEOUT);
      out = socket.getOutputStream();
      delegate.connected();
    } catch (IOException e) {
      MPALogging.log("Unable to open socket on " + host + ":" + port + ", " + e);
      delegate.connectionFailed();
    }
  }

  @Override
  public void disconnect() {

    // The flag makes a nested disconnect, such as one triggered from a callback during closing, do
    // nothing.
    if (!disconnecting) {
      disconnecting = true;

      MPALogging.log("Trying to disconnect");

      if (socket != null && !socket.isClosed()) {
        try {
          // The finally block ensures close runs even if shutdownInput throws.
          try {
            socket.shutdownInput();
          } finally {
            socket.close();
          }
        } catch (IOException e) {
          MPALogging.log("Unable to close socket on " + host + ":" + port + " ," + e);
        }
        // Clearing the field makes read() return null and isConnected() return false.
        socket = null;
      }

      disconnecting = false;
    }
  }

  private void closePreviousSocket() {
    if (socket != null && !socket.isClosed()) {
      try {
        socket.close();
      } catch (IOException e) {
        delegate.connectionLost();
      }
    }
  }

  @Override
  public void delegate(Delegate delegate) {
    this.delegate = delegate;
  }

  @Override
  public String waitForNextMessage() {
    try {
      String data = read();
      if (data != null) {
        MPALogging.log("Read: " + data);
      }
      return data;
    } catch (IOException e) {
      // An I/O failure is returned as null, indistinguishable from end of stream or an empty
      // frame.
      return null;
    }
  }

  @Override
  public boolean equals(Object o) {
    // Two clients are equal when they share a port and host, which may be null; socket state is
    // ignored.
    boolean equal = true;
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Channel0TerminalClientImpl that = (Channel0TerminalClientImpl) o;

    if (port != that.port) {
      return false;
    }
    if (host != null) {
      equal = host.equals(that.host);
    } else if (that.host != null) {
      equal = false;
    }
    return equal;
  }

  @Override
  public int hashCode() {
    return port * 31 + (host != null ? host.hashCode() : 0);
  }

  @Override
  public boolean isConnected() {
    // Socket.isConnected stays true after close, so this relies on disconnect clearing the field.
    return socket != null && socket.isConnected();
  }
}
