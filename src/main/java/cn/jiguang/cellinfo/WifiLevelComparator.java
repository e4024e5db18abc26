/*
 * Orders Wi-Fi ScanResult objects so that the strongest signal comes first when a list of scan
 * results is sorted. compare casts both arguments and subtracts their level fields, and
 * decodeString is a standalone helper that shares no state with it.
 */
package cn.jiguang.cellinfo;

import android.net.wifi.ScanResult;

import java.util.Comparator;

final class WifiLevelComparator implements Comparator {

    final WifiScanner scanner;

    WifiLevelComparator(WifiScanner wifiscanner) {
        this.scanner = wifiscanner;
    }

    /**
     * Rebuilds the string one char at a time, choosing the transform by position mod 4: chars 0, 4
     * and 8 share one XOR key, chars 1 and 5 share another, chars 2 and 6 use a third, and every
     * fourth char is bitwise inverted.
     */
    private static String decodeString(String encoded) {
        int tempIndexAtStr0 = 0;
        int tempIndexAtStr1 = 0;
        char[] charArray = encoded.toCharArray();
        StringBuilder resultStringBuilder = new StringBuilder();
        for (char aCharArray : charArray) {
            tempIndexAtStr0 = tempIndexAtStr1 % 4;
            switch (tempIndexAtStr0) {
                case 0:
                    resultStringBuilder.append((char) (aCharArray ^ 0x38f73));
                    break;
                case 1:
                    resultStringBuilder.append((char) (aCharArray ^ 0x5838f27f));
                    break;
                case 2:
                    resultStringBuilder.append((char) (aCharArray ^ 0xdad9ec19));
                    break;
                case 3:
                    resultStringBuilder.append((char) (~aCharArray));
                    break;
            }
            tempIndexAtStr1++;
        }
        return resultStringBuilder.toString();
    }

    // Sorts by descending signal level
    @Override
    public final int compare(Object obj, Object obj1) {
        // Both arguments must be ScanResult, or the cast throws ClassCastException. For example,
        // levels -70 and -40 give -40 - (-70) = 30, so the weaker result sorts after the stronger
        // one.
        ScanResult scanresult = (ScanResult) obj;
        return ((ScanResult) obj1).level - scanresult.level;
    }
}
