package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * Stand-in for the push server (the real one can't be had), for tests only. It listens on loopback and
 * speaks the SDK's TCP packets (see cn.jiguang.protocol.DispatchMessage): a 20-byte header
 * [length:2][version:1][command:1][rid:8][juid:8] and a body.
 * <ul>
 * <li>command 0, register: answers status 0, a new juid, password and registration id, config "{}";</li>
 * <li>command 1, log-in: answers status 0, a session id, the server time and error code 0 when the juid
 * is one it registered, else status 108 (the SDK then registers again);</li>
 * <li>command 2, heartbeat: answers an empty command-2 packet when its body is the session id given at log-in,
 * else closes the connection;</li>
 * <li>any other command: kept in {@link #received()}, and answered by the responder set with
 * {@link #onCommand} if any (same command and rid, the responder's body).</li>
 * </ul>
 * API: {@code PushServer s = PushServer.start(7000);} (0 picks a free port; {@link #port()}; more ports may
 * follow, e.g. the SDK's own 7000, 7002-7009, all served alike);
 * {@link #awaitLogin(long)}; {@link #registrationId()}; {@link #heartbeats()};
 * {@link #send(int, int, long, byte[])} sends a packet to the logged-in client;
 * {@link #pushMessage(int, long, String)} sends a command-3 message packet whose body is
 * [type:1][message id:8][length:2][text UTF-8]; {@link #close()}.
 */
public final class PushServer implements AutoCloseable {

    /** One packet as read from a client. */
    public static final class Packet {
        public final int version;
        public final int command;
        public final long rid;
        public final long juid;
        public final byte[] body;

        Packet(int version, int command, long rid, long juid, byte[] body) {
            this.version = version;
            this.command = command;
            this.rid = rid;
            this.juid = juid;
            this.body = body;
        }

        @Override
        public String toString() {
            return "Packet{command=" + command + ", version=" + version + ", rid=" + rid + ", juid=" + juid
                    + ", body=" + body.length + " bytes}";
        }
    }

    private final List<ServerSocket> serverSockets = new ArrayList<>();
    private final Random random = new Random();
    private final Map<Long, String> registered = new ConcurrentHashMap<>();
    private final Map<Socket, Integer> sessions = new ConcurrentHashMap<>();
    private final List<Packet> received = new CopyOnWriteArrayList<>();
    private final Map<Integer, Function<Packet, byte[]>> responders = new ConcurrentHashMap<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private volatile Socket loggedIn;
    private volatile String registrationId;
    private volatile int heartbeats;
    private final Object loginLock = new Object();

    private PushServer(int[] ports) throws IOException {
        for (int port : ports) {
            ServerSocket serverSocket = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
            serverSockets.add(serverSocket);
            Thread accept = new Thread(() -> acceptLoop(serverSocket), "PushServer-accept");
            accept.setDaemon(true);
            accept.start();
        }
    }

    public static PushServer start(int... ports) throws IOException {
        return new PushServer(ports);
    }

    public int port() {
        return serverSockets.get(0).getLocalPort();
    }

    /** Sets the body answered to packets of this command (null: no answer). */
    public void onCommand(int command, Function<Packet, byte[]> responder) {
        responders.put(command, responder);
    }

    public List<Packet> received() {
        return new ArrayList<>(received);
    }

    public String registrationId() {
        return registrationId;
    }

    public int heartbeats() {
        return heartbeats;
    }

    public boolean awaitLogin(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (loginLock) {
            while (loggedIn == null && System.currentTimeMillis() < end) {
                loginLock.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        return loggedIn != null;
    }

    /** Waits until at least count heartbeats were answered. */
    public boolean awaitHeartbeats(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (heartbeats < count && System.currentTimeMillis() < end) {
            TimeUnit.MILLISECONDS.sleep(20);
        }
        return heartbeats >= count;
    }

    public void send(int command, int version, long rid, byte[] body) throws IOException {
        Socket socket = loggedIn;
        if (socket == null) {
            throw new IOException("no client logged in");
        }
        write(socket, command, version, rid, 0, body);
    }

    public void pushMessage(int type, long messageId, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer body = ByteBuffer.allocate(11 + bytes.length);
        body.put((byte) type).putLong(messageId).putShort((short) bytes.length).put(bytes);
        send(3, 1, messageId, body.array());
    }

    @Override
    public void close() throws IOException {
        for (ServerSocket serverSocket : serverSockets) {
            serverSocket.close();
        }
        for (Socket s : clients) {
            s.close();
        }
    }

    private void acceptLoop(ServerSocket serverSocket) {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                clients.add(socket);
                Thread t = new Thread(() -> serve(socket), "PushServer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int length = in.readUnsignedShort() & 0x7FFF;
                if (length < 20) {
                    throw new IOException("short packet: " + length);
                }
                byte[] rest = new byte[length - 2];
                in.readFully(rest);
                ByteBuffer bb = ByteBuffer.wrap(rest);
                int version = bb.get() & 0xFF;
                int command = bb.get() & 0xFF;
                long rid = bb.getLong();
                long juid = bb.getLong();
                byte[] body = new byte[bb.remaining()];
                bb.get(body);
                handle(socket, new Packet(version, command, rid, juid, body));
            }
        } catch (IOException e) {
            // client gone
        } finally {
            clients.remove(socket);
            sessions.remove(socket);
            if (loggedIn == socket) {
                loggedIn = null;
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handle(Socket socket, Packet p) throws IOException {
        ByteBuffer out = ByteBuffer.allocate(1024);
        switch (p.command) {
            case 0: {
                long juid = 1 + (random.nextLong() >>> 2);
                String password = Long.toHexString(random.nextLong());
                String rid = String.format("%016x", random.nextLong());
                registered.put(juid, rid);
                registrationId = rid;
                out.putShort((short) 0).putLong(juid);
                putString(out, password);
                putString(out, rid);
                putString(out, "{}");
                write(socket, 0, p.version, p.rid, 0, flip(out));
                break;
            }
            case 1: {
                long juid = ByteBuffer.wrap(p.body).getLong();
                boolean known = registered.containsKey(juid) && juid == p.juid;
                int sid = known ? 1 + random.nextInt(0x7FFFFFFE) : 0;
                out.putShort((short) (known ? 0 : 108)).putInt(sid)
                        .putInt((int) (System.currentTimeMillis() / 1000)).putShort((short) 0);
                write(socket, 1, p.version, p.rid, juid, flip(out));
                if (known) {
                    sessions.put(socket, sid);
                    registrationId = registered.get(juid);
                    synchronized (loginLock) {
                        loggedIn = socket;
                        loginLock.notifyAll();
                    }
                }
                break;
            }
            case 2:
                Integer sid = sessions.get(socket);
                if (sid == null || p.body.length < 4 || ByteBuffer.wrap(p.body).getInt() != sid) {
                    throw new IOException("heartbeat without a valid session");
                }
                write(socket, 2, p.version, p.rid, p.juid, new byte[0]);
                heartbeats++;
                break;
            default:
                received.add(p);
                Function<Packet, byte[]> responder = responders.get(p.command);
                byte[] answer = responder == null ? null : responder.apply(p);
                if (answer != null) {
                    write(socket, p.command, p.version, p.rid, p.juid, answer);
                }
        }
    }

    private static void putString(ByteBuffer out, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.putShort((short) b.length).put(b);
    }

    private static byte[] flip(ByteBuffer out) {
        byte[] b = new byte[out.position()];
        out.flip();
        out.get(b);
        return b;
    }

    private static void write(Socket socket, int command, int version, long rid, long juid, byte[] body) throws IOException {
        ByteBuffer packet = ByteBuffer.allocate(20 + body.length);
        packet.putShort((short) (20 + body.length)).put((byte) version).put((byte) command).putLong(rid).putLong(juid).put(body);
        OutputStream os = socket.getOutputStream();
        synchronized (socket) {
            os.write(packet.array());
            os.flush();
        }
    }
}
