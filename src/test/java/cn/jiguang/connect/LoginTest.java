package cn.jiguang.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.av.PacketBuilder;
import cn.jiguang.device2.DataReporter;
import cn.jiguang.internal.JConstants;
import cn.jiguang.net2.TcpConnection;
import stub.PushServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private PushServer server;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Still null when a test fails before starting its server.
        if (server != null) {
            server.close();
        }
    }

    /** The stored primary domain (which the server's config sets) points the SDK at loopback, where the
     *  stand-in serves the SDK's own ports. */
    @Test
    public void connectionFindsTheServerByItsStoredDomainRegistersAndLogsIn() throws Exception {
        // Listens on each fixed port the SDK tries for the stored domain.
        server = PushServer.start(7000, 7002, 7003, 7004, 7005, 7006, 7007, 7008, 7009);
        CacheStore.commitItems(context, CacheKey.primaryKey().setValue("127.0.0.1"));
        // Robolectric's uptime clock starts near zero; a device has been up a while, so the first connection
        // attempt is not held back by the 2 s spacing between attempts.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // Cleared so that the wait below can tell when the new login sets a session id.
        JConstants.tcpSessionId = 0;
        CancelState state = new CancelState(context);
        try {
            state.start();

            // Allows up to 30 s for the whole connect, register and login sequence.
            assertTrue(server.awaitLogin(30000));
            // The registration id the server issued must be the one the SDK stored.
            assertEquals(server.registrationId(), DataReporter.getRegistrationId(context));

            // Polls every 10 ms for up to 5 s, since the session id is set apart from the login
            // the server saw.
            long end = System.currentTimeMillis() + 5000;
            while (JConstants.tcpSessionId == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            // the heartbeat as ActionBroadcaster sends it on the logged-in connection
            byte[] heartbeat = PacketBuilder.encodePacket(context, PacketBuilder.buildPacket(PacketIo.getSessionId(context),
                    JConstants.tcpSessionId, DataReporter.getLastTimestamp(context), (short) 1));
            // write returns 0 once the heartbeat is sent on the logged-in connection.
            assertEquals(0, state.getReader().write(heartbeat));
            assertTrue(server.awaitHeartbeats(1, 5000));
            // With a zero timeout this only checks that the login already seen is still recorded.
            assertTrue(server.awaitLogin(0));
        } finally {
            // Runs even when an assertion fails, so the connection started by start() is always
            // ended.
            state.stop();
        }
    }

    @Test
    public void registersThenLogsInAndKeepsTheRegistrationId() throws Exception {
        // Port 0 lets the server pick a free port, read back through server.port().
        server = PushServer.start(0);
        TcpConnection connection = new TcpConnection(8128, 20);
        try {
            assertEquals(0, connection.connect("127.0.0.1", server.port()));

            // Returns 0 once the server has answered with a registration id, which the SDK has
            // already stored by the next check.
            assertEquals(0, PacketIo.sendAppInfo(context, connection));
            assertNotNull(server.registrationId());
            assertEquals(server.registrationId(), DataReporter.getRegistrationId(context));

            assertEquals(0, PacketIo.sendDeviceInfo(context, connection));
            assertTrue(server.awaitLogin(2000));
        } finally {
            connection.close();
        }
    }

    @Test
    public void loginWithAnIdTheServerNeverGaveIsRefused() throws Exception {
        server = PushServer.start(0);
        TcpConnection connection = new TcpConnection(8128, 20);
        try {
            connection.connect("127.0.0.1", server.port());

            // No registration was made on this connection, so the server refuses the login and
            // sendDeviceInfo returns 108.
            assertEquals(108, PacketIo.sendDeviceInfo(context, connection));
        } finally {
            connection.close();
        }
    }
}
