/*
 * Gathers device facts once, on first use, and keeps them in a process-wide singleton. The facts
 * are identifiers, build data, the app version, the carrier, the screen, the locale, the network
 * and the charging state. All of them are read in the constructor, which does not run again, so a
 * later change such as a new network or charging state is not picked up. The app version, carrier
 * and MAC fall back to empty strings when their reads fail.
 */
package cn.jiguang.deviceid;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Locale;

import cn.jiguang.util2.DeviceUtils;
import cn.jiguang.util2.DeviceUtils2;

/**
 * Facts about the device that registration and the device report carry, read once and kept.
 */
public final class DeviceInfo {

    /**
     * Volatile so that the double-checked creation in get publishes a fully built object.
     */
    private static volatile DeviceInfo instance;

    public String imei;
    public String imsi;
    public String macAddress;
    public String androidId;
    public String deviceBrand;
    public String deviceModel;
    public String osVersion;
    public String serialNumber;
    public String versionName;
    public String carrier;
    public String screenSize;
    public String locale;
    public String region;
    public String networkName;
    public String ssid;
    public int chargingState;
    public String networkState;

    public static DeviceInfo get(Context context) {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    /**
     * Calling this early does the slow reads up front instead of at first use.
     */
    public static void init(Context context) {
        get(context);
    }

    private DeviceInfo(Context context) {
        imei = DeviceUtils.getImei(context, "");
        imsi = DeviceUtils.getImsi(context, "");
        macAddress = readMac();
        androidId = DeviceUtils.getAndroidId(context);
        deviceBrand = Build.MANUFACTURER;
        deviceModel = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        serialNumber = Build.SERIAL;
        // A missing package or any other error leaves an empty version name rather than failing
        // the constructor.
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            versionName = "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // With no telephony service the carrier is empty; otherwise it is the name of the
            // network operator the device is on.
            carrier = tm == null ? "" : tm.getNetworkOperatorName();
        } catch (Throwable e) {
            carrier = "";
        }
        screenSize = DeviceUtils.getScreenResolution(context);
        locale = Locale.getDefault().toString();
        region = Locale.getDefault().getCountry();
        networkName = DeviceUtils2.getNetworkOperator(context);
        ssid = DeviceUtils.getSsid(context);
        chargingState = DeviceUtils.getChargingState(context);
        networkState = DeviceUtils.getNetworkType(context);
    }

    private static String readMac() {
        try {
            // Only the wlan0 interface is read; a device without it, or without a readable
            // address, gives an empty string.
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Each byte becomes two lowercase hex digits joined by colons, with negative bytes
                // printed unsigned. For example, the bytes 0x02, 0x1a, -1 give 02:1a:ff.
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}
