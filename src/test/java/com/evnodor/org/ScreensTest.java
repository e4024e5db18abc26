/*
 * UI tests for the app's screens under Robolectric: the consent screens MainActivity opens over
 * itself, the dialogs two of them show, the tabbed calculation pages, and the FileProvider for app
 * files. dialogOf clears the shadow dialog record before building a screen, so the dialog it
 * returns belongs to that screen, and null means the screen showed none. The remembered-choice
 * tests build a screen twice, once to click the positive button and once to check that no dialog
 * comes back.
 */
package com.evnodor.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import top.ixvoza.machinedesign.MainActivity;
import top.ixvoza.machinedesign.R;
import top.ixvoza.machinedesign.ShadowPermisionActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /** Starts the main activity as the app does and returns what it opened over itself, in order. */
    private List<String> screensOverMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shared Shadow instance is expected to hold the MainActivity just created.
        assertEquals(main, Shadow.sharedInstance().getMainActivity());
        List<String> opened = new ArrayList<>();
        // Drains the queue of started activities, oldest start first.
        for (Intent i; (i = Shadows.shadowOf(main).getNextStartedActivity()) != null; ) {
            opened.add(i.getComponent().getClassName());
        }
        return opened;
    }

    private AlertDialog dialogOf(Class<? extends Activity> screen) {
        // Clearing first stops a dialog from an earlier build from being returned.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(screen).setup();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void mainActivityOpensTheConsentScreensOverItself() {
        // Newest first: the privacy consent is on top, then the disclaimer, then the notice.
        assertEquals(List.of(ShadowPermisionActivity.class.getName(), ShadowDisclaimerActivity.class.getName(),
                ShadowFeedbackActivity.class.getName()), screensOverMain());
    }

    @Test
    public void disclaimerLinkOpensWebViewAndAgreeIsRemembered() {
        AlertDialog dialog = dialogOf(ShadowDisclaimerActivity.class);
        assertTrue(dialog.isShowing());
        // The dialog's view is the TextView that holds the spanned text with the link.
        TextView text = (TextView) Shadows.shadowOf(dialog).getView();
        Spanned spanned = (Spanned) text.getText();
        // Takes the first clickable span; clicking it is expected to start WebViewActivity,
        // recorded on the application.
        ClickableSpan link = spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0];
        link.onClick(text);
        Intent web = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted, so its effects are in place
        // before the screen is built again.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // A second build shows no dialog, so the agreement was kept.
        assertNull(dialogOf(ShadowDisclaimerActivity.class));
    }

    @Test
    public void noticeOkIsRemembered() {
        AlertDialog dialog = dialogOf(ShadowFeedbackActivity.class);
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The rebuilt notice screen shows no dialog once OK has been clicked.
        assertNull(dialogOf(ShadowFeedbackActivity.class));
    }

    @Test
    public void calculationPagesAreTabbed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager_calculation);
        TabLayout tabs = main.findViewById(R.id.tabs_calculation);
        String[] titles = main.getResources().getStringArray(R.array.calculation_titles);
        // The pager's page count and the tab count both match the title array, and the second tab
        // shows the second title.
        assertEquals(titles.length, pager.getAdapter().getCount());
        assertEquals(titles.length, tabs.getTabCount());
        assertEquals(titles[1], tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void fileProviderHandsOutAppFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "report.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("gear ratio".getBytes(StandardCharsets.UTF_8));
        }
        // The authority must match a FileProvider declared for the app that covers the files
        // directory, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, "com.log.anges.c105b.fileprovider", file);
        assertEquals("content", uri.getScheme());
        // Reading through the content URI gives back the bytes written to the file.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertNotNull(in);
            assertEquals("gear ratio", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
