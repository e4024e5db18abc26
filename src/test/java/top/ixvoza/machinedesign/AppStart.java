/*
 * Walks the app's start-up as the launcher would run it, by starting each queued activity intent
 * in turn and noting the last one that stays open, then dumping its visible views and any showing
 * dialog. Both launches run in the same test and share one Application instance, so state stored
 * by the first launch is seen by the second.
 */
package top.ixvoza.machinedesign;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start in its host: launches the manifest's launcher activity as Android would, twice (a first and a
 * later launch), starts every activity that it opens in turn, and prints which activity is on top and what it shows.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        launch("first launch");
        launch("next launch");
    }

    private void launch(String title) {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== " + title);
        // Null when the manifest has no launcher activity; the loop is then skipped and "on top:
        // nothing" is printed.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = null;
        while (intent != null) {
            try {
                // A class that is not an Activity fails in asSubclass with a ClassCastException,
                // which the RuntimeException catch reports like a missing class.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup() drives the activity through create, start, resume and visible, so
                // anything it starts or finishes in those callbacks has already happened.
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                System.out.println("started " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
                // An activity that finishes during setup, such as a screen that only forwards, is
                // never taken as top, so top is the last started activity left open.
                if (!activity.isFinishing()) {
                    top = activity;
                }
            } catch (RuntimeException | ClassNotFoundException e) {
                System.out.println("could not start " + intent.getComponent().getShortClassName() + ": " + e);
            }
            // Pops the next intent queued by startActivity from any activity so far; the loop ends
            // once that queue is empty.
            intent = Shadows.shadowOf(app).getNextStartedActivity();
        }
        System.out.println("on top: " + (top == null ? "nothing" : top.getClass().getSimpleName()));
        if (top != null) {
            System.out.println("shows: " + describe(top.getWindow().getDecorView()));
        }
        // The latest dialog may come from an activity other than top, so only one still showing is
        // printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + describe(dialog.getWindow().getDecorView()));
        }
    }

    /**
     * Builds a flat, depth-first list of what is shown: a view that is not VISIBLE drops its whole
     * subtree. For a LinearLayout holding a TextView "Hi" and an ImageView this yields: TextView
     * "Hi" ImageView.
     */
    private static String describe(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view.getClass().getSimpleName()).append(" \"").append(((TextView) view).getText()).append("\" ");
        } else if (!(view instanceof ViewGroup) || view.getClass().getName().startsWith("android.webkit")) {
            out.append(view.getClass().getSimpleName()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(describe(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
