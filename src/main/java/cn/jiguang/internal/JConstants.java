package cn.jiguang.internal;

/** The core's shared constants and state. */
public class JConstants {

    /** The core SDK's version as a number (2.2.6). */
    public static int SDK_VERSION_INT = 226;

    /** Whether the app turned on the SDK's debug log. */
    public static boolean DEBUG_MODE = false;
}
