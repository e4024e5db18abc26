package cn.jiguang.bootstrap;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import top.ixvoza.machinedesign.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    /** The app's start starts the SDK, which finds no stored app key, stores it and drops the old registration. */
    @Test
    public void appStartStartsTheSdkWhichStoresItsAppKeyAndRegistersAnew() throws Exception {
        // The SDK starts once a process; other tests of this run may have started it.
        Field initialized = SdkBootstrap.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        Context context = RuntimeEnvironment.getApplication();
        CacheStore.commitItems(context, CacheKey.createZeroLongClearableEntry().setValue(5L));
        assertEquals(5L, CacheStore.getValue(context, CacheKey.createZeroLongClearableEntry()).longValue());

        Robolectric.buildActivity(WelcomeActivity.class).setup();

        assertEquals(0L, CacheStore.getValue(context, CacheKey.createZeroLongClearableEntry()).longValue());
    }
}
