/*
 * Answers only what addSrv registered, with no lookup or forwarding to other servers.
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for a DNS resolver (the device's own), for tests only: answers SRV queries (type 33, class IN)
 * over UDP on a loopback address, from the records added with {@link #addSrv}; other names get NXDOMAIN,
 * other types an empty answer. Answers name the question by a compression pointer, as resolvers do.
 * API: {@code DnsServer d = DnsServer.start("127.0.0.1", 53); d.addSrv("_im._tcp.example.com", 1, 1, 7000,
 * "127.0.0.1"); d.queries(); d.close();} The SDK asks the servers named by the system properties
 * net.dns1 to net.dns4, at port 53.
 */
public final class DnsServer implements AutoCloseable {

    private final DatagramSocket socket;
    private final Map<String, List<int[]>> srvPorts = new ConcurrentHashMap<>();
    private final Map<String, List<String>> srvTargets = new ConcurrentHashMap<>();
    private final AtomicInteger queries = new AtomicInteger();

    private DnsServer(String address, int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(address), port));
        Thread t = new Thread(this::loop, "DnsServer");
        t.setDaemon(true);
        t.start();
    }

    public static DnsServer start(String address, int port) throws IOException {
        return new DnsServer(address, port);
    }

    public void addSrv(String name, int priority, int weight, int port, String target) {
        String key = name.toLowerCase(Locale.ENGLISH).replaceAll("\\.$", "");
        srvPorts.computeIfAbsent(key, k -> new ArrayList<>()).add(new int[]{priority, weight, port});
        srvTargets.computeIfAbsent(key, k -> new ArrayList<>()).add(target);
    }

    public int queries() {
        return queries.get();
    }

    @Override
    public void close() {
        socket.close();
    }

    private void loop() {
        byte[] buf = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                queries.incrementAndGet();
                byte[] answer = answer(ByteBuffer.wrap(buf, 0, in.getLength()));
                socket.send(new DatagramPacket(answer, answer.length, in.getSocketAddress()));
            } catch (Exception e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    private byte[] answer(ByteBuffer q) throws IOException {
        int id = q.getShort() & 0xFFFF;
        q.getShort();
        int qdCount = q.getShort() & 0xFFFF;
        q.position(12);
        // The exception ends in the loop's catch, so no reply at all is sent, where real resolvers
        // answer with a format error.
        if (qdCount != 1) {
            throw new IOException("expects one question");
        }
        StringBuilder name = new StringBuilder();
        for (int len = q.get() & 0xFF; len != 0; len = q.get() & 0xFF) {
            byte[] label = new byte[len];
            q.get(label);
            name.append(name.length() == 0 ? "" : ".").append(new String(label, StandardCharsets.US_ASCII));
        }
        int type = q.getShort() & 0xFFFF;
        int dclass = q.getShort() & 0xFFFF;
        int questionEnd = q.position();
        String key = name.toString().toLowerCase(Locale.ENGLISH);
        List<int[]> ports = srvPorts.get(key);
        boolean known = ports != null;
        boolean srv = known && type == 33 && dclass == 1;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer head = ByteBuffer.allocate(12);
        // The RA flag in 0x8180 is set although this server does no recursion.
        head.putShort((short) id).putShort((short) (0x8180 | (known ? 0 : 3))).putShort((short) 1)
                .putShort((short) (srv ? ports.size() : 0)).putShort((short) 0).putShort((short) 0);
        out.write(head.array());
        out.write(q.array(), 12, questionEnd - 12);
        if (srv) {
            List<String> targets = srvTargets.get(key);
            for (int i = 0; i < ports.size(); i++) {
                ByteArrayOutputStream rdata = new ByteArrayOutputStream();
                int[] p = ports.get(i);
                rdata.write(ByteBuffer.allocate(6).putShort((short) p[0]).putShort((short) p[1]).putShort((short) p[2]).array());
                for (String label : targets.get(i).split("\\.")) {
                    rdata.write(label.length());
                    rdata.write(label.getBytes(StandardCharsets.US_ASCII));
                }
                rdata.write(0);
                ByteBuffer rr = ByteBuffer.allocate(12);
                // Every record gets a fixed TTL of 600 seconds, not one set per record.
                rr.putShort((short) 0xC00C).putShort((short) 33).putShort((short) 1).putInt(600).putShort((short) rdata.size());
                out.write(rr.array());
                out.write(rdata.toByteArray());
            }
        }
        return out.toByteArray();
    }
}
