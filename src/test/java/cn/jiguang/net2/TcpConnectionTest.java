/*
 * Tests TcpConnection's framing and error codes against a plain loopback ServerSocket. Packets are
 * built with PacketBuilder.build and wrapped, and readPacket must give back each one whole even
 * when its bytes arrive split at an arbitrary point. Misuse gives fixed codes: write returns 103
 * for null and 6026 for an oversized array, and readPacket throws ErrorResponse with -991 before
 * any connect and -996 when the peer closes mid-packet.
 */
package cn.jiguang.net2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jiguang.cache2.ErrorResponse;
import cn.jiguang.protocol.PacketBuilder;

@RunWith(RobolectricTestRunner.class)
public class TcpConnectionTest {

    @Test
    public void packetsSplitAcrossWritesAreFramedByTheirLength() throws Exception {
        byte[] first = PacketBuilder.wrap(null, PacketBuilder.build(3, 1, 1L, 0L, new byte[]{1, 2, 3}));
        byte[] second = PacketBuilder.wrap(null, PacketBuilder.build(2, 1, 2L, 0L, new byte[0]));
        // Port 0 picks a free port; a backlog of 1 on loopback is enough for the one local
        // connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TcpConnection connection = new TcpConnection(8128, 20);
            assertEquals(0, connection.connect("127.0.0.1", server.getLocalPort()));
            try (Socket peer = server.accept()) {
                OutputStream out = peer.getOutputStream();
                byte[] both = new byte[first.length + second.length];
                System.arraycopy(first, 0, both, 0, first.length);
                // Both packets go out back to back, so the reader must split them by their length,
                // not by the writes.
                System.arraycopy(second, 0, both, first.length, second.length);
                // The first 7 bytes go alone and the rest 50 ms later, so the first read sees only
                // part of the first packet and must wait for the remainder.
                out.write(both, 0, 7);
                out.flush();
                Thread.sleep(50);
                out.write(both, 7, both.length - 7);
                out.flush();

                assertArrayEquals(first, connection.readPacket(2000).array());
                assertArrayEquals(second, connection.readPacket(2000).array());
            } finally {
                connection.close();
            }
        }
    }

    @Test
    public void writeRefusesNullAndOversizedPackets() {
        // With 100 as the first constructor argument, a 100-byte array is already refused.
        TcpConnection connection = new TcpConnection(100, 20);
        assertEquals(103, connection.write(null));
        assertEquals(6026, connection.write(new byte[100]));
    }

    @Test
    public void readWithoutConnectionFails() {
        try {
            new TcpConnection(8128, 20).readPacket(100);
            fail();
        } catch (ErrorResponse e) {
            assertEquals(-991, e.code);
        }
    }

    @Test
    public void peerClosingMidPacketFails() throws Exception {
        byte[] packet = PacketBuilder.wrap(null, PacketBuilder.build(3, 1, 1L, 0L, new byte[40]));
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TcpConnection connection = new TcpConnection(8128, 20);
            connection.connect("127.0.0.1", server.getLocalPort());
            try (Socket peer = server.accept()) {
                // Only 30 bytes of a packet with a 40-byte body are sent before closing, so the
                // length in its header promises more than ever arrives.
                peer.getOutputStream().write(Arrays.copyOf(packet, 30));
                peer.close();
                connection.readPacket(2000);
                fail();
            } catch (ErrorResponse e) {
                assertEquals(-996, e.code);
            } finally {
                connection.close();
            }
        }
    }
}
