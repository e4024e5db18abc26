package cn.jpush.android.local;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.service.JPushMessageReceiver;

/** The push module's shared state: the application context, the app's message receiver and a few flags. */
public final class JPushConstants {

    public static Context mApplicationContext;
    /** -1 until the app reports its state, then 0 in the foreground and 1 in the background. */
    public static int isForeGround = -1;
    public static boolean THIRD_ENABLE = true;
    public static boolean SUPPORT_DY = false;
    public static String SDK_NAME = "";
    public static int SDK_VERSION_CODE = cn.jpush.android.config.SdkConfig.VERSION_CODE;

    private static volatile boolean tcpConnected;
    private static String messageReceiverClass;
    private static JPushMessageReceiver pushMessageReceiver;

    private JPushConstants() {
    }

    public static Context getAppContext(Context context) {
        if (mApplicationContext == null && context != null) {
            mApplicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return mApplicationContext;
    }

    public static boolean isTcpConnected() {
        return tcpConnected;
    }

    public static void setTcpConnected(boolean connected) {
        tcpConnected = connected;
    }

    /** The class name of the receiver in the app's manifest that extends JPushMessageReceiver, or null. */
    public static synchronized String getMessageReceiverClass(Context context) {
        if (messageReceiverClass != null || context == null) {
            return messageReceiverClass;
        }
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
            if (info.receivers != null) {
                for (ActivityInfo receiver : info.receivers) {
                    try {
                        Class<?> cls = Class.forName(receiver.name);
                        if (JPushMessageReceiver.class.isAssignableFrom(cls)) {
                            messageReceiverClass = receiver.name;
                            break;
                        }
                    } catch (Throwable ignored) {
                        // a receiver class that can't be loaded is not ours
                    }
                }
            }
        } catch (Throwable e) {
            Logger.w("JPushConstants", "receiver lookup failed: " + e);
        }
        return messageReceiverClass;
    }

    /** One instance of the app's message receiver, made from getMessageReceiverClass; null when there is none. */
    public static synchronized JPushMessageReceiver getPushMessageReceiver(Context context) {
        if (pushMessageReceiver == null) {
            String cls = getMessageReceiverClass(context);
            if (cls != null) {
                try {
                    pushMessageReceiver = (JPushMessageReceiver) Class.forName(cls).newInstance();
                } catch (Throwable e) {
                    Logger.w("JPushConstants", "receiver " + cls + " can't be made: " + e);
                }
            }
        }
        return pushMessageReceiver;
    }

    /** Location may be read when it is granted and the app is in the foreground or may read it in the background. */
    public static boolean canGetLbsInBackGround(Context context) {
        if (context == null) {
            return false;
        }
        boolean granted = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            return false;
        }
        if (isForeGround == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true;
        }
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }
}
