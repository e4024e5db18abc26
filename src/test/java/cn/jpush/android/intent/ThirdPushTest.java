/*
 * Checks that a token from a vendor push channel is kept as a pending registry entry and marked
 * uploaded only when the server acknowledges it. withVendorChannel wraps the app context so that
 * each class name keyed in ThirdPushManager's static clsRomTypes map loads as VendorPushChannel,
 * letting register find a channel. The test reads private fields by reflection to get the pending
 * entry's token and request id, then dispatches command 27 with that id and expects the upload
 * flag set and the registry emptied.
 */
package cn.jpush.android.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.vendor.push.VendorPushChannel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.action.ActionHandler;
import cn.jpush.android.cache2.Key;
import cn.jpush.android.cache2.Sp;
import cn.jpush.android.local.JPushConstants;

@RunWith(RobolectricTestRunner.class)
public class ThirdPushTest {

    /** The app's context, whose class loader finds the stand-in vendor channel under the names the SDK loads. */
    private static Context withVendorChannel(Context app) throws Exception {
        // Only the map's keys are used: each is a class name the manager loads.
        Map<?, ?> names = (Map<?, ?>) field(ThirdPushManager.class, "clsRomTypes").get(null);
        ClassLoader loader = new ClassLoader(app.getClassLoader()) {
            @Override
            public Class<?> loadClass(String name) throws ClassNotFoundException {
                return names.containsKey(name) ? VendorPushChannel.class : super.loadClass(name);
            }
        };
        return new ContextWrapper(app) {
            @Override
            public ClassLoader getClassLoader() {
                return loader;
            }

            @Override
            public Context getApplicationContext() {
                // Returns the wrapper itself, so code that asks for the application context keeps
                // the custom class loader.
                return this;
            }
        };
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void aLoadedChannelsTokenIsSentAndMarkedUploadedOnTheServersAck() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Context context = withVendorChannel(app);
        // The constructor is not public, so it is made accessible to build a fresh manager for
        // this test.
        Constructor<ThirdPushManager> c = ThirdPushManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        ThirdPushManager manager = c.newInstance();
        // Set before register so the manager sees a connected state.
        JPushConstants.setTcpConnected(true);

        manager.register(context);
        manager.retryRegistration(context);

        String token = manager.getRegId(context);
        assertNotNull(token);
        // Before the server answers, the upload flag is still false and the token waits in the
        // pending entries with its request id.
        assertFalse(Sp.get(app, Key.ThirdPush_RegUpload(VendorPushChannel.ROM_TYPE)));
        Map<?, ?> pending = (Map<?, ?>) field(ThirdPushRegistry.class, "entries").get(ThirdPushRegistry.getInstance());
        Object entry = pending.get(VendorPushChannel.ROM_TYPE);
        assertEquals(token, field(entry.getClass(), "token").get(entry));
        long requestId = (Long) field(entry.getClass(), "requestId").get(entry);

        // Command 27 with the entry's request id and a two-byte zero body is the acknowledgement
        // that sets the flag and removes the entry.
        new ActionHandler().dispatchMessage(app, null, 27, 1, requestId, requestId, ByteBuffer.wrap(new byte[2]));
        assertTrue(Sp.get(app, Key.ThirdPush_RegUpload(VendorPushChannel.ROM_TYPE)));
        assertTrue(pending.isEmpty());
    }
}
