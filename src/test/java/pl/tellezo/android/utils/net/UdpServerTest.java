/*
 * Tests UdpServer, a thread that listens on the socket address it is given and passes each
 * received datagram to serve, sending back the packet that serve returns. The subclass answers
 * with the upper-cased text and counts down a latch in onServerClosed, so a test can wait for
 * shutdown. The client resends its request every 100 ms because the server thread may not be
 * listening yet, and UDP offers no connection to wait for.
 */
package pl.tellezo.android.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class UdpServerTest {

    /** Answers each datagram with its text in capitals. */
    static class UpperCaseServer extends UdpServer {
        final CountDownLatch closed = new CountDownLatch(1);

        UpperCaseServer() {
            super(64);
        }

        @Override
        protected DatagramPacket serve(DatagramPacket packet) {
            // Only the first getLength bytes belong to this datagram; the rest of the data array
            // is unused buffer.
            final byte[] answer = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)
                    .toUpperCase().getBytes(StandardCharsets.UTF_8);
            // Addressing the reply to the sender's socket address sends it back to the client's
            // own port.
            return new DatagramPacket(answer, answer.length, packet.getSocketAddress());
        }

        @Override
        protected void onServerClosed() {
            closed.countDown();
        }
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system choose a free port. The socket is closed right away so the server
        // can bind that port itself.
        try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            return free.getLocalPort();
        }
    }

    /** Sends "odyssey" until an answer comes, at most the given number of times, 100 ms apart. */
    private static String ask(int port, int attempts) throws Exception {
        try (DatagramSocket client = new DatagramSocket()) {
            final byte[] hello = "odyssey".getBytes(StandardCharsets.UTF_8);
            final DatagramPacket answer = new DatagramPacket(new byte[64], 64);
            // A receive shrinks the answer's length from 64 to the reply's size, so a shorter
            // length ends the loop. For example, "ODYSSEY" sets it to 7.
            for (int attempt = 0; attempt < attempts && answer.getLength() == 64; attempt++) {
                client.send(new DatagramPacket(hello, hello.length, InetAddress.getLoopbackAddress(), port));
                try {
                    // The timeout bounds each wait, so a datagram sent before the server was
                    // listening is simply sent again on the next pass.
                    client.setSoTimeout(100);
                    client.receive(answer);
                } catch (java.net.SocketTimeoutException e) {
                    // the server is still starting
                }
            }
            return new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void datagramsAreServedUntilFinished() throws Exception {
        final UpperCaseServer server = new UpperCaseServer();
        server.setSocketAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), freePort()));
        server.setReconnectDelay(10);
        server.start();

        assertEquals("ODYSSEY", ask(server.getSocketAddress().getPort(), 50));

        server.finishServing();
        assertTrue(server.closed.await(5, TimeUnit.SECONDS));
        // isFinished must hold once onServerClosed has run.
        assertTrue(server.isFinished());
    }

    @Test
    public void aSocketTimeoutKeepsTheSocketListening() throws Exception {
        final UpperCaseServer server = new UpperCaseServer();
        server.setSocketAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), freePort()));
        // The 20 ms receive timeout expires before any datagram arrives. If the server reopened
        // its socket it would wait the 10 s reconnect delay, far longer than the 20 tries of 100
        // ms, and the answer would not come.
        server.setSoTimeout(20);
        server.setReconnectDelay(10000);
        server.start();
        // The receive times out before the first datagram
        Thread.sleep(200);

        assertEquals("ODYSSEY", ask(server.getSocketAddress().getPort(), 20));
        server.finishServing();
        server.interrupt();
        // The latch shows onServerClosed ran within 5 seconds of finishServing and interrupt.
        assertTrue(server.closed.await(5, TimeUnit.SECONDS));
    }
}
