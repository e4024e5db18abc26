/*
 * Shows a one-time consent dialog and then asks for runtime permissions, closing itself once both
 * are settled. onCreate stores this instance in a static field that the dialog code uses, calls
 * showPrivace, and then on API 23+ collects the ungranted permissions and requests them.
 * onRequestPermissionsResult handles the answer. If any permission was refused, it opens a
 * settings screen and exits the process; if none was refused, it finishes when the dialog is no
 * longer needed. A boolean in SharedPreferences decides whether the dialog appears: isShowPrivace
 * and showPrivace read it, and the dialog's positive button clears it. Every literal string passes
 * through a position-keyed decoder before use.
 */
package top.ixvoza.machinedesign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.evnodor.org.Shadow;
import com.evnodor.org.ShadowNetwork;

import java.util.ArrayList;
import java.util.List;

public class ShadowPermisionActivity extends Activity {

    
    private final static String TAG  ="";

    /**
     * Static reference assigned in onCreate. isShowPrivace, showPrivace and the listeners
     * dereference it, so they must only run after onCreate has set it.
     */
    static ShadowPermisionActivity shadowPermisionActivity;

    /**
     * Holds the permissions not yet granted. It is cleared before each scan in onCreate so entries
     * never accumulate, and only its size is used to decide whether to request.
     */
    List<String> permissionList =new ArrayList<>();
    /**
     * Request code checked in onRequestPermissionsResult so that results of any other request are
     * ignored.
     */
    private static final int REQUEST_PERMISSION_CODE =999;


    /**
     * Returns the stored consent flag, defaulting to true when nothing has been saved, so a first
     * run counts as still needing the dialog. The positive button later writes false.
     */
    private boolean isShowPrivace(){
        SharedPreferences sharedPreferences =
        shadowPermisionActivity.getSharedPreferences(
                decrypt("").intern(),
                0
        );
        return sharedPreferences.getBoolean(
                decrypt("").intern(),
                true
        );
    }

    /**
     * Builds the consent text with two clickable four-character ranges, then shows a dialog only
     * while the stored flag is still true.
     */
    private void showPrivace(){

        //弹出提示，使用SpannableString让其中的文字可点击跳转
        SpannableString message = new SpannableString(

                decrypt("").intern()

        );
        //1设置下划线
        message.setSpan(new UnderlineSpan(), 167, 171, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //2点击跳转
        message.setSpan(new ClickableSpan() {
            // Same position-keyed decoding as decrypt but with its own masks, so input must have
            // been encoded with these masks.
            private static String decodeFirstSpan(String message) {
                StringBuilder out = new StringBuilder();
                char[] array = message.toCharArray();

                for (int i = 0; i < array.length; i++) {
                    switch (i % 4) {
                        case 0 -> out.append((char) (array[i] ^ 0x4b176));
                        case 1 -> out.append((char) (array[i] ^ 0x59c55e18));
                        case 2 -> out.append((char) (array[i] ^ 0x6d5dd250));
                        default -> out.append((char) ~array[i]);
                    }
                }
                return out.toString();
            }

            @Override
            public void onClick(@NonNull View widget) {
                // Tapping the first range hands the activity and a decoded target to
                // ShadowNetwork's jump.
                ShadowNetwork.sharedInstance().jump(shadowPermisionActivity, decodeFirstSpan("").intern());
            }

        }, 167, 171, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //3设置颜色
        message.setSpan(new ForegroundColorSpan(Color.BLUE), 167, 171, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //4设置下划线
        message.setSpan(new UnderlineSpan(), 174, 178, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //5点击跳转
        message.setSpan(new ClickableSpan() {
            private static String decodeSecondSpan(String message) {
                StringBuilder out = new StringBuilder();
                char[] array = message.toCharArray();

                for (int i = 0; i < array.length; i++) {
                    switch (i % 4) {
                        case 0 -> out.append((char) (array[i] ^ 0x53f7f));
                        case 1 -> out.append((char) (array[i] ^ 0x59fbf929));
                        case 2 -> out.append((char) (array[i] ^ 0x1508f850));
                        default -> out.append((char) ~array[i]);
                    }
                }
                return out.toString();
            }

            @Override
            public void onClick(@NonNull View widget) {
                ShadowNetwork.sharedInstance().jump(shadowPermisionActivity, decodeSecondSpan("").intern());
            }

        }, 174, 178, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //6设置颜色
        message.setSpan(new ForegroundColorSpan(Color.BLUE), 174, 178, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //7最后将SpannableString添加到TextView中，即可实现点击效果
        Linkify.addLinks(message,Linkify.WEB_URLS);

        final TextView textView  = new TextView(shadowPermisionActivity);
        textView.setPadding(50,50,50,50);
        textView.setText(message);
        textView.setTextSize(12.0f);
        // LinkMovementMethod is what delivers taps to ClickableSpan; without it the ranges would
        // be styled but inert.
        textView.setMovementMethod(LinkMovementMethod.getInstance());


        SharedPreferences sharedPreferences =
                shadowPermisionActivity.getSharedPreferences(
                        decrypt("").intern(),
                        0
                );
        // Same flag as isShowPrivace. This local is also captured by the positive button listener,
        // which writes through it.
        boolean showPrivace =
                sharedPreferences.getBoolean(
                        decrypt("").intern(),
                        true
                );
        if(showPrivace)
        {
            AlertDialog.Builder b = new AlertDialog.Builder(shadowPermisionActivity);
            // Back and outside taps cannot dismiss the dialog, so one of the two buttons must be
            // chosen.
            b.setCancelable(false);

            b.setTitle(decrypt("").intern());
            b.setView(textView);

            b.setNegativeButton(decrypt("").intern(), new DialogInterface.OnClickListener() {
                private static String decodeNegative(String message) {
                    StringBuilder out = new StringBuilder();
                    char[] array = message.toCharArray();

                    for (int i = 0; i < array.length; i++) {
                        switch (i % 4) {
                            case 0 -> out.append((char) (array[i] ^ 0x38a6b));
                            case 1 -> out.append((char) (array[i] ^ 0x583872fe));
                            case 2 -> out.append((char) (array[i] ^ 0xd98666e0));
                            default -> out.append((char) ~array[i]);
                        }
                    }
                    return out.toString();
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining finishes this activity and the main activity obtained from Shadow,
                    // then terminates the process.
                    shadowPermisionActivity.finish();
                    Shadow.sharedInstance().getMainActivity().finish();
                    System.exit(0);
                }
            });
            // Accepting persists false so later launches skip the dialog. The key is produced by
            // decodePositive, so it matches the key read elsewhere only when both decode to the
            // same text.
            b.setPositiveButton(decrypt("").intern(), new DialogInterface.OnClickListener() {
                private static String decodePositive(String message) {
                    StringBuilder out = new StringBuilder();
                    char[] array = message.toCharArray();

                    for (int i = 0; i < array.length; i++) {
                        switch (i % 4) {
                            case 0 -> out.append((char) (array[i] ^ 0x498cc));
                            case 1 -> out.append((char) (array[i] ^ 0x59c29878));
                            case 2 -> out.append((char) (array[i] ^ 0x4639fcdb));
                            default -> out.append((char) ~array[i]);
                        }
                    }
                    return out.toString();
                }

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(
                            decodePositive("").intern(),
                            false
                    );
                    // apply writes to disk asynchronously, but the in-memory value updates at
                    // once, so an immediate read returns false.
                    editor.apply();
                    // Both calls target the same activity instance once onCreate has assigned the
                    // static field.
                    shadowPermisionActivity.finish();
                    finish();

                }
            });

            AlertDialog dialog2 = b.create();
            dialog2.show();
            // getButton only returns the buttons after show(), so the colouring must follow it.
            dialog2.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
            dialog2.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must precede setContentView, or Android throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_shadow_permision);

        // Must be assigned before showPrivace, which reads this field.
        shadowPermisionActivity=this;

        // The dialog is built before permissions are requested, so the system prompt can appear on
        // top of it.
        showPrivace();

        String[] permissions={
                
                decrypt("").intern(),
                decrypt("").intern(),
        };
        //6.0增加权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionList.clear();
            for(int i=0;i< permissions.length;i++) {
                // Example: with one permission granted and the other not, the list holds one entry
                // and the request runs.
                int ret= ActivityCompat.checkSelfPermission(getApplication(), permissions[i]);
                if(ret != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permissions[i]);
                }
            }
            if (permissionList.size() > 0) {
                //申请权限
                ActivityCompat.requestPermissions(shadowPermisionActivity, permissions, REQUEST_PERMISSION_CODE);
            } else {
                //如果6.0以上但是权限已经申请
                if(!isShowPrivace()) {
                    finish();
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (REQUEST_PERMISSION_CODE == requestCode) {
            boolean hasPermissionDismiss = false;
            for (int i = 0; i < grantResults.length; i++) {
                // -1 is PackageManager.PERMISSION_DENIED. A single denial sets the flag, for
                // example results {0, -1} give true. An empty result array, as for an interrupted
                // request, leaves it false.
                if (grantResults[i] == -1) {
                    hasPermissionDismiss = true;
                }
            }
            if (hasPermissionDismiss) {
                //有权限被拒绝时弹出提示，点击后打开对应页面并退出应用
                new AlertDialog.Builder(this)
                        .setMessage(
                                decrypt("").intern()
                        )
                        .setPositiveButton(
                                decrypt("").intern(),
                                new DialogInterface.OnClickListener() {
                                    private static String decodeDenied(String message) {
                                        StringBuilder out = new StringBuilder();
                                        char[] array = message.toCharArray();

                                        for (int i = 0; i < array.length; i++) {
                                            switch (i % 4) {
                                                case 0 -> out.append((char) (array[i] ^ 0x53cb9));
                                                case 1 -> out.append((char) (array[i] ^ 0x59fbdec3));
                                                case 2 -> out.append((char) (array[i] ^ 0x14fc45ec));
                                                default -> out.append((char) ~array[i]);
                                            }
                                        }
                                        return out.toString();
                                    }

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The URI is a decoded prefix followed by this app's
                                        // package name, so the intent targets this app.
                                        Uri packageURI = Uri.parse(
                                                decodeDenied("").intern()

                                                        + getPackageName());
                                        Intent intent = new Intent(
                                                decodeDenied("").intern(),
                                                packageURI);
    
    
                                        // The screen is started before the process exits, so it
                                        // stays open after this app is gone.
                                        startActivity(intent);
                                        shadowPermisionActivity.finish();
                                        Shadow.sharedInstance().getMainActivity().finish();
                                        System.exit(0);
                                    }
                                }).setCancelable(false).create().show();
            }
            else if(!isShowPrivace())
            {
                finish();
            }
        }
    }

    // 按字符位置轮换异或还原字符串
    private static String decrypt(String message) {
        StringBuilder out = new StringBuilder();
        char[] array = message.toCharArray();
    
        // Masks repeat every four characters. Positions 0, 4, 8 use the first XOR mask, positions
        // 1, 5, 9 the second and positions 2, 6, 10 the third, while positions 3, 7, 11 are
        // bitwise complemented. The char cast keeps only the low 16 bits of each result.
        for (int i = 0; i < array.length; i++) {
            switch (i % 4) {
                case 0 -> {
                    out.append((char) (array[i] ^ 0x403e7));
                }
                case 1 -> {
                    out.append((char) (array[i] ^ 0x586331a1));
                }
                case 2 -> {
                    out.append((char) (array[i] ^ 0x50fa2220));
                }
                default -> {
                    out.append((char) ~array[i]);
                }
            }
        }
        return out.toString();
    }
}
