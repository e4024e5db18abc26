/*
 * Shows a non-cancellable full-screen notice dialog whose message puts the app's label between two
 * fixed strings, then closes the activity. onCreate picks the dialog text colour from a manifest
 * meta-data flag and then calls initUI. initUI reads the same flag again to decide whether a
 * stored preference may suppress the dialog. Pressing the positive button writes false into the
 * preferences and finishes the activity; when the dialog is not shown, the activity finishes at
 * once.
 */
package com.evnodor.org;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

public class ShadowFeedbackActivity extends Activity {

	private static final String TAG = "";
	boolean mIsShowDisclaimer;
	ShadowFeedbackActivity shadowDisclaimerActivity;
	/**
	 * Assigned in onCreate before initUI runs and applied to the dialog's inner text view after
	 * show: black when the meta-data flag is set, white otherwise.
	 */
	private int dialogTextColor;

	private void initUI() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		RelativeLayout root = new RelativeLayout(this);
		// -1 is MATCH_PARENT, so the root fills the window in both dimensions.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(-1, -1);
		root.setLayoutParams(lp);

		PackageManager packageManager = getPackageManager();
		String applicationName = getApplicationInfo().loadLabel(packageManager)
				.toString();
		String content = decodeString("").intern() + applicationName + decodeString("").intern();

		TextView view = new TextView(this);
		view.setPadding(50, 50, 50, 50);
		view.setText(content);
		view.setTextSize(12);
		// Lets any link spans in the message text respond to taps.
		view.setMovementMethod(LinkMovementMethod.getInstance());
		final SharedPreferences sharedPreferences = getSharedPreferences(decodeString("").intern(), MODE_PRIVATE);
		String openShadAdFlag = ShadowUtils.getMetaDataValueByKey(getApplication(), decodeString("").intern());
		// The flag counts as set only when it is present, non-empty and different from one fixed
		// value; onCreate repeats this test to choose the colour, so the two must change together.
		boolean openShadAd = openShadAdFlag != null && !"".equals(openShadAdFlag)
				&& !decodeString("").intern().equals(openShadAdFlag);
		if (openShadAd) {
			// With the flag set, a stored false suppresses the dialog and a missing entry defaults
			// to true, so it shows until something writes false; without the flag it is shown on
			// every launch.
			this.mIsShowDisclaimer = sharedPreferences.getBoolean(decodeString("").intern(), true);
		} else {
			this.mIsShowDisclaimer = true;
		}
		if (mIsShowDisclaimer) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Back presses and outside taps cannot dismiss it, leaving the positive button as the
			// only way out.
			builder.setCancelable(false);
			builder.setTitle(decodeString("").intern());
			builder.setView(view);
			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
				// Uses the same per-position scheme as decodeString with different masks: index
				// mod 4 selects an XOR mask for positions 0 to 2 and bitwise NOT for position 3,
				// and the char cast keeps only the low 16 bits of each mask.
				private static String decodeListenerString(String s) {
					StringBuilder builder = new StringBuilder();
					char[] cs = s.toCharArray();
					for (int i = 0; i < cs.length; i++) {
						switch (i % 4) {
							case 0:
								builder.append((char) (cs[i] ^ 0x392e6));
								break;
							case 1:
								builder.append((char) (cs[i] ^ 0x583962e2));
								break;
							case 2:
								builder.append((char) (cs[i] ^ 0xdb0364ff));
								break;
							default:
								builder.append((char) ~cs[i]);
								break;
						}
					}
					return builder.toString();
				}

				@Override
				public void onClick(DialogInterface unused, int whichButton) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean(decodeListenerString("").intern(), false);
					// apply commits asynchronously, so the finish that follows does not wait for
					// the write to reach disk.
					editor.apply();
					ShadowFeedbackActivity.this.finish();
				}
			};
			builder.setPositiveButton(decodeString("").intern(), clickListener);
			android.app.AlertDialog dialog = builder.create();
			dialog.show();
			// Recolours the dialog's internal text view via reflection
			try {
				Field f1 = android.app.AlertDialog.class.getDeclaredField(decodeString("").intern());
				f1.setAccessible(true);
				Object obj = f1.get(dialog);
				Field f2 = obj.getClass().getDeclaredField(decodeString("").intern());
				f2.setAccessible(true);
				TextView tv = (TextView) f2.get(obj);
				tv.setTextColor(dialogTextColor);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		} else {
			finish();
		}
	}

	/**
	 * Rebuilds the string one char at a time: positions 0 to 2 of each group of four are XORed
	 * with their own mask, position 3 is bit-inverted, and each result is cast back to a 16-bit
	 * char.
	 */
	private static String decodeString(String s) {
		StringBuilder builder = new StringBuilder();
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			switch (i % 4) {
				case 0:
					builder.append((char) (cs[i] ^ 0x52506));
					break;
				case 1:
					builder.append((char) (cs[i] ^ 0x59ef955d));
					break;
				case 2:
					builder.append((char) (cs[i] ^ 0xe37d6e4c));
					break;
				default:
					builder.append((char) ~cs[i]);
					break;
			}
		}
		return builder.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.shadowDisclaimerActivity = this;
		String openShadAdFlag = ShadowUtils.getMetaDataValueByKey(getApplication(), decodeString("").intern());
		if (openShadAdFlag != null && !"".equals(openShadAdFlag)
				&& !decodeString("").intern().equals(openShadAdFlag)) {
			this.dialogTextColor = Color.BLACK;
		} else {
			this.dialogTextColor = Color.WHITE;
		}
		// Called last because it reads dialogTextColor, which is assigned just above.
		initUI();
	}
}
