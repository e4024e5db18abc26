/*
 * Checks that packets built by several builders decode through PacketCodec.decode into a
 * DispatchMessage header and a ByteBuffer over the body, and that the response classes read their
 * fields from that body. Most tests build bytes, decode them with null and an empty string as the
 * outer arguments, then compare header fields or body reads. A packet too short or cut short is
 * expected to decode to null, and a register answer too short for its fields gives status -1.
 */
package cn.jiguang.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

    @Test
    public void requestPacketRoundTripsThroughTheCodecs() {
        byte[] body = {1, 2, 3, 4, 5};
        byte[] packet = cn.jiguang.packet.PacketBuilder.build(null, 26, 3, 4242L, body, 77L);

        Pair<DispatchMessage, ByteBuffer> decoded = PacketCodec.decode(null, packet, "");

        assertNotNull(decoded);
        // The header length is expected to equal the whole packet's length, so it counts the
        // header and the body together.
        assertEquals(packet.length, decoded.first.length);
        assertEquals(26, decoded.first.command);
        assertEquals(3, decoded.first.version);
        assertEquals(4242L, decoded.first.rid);
        assertEquals(77L, decoded.first.juid);
        // Reads exactly the remaining bytes, so the decoded buffer must start at the first body
        // byte and end at the last.
        byte[] got = new byte[decoded.second.remaining()];
        decoded.second.get(got);
        assertArrayEquals(body, got);
    }

    @Test
    public void heartbeatCarriesItsSessionId() {
        byte[] packet = cn.jiguang.av.PacketBuilder.encodePacket(null,
                cn.jiguang.av.PacketBuilder.buildPacket(9L, 123456, 5L, (short) 1));

        Pair<DispatchMessage, ByteBuffer> decoded = PacketCodec.decode(null, packet, "");

        assertEquals(PacketBuilder.CMD_HEARTBEAT, decoded.first.command);
        assertEquals(9L, decoded.first.rid);
        // The heartbeat body starts with the session id as a four-byte int, read from the buffer's
        // current position.
        assertEquals(123456, decoded.second.getInt());
    }

    @Test
    public void loginAnswerIsReadFromItsBody() {
        // Body layout ReportResponse is expected to read: short status, int session id, int
        // timeout in seconds, short error code, 2+4+4+2 = 12 bytes; array() is used, so no flip is
        // needed.
        ByteBuffer body = ByteBuffer.allocate(12).putShort((short) 0).putInt(99).putInt(1700000000).putShort((short) 7);
        byte[] packet = PacketBuilder.wrap(null, PacketBuilder.build(1, 1, 5L, 0L, body.array()));

        Pair<DispatchMessage, ByteBuffer> decoded = PacketCodec.decode(null, packet, "");
        ReportResponse r = new ReportResponse(decoded.first, decoded.second);

        assertEquals(0, r.status);
        assertEquals(99, r.sessionId);
        assertEquals(1700000000, r.timeoutSeconds);
        assertEquals(7, r.errorCode);
    }

    @Test
    public void shortOrMislabelledPacketIsRefused() {
        byte[] packet = cn.jiguang.packet.PacketBuilder.build(null, 3, 1, 1L, new byte[]{9}, 0L);

        // Twelve zero bytes are refused, and so is a valid packet with its last byte removed.
        assertNull(PacketCodec.decode(null, new byte[12], ""));
        assertNull(PacketCodec.decode(null, java.util.Arrays.copyOf(packet, packet.length - 1), ""));
        // wrap is expected to give null for a five-byte input instead of a framed packet.
        assertNull(PacketBuilder.wrap(null, new byte[5]));
    }

    @Test
    public void truncatedRegisterAnswerIsNotSuccess() {
        ByteBuffer body = ByteBuffer.allocate(6).putShort((short) 0).putInt(1);
        // flip sets the limit at the six written bytes, so the answer is short, and the response
        // reports status -1 instead of the 0 that was written.
        body.flip();
        QueryResponse r = new QueryResponse(new DispatchMessage(26, 1, 0, 1L, 0L), body);

        assertEquals(-1, r.status);
    }
}
