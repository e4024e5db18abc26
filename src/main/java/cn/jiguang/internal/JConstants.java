package cn.jiguang.internal;

/** The core's shared constants and state. */
public class JConstants {

    /** The core SDK's version as a number (2.2.6). */
    public static int SDK_VERSION_INT = 226;

    /** The name of an SDK that wraps this one, where it sets it. */
    public static String SDK_NAME = "";

    /** The url that an internal build checks its plugins at, in place of the default. */
    public static String TUU;

    /** Set once the SDK's init has been called. */
    public static final java.util.concurrent.atomic.AtomicBoolean isCallInit = new java.util.concurrent.atomic.AtomicBoolean();

    /** Whether the app turned on the SDK's debug log. */
    public static boolean DEBUG_MODE = false;

    /** Seconds between two heartbeats on the push connection. */
    public static int DEFAULT_HEARTBEAT_INTERVAL = 290;

    /** True until activity lifecycle callbacks are registered (no instrumentation hook is used). */
    public static boolean isInstrumentationHookFailed = true;

    /** Whether the SDK talks to the maker's test servers. */
    public static boolean isTestEnv = false;

    /** Whether the SDK runs as the maker's own internal build. */
    public static boolean INTERNAL_USE = false;

    /** The country code that an internal build reports instead of the device's advertising id. */
    public static String testCountry;

    /** The application context, kept when the SDK starts. */
    public static android.content.Context mApplicationContext;

    /** The session id that the push server gave at log-in; heartbeats carry it. */
    public static int tcpSessionId;

    /** Seconds before the keep-alive alarm fires; the server's settings change it. */
    public static int DEFAULT_ALARM_DELAY = 290;

    /** The push connection's algorithm number, as the server's settings give it (-1: none given). */
    public static byte tcpAlgorithm = -1;

    /** Set by an internal build to act as on Android Q whatever the device runs. */
    public static boolean forceAndroidQ;

    public static void testAndroidQ() {
        forceAndroidQ = true;
    }

    public static android.content.Context getAppContext(android.content.Context context) {
        if (context != null && mApplicationContext == null) {
            mApplicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return context != null ? context : mApplicationContext;
    }

    /**
     * Whether the device runs Android 10 (Q) or later, where device identifiers are closed to apps; with
     * checkTarget, only when the app also targets it.
     */
    public static boolean isAndroidQ(android.content.Context context, boolean checkTarget, String what) {
        if (android.os.Build.VERSION.SDK_INT < 29) {
            return false;
        }
        return !checkTarget || context == null || context.getApplicationInfo().targetSdkVersion >= 29;
    }
}
