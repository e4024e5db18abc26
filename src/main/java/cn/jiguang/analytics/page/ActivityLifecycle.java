/*
 * Passes activity resume and pause callbacks to the PushSA singleton, which times each activity by
 * its class name. The other lifecycle callbacks are left empty because page timing needs only
 * these two events.
 */
package cn.jiguang.analytics.page;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Page statistics through the activity callbacks, when the instrumentation hook is not in place (device2/DataReporter). */
public final class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Resume and pause must arrive in pairs for the same activity class, or PushSA ignores the
     * pause.
     */
    public void onActivityResumed(Activity activity) {
        PushSA.getInstance().onResume(activity);
    }

    public void onActivityPaused(Activity activity) {
        PushSA.getInstance().onPause(activity);
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
