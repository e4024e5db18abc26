/*
 * Launches WelcomeActivity three times in one test and checks where it forwards: the guide on the
 * first launch, the main screen after that, so the choice must be remembered across launches.
 */
package top.ixvoza.machinedesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * Each call builds a new WelcomeActivity, which must finish during setup and leave exactly the
     * intent it forwarded to.
     */
    private Intent launch() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(welcome.isFinishing());
        return Shadows.shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void firstLaunchOpensGuideThenMain() {
        assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
