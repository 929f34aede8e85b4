/*
 * Tests HttpImageLoader, which fetches an image by key, shows it in an ImageView and serves later
 * loads of the same key from memory. A local HttpServer returns a 4×4 red PNG for /red.png and 404
 * for any other path. It counts requests so downloads can be told apart from cache hits. A second
 * test uses a bare ServerSocket to check that the loader closes each connection. Native graphics
 * mode makes the PNG really encoded and decoded.
 */
package pl.tellezo.android.utils.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import co.caldevo.library.SmartWatchTestCase;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HttpImageLoaderTest extends SmartWatchTestCase {

    @Test
    public void imagesLoadOverHttpAndComeFromTheCacheAfterwards() throws Exception {
        final Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        final AtomicInteger requests = new AtomicInteger();
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            final boolean found = exchange.getRequestURI().getPath().equals("/red.png");
            // A length of -1 tells HttpServer there is no body. The found case announces the exact
            // PNG size.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(found ? png.toByteArray() : new byte[0]);
            }
        });
        server.start();
        try {
            final HttpImageLoader loader = new HttpImageLoader(1024 * 1024);
            // Keys are appended to this prefix, so "/red.png" becomes a request for that path on
            // the local server.
            loader.setHostName("http://127.0.0.1:" + server.getAddress().getPort());
            final ImageView image = new ImageView(RuntimeEnvironment.getApplication());
            final View progress = new View(RuntimeEnvironment.getApplication());

            loader.load("/red.png", image, progress);
            waitUntil(() -> image.getDrawable() != null);
            assertEquals(Color.RED, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1));
            // The progress view must be hidden once the image is shown.
            assertEquals(View.GONE, progress.getVisibility());

            final ImageView again = new ImageView(RuntimeEnvironment.getApplication());
            // This load takes no waitUntil: the drawable is set at once from the cache, and the
            // request count stays at 1.
            loader.load("/red.png", again);
            assertEquals(Color.RED, ((BitmapDrawable) again.getDrawable()).getBitmap().getPixel(1, 1));
            assertEquals(1, requests.get());

            final ImageView missing = new ImageView(RuntimeEnvironment.getApplication());
            loader.load("/missing.png", missing);
            waitUntil(() -> requests.get() == 2);
            // The 404 has been requested; the pause leaves time for a late drawable, and the view
            // must still be empty after it.
            Thread.sleep(200);
            assertNull(missing.getDrawable());

            // No key clears the view
            loader.load(null, image, progress);
            // Clearing takes effect immediately, without waiting for any request.
            assertNull(image.getDrawable());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void eachLoadClosesItsConnection() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // With no host name set, a full URL works as the key, and the load must connect to
            // this socket.
            new HttpImageLoader(1024).load("http://127.0.0.1:" + server.getLocalPort() + "/missing.png",
                    new ImageView(RuntimeEnvironment.getApplication()));
            try (Socket connection = server.accept()) {
                // The response is written before the request is read; it waits in the socket
                // buffer until the loader reads it.
                connection.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                connection.setSoTimeout(5000);
                // the request, then the end of the stream: a connection kept open times out
                final InputStream in = connection.getInputStream();
                // Reading to -1 only ends once the loader closes its side. The 5 s timeout turns a
                // hang into a test failure.
                while (in.read() != -1) {
                }
            }
        }
    }
}
