package pl.tellezo.android.utils.net;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * <h3>Purpose:</h3><br/>
 * A small server implementation that uses UDP protocol to transmit packets of
 * data between clients (datagrams). As protocol said, the service in this server is
 * handled as much fast as possible. It is great for service that needs to
 * handle packet as much fast as possible, but it can gives you some troubles writing it.
 * Please be carefully instantiating this class as it may lead to some start-up lags. Also,
 * assure that you serve has a runnable, which overrides it's process task.
 * <p/>
 * The thread will automatically reconnect to socket when accidental {@code IOException} comes.
 */
public abstract class UdpServer extends Thread {

    private static final String TAG = UdpServer.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * In milliseconds: 5000 is 5 seconds.
     */
    private static final long DEFAULT_RECONNECT_DELAY = 5000;

    private DatagramSocket serverSocket;
    private InetSocketAddress socketAddress = null;

    // init to defaults
    private long reconnectDelay = DEFAULT_RECONNECT_DELAY;
    /**
     * Null means the option was never set and the socket keeps the platform default. Values are
     * read only in connectSocket, so a change takes effect at start or after a reconnect.
     */
    private Boolean broadcast = null;
    private Integer receiveBufferSize = null;
    private Integer sendBufferSize = null;
    private Boolean reuseAddress = null;
    private Integer socketTimeout = null;
    private Integer trafficClass = null;
    /**
     * Volatile because finishServing writes it from another thread while run reads it.
     */
    private volatile boolean isFinished = false;
    private final int receivedPackedSize;

    public UdpServer(int receivedPackedSize) {
        this.receivedPackedSize = receivedPackedSize;
    }

    @Override
    public void run() {
        // No Runnable is passed to Thread here, so this does nothing.
        super.run();
        try {
            onPrepare();
            startHandling();
        } finally {
            // The finally block closes the socket and calls onServerClosed even if onPrepare or
            // serve throws a RuntimeException.
            if (serverSocket != null) {
                serverSocket.close();
            }
            onServerClosed();

            if (DEBUG) {
                Log.d(TAG, "UDP server closed");
            }
        }
    }

    /**
     * Method is called before starting main loop of the server. You should place
     * any initialization code here, including DatagramSocket attributes setup.
     * Remember to call super implementation.
     */
    protected void onPrepare() {
    }

    /**
     * Method is called just before finishing the server.
     */
    protected void onServerClosed() {
    }

    /**
     * Loop logic that is executed inside this thread. It is built up in a such a way,
     * that if {@code IOException} will occur it will restart the socket, and retry sending
     * / receiving datagram after some delay (by default 5 seconds - this can change
     * by applying whatever value to {@link #setReconnectDelay(long)}.
     */
    private void startHandling() {
        // The outer loop rebuilds the socket after an IOException. The inner loop serves packets
        // on one socket.
        while (!isFinished) {
            try {
                connectSocket();

                while (!isFinished) {
                    // A fresh buffer for each packet lets serve keep the packet. Longer datagrams
                    // are truncated to this many bytes, and a negative size throws here.
                    byte[] receivedData = new byte[receivedPackedSize];
                    DatagramPacket receivedPacket = new DatagramPacket(receivedData,
                            receivedData.length);
                    try {
                        // Blocks until a datagram arrives or the timeout passes. finishServing
                        // closes the socket, so a blocked receive throws SocketException. That
                        // exit goes through onException and the reconnect delay before the loop
                        // ends.
                        serverSocket.receive(receivedPacket);
                    } catch (SocketTimeoutException e) {
                        // no datagram within the timeout: keep serving on the same socket
                        continue;
                    }

                    // serve runs on this thread. A RuntimeException from it is not caught here and
                    // ends the server.
                    DatagramPacket responsePacket = serve(receivedPacket);
                    if (responsePacket != null) {
                        // The socket is never connected, so the response packet must carry its own
                        // destination address, for example the received packet's socket address.
                        serverSocket.send(responsePacket);
                    }
                }
            } catch (IOException e) {
                if (DEBUG) {
                    Log.d(TAG, "Exception cought: ", e);
                }
                onException(e);
                sleepOnError();
            }
        }
    }

    /**
     * Set the delay to wait when {@code IOException} occurs.
     * @param reconnectDelay Reconnect delay in milliseconds. Default is 5000 (5 seconds).
     */
    public void setReconnectDelay(long reconnectDelay) {
        this.reconnectDelay = reconnectDelay;
    }

    /**
     * @return Delay in milliseconds to wait when {@code IOException} occurs.
     */
    public long getReconnectDelay() {
        return reconnectDelay;
    }

    /**
     * Set the{@link java.net.InetSocketAddress} of your network connection.
     * This value is leaved as {@code null} by default,
     * and will cause to attach {@code DatagramSocket} to an ephemeral port and
     * any local address.
     *
     * @param address {@code InetSocketAddress} of your network.
     */
    public void setSocketAddress(InetSocketAddress address) {
        socketAddress = address;
    }

    /**
     * Get the {@link java.net.InetSocketAddress} of your network connection.
     * @return {@code InetSocketAdress} of your network
     */
    public InetSocketAddress getSocketAddress() {
        return socketAddress;
    }

    /**
     * Sets the flag value whether this <b>server</b> may send / receive datagram packets to
     * its broadcast address.
     * @param broadcast Use broadcast
     */
    public void setBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    /**
     * Set the buffer size for the socket's
     * receive buffer.
     *
     * @param size The receive buffer size (in bytes).
     */
    public void setReceiveBufferSize(int size) {
        this.receiveBufferSize = size;
    }

    /**
     * Enable or disable {@code SO_REUSEADDR} option for the socket.
     * @param reuseAddress {@code true} to enable {@code SO_REUSEADDR}
     */
    public void setReuseAddress(boolean reuseAddress) {
        this.reuseAddress = reuseAddress;
    }

    /**
     * Set the buffer size for the socket's
     * send buffer.
     *
     * @param size The send buffer size (in bytes).
     */
    public void setSendBufferSize(int size) {
        this.sendBufferSize = size;
    }

    /**
     * Sets a socket timeout.
     *
     * @param timeout The timeout value in milliseconds.
     */
    public void setSoTimeout(int timeout) {
        this.socketTimeout = timeout;
    }

    /**
     * Sets traffic class or type-of-service octet
     * in the IP header for packets sent from the socket.
     *
     * @param tc An int, where <code>0 &lt;= tc &lt;= 255</code>.
     * @see DatagramSocket#setTrafficClass(int)
     */
    public void setTrafficClass(int tc) {
        this.trafficClass = tc;
    }

    /**
     * Connects to the socket adress set up in {@link #setSocketAddress(java.net.InetSocketAddress)}
     * Also this method setups all the {@code DatagramSocket} attributes if they were provided
     * by the users.
     *
     * @throws SocketException
     */
    private void connectSocket() throws SocketException {
        if (serverSocket != null && serverSocket.isConnected()) {
            return;
        }
        // The socket from a failed round is closed first, so its port is freed before binding
        // again.
        if (serverSocket != null) {
            closeSocket();
        }

        if (socketAddress == null) {
            // Ephemeral port and any local address. reuseAddress applies only in the bound branch
            // below.
            serverSocket = new DatagramSocket();
            if (DEBUG) {
                Log.d(TAG, "UDP socket created with defaults");
            }
        } else {
            // Created unbound so options can be set before bind.
            serverSocket = new DatagramSocket(null);
            // SO_REUSEADDR only takes effect before the socket is bound
            if (reuseAddress != null) {
                this.serverSocket.setReuseAddress(reuseAddress);
            }
            // A failed bind, for example a port in use, throws SocketException. The server then
            // retries after reconnectDelay.
            serverSocket.bind(socketAddress);
            if (DEBUG) {
                Log.d(TAG, "UDP Socket created at: " + socketAddress);
            }
        }

        // set options
        if (broadcast != null) {
            serverSocket.setBroadcast(broadcast);
        }
        if (receiveBufferSize != null) {
            this.serverSocket.setReceiveBufferSize(receiveBufferSize);
        }
        if (sendBufferSize != null) {
            this.serverSocket.setSendBufferSize(sendBufferSize);
        }
        if (socketTimeout != null) {
            // A timeout of 0 means receive waits forever. A positive value lets the loop re-check
            // isFinished.
            this.serverSocket.setSoTimeout(socketTimeout);
        }
        if (trafficClass != null) {
            // A value outside 0..255 throws IllegalArgumentException, not IOException, so it ends
            // the server.
            this.serverSocket.setTrafficClass(trafficClass);
        }
    }

    /**
     * Stop the server logic. If this method will be invoked. It will stop a loop which is invoked
     * in {@link #run()}, it will also close sockets and connections used by the server
     * in {@link #onServerClosed()}
     */
    public void finishServing() {
        // The flag is set before closing so the loops stop after the blocked receive fails.
        isFinished = true;
        if (DEBUG) {
            Log.d(TAG, "Finishing the UDP Server");
        }
        // Closing from the calling thread unblocks a receive on the server thread.
        closeSocket();
    }

    /**
     * Check if server is finished. Returns state of flag manipulated in
     * {@link #finishServing()} method.
     * @return If server is finished
     */
    public boolean isFinished() {
        return isFinished;
    }

    /**
     * Close socket if it is opened.
     */
    private void closeSocket() {
        if (serverSocket != null) {
            serverSocket.close();
        }
    }

    /**
     * Sleeps for time defined in {@link #reconnectDelay} variable (by default 5 secs)
     */
    private void sleepOnError() {
        try {
            // An interrupt only cuts the delay short. The loop goes on unless isFinished is set.
            sleep(reconnectDelay);
        } catch (InterruptedException e) {
            //
        }
    }

    /**
     * Function invoked when an {@link java.io.IOException} occurs.
     * @param e The exception
     */
    protected void onException(IOException e) {
    }

    /**
     * Represents communication that must be served (processed). In http
     * protocol this function will described as request handler. In other words:
     * Here goes all the logic of your server.
     *
     * @param packet
     *            The {@link java.net.DatagramPacket} to be served
     *
     * @return If server should send the response, return the response packet.
     * Otherwise return the {@code null}.
     */
    protected abstract DatagramPacket serve(DatagramPacket packet);
}
