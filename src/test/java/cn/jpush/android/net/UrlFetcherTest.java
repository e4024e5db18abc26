/*
 * Runs a local HttpServer that serves a fixed byte array at /icon.png and 404 for any other path,
 * counting every request, and checks UrlFetcher's fetchBytes and downloadWithRetry against it. The
 * counter shows how many attempts each call made, and setUp and tearDown give each test a new
 * server and a zero count.
 */
package cn.jpush.android.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlFetcherTest {

    private final byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13};
    /**
     * Raised by the server thread and read by the test thread, hence atomic.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            boolean found = exchange.getRequestURI().getPath().equals("/icon.png");
            // A length of -1 sends the 404 with no body; a found path sends exactly the array's
            // length.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? image.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(image);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void imageIsFetchedFromTheServer() {
        assertArrayEquals(image, UrlFetcher.fetchBytes(base + "/icon.png", 3, 200));
        assertArrayEquals(image, UrlFetcher.downloadWithRetry(base + "/icon.png", 2));
        // One request per call: a successful fetch makes no further attempts.
        assertEquals(2, requests.get());
    }

    @Test
    public void missingImageIsRetriedThenGivesNull() {
        // With 1 as the second argument, a 404 is expected to end in null after two requests.
        assertNull(UrlFetcher.fetchBytes(base + "/gone.png", 1, 200));
        assertEquals(2, requests.get());
    }
}
