/*
 * Exercises NotificationHelper against Robolectric's NotificationManager: showing a payload,
 * choosing a channel, skipping empty content, fetching a big picture over HTTP, capping how many
 * notifications stay shown, and dropping messages cancelled in advance. setUp points the SDK's
 * static application context at the test app, drains pending badges, and gives the package an
 * icon. Only the big-picture test starts a local HttpServer, and tearDown stops it when the field
 * is set.
 */
package cn.jpush.android.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import cn.jpush.android.cache.PushPayload;
import cn.jpush.android.local.JPushConstants;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    private Context context;
    private NotificationManager manager;
    private HttpServer server;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        JPushConstants.mApplicationContext = context;
        // Runs before each test so that badge work left by an earlier test does not run into this
        // one.
        NotificationHelper.drainPendingBadges(context);
        // the launcher icon that a notification shows; the app's manifest names none yet
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        if (server != null) {
            // stop(0) closes the server without waiting for open exchanges; tests that never
            // created one leave the field null.
            server.stop(0);
        }
    }

    private static PushPayload message(String msgId) {
        PushPayload payload = new PushPayload();
        payload.msgId = msgId;
        payload.notificationTitle = "Order";
        payload.notificationContent = "Your order has shipped";
        return payload;
    }

    @Test
    public void pushedMessageIsShownInANewChannel() {
        // The id 4711 comes from the msgId string, which is why getNotification(4711) finds it.
        NotificationHelper.showNotification(context, message("4711"));

        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getNotification(4711);
        assertEquals("Your order has shipped", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(shown.contentIntent);
        // The test created no channel, so the one found must have been made by the helper, and it
        // is expected at default importance.
        NotificationChannel channel = manager.getNotificationChannel(shown.getChannelId());
        assertNotNull(channel);
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
    }

    @Test
    public void messageNamingAnExistingChannelIsShownThere() {
        manager.createNotificationChannel(new NotificationChannel("orders", "Orders", NotificationManager.IMPORTANCE_HIGH));
        PushPayload payload = message("4712");
        // A channel id that already exists is used as is, with the high importance set above.
        payload.notificationChannelId = "orders";

        NotificationHelper.showNotification(context, payload);

        assertEquals("orders", shadowOf(manager).getNotification(4712).getChannelId());
    }

    @Test
    public void messageWithoutContentShowsNothing() {
        PushPayload payload = message("4713");
        // Empty content, not only null, is enough for nothing to be shown.
        payload.notificationContent = "";

        NotificationHelper.showNotification(context, payload);

        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void bigPictureIsFetchedAndShown() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40x20 bitmap is PNG-encoded and served, so a width of 40 after display shows the
        // fetched image was decoded.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] image = png.toByteArray();
        // Binds port 0 on loopback so the system picks a free port; the URL below reads the chosen
        // port back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pic.png", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
        });
        server.start();
        PushPayload payload = message("4714");
        payload.notificationStyle = 3;
        payload.notificationBigPicPath = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png";
        // processAndDisplay is expected to fetch the picture with these style and show-type
        // values.
        payload.showType = 4;

        // The download and display are done by the time this returns, since the assertions run at
        // once.
        NotificationHelper.NotificationTask.processAndDisplay(context, payload);

        // After the fetch, the payload's path is replaced by a local file named from the msgId,
        // here ending in 4714.png; on failure the assertion message prints the actual path.
        assertTrue(payload.notificationBigPicPath, payload.notificationBigPicPath.endsWith("4714.png"));
        Notification shown = shadowOf(manager).getNotification(4714);
        // This typed getParcelable overload exists from API 33 on.
        Bitmap picture = shown.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class);
        assertEquals(40, picture.getWidth());
    }

    @Test
    public void oldestNotificationIsCancelledOverTheLimit() {
        for (int id = 1; id <= 6; id++) {
            NotificationHelper.showNotification(context, message(String.valueOf(id)));
        }

        // Six were shown and five remain: the first, id 1, was cancelled to make room, and the
        // newest, id 6, is still shown.
        assertEquals(5, shadowOf(manager).size());
        assertNull(shadowOf(manager).getNotification(1));
        assertNotNull(shadowOf(manager).getNotification(6));
    }

    @Test
    public void messageCancelledBeforeItArrivesIsDropped() {
        // Marks msgId 4720 as cancelled before any message with it arrives; a mutable list is
        // passed.
        NotificationHelper.updateNotiCancel(context, new ArrayList<>(Arrays.asList("4720")));

        // True means the payload matches a cancelled id and is dropped; 4721 was never listed, so
        // it gives false.
        assertTrue(NotificationHelper.cancelExpiredNotification(context, message("4720")));
        assertFalse(NotificationHelper.cancelExpiredNotification(context, message("4721")));
    }
}
