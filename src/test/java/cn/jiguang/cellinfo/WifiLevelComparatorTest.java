/*
 * Checks that sorting with WifiLevelComparator puts the strongest signal first. Levels are in dBm,
 * so -40 comes before -60 and -60 before -80, which is descending numeric order.
 */
package cn.jiguang.cellinfo;

import static org.junit.Assert.assertEquals;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiLevelComparatorTest {

    private static ScanResult scan(int level) {
        ScanResult result = new ScanResult();
        // level is a public field, so a bare ScanResult with only the level set is enough for the
        // comparator.
        result.level = level;
        return result;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void strongestSignalComesFirst() {
        List<ScanResult> scans = new ArrayList<>();
        scans.add(scan(-80));
        scans.add(scan(-40));
        scans.add(scan(-60));
        // The comparator is built with null here, and the ordering still holds.
        Collections.sort(scans, new WifiLevelComparator(null));
        assertEquals(-40, scans.get(0).level);
        assertEquals(-60, scans.get(1).level);
        assertEquals(-80, scans.get(2).level);
    }
}
