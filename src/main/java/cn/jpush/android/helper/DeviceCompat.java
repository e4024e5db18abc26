package cn.jpush.android.helper;

import android.content.Context;
import android.os.Build;

/** What the notification code asks of the device: no vendor ROM is handled here, so the plain Android answers. */
public final class DeviceCompat {

    private static long lastBadgeTime;

    private DeviceCompat() {
    }

    /** -1: no vendor ROM with its own notification rules. */
    public static int getRomType() {
        return -1;
    }

    /** 0: the built-in notification layout. */
    public static int getLayoutStyle() {
        return 0;
    }

    /** -1: no custom view, the default layout is built. */
    public static int getCustomViewMode() {
        return -1;
    }

    public static boolean isBigContentSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isNotificationBlocked() {
        return false;
    }

    /**
     * -1 when there is no badge count to show, -2 when the last badge was shown less than delay ms ago,
     * 0 when the badge may be shown.
     */
    public static synchronized int checkBadge(Context context, int count, long delay) {
        if (count <= 0) {
            return -1;
        }
        if (delay > 0 && lastBadgeTime > 0 && System.currentTimeMillis() - lastBadgeTime < delay) {
            return -2;
        }
        return 0;
    }

    public static synchronized void onBadgeNotified(Context context) {
        lastBadgeTime = System.currentTimeMillis();
    }
}
