/*
 * Keeps one process-wide helper that tracks the device location through the platform
 * LocationManager. start() creates a background HandlerThread on first use, picks one of two
 * providers by whether it is enabled, and posts message 1003 or 1004 to a LocationHandler.
 * shutdown() sets stopped, removes the listener, drops pending messages and ends that thread.
 * handleNewLocation feeds a Location into updateLocation, which copies it into one reused
 * LocationInfo that getLocationInfo returns. getRecentLocation instead picks the best of three
 * last-known fixes and keeps it only if it is under 30 seconds old; every literal passes through
 * decodeString before use.
 */
package cn.jiguang.cellinfo;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import cn.jiguang.device2.StatsHelper;
import cn.jiguang.log2.Logger2;
import cn.jiguang.model.LocationInfo;

/**
 * 单例辅助类，用于获取当前的地理位置
 */
final class LocationHelper {
    /**
     * Name of the provider picked by the latest start(); it is assigned even when neither checked
     * provider is enabled.
     */
    String provider;
    LocationManager locationManager = null;
    /**
     * Created once with a reference back to this helper; stopUpdates passes this same object to
     * removeUpdates.
     */
    LocationListener locationListener = new LocationReceiver(LocationHelper.this);
    /**
     * Lazily created singleton; instanceLock guards its creation in getInstance.
     */
    private static LocationHelper instance = null;
    private static final Object instanceLock = new Object();
    /**
     * Latest copied reading; null until a location is stored, and reset to null by start() and by
     * a null Location.
     */
    private LocationInfo locationInfo;
    private Context context;
    /**
     * Bound to the looper of the HandlerThread made in start(); null before the first start() and
     * after shutdown(), which is how start() knows to build a new thread.
     */
    protected Handler handler;
    /**
     * Set by shutdown() and by start() when it cannot go on; cleared at the beginning of start().
     */
    boolean stopped;

    /**
     * Only getInstance calls this; the system service lookup may give null, which start() and
     * isLocationEnabled check for.
     */
    private LocationHelper(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(decodeString("\u83ab\u95ec\u4258\uff9e\u83b3\u95ea\u4254\uff91").intern());
    }

    public static LocationHelper getInstance(Context context) {
        // Double-checked creation: the first caller's Context is kept for the life of the process
        // and later Context arguments are ignored.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new LocationHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Writes into the existing LocationInfo instead of a new one, so a reference obtained earlier
     * from getLocationInfo sees the new values; a null location discards the stored info instead.
     */
    private void updateLocation(Location location) {
        if (location != null) {
            Logger2.debug(decodeString("\u838d\u95cf\u4254\uff9c\u83a6\u95f7\u4252\uff90\u83a9\u95c4\u424b\uff8c").intern(), new StringBuilder(decodeString("\u83b2\u95f3\u425f\uff9e\u83b3\u95e6\u427c\uff8f\u83b4\u95ca\u4255\uff99\u83a8\u95a3\u4257\uff90\u83a4\u95e2\u424f\uff96\u83a8\u95ed\u421b\uff8b\u83ae\u95ee\u425e\uffc5").intern()).append(location.getTime()).toString());
            if (locationInfo == null) {
                locationInfo = new LocationInfo();
            }
            // The fix time is in milliseconds; StatsHelper.toServerSeconds converts it, using the
            // stored context, before it goes into timestamp.
            locationInfo.timestamp = StatsHelper.toServerSeconds(context, location.getTime());
            locationInfo.provider = location.getProvider();
            locationInfo.latitude = location.getLatitude();
            locationInfo.longitude = location.getLongitude();
            locationInfo.accuracy = location.getBearing();
            locationInfo.speed = location.getAccuracy();
        } else {
            locationInfo = null;
        }
    }

    /**
     * Static entry point into the private updateLocation for code outside this class that holds
     * the helper.
     */
    static void handleNewLocation(LocationHelper helper, Location location) {
        helper.updateLocation(location);
    }

    /**
     * Decides whether newLocation should replace currentBestLocation; the test is not symmetric,
     * so swapping the arguments can change the answer. A null candidate never wins, and any
     * non-null candidate beats a null current fix.
     */
    private boolean isBetterLocation(Location newLocation, Location currentBestLocation) {
        if (newLocation == null) {
            return false;
        }
        if (currentBestLocation == null) {
            return true;
        }
        long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
        // 1000*60*2 = 120000 ms; a fix more than two minutes newer wins outright and one more than
        // two minutes older loses outright, whatever its accuracy.
        boolean isSignificantlyNewer = timeDelta > 1000 * 60 * 2;
        boolean isSignificantlyOlder = timeDelta < -1000 * 60 * 2;
        boolean isNewer = timeDelta > 0;
        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }
        // 检查精度
        int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
        // Accuracy is a radius in metres, so a larger value is worse. The difference is truncated
        // to int first: 12.9 minus 12.2 gives 0, which counts as neither more nor less accurate.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        String newProvider = newLocation.getProvider();
        String oldProvider = currentBestLocation.getProvider();
        // Null-safe comparison: two null providers count as the same provider.
        boolean isFromSameProvider = newProvider == null ? oldProvider == null : newProvider.equals(oldProvider);
        // Inside the two-minute window, a more accurate fix wins even if older, and a newer fix
        // wins if not less accurate. A newer fix up to 200 m worse wins only from the same
        // provider. Example: 30 s newer and 150 m worse gives true from the same provider and
        // false from another.
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        // Reached, for example, when timestamps and truncated accuracies are equal, so an
        // identical fix does not replace the current one.
        return false;
    }

    // 停止定位，清除待处理消息并退出handler线程
    static void shutdown(LocationHelper helper) {
        String tag = decodeString("\u838d\u95cf\u4254\uff9c\u83a6\u95f7\u4252\uff90\u83a9\u95c4\u424b\uff8c").intern();
        Logger2.debug(tag, decodeString("\u83a0\u95f3\u4248\uffdf\u83b0\u95ea\u4257\uff93\u83e7\u95e7\u4254\uff91\u83a2").intern());
        // Set first so isStopped reports true while the rest of the teardown runs.
        helper.stopped = true;
        helper.stopUpdates();
        Handler handler = helper.handler;
        if (handler != null) {
            // Pending messages with these four codes are dropped before the looper is told to
            // quit; the hasMessages checks only skip needless removals.
            if (handler.hasMessages(1004)) {
                helper.handler.removeMessages(1004);
            }
            if (helper.handler.hasMessages(1003)) {
                helper.handler.removeMessages(1003);
            }
            if (helper.handler.hasMessages(1001)) {
                helper.handler.removeMessages(1001);
            }
            if (helper.handler.hasMessages(1005)) {
                helper.handler.removeMessages(1005);
            }
            // Quitting the looper ends the HandlerThread made in start(); a failure is logged, not
            // rethrown.
            try {
                helper.handler.getLooper().quit();
            } catch (Throwable e) {
                Logger2.error(tag, new StringBuilder(decodeString("\u83b6\u95f6\u4252\uff8b\u83e7\u95eb\u425a\uff91\u83a3\u95ef\u425e\uff8d\u83e7\u95e5\u425a\uff96\u83ab\u95e6\u425f\uffc5").intern()).append(e.getMessage())
                        .toString());
            } finally {
                // Cleared in finally even if quit failed, so the next start() builds a new thread
                // and handler.
                helper.handler = null;
            }
        } else {
            // Reached when shutdown runs before any start() created a handler, or runs twice in a
            // row.
            Logger2.info(tag, decodeString("\u83a4\u95e6\u4257\uff93\u838b\u95ec\u4258\uff9e\u83b3\u95ea\u4254\uff91\u838a\u95e2\u4255\uff9e\u83a0\u95e6\u4249\uffdf\u83ae\u95f0\u421b\uff91\u83b2\u95ef\u4257\uffd3\u83b7\u95ef\u425e\uff9e\u83b4\u95e6\u421b\uff9c\u83af\u95e6\u4258\uff94\u83e7\u95ea\u424f").intern());
        }
    }

    /**
     * Unregisters locationListener from the LocationManager; every Throwable is caught and logged,
     * so a caller such as shutdown carries on.
     */
    final void stopUpdates() {
        try {
            if (locationListener == null) {
                Logger2.warn(decodeString("\u838d\u95cf\u4254\uff9c\u83a6\u95f7\u4252\uff90\u83a9\u95c4\u424b\uff8c").intern(), decodeString("\u838b\u95ec\u4258\uff9e\u83b3\u95ea\u4254\uff91\u83e7\u95ef\u4252\uff8c\u83b3\u95e6\u4255\uff9a\u83b5\u95a3\u4252\uff8c\u83e7\u95ed\u424e\uff93\u83ab\u95a3\u4217\uffdf\u83a3\u95ec\u421b\uff91\u83a8\u95f7\u4253\uff96\u83a9\u95e4\u421a").intern());
                return;
            }
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            } else {
                Logger2.warn(decodeString("\u838d\u95cf\u4254\uff9c\u83a6\u95f7\u4252\uff90\u83a9\u95c4\u424b\uff8c").intern(), decodeString("\u83ab\u95ec\u4258\uff9e\u83b3\u95ea\u4254\uff91\u838a\u95e2\u4255\uff9e\u83a0\u95e6\u4249\uffdf\u83ae\u95f0\u421b\uff91\u83b2\u95ef\u4257\uffdf\u83eb\u95a3\u425f\uff90\u83e7\u95ed\u4254\uff8b\u83af\u95ea\u4255\uff98\u83e6").intern());
            }
        } catch (Throwable e) {
            Logger2.warn(decodeString("\u838d\u95cf\u4254\uff9c\u83a6\u95f7\u4252\uff90\u83a9\u95c4\u424b\uff8c").intern(), new StringBuilder(decodeString("\u83b5\u95e6\u4256\uff90\u83b1\u95e6\u421b\uff93\u83a8\u95e0\u425a\uff8b\u83ae\u95ec\u4255\uffdf\u83ab\u95ea\u4248\uff8b\u83a2\u95ed\u425e\uff8d\u83e7\u95e5\u425a\uff96\u83ab\u95e6\u425f\uffdf\u83e7\u95e6\u4201").intern()).append(e.getMessage())
                    .toString());
        }
    }

    /**
     * Returns the shared object itself, not a copy; null until a reading is stored.
     */
    final LocationInfo getLocationInfo() {
        return locationInfo;
    }

    final boolean isStopped() {
        return stopped;
    }

    /**
     * Resets state, makes sure a handler thread exists, then picks a provider and posts a message.
     * It returns early with stopped set when there is no LocationManager or no handler.
     */
    final void start() {
        stopped = false;
        // Cleared so a reading from an earlier run is not reported for this one.
        locationInfo = null;
        LocationManager lm = this.locationManager;
        String tag = decodeString("\u838d\u95cf\u4254\uff9c\u83a6\u95f7\u4252\uff90\u83a9\u95c4\u424b\uff8c").intern();
        if (lm == null) {
            Logger2.warn(tag, decodeString("\u83a0\u95e6\u424f\uffdf\u83ab\u95ec\u4258\uff9e\u83b3\u95ea\u4254\uff91\u838a\u95e2\u4255\uff9e\u83a0\u95e6\u4249\uffdf\u83a1\u95e2\u4252\uff93\u83a2\u95e7").intern());
            stopped = true;
            return;
        }
        try {
            // Thread and handler are reused across start() calls unless shutdown() cleared the
            // handler.
            if (handler == null) {
                HandlerThread handlerThread = new HandlerThread(decodeString("\u83ab\u95ec\u4258\uff9e\u83b3\u95ea\u4254\uff91").intern());
                handlerThread.start();
                handler = new LocationHandler(this, handlerThread.getLooper());
            }
        } catch (Throwable e) {
            Logger2.error(tag, new StringBuilder(decodeString("\u83b4\u95f7\u425a\uff8d\u83b3\u95a3\u4257\uff90\u83a6\u95e7\u421b\uff93\u83a8\u95e0\u4216\uff96\u83a9\u95e5\u4254\uffdf\u83a1\u95e2\u4252\uff93\u83a2\u95e7\u421b\uffd2\u83e7\u95e6\u4249\uff8d\u83a8\u95f1\u4201").intern()).append(e)
                    .toString());
        }
        // handler创建失败
        if (handler == null) {
            // Handler creation threw, so nothing can be posted and the helper is marked stopped.
            Logger2.warn(tag, decodeString("\u83e7\u95ee\u427a\uff8c\u83be\u95ed\u4258\uffb7\u83a6\u95ed\u425f\uff93\u83a2\u95f1\u421b\uff96\u83b4\u95a3\u425e\uff92\u83b7\u95f7\u4242").intern());
            stopped = true;
            return;
        }
        // The first provider is preferred and the second is tried only when the first is disabled;
        // either one leads to message 1003.
        String preferredProvider = decodeString("\u83a9\u95e6\u424f\uff88\u83a8\u95f1\u4250").intern();
        if (locationManager.isProviderEnabled(preferredProvider)) {
            provider = preferredProvider;
            handler.sendEmptyMessage(1003);
            return;
        }
        String fallbackProvider = decodeString("\u83a0\u95f3\u4248").intern();
        if (locationManager.isProviderEnabled(fallbackProvider)) {
            provider = fallbackProvider;
            handler.sendEmptyMessage(1003);
            return;
        }
        // Neither provider is enabled: provider falls back to the first name and message 1004 is
        // posted instead of 1003.
        provider = preferredProvider;
        handler.sendEmptyMessage(1004);
    }

    /**
     * Chooses among the last known fixes of three providers without waiting for a new reading,
     * stores the winner through updateLocation and returns the shared LocationInfo. It returns
     * null when nothing fresh exists or any call throws, including when locationManager is null.
     */
    public final LocationInfo getRecentLocation() {
        String tag = decodeString("\u838d\u95cf\u4254\uff9c\u83a6\u95f7\u4252\uff90\u83a9\u95c4\u424b\uff8c").intern();
        try {
            Location primaryLocation = locationManager.getLastKnownLocation(decodeString("\u83a0\u95f3\u4248").intern());
            Location secondaryLocation = locationManager.getLastKnownLocation(decodeString("\u83a9\u95e6\u424f\uff88\u83a8\u95f1\u4250").intern());
            Location tertiaryLocation = locationManager.getLastKnownLocation(decodeString("\u83b7\u95e2\u4248\uff8c\u83ae\u95f5\u425e").intern());
            Location location = null;
            // Two-round pick: if the first fix beats the second, it is then compared with the
            // third. If the first loses to the second (or is null), the second faces the third.
            // With all three null the result is the third, which is null.
            if (isBetterLocation(primaryLocation, secondaryLocation)) {
                if (isBetterLocation(primaryLocation, tertiaryLocation)) {
                    location = primaryLocation;
                } else {
                    location = tertiaryLocation;
                }
            } else {
                if (isBetterLocation(secondaryLocation, tertiaryLocation)) {
                    location = secondaryLocation;
                } else {
                    location = tertiaryLocation;
                }
            }
            // Only a fix younger than 30000 ms is used. Example: a fix taken 20 s ago is stored
            // and returned; one taken 45 s ago gives null and leaves locationInfo as it was.
            if (location != null && System.currentTimeMillis() - location.getTime() < 30 * 1000) {
                updateLocation(location);
                Logger2.debug(tag, new StringBuilder(decodeString("\u83a5\u95e6\u4248\uff8b\u838b\u95ec\u4258\uff9e\u83b3\u95ea\u4254\uff91\u83fd").intern()).append(locationInfo).append(decodeString("\u83eb\u95e0\u424e\uff8d\u8393\u95ea\u4256\uff9a\u83fd").intern()).append(System.currentTimeMillis())
                        .toString());
                return locationInfo;
            }
        } catch (Throwable e) {
            Logger2.warn(tag, new StringBuilder(decodeString("\u83ab\u95ec\u425a\uff9b\u838b\u95e2\u4248\uff8b\u8380\u95f3\u4248\uffb6\u83a9\u95e5\u4254\uffdf\u83a1\u95e2\u4252\uff93\u83a2\u95e7\u4201\uffdf").intern()).append(e.getMessage())
                    .toString());
        }
        return null;
    }

    /**
     * True if any of the three providers is enabled, and the checks stop at the first true. A null
     * manager or any caught exception gives false.
     */
    public final boolean isLocationEnabled() {
        String tag = decodeString("\u838d\u95cf\u4254\uff9c\u83a6\u95f7\u4252\uff90\u83a9\u95c4\u424b\uff8c").intern();
        try {

            if ( locationManager != null) {
                return locationManager.isProviderEnabled(decodeString("\u83a0\u95f3\u4248").intern()) || locationManager.isProviderEnabled(decodeString("\u83a9\u95e6\u424f\uff88\u83a8\u95f1\u4250").intern()) || locationManager.isProviderEnabled(decodeString("\u83b7\u95e2\u4248\uff8c\u83ae\u95f5\u425e").intern());
            }
        } catch (SecurityException e) {
            Logger2.warn(tag,decodeString("\u8389\u95ec\u421b\uff8c\u83b2\u95ea\u424f\uff9e\u83a5\u95ef\u425e\uffdf\u83b7\u95e6\u4249\uff92\u83ae\u95f0\u4248\uff96\u83a8\u95ed\u421b\uff96\u83b4\u95a3\u424b\uff8d\u83a2\u95f0\u425e\uff91\u83b3\u95a3\u424c\uff97\u83a2\u95ed\u421b\uff98\u83a2\u95f7\u421b\uffb8\u8397\u95d0\u4264\uffaf\u8395\u95cc\u426d\uffb6\u8383\u95c6\u4269\uffde").intern() );
        } catch (IllegalArgumentException e) {
            Logger2.warn(tag, decodeString("\u8393\u95eb\u425e\uffdf\u83b7\u95f1\u4254\uff89\u83ae\u95e7\u425e\uff8d\u83e7\u95d8\u425c\uff8f\u83b4\u95de\u421b\uff96\u83b4\u95a3\u4252\uff93\u83ab\u95e6\u425c\uff9e\u83ab\u95a3\u425a\uff8d\u83a0\u95f6\u4256\uff9a\u83a9\u95f7\u421a").intern() );
        } catch (Exception e) {
            Logger2.warn(tag,decodeString("\u8393\u95eb\u425e\uffdf\u838e\u95cf\u4254\uff9c\u83a6\u95f7\u4252\uff90\u83a9\u95ce\u425a\uff91\u83a6\u95e4\u425e\uff8d\u83e7\u95ea\u4248\uffdf\u83a9\u95f6\u4257\uff93\u83e6").intern() );
        }
        return false;
    }

    // 按位置循环使用不同的异或掩码解码字符串
    static String decodeString(String s) {
        // Maps each char with an operation chosen by its index modulo 4, so the pattern repeats
        // every four chars. XOR and bitwise NOT each undo themselves, so mapping the result again
        // restores the input; an empty input gives an empty string.
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0 : {
                    // The int masks are wider than char; the cast keeps only the low 16 bits of
                    // the XOR, so only the lower half of each mask affects the result.
                    builder.append((char) (chars[i] ^ 0x383c7));
                    break;
                }
                case 1 : {
                    builder.append((char) (chars[i] ^ 0x58379583));
                    break;
                }
                case 2 : {
                    builder.append((char) (chars[i] ^ 0xd933423b));
                    break;
                }
                default: {
                    // Every fourth char is plainly complemented, which is the same as XOR with all
                    // 16 bits set.
                    builder.append((char) ~chars[i]);
                    break;
                }
            }
        }
        return builder.toString();
    }
}
