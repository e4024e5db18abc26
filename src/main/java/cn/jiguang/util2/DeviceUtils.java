/*
 * Collects device, network, package and signing facts for the rest of the library, mostly by
 * asking PackageManager and system services and turning any failure into a default value.
 * Component lookups such as isComponentRegistered and sendBroadcastSafely rely on
 * findComponentInfo and queryReceiverNames. The identifier getters (IMEI, IMSI, MAC, Android ID,
 * advertising ID) call hasPermission before they touch a guarded service, and the MAC-based
 * getUniqueId feeds getDeviceFingerprint. Every literal goes through decode at the point of use,
 * so tags, service names and extras are built fresh on each call. The only shared state is two
 * static caches, for the process name and the package name.
 */
package cn.jiguang.util2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jiguang.boot.Constants;
import cn.jiguang.device2.DataReporter;
import cn.jiguang.internal.JConstants;
import cn.jiguang.log.Logger2;
import cn.jpush.android.service.PushReceiver;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

/**
 * Static helpers only. The two fields below are filled lazily on the first successful lookup, and
 * later calls return them without asking the system again.
 */
public final class DeviceUtils {
    /**
     * Set only when a running-process entry matches this pid. It stays null until then, so
     * getProcessName can return null.
     */
    private static String cachedProcessName;
    /**
     * Starts empty so that the first getCachedPackageName call reads the name from the context and
     * stores it.
     */
    private static String cachedPackageName = "";

    /**
     * Returns the class names of receivers that resolve the intent, from any package. When a
     * permission is given, a receiver is kept only if its package holds that permission. The
     * result is never null.
     */
    private static List<String> queryReceiverNames(Context context, Intent intent, String permission) {
        ActivityInfo info;
        List names = new ArrayList();
        try {
            PackageManager manager = context.getPackageManager();
            for (ResolveInfo next : manager.queryBroadcastReceivers(intent, 0)) {
                info = next.activityInfo;
                if (info != null) {
                    String name = info.name;
                    if (!TextUtils.isEmpty(name)) {
                        boolean flag = true;
                        if (!TextUtils.isEmpty(permission)) {
                            // checkPermission returns 0 (PERMISSION_GRANTED) only when the package
                            // holds the permission. Any other result drops this receiver.
                            if (manager.checkPermission(permission, next.activityInfo.packageName) != 0) {
                                flag = false;
                            }
                        }
                        if (flag) {
                            names.add(name);
                        }
                    }
                }
            }
        } catch (Throwable th) {
        }
        // If PackageManager throws partway through, the names gathered so far are returned and the
        // rest are silently lost.
        return names;
    }

    /**
     * Finds the first component of the target's kind, declared by the package, whose class is the
     * target class or a subclass of it. It returns null on bad arguments, an unknown package, an
     * unsupported class kind or no match.
     */
    public static ComponentInfo findComponentInfo(Context context, String packageName, Class<?> targetClass) {
        String tag = decode("").intern();
        // Null or empty arguments are only logged and give null; nothing is thrown.
        if (context == null || TextUtils.isEmpty(packageName) || targetClass == null) {
            Logger2.warn(tag, new StringBuilder(decode("")
                    .intern()).append(context)
                    .append(decode("")
                    .intern()).append(packageName)
                    .append(decode("")
                    .intern()).append(targetClass).toString());
            return null;
        }
        try {
            ComponentInfo[] components;
            // PackageManager flag matching the component kind of the target class
            int flags = Service.class.isAssignableFrom(targetClass) ? 4 : BroadcastReceiver.class.isAssignableFrom(targetClass) ? 2 : Activity.class.isAssignableFrom(targetClass) ? 1 : ContentProvider.class.isAssignableFrom(targetClass) ? 8 : 0;
            // An unknown package makes getPackageInfo throw. The outer catch logs this and returns
            // null.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, flags);
            // Because flags holds exactly one of 1, 2, 4 or 8, the matching array is filled. For
            // example, a BroadcastReceiver subclass gives flags 2 and reads packageInfo.receivers.
            // A class of none of the four kinds gives 0 and returns null.
            switch (flags) {
                case 1:
                    components = packageInfo.activities;
                    break;
                case 2:
                    components = packageInfo.receivers;
                    break;
                case 4:
                    components = packageInfo.services;
                    break;
                case 8:
                    components = packageInfo.providers;
                    break;
                default:
                    components = null;
                    break;
            }
            if (components == null) {
                return null;
            }
            for (ComponentInfo componentInfo : components) {
                try {
                    // Each declared component is loaded by name. Classes that cannot be loaded are
                    // skipped, so one bad entry does not stop the search.
                    if (targetClass.isAssignableFrom(Class.forName(componentInfo.name))) {
                        return componentInfo;
                    }
                } catch (Throwable th) {
                }
            }
            return null;
        } catch (Throwable e) {
            Logger2.warnDirect(tag, new StringBuilder(decode("")
                    .intern()).append(e).toString());
            return null;
        }
    }

    /**
     * Looks up a content provider of the package by its exact authority string and returns null on
     * empty input, an unknown package or no match.
     */
    public static ProviderInfo findProviderInfo(Context context, String pkg, String authority) {
        if (context == null || TextUtils.isEmpty(pkg) || TextUtils.isEmpty(authority)) {
            return null;
        }
        try {
            // Flag 8 asks for the providers array. Without it, pi.providers would stay null and
            // nothing would ever match.
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkg, 8);
            if (!(pi.providers == null || pi.providers.length == 0)) {
                for (ProviderInfo providerInfo : pi.providers) {
                    if (authority.equals(providerInfo.authority)) {
                        return providerInfo;
                    }
                }
            }
        } catch (Throwable th) {
        }
        return null;
    }

    /**
     * Finds the name of the current process by matching Process.myPid() against the running app
     * processes. Only a non-empty result is served from the cache.
     */
    public static String getProcessName(Context context) {
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }
        try {
            Context cxt = JConstants.getAppContext(context);
            ActivityManager am = null;
            if (cxt != null) {
                // The system service is cast to ActivityManager, so the decoded name must refer to
                // that service.
                am = (ActivityManager) cxt.getSystemService(decode("")
                        .intern());
            }
            if (am != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
                    if (processInfo.pid == pid) {
                        cachedProcessName = processInfo.processName;
                        return cachedProcessName;
                    }
                }
            }
        } catch (Throwable th) {
            Logger2.warnDirect(decode("")
                    .intern(), new StringBuilder(decode("")
                    .intern()).append(th.getMessage()).toString());
        }
        // Reached when no entry matched or the lookup threw. The value is whatever was cached
        // before, which may still be null.
        return cachedProcessName;
    }

    /**
     * Service counterpart of queryReceiverNames: it collects the service class names that resolve
     * the intent, optionally filtered by the permission. It returns an empty list on failure.
     */
    public static List<String> queryServiceNames(Context context, Intent intent, String permission) {
        List names = new ArrayList();
        try {
            PackageManager manager = context.getPackageManager();
            for (ResolveInfo resolveInfo : manager.queryIntentServices(intent, 0)) {
                ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                if (serviceInfo != null) {
                    String serviceName = serviceInfo.name;
                    if (!TextUtils.isEmpty(serviceName)) {
                        boolean passCheck = true;
                        if (!TextUtils.isEmpty(permission) && manager.checkPermission(permission, serviceInfo.packageName) != 0) {
                            passCheck = false;
                        }
                        if (passCheck) {
                            names.add(serviceName);
                        }
                    }
                }
            }
        } catch (Throwable th) {
        }
        return names;
    }

    /**
     * Resolves the process in which the named service of this package runs. It returns an empty
     * string if the service is not declared or the lookup throws.
     */
    public static String getServiceProcessName(Context context, String serviceClassName) {
        try {
            PackageManager manager = context.getPackageManager();
            return manager.getServiceInfo(new ComponentName(context.getPackageName(), serviceClassName), 128).processName;
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * Returns the permissions that hasPermission rejects, in input order. The list must not be
     * null, because size() is called on it. An empty list gives null rather than an empty list.
     */
    public static List<String> filterDeniedPermissions(Context context, List<String> permissions) {
        if (permissions.size() == 0) {
            return null;
        }
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    /**
     * Tries an ordinary implicit broadcast first. Only if that throws does it resolve the matching
     * receivers and send to each one on its own.
     */
    public static void sendBroadcastSafely(Context context, Intent intent) {
        String tag = decode("").intern();
        try {
            context.sendBroadcast(intent);
        } catch (Throwable th) {
            // fall back to sending the broadcast explicitly to each matching receiver of this app
            try {
                // No permission filter is applied here, so every receiver name that resolves the
                // intent is tried.
                List<String> receivers = queryReceiverNames(context, intent, null);
                if (receivers.isEmpty()) {
                    Logger2.warnDirect(tag, new StringBuilder(decode("")
                            .intern()).append(intent.getAction()).toString());
                    return;
                }
                for (String receiver : receivers) {
                    try {
                        // Each target gets its own clone, so the caller's intent keeps no
                        // component. A failure for one receiver is logged, and the loop goes on to
                        // the next one.
                        Intent copy = (Intent) intent.clone();
                        copy.setComponent(new ComponentName(context.getPackageName(), receiver));
                        context.sendBroadcast(copy);
                    } catch (Exception e) {
                        Logger2.warnDirect(tag, new StringBuilder(decode("")
                                .intern()).append(e.getMessage())
                                .append(decode("")
                                .intern()).append(intent.getAction()).toString());
                    }
                }
            } catch (Throwable retryError) {
                Logger2.warnDirect(tag, new StringBuilder(decode("")
                        .intern()).append(retryError.getMessage()).toString());
            }
        }
    }

    /**
     * Does nothing but log when the app signature check fails. With a declared PushReceiver, it
     * posts a notification whose tap broadcasts the message back to that receiver. Otherwise it
     * posts a ToastRunnable with the message to the main thread.
     */
    public static void showNotification(Context context, String message, int type) {
        // The signature is checked before the receiver lookup, so an unexpected signer never
        // reaches PackageManager component queries.
        boolean signed = isSignedByExpectedCert(context);
        String tag = decode("").intern();
        if (!signed) {
            Logger2.debug(tag, decode("")
                    .intern());
        } else if (isComponentRegistered(context, PushReceiver.class)) {
            Logger2.debug(tag, decode("")
                    .intern());
            Intent in = new Intent(context, PushReceiver.class);
            in.setAction(decode("")
                    .intern());
            // The package name is added as a category, so the broadcast is bound to this app.
            in.addCategory(context.getPackageName());
            in.putExtra(decode("")
                    .intern(), true);
            in.putExtra(decode("")
                    .intern(), message);
            in.putExtra(decode("")
                    .intern(), -1);
            // 134217728 = PendingIntent.FLAG_UPDATE_CURRENT
            PendingIntent pi2 = PendingIntent.getBroadcast(context, 0, in, 134217728);
            NotificationManager notifyMgr = (NotificationManager) context.getSystemService(decode("")
                    .intern());
            int icon;
            try {
                // The app's own launcher icon is used. If the lookup fails, a platform drawable is
                // used instead, so the notification always has a small icon.
                icon = context.getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(), 0).icon;
            } catch (Throwable t) {
                Logger2.debugDirectWithThrowable(tag, decode("")
                        .intern(), t);
                icon = android.R.drawable.ic_menu_share;
            }
            String title = decode("")
                    .intern();
            String content = decode("")
                    .intern();
            long currentTime = System.currentTimeMillis();
            Notification notification;
            // API 11 and later build through Notification.Builder. From API 26 a channel id is
            // also set, without which the notification would not show on those versions.
            if (Build.VERSION.SDK_INT >= 11) {
                Notification.Builder builder = new Notification.Builder(context.getApplicationContext()).setContentTitle(title)
                        .setContentText(content).setContentIntent(pi2)
                        .setSmallIcon(icon).setTicker(message)
                        .setWhen(currentTime);
                if (Build.VERSION.SDK_INT >= 26) {
                    builder.setChannelId(decode("")
                            .intern());
                }
                notification = builder.getNotification();
                // ongoing and not clearable
                notification.flags = 34;
            } else {
                // The pre-11 path uses the old constructor and sets the content through a
                // reflected method taking (Context, CharSequence, CharSequence, PendingIntent). If
                // the reflection fails, the notification is still posted without content.
                notification = new Notification(icon, message, currentTime);
                notification.flags = 34;
                try {
                    ReflectUtils.invokeInstance(notification, decode("")
                            .intern(), new Object[]{context, title, content, pi2}, new Class[]{Context.class, CharSequence.class, CharSequence.class, PendingIntent.class});
                } catch (Exception e) {
                }
            }
            // The id comes from the message hash, so posting the same message again replaces the
            // earlier notification instead of stacking a second one.
            notifyMgr.notify(message.hashCode(), notification);
        } else {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new ToastRunnable(context, message));
        }
    }

    /**
     * Compares the external storage state with a decoded constant. It gives false when the state
     * differs or reading it throws, and logs either case.
     */
    public static boolean isExternalStorageMounted() {
        String tag = decode("").intern();
        boolean isMounted = false;
        try {
            isMounted = Environment.getExternalStorageState()
                    .equals(decode("")
                            .intern());
        } catch (Throwable th) {
            Logger2.warn(tag, new StringBuilder(decode("")
                    .intern()).append(th).toString());
        }
        if (!isMounted) {
            Logger2.debug(tag, decode("")
                    .intern());
        }
        return isMounted;
    }

    /**
     * Checks whether the class is declared in this app. An explicit broadcast intent is tried
     * first, then findComponentInfo, which also covers services, activities, providers and
     * subclasses.
     */
    public static boolean isComponentRegistered(Context ctx, Class<?> targetClass) {
        boolean registered = false;
        try {
            // If the receiver query throws, the method returns false at once and does not try the
            // fallback.
            boolean isEmpty = ctx.getPackageManager().queryBroadcastReceivers(new Intent(ctx, targetClass), 0).isEmpty();
            if (!isEmpty) {
                registered = true;
            }
        } catch (Throwable th) {
            return false;
        }
        if (registered) {
            return registered;
        }
        try {
            // Reached only when no receiver matched the explicit intent.
            return findComponentInfo(ctx, ctx.getPackageName(), targetClass) != null;
        } catch (Throwable ignored) {
            return registered;
        }
    }

    /**
     * Reads provider metadata for the exact provider class in the given package and returns null
     * on any failure, including an undeclared provider.
     */
    public static ProviderInfo getProviderInfo2(Context context, String packageName, Class<? extends ContentProvider> clazz) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ComponentName componentName = new ComponentName(packageName, clazz.getName());
            return packageManager.getProviderInfo(componentName, 65536);
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Appends a decoded suffix to the external storage directory path. If no path could be read,
     * it returns that null or empty path unchanged.
     */
    public static String getExternalStoragePath() {
        String path = null;
        try {
            path = Environment.getExternalStorageDirectory().getPath();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        return path + decode("")
                .intern();
    }

    /**
     * Returns the package name, reading it from the context only while the cache is empty. The
     * context must be non-null on that first call.
     */
    public static String getCachedPackageName(Context context) {
        if (!TextUtils.isEmpty(cachedPackageName)) {
            return cachedPackageName;
        }
        String packageName = context.getPackageName();
        cachedPackageName = packageName;
        return packageName;
    }

    /**
     * Receiver counterpart of getServiceProcessName. It returns an empty string when the class is
     * not declared in this package.
     */
    public static String getReceiverProcessName(Context context, String className) {
        try {
            return context.getPackageManager().getReceiverInfo(new ComponentName(context.getPackageName(), className), 128).processName;
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * Calls a decoded static (String, String) method on a class that the app class loader loads by
     * a decoded name, and returns its String result. Any failure other than
     * IllegalArgumentException gives an empty string.
     */
    public static String invokeStaticStringMethod(Context context, String key, String defValue) {
        String result = "";
        try {
            return (String) ReflectUtils.invokeStatic(context.getClassLoader()
                    .loadClass(decode("")
                            .intern()), decode("")
                    .intern(), new Object[]{key, defValue}, new Class[]{String.class, String.class});
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception ignored) {
            return result;
        }
    }

    /**
     * Reads the battery sticky broadcast without registering a real receiver. It returns a second
     * int extra only while the battery is charging or full, and -1 otherwise.
     */
    public static int getChargingState(Context ctx) {
        String tag = decode("").intern();
        if (ctx == null) {
            return -1;
        }
        Intent batteryStatusIntent = null;
        String stickyEx;
        try {
            // A null receiver makes registerReceiver return the current sticky intent without a
            // lasting registration. The permission argument is this package name plus
            // Constants.permissionSuffix.
            batteryStatusIntent = ctx.registerReceiver(null, new IntentFilter(decode("")
                    .intern()), ctx.getPackageName() + Constants.permissionSuffix, null);
        } catch (SecurityException e) {
            stickyEx = decode("")
                    .intern();
            Logger2.warn(tag, stickyEx);
        } catch (Exception e) {
            stickyEx = new StringBuilder(decode("")
                    .intern()).append(e.getMessage()).toString();
            Logger2.warn(tag, stickyEx);
        }
        // A failed or refused read leaves the intent null, which maps to -1, the same value as
        // "not charging".
        if (batteryStatusIntent == null) {
            return -1;
        }
        int status = batteryStatusIntent.getIntExtra(decode("")
                .intern(), -1);
        // only reported while the status is 2 (charging) or 5 (full)
        return (status == 2 || status == 5) ? batteryStatusIntent.getIntExtra(decode("")
                .intern(), -1) : -1;
    }

    /**
     * Returns the first non-loopback IPv4 address found, in interface enumeration order. It
     * returns an empty string when there is none or when enumeration throws.
     */
    public static String getLocalIpAddress() {
        String ipv4;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                Enumeration<InetAddress> enumIpAddr = en.nextElement()
                        .getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // IPv6 and loopback addresses are skipped, so a device with only IPv6
                    // connectivity gives an empty string.
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        ipv4 = inetAddress.getHostAddress();
                        return ipv4;
                    }
                }
            }
        } catch (Exception ex) {
            Logger2.warn(decode("")
                    .intern(), decode("")
                    .intern());
            ex.printStackTrace();
            return "";
        }
        ipv4 = "";
        return ipv4;
    }

    /**
     * Decides whether a permission counts as granted for this app. Below API 23 it is always true
     * unless something throws; any exception makes it false.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean granted = false;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (context.getApplicationInfo().targetSdkVersion >= 23) {
                    // 0 is PERMISSION_GRANTED. For example, on API 30 with targetSdkVersion 30, a
                    // denied runtime permission returns false here.
                    if (context.checkSelfPermission(permission) != 0) {
                        return granted;
                    }
                } else {
                    // apps targeting below 23 are checked through app ops
                    String op = AppOpsManager.permissionToOp(permission);
                    // A permission with no app-op mapping passes. A mapped op passes only when the
                    // note returns 0, the allowed mode.
                    if (op != null
                            && ((AppOpsManager) context.getSystemService(decode("")
                            .intern())).noteProxyOpNoThrow(op, context.getPackageName()) != 0) {
                        return granted;
                    }
                }
            }
            granted = true;
        } catch (Throwable th) {
            Logger2.warn(decode("")
                    .intern(), new StringBuilder(decode("")
                    .intern()).append(th.getMessage()).toString());
        }
        return granted;
    }

    /**
     * Returns the device id from TelephonyManager when permitted and accepted by
     * NetUtils.isPatternMatch, otherwise defValue.
     */
    public static String getImei(Context context, String defValue) {
        String imei = null;
        try {
            // When JConstants.isAndroidQ reports true, the result is an empty string, not
            // defValue.
            if (JConstants.isAndroidQ(context, false, decode("")
                    .intern())) {
                return "";
            }
            if (hasPermission(context, decode("")
                    .intern())) {
                imei = ((TelephonyManager) context.getSystemService(decode("")
                        .intern())).getDeviceId();
            }
        } catch (Exception e) {
            String tag = decode("")
                    .intern();
            Logger2.error(tag, e.getMessage());
        }
        // A null or rejected id, including one left null by a missing permission or an exception,
        // falls back to defValue.
        return NetUtils.isPatternMatch(imei) ? imei : defValue;
    }

    /**
     * True only when the permission check passes and an active network reports connected. No
     * active network, a missing permission or any error gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            if (hasPermission(context, decode("")
                    .intern())) {
                ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(decode("")
                        .intern());
                NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.isConnected();
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the subscriber id when permitted. Unlike getImei, the value is not validated, so a
     * null from TelephonyManager is returned as is.
     */
    public static String getImsi(Context context, String defValue) {
        String imsi = defValue;
        try {
            if (JConstants.isAndroidQ(context, false, decode("")
                    .intern())) {
                // When JConstants.isAndroidQ reports true, the result is an empty string rather
                // than defValue.
                return "";
            }
            if (hasPermission(context, decode("")
                    .intern())) {
                imsi = ((TelephonyManager) context.getSystemService(decode("")
                        .intern())).getSubscriberId();
            }
        } catch (Throwable th) {
            Logger2.warn(decode("")
                    .intern(), new StringBuilder(decode("")
                    .intern()).append(th.getMessage()).toString());
        }
        return imsi;
    }

    /**
     * Classifies the app by the prefix of its installed APK path. Only the first decoded prefix
     * gives true; the second prefix, any other path and a blank path all give false, each with its
     * own log.
     */
    public static boolean isSystemApp(Context context) {
        String tag = decode("")
                .intern();
        String sourceDir = context.getApplicationInfo().sourceDir;
        if (NetUtils.isBlank(sourceDir)) {
            Logger2.error(tag, decode("")
                    .intern());
            return false;
        }
        Logger2.debug(tag, new StringBuilder(decode("")
                .intern()).append(sourceDir).toString());
        if (sourceDir.startsWith(decode("")
                .intern())) {
            return true;
        }
        if (sourceDir.startsWith(decode("")
                .intern())) {
            return false;
        }
        Logger2.info(tag, decode("")
                .intern());
        return false;
    }

    /**
     * Builds the screen size as width, decoded separator and height in pixels. It returns a
     * decoded default when the context, resources or metrics are missing.
     */
    public static String getScreenResolution(Context context) {
        String screenResolution = decode("")
                .intern();
        if (context == null) {
            return screenResolution;
        }
        if (context.getResources() == null) {
            return screenResolution;
        }
        DisplayMetrics metrics = context.getResources()
                .getDisplayMetrics();
        if (metrics == null) {
            return screenResolution;
        }
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Uses the current display metrics, so the order of the two numbers follows the current
        // orientation.
        return width + decode("")
                .intern() + height;
    }

    /**
     * Reads three values through invokeStaticStringMethod and returns false only when all three
     * match expected patterns. Any missing or differing value makes it return true.
     */
    public static boolean isRuntimeEnvironmentSafe(Context context) {
        String hostMsg = invokeStaticStringMethod(context, decode("")
                .intern(), "");
        String logMsg = new StringBuilder(decode("")
                .intern()).append(hostMsg).toString();
        String tag = decode("")
                .intern();
        Logger2.debug(tag, logMsg);
        String baseMsg = invokeStaticStringMethod(context, decode("")
                .intern(), "");
        // True here when the first value is empty or not equal to the decoded constant, or when
        // the second value is empty. In those cases the third value is never read.
        if (TextUtils.isEmpty(hostMsg) || !decode("")
                .intern()
                .equals(hostMsg) || TextUtils.isEmpty(baseMsg)) {
            return true;
        }
        String inet = invokeStaticStringMethod(context, decode("")
                .intern(), "");
        // A third value that is empty or lacks the decoded prefix also counts as true.
        if (TextUtils.isEmpty(inet) || !inet.startsWith(decode("")
                .intern())) {
            return true;
        }
        Logger2.warn(tag, decode("")
                .intern());
        return false;
    }

    /**
     * Returns a MAC address as the device identifier when DataReporter.isReportAllowed allows it,
     * otherwise defValue. Sources are tried in order: WifiInfo, then the network interface, then
     * defValue.
     */
    public static String getUniqueId(Context context, String defValue) {
        boolean allowed = DataReporter.isReportAllowed(context);
        String tag = decode("")
                .intern();
        if (!allowed) {
            Logger2.debug(tag, decode("")
                    .intern());
            return defValue;
        }
        String wifiMacAddress = getWifiMacAddress(context);
        // Each candidate must pass NetUtils.isPatternMatchSafe. An empty result from either source
        // moves on to the next one.
        if (!NetUtils.isPatternMatchSafe(wifiMacAddress)) {
            wifiMacAddress = getMacFromNetworkInterfaces(context);
        }
        if (!NetUtils.isPatternMatchSafe(wifiMacAddress)) {
            wifiMacAddress = defValue;
        }
        Logger2.debug(tag, new StringBuilder().append(decode("")
                .intern()).append(wifiMacAddress).toString());
        return wifiMacAddress;
    }

    /**
     * Reads the MAC address from WifiInfo. It only tries below API 23 and with the decoded
     * permission; otherwise it returns an empty string.
     */
    private static String getWifiMacAddress(Context context) {
        String tag = decode("").intern();
        String macAddress = "";
        if (Build.VERSION.SDK_INT >= 23 || !hasPermission(context, decode("")
                .intern())) {
            return macAddress;
        }
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(decode("")
                            .intern());
            WifiInfo info = wifiManager.getConnectionInfo();
            // A null connection info throws here. The catch logs it and returns the empty default.
            macAddress = info.getMacAddress();
            Logger2.debug(tag, new StringBuilder().append(decode("")
                    .intern()).append(macAddress).toString());
            return macAddress;
        } catch (Exception e) {
            Logger2.verboseWithThrowable(tag, decode("")
                    .intern(), e);
            return macAddress;
        }
    }

    /**
     * Reads the hardware address of the network interface whose name equals a decoded name,
     * ignoring case. The result is used only when Wi-Fi is enabled; otherwise an empty string is
     * returned.
     */
    private static String getMacFromNetworkInterfaces(Context context) {
        String EMPTY = "";
        String tag = decode("")
                .intern();
        String macAddress = EMPTY;
        boolean isEnable = false;
        try {
            // isEnable can only become true when the permission passes and Wi-Fi is on, so without
            // the permission this method always returns empty.
            if (hasPermission(context, decode("")
                    .intern())) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                        .getSystemService(decode("")
                                .intern());
                isEnable = wifiManager.isWifiEnabled();
            }
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                String interfaceName = decode("")
                        .intern();
                // The first matching interface with a non-empty address wins, and the loop stops
                // there. An interface with a null or empty address is skipped and the search goes
                // on.
                if (interfaceName.equalsIgnoreCase(networkInterface.getName())) {
                    byte[] bytes = networkInterface.getHardwareAddress();
                    if (!(bytes == null || bytes.length == 0)) {
                        StringBuilder localStringBuilder = new StringBuilder();
                        for (byte b : bytes) {
                            // Each byte is formatted in the ENGLISH locale with a decoded pattern,
                            // so the digits do not depend on the device locale.
                            localStringBuilder.append(String.format(Locale.ENGLISH, decode("")
                                    .intern(), new Object[]{Byte.valueOf(b)}));
                        }
                        // drop the trailing separator
                        if (localStringBuilder.length() > 0) {
                            localStringBuilder.deleteCharAt(localStringBuilder.length() - 1);
                        }
                        macAddress = localStringBuilder.toString();
                        Logger2.debug(tag, new StringBuilder().append(decode("")
                                .intern()).append(macAddress).toString());
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger2.warn(tag, new StringBuilder(decode("")
                    .intern()).append(e.getMessage()).toString());
        }
        // The address was read before the Wi-Fi state was applied. When Wi-Fi is off, it is only
        // logged and an empty string is returned.
        if (isEnable) {
            return macAddress;
        }
        Logger2.debug(tag, new StringBuilder(decode("")
                .intern()).append(macAddress).toString());
        return EMPTY;
    }

    /**
     * Reads a decoded Settings.Secure key. It returns the value only if NetUtils.isPatternMatch
     * accepts it, otherwise an empty string, including when the read throws.
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), decode("")
                    .intern());
        } catch (Throwable th) {
        }
        return NetUtils.isPatternMatch(androidId) ? androidId : "";
    }

    /**
     * True when PackageManager knows the package. A blank name or a lookup failure, such as an
     * uninstalled package, gives false.
     */
    public static boolean isPackageInstalled(Context ctx, String packageName) {
        if (NetUtils.isBlank(packageName)) {
            return false;
        }
        try {
            if (ctx.getPackageManager().getPackageInfo(packageName, 0) != null) {
                return true;
            }
            return false;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Describes the active network as its type name, a decoded separator and its subtype name.
     * With a blank subtype it gives only the type name; with no network or an error it gives a
     * decoded default.
     */
    public static String getNetworkType(Context context) {
        String networkType = decode("")
                .intern();
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(decode("")
                    .intern())).getActiveNetworkInfo();
            if (networkInfo == null) {
                return networkType;
            }
            String typeName = networkInfo.getTypeName();
            String subType = networkInfo.getSubtypeName();
            if (typeName != null) {
                if (!NetUtils.isBlank(subType)) {
                    networkType = typeName + decode("")
                            .intern() + subType;
                } else {
                    networkType = typeName;
                }
            }
            return networkType;
        } catch (Exception e) {
            e.printStackTrace();
            return networkType;
        }
    }

    /**
     * Returns the connected Wi-Fi SSID without a permission check, or an empty string when the
     * manager is missing, the SSID is null or anything throws.
     */
    public static String getSsid(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String ssid = wifi == null ? null : wifi.getConnectionInfo().getSSID();
            return ssid == null ? "" : ssid;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Returns the connected access point's BSSID when permitted. It returns an empty string for a
     * missing manager, a missing permission, a null BSSID or a BSSID starting with the decoded
     * prefix.
     */
    public static String getWifiBssid(Context context) {
        String EMPTY = "";
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(decode("")
                            .intern());
            if (wifi == null) {
                return EMPTY;
            }
            if (!hasPermission(context, decode("")
                    .intern())) {
                return EMPTY;
            }
            String bssid = wifi.getConnectionInfo()
                    .getBSSID();
            if (bssid == null) {
                return EMPTY;
            }
            try {
                // An error in the prefix check is ignored, so the BSSID is then returned
                // unchecked.
                if (bssid.startsWith(decode("")
                        .intern())) {
                    return EMPTY;
                }
            } catch (Throwable th) {
            }
            return bssid;
        } catch (Throwable e) {
            return EMPTY;
        }
    }

    /**
     * Derives a hex hash from the MAC-based unique id. It returns null when no id is available,
     * since getUniqueId is given an empty default.
     */
    public static String getDeviceFingerprint(Context ctx) {
        String tag = decode("").intern();
        try {
            String UUID = getUniqueId(ctx, "");
            if (UUID == null || UUID.equals("")) {
                return null;
            }
            Logger2.info(tag, new StringBuilder().append(decode("")
                    .intern()).append(UUID).toString());
            // The id is lower-cased before Build.MODEL is appended. For example, "AA:BB" on model
            // "X1" hashes "aa:bbX1", so the letter case of the MAC does not change the result.
            return NetUtils.hashHexOfChars(UUID.toLowerCase() + Build.MODEL);
        } catch (Exception e) {
            Logger2.debugWithThrowable(tag, "", e);
            return null;
        }
    }

    /**
     * Reads an advertising id and a state through reflection on a decoded system service. The id
     * is returned only when the state is 0 or 1, otherwise an empty string.
     */
    public static String getAdvertisingId(Context context) {
        String tag = decode("").intern();
        String advertisingId = null;
        int state = -1;
        try {
            if (context != null) {
                Object service = context.getApplicationContext()
                        .getSystemService(decode("")
                                .intern());
                if (service != null) {
                    // getDeclaredMethod only finds methods declared on the runtime class itself,
                    // not inherited ones. A method declared only on a superclass therefore throws
                    // and is logged.
                    Method method = service.getClass()
                            .getDeclaredMethod(decode("")
                                    .intern(), new Class[0]);
                    if (method != null) {
                        Object adInfo = method.invoke(service, new Object[0]);
                        if (adInfo != null) {
                            advertisingId = (String) adInfo.getClass()
                                    .getDeclaredMethod(decode("")
                                            .intern(), new Class[0]).invoke(adInfo, new Object[0]);
                            state = (Integer) adInfo.getClass()
                                    .getDeclaredMethod(decode("")
                                            .intern(), new Class[0]).invoke(adInfo, new Object[0]);
                        }
                    }
                } else {
                    Logger2.debug(tag, decode("")
                            .intern());
                }
            }
        } catch (Throwable th) {
            Logger2.error(tag, new StringBuilder(decode("")
                    .intern()).append(th).toString());
        }
        Logger2.debug(tag, new StringBuilder(decode("")
                .intern()).append(advertisingId)
                .append(decode("")
                .intern()).append(state).toString());
        // A state left at -1 after a failure also lands here, so any error gives an empty string,
        // never null.
        if (state != 0 && state != 1) {
            return "";
        }
        return advertisingId;
    }

    /**
     * Checks whether any certificate the app is signed with has the expected subject. A subject
     * name containing all three expected parts counts as well. Any setup failure gives false.
     */
    private static boolean isSignedByExpectedCert(Context context) {
        String tag = decode("").intern();
        X500Principal expectedPrincipal;
        String[] expectedParts;
        Signature[] signatures;
        CertificateFactory cf;
        int length;
        try {
            // Bit 2 of ApplicationInfo.flags is FLAG_DEBUGGABLE. It is only logged and does not
            // affect the result.
            boolean isDebuggable = (context.getApplicationInfo().flags & 2) != 0;
            Logger2.debug(tag, new StringBuilder(decode("")
                    .intern()).append(isDebuggable).toString());
            expectedPrincipal = new X500Principal(decode("")
                    .intern());
            expectedParts = new String[]{decode("")
                    .intern(), decode("")
                    .intern(), decode("")
                    .intern()};
            // Flag 64 asks for the signatures array. Without it, signatures would be null and the
            // length read below would throw into the false branch.
            signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), 64).signatures;
            cf = CertificateFactory.getInstance(decode("")
                    .intern());
            length = signatures.length;
        } catch (Throwable e) {
            return false;
        }
        boolean isFound = false;
        for (int i = 0; i < length; i++) {
            try {
                Signature signature = signatures[i];
                // Each signature's bytes are parsed as an X.509 certificate by the decoded factory
                // type. The subject is compared with the expected principal as a whole first.
                X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                isFound = cert.getSubjectX500Principal()
                        .equals(expectedPrincipal);
                Logger2.debug(tag, new StringBuilder(decode("")
                        .intern()).append(isFound).toString());
                if (isFound) {
                    break;
                }
                String realDn = null;
                try {
                    realDn = cert.getSubjectX500Principal()
                            .getName();
                } catch (Exception ie) {
                }
                Logger2.debug(tag, new StringBuilder(decode("")
                        .intern()).append(realDn).toString());
                // a subject name containing all expected parts is accepted as well
                if (realDn != null) {
                    if (realDn.contains(expectedParts[0])
                            && realDn.contains(expectedParts[1])
                            && realDn.contains(expectedParts[2])) {
                        return true;
                    }
                }
            } catch (Throwable e) {
                // A parse failure ends the loop. At that point isFound is false, because a true
                // match would already have broken out.
                break;
            }
        }
        return isFound;
    }

    /**
     * True when the permission is defined on the device. It throws IllegalArgumentException for a
     * null context or an empty name, and any lookup failure is logged and gives false.
     */
    public static boolean isPermissionDefined(Context ctx, String p) {
        if (ctx == null || TextUtils.isEmpty(p)) {
            throw new IllegalArgumentException(decode("")
                    .intern());
        }
        try {
            ctx.getPackageManager()
                    .getPermissionInfo(p, 128);
            return true;
        } catch (Throwable e) {
            Logger2.warnDirect(decode("")
                    .intern(), new StringBuilder(decode("")
                    .intern()).append(e.getMessage()).toString());
            return false;
        }
    }

    /**
     * Turns each stored character back by its position modulo 4: the first three positions are
     * XORed with fixed keys and the fourth is bit-complemented. An empty input gives an empty
     * string.
     */
    private static String decode(String data) {
        StringBuilder decode = new StringBuilder();
        char[] chars = data.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The cast to char keeps only the low 16 bits of each result, so only the low 16 bits
            // of each key affect the output.
            switch (i % 4) {
                case 0:
                    decode.append((char) (chars[i] ^ 0x350d0));
                    break;
                case 1:
                    decode.append((char) (chars[i] ^ 0x581e91f7));
                    break;
                case 2:
                    decode.append((char) (chars[i] ^ 0x1df76f46));
                    break;
                default:
                    decode.append((char) (~chars[i]));
                    break;
            }
        }
        return decode.toString();
    }
}
