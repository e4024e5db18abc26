/*
 * Routes each launch to the guide on first run and to the main screen afterwards, using a launch
 * counter in SharedPreferences. onCreate first asks Shadow to show its web view. It then calls
 * date, which reads the counter, starts GuideActivity when the counter is zero and MainActivity
 * otherwise, finishes itself, and stores the counter plus one.
 */
package top.ixvoza.machinedesign;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * One decoded name serves as both the preferences file and the key. Example: counter 0 routes
     * to the guide and stores 1; the next launch reads 1, routes to the main screen and stores 2.
     */
    private void date() {
            final String ISFRIST =
                    decode("").intern();

            SharedPreferences sp = getSharedPreferences(ISFRIST, 0);
            int read = sp.getInt(ISFRIST, 0);

            if (! (read == 0)) {
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            finish();
        } else {
            startActivity(new Intent(WelcomeActivity.this, GuideActivity.class));
            finish();
        }

        // Writing after finish still works because finish only schedules teardown.
        SharedPreferences.Editor edtor = sp.edit();
        edtor.putInt(ISFRIST, read + 1);
        edtor.apply();
    }

    // 按字符位置轮换异或还原字符串
    private static String decode(String message) {
        StringBuilder out = new StringBuilder();
        char[] array = message.toCharArray();

        // Same four-position cycle as decrypt in ShadowPermisionActivity but with different masks,
        // so encoded strings are not interchangeable between the two.
        for (int i = 0; i < array.length; i++) {
            switch (i % 4) {
                case 0 -> {
                    out.append((char) (array[i] ^ 0x334c6));
                }
                case 1 -> {
                    out.append((char) (array[i] ^ 0x581b5ea7));
                }
                case 2 -> {
                    out.append((char) (array[i] ^ 0x1a7fb14a));
                }
                default -> {

                    out.append((char) ~array[i]);
                }
            }

        }

        return out.toString();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.evnodor.org.Shadow.sharedInstance().showWebView(this);
        date();
    }
}
