package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's report server (the maker's HTTP upload host), for tests only: plain HTTP on a
 * loopback address; it keeps every POST it gets (path, the X-Random key seed, body) and answers with the
 * status set by {@link #failWith} (200 by default). API: {@code ReportServer r = ReportServer.start();
 * r.url(); r.uploads(); r.failWith(500); r.close();} The SDK is pointed at {@link #url()} by its report
 * settings (the tag group of the upload addresses).
 */
public final class ReportServer implements AutoCloseable {

    /** One upload as received. */
    public static final class Upload {
        public final String path;
        public final String random;
        public final byte[] body;

        Upload(String path, String random, byte[] body) {
            this.path = path;
            this.random = random;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private volatile int status = 200;

    private ReportServer(HttpServer server) {
        this.server = server;
        server.createContext("/", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            int code = status;
            if (code == 200) {
                uploads.add(new Upload(exchange.getRequestURI().getPath(),
                        exchange.getRequestHeaders().getFirst("X-Random"), body));
            }
            byte[] answer = "{}".getBytes("UTF-8");
            exchange.sendResponseHeaders(code, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public static ReportServer start() throws IOException {
        return new ReportServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
    }

    public List<Upload> uploads() {
        return uploads;
    }

    /** Answers the next uploads with this status; anything but 200 is refused and not kept. */
    public void failWith(int code) {
        status = code;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
