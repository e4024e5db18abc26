/*
 * Binds to JCommonService under Robolectric, wraps the returned binder as IDataShare, and calls
 * execute with a receiver class name, an action and a bundle. Target keeps the last intent it
 * received in a static field, which the test reads to check that the action and the extras
 * arrived.
 */
package cn.jpush.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jiguang.android.IDataShare;

@RunWith(RobolectricTestRunner.class)
public class DataShareTest {

    public static class Target extends BroadcastReceiver {
        /**
         * Static because the receiver instance is created by the framework, not by the test; it
         * holds only the last intent.
         */
        static Intent received;

        @Override
        public void onReceive(Context context, Intent intent) {
            received = intent;
        }
    }

    /** A call through the binder that the core's service hands out reaches the named component with its data. */
    @Test
    public void callThroughTheServiceBinderReachesTheComponent() throws Exception {
        // asInterface wraps the binder that the created service returns from onBind for an empty
        // intent.
        IDataShare share = IDataShare.Stub.asInterface(
                Robolectric.buildService(JCommonService.class).create().get().onBind(new Intent()));
        Bundle data = new Bundle();
        data.putString("k", "v");

        // A non-null result together with the recorded intent shows the call reached Target with
        // its action and extras.
        assertNotNull(share.execute(Target.class.getName(), "an.action", data));
        assertEquals("an.action", Target.received.getAction());
        assertEquals("v", Target.received.getStringExtra("k"));
        // a class that is no component is refused
        assertNull(share.execute(String.class.getName(), "an.action", data));
    }
}
