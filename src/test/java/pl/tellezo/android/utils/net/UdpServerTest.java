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
            final byte[] answer = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)
                    .toUpperCase().getBytes(StandardCharsets.UTF_8);
            return new DatagramPacket(answer, answer.length, packet.getSocketAddress());
        }

        @Override
        protected void onServerClosed() {
            closed.countDown();
        }
    }

    @Test
    public void datagramsAreServedUntilFinished() throws Exception {
        final int port;
        try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        final UpperCaseServer server = new UpperCaseServer();
        server.setSocketAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        server.setReconnectDelay(10);
        server.start();

        try (DatagramSocket client = new DatagramSocket()) {
            client.setSoTimeout(5000);
            final byte[] hello = "odyssey".getBytes(StandardCharsets.UTF_8);
            final DatagramPacket answer = new DatagramPacket(new byte[64], 64);
            for (int attempt = 0; attempt < 50 && answer.getLength() == 64; attempt++) {
                client.send(new DatagramPacket(hello, hello.length, InetAddress.getLoopbackAddress(), port));
                try {
                    client.setSoTimeout(100);
                    client.receive(answer);
                } catch (java.net.SocketTimeoutException e) {
                    // the server is still starting
                }
            }
            assertEquals("ODYSSEY", new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8));
        }

        server.finishServing();
        assertTrue(server.closed.await(5, TimeUnit.SECONDS));
        assertTrue(server.isFinished());
    }
}
