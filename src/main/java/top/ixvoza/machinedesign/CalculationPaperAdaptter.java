/*
 * Feeds the calculation pager: the page count and each tab title come from the calculation_titles
 * array, read once when the adapter is built, while every page is a new, empty Fragment.
 */
package top.ixvoza.machinedesign;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/** One page a calculation, titled from the calculation_titles array. */
public class CalculationPaperAdaptter extends FragmentPagerAdapter {
    private final String[] titles;

    public CalculationPaperAdaptter(Context context, FragmentManager fm) {
        // With this behavior only the visible page is resumed; the others stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        titles = context.getResources().getStringArray(R.array.calculation_titles);
    }

    @Override
    public Fragment getItem(int position) {
        return new Fragment();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The pager asks only for positions 0 to getCount() - 1, so this stays inside the array.
        return titles[position];
    }
}
