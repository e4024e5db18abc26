/*
 * Drives incoming push messages through the SDK under Robolectric and checks where they end up: in
 * a recording receiver written by reflection into the SDK's static receiver field, or in the
 * shadow NotificationManager. setUp installs the recorder before each test, and tearDown clears it
 * and sets the push state back to 1, so one test's changes don't carry into the next. The cases
 * cover delivery, dropping by package name, bad JSON and a repeated message id, a stopped push,
 * and a shown notification being clicked or cleared.
 */
package cn.jpush.android.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.cache.PushMessageHandler;
import cn.jpush.android.cache.PushPayload;
import cn.jpush.android.cache2.PushSwitch;
import cn.jpush.android.channel.NotificationHelper;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.service.JNotifyActivity;

import com.evnodor.org.ShadowMessageReceiver;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /** The app's receiver, recording what the SDK hands it. */
    public static class RecordingReceiver extends ShadowMessageReceiver {
        /**
         * Each CustomMessage the SDK hands over, in arrival order; tests count deliveries by its
         * size.
         */
        final List<CustomMessage> messages = new ArrayList<>();

        @Override
        public void onMessage(Context context, CustomMessage customMessage) {
            messages.add(customMessage);
        }
    }

    private Context context;
    private RecordingReceiver receiver;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Runs before the receiver swap and before every SDK call the tests make.
        JPushConstants.getAppContext(context);
        receiver = new RecordingReceiver();
        // Puts the recorder in place of the app's receiver, so delivery counts include only what
        // this test sent.
        useReceiver(receiver);
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        // Sets the static field back to null; without this, the next test's SDK calls could still
        // reach this test's recorder.
        useReceiver(null);
        // aStoppedPushDispatchesNothing sets the state to 0, so it is set back to 1 after every
        // test.
        PushSwitch.setPushState(context, 1);
    }

    private static void useReceiver(Object instance) throws Exception {
        // The field is static, so it is set with a null target; setAccessible lets the write
        // through whatever its access modifier is.
        Field field = JPushConstants.class.getDeclaredField("pushMessageReceiver");
        field.setAccessible(true);
        field.set(null, instance);
    }

    /** A message packet (cmd 3) as the core hands it on: type, sequence, then app id, app key and message. */
    private static ByteBuffer messagePacket(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // One type byte, an eight-byte sequence, a two-byte length and the UTF-8 bytes; for "abc"
        // that is 1+8+2+3 = 14. The length counts bytes, not chars.
        ByteBuffer body = ByteBuffer.allocate(1 + 8 + 2 + bytes.length);
        body.put((byte) 0).putLong(99L).putShort((short) bytes.length).put(bytes);
        // flip puts the reader back at the type byte and the limit after the text.
        body.flip();
        return body;
    }

    @Test
    public void theManifestsReceiverGetsTheCustomMessage() {
        // The receiver class read for this context is expected to be ShadowMessageReceiver, which
        // RecordingReceiver extends.
        assertEquals(ShadowMessageReceiver.class.getName(), JPushConstants.getMessageReceiverClass(context));

        // an unshown (custom) message: not silent, with a text
        PushMessageHandler.handleMessage(context, 0, "{\"\":\"hello\"}", context.getPackageName(), "key", 1L, (byte) 0);

        // One delivery and no notification: this custom message goes only to onMessage.
        assertEquals(1, receiver.messages.size());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void aMessageForAnotherAppIsDropped() {
        // Same payload as the first test but another package name, so the package check alone
        // drops it.
        PushMessageHandler.handleMessage(context, 0, "{\"\":\"hello\"}", "other.app", "key", 2L, (byte) 0);

        assertTrue(receiver.messages.isEmpty());
    }

    @Test
    public void aPayloadThatIsNoJsonIsDropped() {
        PushMessageHandler.handleMessage(context, 0, "not json", context.getPackageName(), "key", 3L, (byte) 0);

        assertTrue(receiver.messages.isEmpty());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void theSameMessageIsDeliveredOnce() {
        PushMessageHandler.handleMessage(context, 0, "{\"\":\"twice\"}", context.getPackageName(), "key", 4L, (byte) 0);
        // The second call repeats message id 4, so the handler is expected to remember ids it has
        // already delivered.
        PushMessageHandler.handleMessage(context, 0, "{\"\":\"twice\"}", context.getPackageName(), "key", 4L, (byte) 0);

        assertEquals(1, receiver.messages.size());
    }

    @Test
    public void aStoppedPushDispatchesNothing() {
        // With push off, dispatchMessage with command 3 is expected to deliver and show nothing,
        // even though the packet names this package.
        PushSwitch.setPushState(context, 0);
        assertTrue(JPushInterface.isPushStopped(context));

        new ActionHandler().dispatchMessage(context, "JPUSH", 3, 1, 5L, -1L,
                messagePacket(context.getPackageName() + "\ntrue\n{\"\":\"hello\"}"));

        assertTrue(receiver.messages.isEmpty());
        assertEquals(0, shadowOf(manager).size());
    }

    private void show(String msgId) {
        // Gives the package an icon before showNotification runs.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        PushPayload payload = new PushPayload();
        payload.msgId = msgId;
        payload.notificationTitle = "Order";
        payload.notificationContent = "Shipped";
        NotificationHelper.showNotification(context, payload);
    }

    @Test
    public void aClickOnTheNotificationOpensTheApp() {
        show("4802");
        // The notification is found under the numeric value of its msgId, here 4802.
        Notification shown = shadowOf(manager).getNotification(4802);
        // The click intent targets JNotifyActivity, not the app's own screen.
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(JNotifyActivity.class.getName(), click.getComponent().getClassName());

        // Creating the activity with the click intent is enough for it to start the app's welcome
        // activity and finish itself.
        Activity notify = Robolectric.buildActivity(JNotifyActivity.class, click).create().get();

        Intent opened = shadowOf(notify).getNextStartedActivity();
        assertEquals("top.ixvoza.machinedesign.WelcomeActivity", opened.getComponent().getClassName());
        assertTrue(notify.isFinishing());
    }

    @Test
    public void aShownNotificationCanBeCleared() {
        show("4801");
        assertEquals(1, shadowOf(manager).size());

        // Clearing uses the same numeric id the notification was shown under.
        JPushInterface.clearNotificationById(context, 4801);

        assertEquals(0, shadowOf(manager).size());
    }
}
