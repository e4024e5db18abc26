/*
 * Builds a fragment whose view is a tabbed pager. onCreateView inflates the layout, fills the
 * ViewPager from a CalculationPaperAdaptter made with the activity and the child fragment manager,
 * then links the TabLayout to the pager. It also carries the same private four-way character
 * transform helper.
 */
package top.ixvoza.machinedesign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class CalculationFragment extends Fragment {
    private static String decode(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] carArray = encoded.toCharArray();
        for(int i = 0; i < carArray.length; i++) {
            switch (i % 4) {
                case 0:
                {
                    decoded.append((char) (carArray[i] ^ 0x4B7A2));
                    break;
                }
                case 1:
                {
                    decoded.append((char) (carArray[i] ^ 0x59C63794));
                    break;
                }
                case 2:
                {
                    decoded.append((char) (carArray[i] ^ 0x6DB07FCA));
                    break;
                }
                default:
                {
                    decoded.append((char) ~carArray[i]);
                    break;
                }
            }
        }
        return decoded.toString();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's layout parameters are not resolved against the container;
        // the fragment machinery attaches the returned view itself.
        View view=inflater.inflate(R.layout.fragment_calculation,null);
        ViewPager viewPager = view.findViewById(R.id.viewPager_calculation);

        // The child fragment manager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        CalculationPaperAdaptter paperAdaptter = new CalculationPaperAdaptter(getActivity(),getChildFragmentManager());
        viewPager.setAdapter(paperAdaptter);
        TabLayout tabLayout = view.findViewById(R.id.tabs_calculation);
        // Runs after setAdapter, so the tabs are built from the adapter's pages and kept in step
        // with swipes.
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }
}
