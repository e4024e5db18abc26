/*
 * Collects nearby Wi-Fi access points as TaskInfo records, with the connected network first and
 * then up to nine scanned networks. The method returns null when ObjectUtils.isAllowed refuses, no
 * WifiManager is available or Wi-Fi is off; otherwise it returns a list holding at least the
 * connected entry. Scan results are read only below API 23 or when one of two permissions is
 * granted. They are then filtered, sorted with WifiLevelComparator and cut down. Each record maps
 * the SSID to taskName, the signal level to type and the BSSID to content, with a server-based
 * timestamp.
 */
package cn.jiguang.cellinfo;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import cn.jiguang.o.ObjectUtils;
import cn.jiguang.device2.StatsHelper;
import cn.jiguang.log2.Logger2;
import cn.jiguang.model.TaskInfo;
import cn.jiguang.util2.DeviceUtils;
import cn.jiguang.util2.NetUtils;

final class WifiScanner {
    /**
     * The system service is looked up through this context's application context, and the context
     * is also used for permission and time lookups.
     */
    private Context context;

    WifiScanner(Context context) {
        this.context = context;
    }

    // Restores an obfuscated string: each char is XOR-ed or inverted depending on its position
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i1 = 0; i1 < cs.length; i1++) {
            switch (i1 % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i1] ^ 0x41e94));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i1] ^ 0x58660a3f));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i1] ^ 0x782a13ea));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~cs[i1]);
                        break;
                    }
            }
        }
        return builder.toString();
    }

    final List<TaskInfo> scanWifi() {
        if (!ObjectUtils.isAllowed(this.context)) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(decode("").intern());
        String tag = decode("").intern();
        if (wifiManager == null) {
            Logger2.warn(tag, decode("").intern());
            return null;
        }
        if (!wifiManager.isWifiEnabled()) {
            return null;
        }
        List<TaskInfo> wifiList = new ArrayList<>();
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        // This entry is added before any scan work, so every non-null result has it at index 0,
        // even when the scan part yields nothing.
        TaskInfo connectedInfo = new TaskInfo();
        connectedInfo.timestamp = StatsHelper.getCurrentServerSeconds(this.context);
        // The SSID goes through NetUtils.stripMatches so it can be compared with scanned SSIDs
        // treated the same way below.
        connectedInfo.taskName = NetUtils.stripMatches(connectionInfo.getSSID());
        connectedInfo.url = decode("").intern();
        connectedInfo.type = connectionInfo.getRssi();
        connectedInfo.content = connectionInfo.getBSSID();
        Logger2.debug(tag, decode("").intern() + connectedInfo.toString());
        wifiList.add(connectedInfo);
        String message;
        if (Build.VERSION.SDK_INT < 23
                || DeviceUtils.hasPermission(this.context, decode("").intern())
                || DeviceUtils.hasPermission(this.context, decode("").intern())) {
            List<ScanResult> scanResults = wifiManager.getScanResults();
            if ((scanResults != null) && (scanResults.size() != 0)) {
                Logger2.debug(tag, decode("").intern() + scanResults);
                // The loop iterates a copy while removing from the original list, which avoids a
                // ConcurrentModificationException during filtering.
                ArrayList<ScanResult> scanCopy = new ArrayList<>(scanResults);
                Iterator<ScanResult> iterator = scanCopy.iterator();
                // drop the connected access point, very weak signals and duplicates
                while (iterator.hasNext()) {
                    ScanResult scanResult = iterator.next();
                    // Drops the entry for the access point already recorded as connected, matched
                    // by stripped SSID and exact BSSID.
                    if ((connectedInfo.taskName.equals(NetUtils.stripMatches(scanResult.SSID))) && (connectedInfo.content.equals(scanResult.BSSID))) {
                        scanResults.remove(scanResult);
                    } else if (scanResult.level < -200) {
                        scanResults.remove(scanResult);
                    } else {
                        // An entry is removed when any other entry has the same SSID and BSSID.
                        // Because the check runs for each entry of such a pair, both entries of
                        // the pair are removed.
                        Iterator<ScanResult> innerIterator = scanCopy.iterator();
                        while (innerIterator.hasNext()) {
                            ScanResult otherResult = innerIterator.next();
                            if ((otherResult != scanResult) && (scanResult.SSID.equals(otherResult.SSID)) && (scanResult.BSSID.equals(otherResult.BSSID))) {
                                scanResults.remove(scanResult);
                            }
                        }
                    }
                }
                scanCopy.clear();
                // The sort order decides which nine results are kept and which one is marked as
                // first.
                Collections.sort(scanResults, new WifiLevelComparator(this));
                int i = 0;
                // The loop stops at index 9, so at most nine scanned entries (indices 0 to 8) are
                // added. With 15 filtered results the list ends with 10 records including the
                // connected one; with 4 results it ends with 5.
                for (; ; ) {
                    if ((i < scanResults.size()) && (i != 9)) {
                    } else {
                        break;
                    }
                    ScanResult scanResult = scanResults.get(i);
                    String ssid = NetUtils.stripMatches(scanResult.SSID);
                    TaskInfo scannedInfo = new TaskInfo();
                    scannedInfo.timestamp = StatsHelper.getCurrentServerSeconds(this.context);
                    scannedInfo.taskName = ssid;
                    scannedInfo.url = null;
                    // Only the first scanned entry after sorting gets this url value; the rest
                    // keep null.
                    if (i == 0) {
                        scannedInfo.url = decode("").intern();
                    }
                    scannedInfo.type = scanResult.level;
                    scannedInfo.content = scanResult.BSSID;
                    wifiList.add(scannedInfo);
                    i += 1;
                }
                return wifiList;
            }
            // When there are no scan results, a warning is logged and only the connected entry is
            // returned.
            message = decode("").intern();
        } else {
            // When both permissions are missing on API 23 or above, the result is the same
            // connected-only list, with a different warning.
            message = decode("").intern();
        }
        Logger2.warn(tag, message);
        return wifiList;
    }
}
