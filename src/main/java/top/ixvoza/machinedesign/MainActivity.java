/*
 * Lays out activity_main, puts a CalculationFragment into main_content, then registers itself with
 * Shadow, which opens the consent screens over it.
 */
package top.ixvoza.machinedesign;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evnodor.org.Shadow;

/** Shows the calculation pages, with the consent screens opened over it. */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start; after recreation the fragment manager restores the fragment, and
        // adding again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_content, new CalculationFragment()).commit();
        }
        Shadow.sharedInstance().setMainActivity(this);
    }
}
