/*
 * Shows a non-cancelable dialog over an untitled, full-screen window; its text is built from the
 * application's label plus an appended part styled blue, underlined and clickable, which opens
 * WebViewActivity. onCreate stores a self-reference and picks the text color from a manifest
 * metadata value, then calls initUI. initUI uses that value and a private preference flag to
 * decide whether to show the dialog. The negative button finishes this activity and the current
 * container activity, then ends the process; the positive button stores false in the flag and
 * finishes only this activity.
 */
package com.evnodor.org;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

public class ShadowDisclaimerActivity extends Activity {
    private static final String TAG = "";
    /**
     * Set to this in onCreate so the ClickableSpan's anonymous class can start WebViewActivity
     * from this activity; it is null until onCreate assigns it.
     */
    ShadowDisclaimerActivity shadowDisclaimerActivity;
    /**
     * Black when the metadata value is present, white otherwise; onCreate assigns it before
     * initUI, which uses it for the plain text span and the dialog's message view.
     */
    private int dialogTextColor;
    /**
     * True means the dialog is shown; initUI computes it and is the only reader.
     */
    boolean mIsShowDisclaimer;

    private void initUI() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout layout = new RelativeLayout(this);
        WindowManager.LayoutParams wp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(wp);
        PackageManager packageManager = getPackageManager();
        String appName = getApplicationInfo().loadLabel(packageManager).toString();
        String str_text1 = ("" + appName +
                ""
                + appName +
                "" +
                appName +
                "");
        String str_text2 = ("");
        // Spans are placed by offset: the dialog color covers the range from 0 to the length of
        // str_text1, and blue, underline and the click handler cover from there to the total
        // length. For example, a 12-character first part and an 8-character second part give 0–12
        // and 12–20.
        SpannableString span = new SpannableString(str_text1 + str_text2);
        //span的开始点
        int nStartIndex = str_text1.length();
        //span的结束点
        int nEndIndex = (str_text1 + str_text2).length();
        //默认span字体颜色
        span.setSpan(new ForegroundColorSpan(dialogTextColor), 0, nStartIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //附加的span字体颜色
        span.setSpan(new ForegroundColorSpan(Color.BLUE), nStartIndex, nEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //下划线
        span.setSpan(new UnderlineSpan(), nStartIndex, nEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent mIntent = new Intent(shadowDisclaimerActivity, WebViewActivity.class);
                mIntent.putExtra("", "");
                mIntent.putExtra("", "");
                shadowDisclaimerActivity.startActivity(mIntent);
            }
        }, nStartIndex, nEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Turns any web addresses in the text into tappable spans; the LinkMovementMethod set
        // below routes taps to them and to the ClickableSpan.
        Linkify.addLinks(span, Linkify.WEB_URLS);
        TextView textView = new TextView(this);
        textView.setPadding(50, 50, 50, 50);
        textView.setText(span);
        textView.setTextSize(12);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Mode 0 is MODE_PRIVATE.
        final SharedPreferences sharedPreferences = this.getSharedPreferences("", 0);
        String disclaimerString = ShadowUtils.getMetaDataValueByKey(this.getApplication(), "");
        // With a metadata value, the stored flag decides and defaults to true, so the first launch
        // shows the dialog; without one, the dialog appears on every launch.
        if (disclaimerString != null && !"".equals(disclaimerString) && !"".equals(disclaimerString)) {
            mIsShowDisclaimer = sharedPreferences.getBoolean("", true);
        } else {
            mIsShowDisclaimer = true;
        }
        if (mIsShowDisclaimer == true) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Back presses and outside touches cannot dismiss it, so one of the two buttons must
            // be pressed.
            builder.setCancelable(false);
            builder.setTitle("");
            builder.setView(textView);
            DialogInterface.OnClickListener leftListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Closes this activity and the container activity, then System.exit(0) ends
                    // the whole process.
                    finish();
                    Shadow.sharedInstance().getCurrentContainerActivity().finish();
                    System.exit(0);
                }
            };
            builder.setNegativeButton("", leftListener);
            DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Writes false under the key read above, so later launches that have the
                    // metadata value skip the dialog; apply() saves asynchronously.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("", false);
                    editor.apply();
                    finish();
                }
            };
            builder.setPositiveButton("", rightListener);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // Reads private fields of the shown dialog by reflection to recolor its message
            // TextView with dialogTextColor; a missing field or denied access is only printed.
            try {
                Field mAlert = AlertDialog.class.getDeclaredField("");
                mAlert.setAccessible(true);
                Object mAlertController = mAlert.get(alertDialog);
                Field mMessage = mAlertController.getClass().getDeclaredField("");
                mMessage.setAccessible(true);
                TextView mMessageView = (TextView) mMessage.get(mAlertController);
                mMessageView.setTextColor(dialogTextColor);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        } else {
            // The dialog is not needed, so the activity closes at once.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        shadowDisclaimerActivity = this;
        // Same metadata lookup as in initUI; here it only selects the text color.
        String disclaimerString = ShadowUtils.getMetaDataValueByKey(this.getApplication(), "");
        if (disclaimerString == null || "".equals(disclaimerString) || "".equals(disclaimerString)) {
            dialogTextColor = Color.WHITE;
        } else {
            dialogTextColor = Color.BLACK;
        }
        // Runs last because it needs shadowDisclaimerActivity and dialogTextColor to be set
        // already.
        initUI();
    }
}
