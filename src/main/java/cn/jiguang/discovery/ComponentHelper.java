/*
 * Decides which of this SDK's components to use or switch on, and builds a ServiceRecord that
 * describes another installed package as a reachable peer. createPushInfo returns a record only
 * when the other package holds a permission named after it, declares a service of a fixed class
 * name, and the caller has a 24-character app key. It then adds a provider authority and an
 * explicit activity intent if further checks pass. setComponentsEnabled switches this app's own
 * DaemonService subclasses and DownloadProvider on or off. The manufacturer and activity checks
 * are cached in static fields once computed, and every literal string is run through decodeString
 * first.
 */
package cn.jiguang.discovery;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;

import cn.jiguang.availability.AppIdentity;
import cn.jiguang.util2.DeviceUtils;
import cn.jiguang.log2.Logger2;
import cn.jiguang.config2.ServiceRecord;
import cn.jpush.android.service.DaemonService;
import cn.jpush.android.service.DownloadProvider;

import java.util.List;

public final class ComponentHelper {
    // 目标厂商（小写）
    private static final String targetManufacturer =
            decodeString("\u6bfb\u4853\u198d\uff90\u6bce\u4853").intern().toLowerCase();

    /**
     * Null means not computed yet; after the first call to isManufacturerMatch it holds that
     * result for the life of the process.
     */
    private static Boolean cachedManufacturerCheck = null;  // 厂商匹配缓存
    /**
     * Null until the first hasPushActivity call; from then on it is returned no matter which
     * Context is passed later.
     */
    private static Boolean cachedActivityCheck = null;      // Activity存在性缓存

    /**
     * Returns an explicit intent for an activity in packageName only if the resolved activity is
     * exported and enabled, has the expected taskAffinity and uses Theme_Translucent_NoTitleBar;
     * in every other case it returns null.
     */
    private static Intent resolveActivityIntent(PackageManager pm, String packageName) {
        final String TAG = decodeString("\u6be9\u486d\u198d\uff94\u6bc6\u4879\u1983\uff92\u6bd3\u4855\u1982\uff9a\u6bcd\u484e\u19a4\uff9a\u6bcf\u484a\u1989\uff8d").intern();

        try {
            Intent intent = new Intent();
            // Same encoded action string that hasPushActivity checks for in this app, so the two
            // lookups target matching activities.
            intent.setAction(decodeString("\u6bc0\u4854\u19c2\uff95\u6bd3\u484f\u199f\uff97\u6b8d\u485b\u1982\uff9b\u6bd1\u4855\u1985\uff9b\u6b8d\u4853\u1982\uff8b\u6bc6\u4854\u1998\uffd1\u6be7\u487b\u198f\uff8b\u6bca\u484c\u1985\uff8b\u6bda").intern());
            // The package name is used both as the category and as the package, so only an
            // activity in that package declaring that category resolves.
            intent.addCategory(packageName);
            intent.setPackage(packageName);

            // resolveActivity picks one best match with flags 0; if several activities match, only
            // the chosen one is checked below.
            ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
            if (resolveInfo == null) {
                Logger2.warn(TAG, decodeString("\u6bc4\u485f\u1998\uffbb\u6be2\u4859\u1998\uff96\u6bd5\u4853\u1998\uff86\u6b83\u4848\u1989\uff8c\u6bcc\u4856\u199a\uff9a\u6bea\u4854\u198a\uff90\u6b83\u484d\u198d\uff8c\u6b83\u4854\u1999\uff93\u6bcf\u481a\u198a\uff8d\u6bcc\u4857\u19d6").intern() + packageName);
                return null;
            }

            Logger2.debug(TAG, decodeString("\u6bd7\u485b\u199e\uff98\u6bc6\u484e\u19cc\uff9e\u6bc0\u484e\u199a\uff96\u6bd7\u4843\u19cc\uff91\u6bc2\u4857\u1989\uffc5").intern() + resolveInfo.activityInfo.name + decodeString("\u6b8f\u481a\u1998\uff97\u6bc6\u4857\u1989\uffc5").intern() + resolveInfo.activityInfo.theme + decodeString("\u6b8f\u485f\u1994\uff8f\u6bcc\u4848\u1998\uff9a\u6bc7\u4800").intern() + resolveInfo.activityInfo.exported);

            // All three conditions must hold; equals is called on the decoded constant, so a null
            // taskAffinity simply fails the check instead of throwing.
            if (resolveInfo.activityInfo.exported && resolveInfo.activityInfo.enabled &&
                    decodeString("\u6bc9\u484a\u1999\uff8c\u6bcb\u4814\u198f\uff8a\u6bd0\u484e\u1983\uff92").intern().equals(resolveInfo.activityInfo.taskAffinity)) {
                // The theme is compared by resource id, so an activity using a derived or custom
                // translucent theme does not pass.
                if (resolveInfo.activityInfo.theme == android.R.style.Theme_Translucent_NoTitleBar) {
                    // Setting the component turns the implicit intent into an explicit one aimed
                    // at the exact activity that was resolved.
                    intent.setComponent(new android.content.ComponentName(packageName, resolveInfo.activityInfo.name));
                    Logger2.debug(TAG, decodeString("\u6bc7\u4873\u1982\uff8b\u6bc6\u4854\u1998\uffc5").intern() + intent);
                    return intent;
                } else {
                    Logger2.warn(TAG, resolveInfo.activityInfo.name + decodeString("\u6bc2\u4859\u1998\uff96\u6bd5\u4853\u1998\uff86\u6b83\u484e\u1984\uff9a\u6bce\u485f\u19cc\uff92\u6bd6\u4849\u1998\uffdf\u6bc0\u4855\u1982\uff99\u6bca\u485d\u19cc\uff9e\u6bd0\u481a\u19ac\uff9e\u6bcd\u485e\u199e\uff90\u6bca\u485e\u19d6\uff8c\u6bd7\u4843\u1980\uff9a\u6b8c\u486e\u1984\uff9a\u6bce\u485f\u19c2\uffab\u6bd1\u485b\u1982\uff8c\u6bcf\u484f\u198f\uff9a\u6bcd\u484e\u19c2\uffb1\u6bcc\u486e\u1985\uff8b\u6bcf\u485f\u19ae\uff9e\u6bd1").intern());
                }
            } else {
                Logger2.warn(TAG, decodeString("\u6bc2\u4859\u1998\uff96\u6bd5\u4853\u1998\uff86\u6b83\u4857\u1999\uff8c\u6bc6\u481a\u198e\uff9a\u6b83\u485f\u1994\uff8f\u6bcc\u4848\u1998\uff9a\u6bc7\u481a\u198d\uff91\u6bc7\u481a\u1989\uff91\u6bc2\u4858\u1980\uff9a\u6bc7\u4816\u19cc\uff9e\u6bcd\u485e\u19cc\uff8b\u6bc2\u4849\u1987\uffbe\u6bc5\u485c\u1985\uff91\u6bca\u484e\u1995\uffdf\u6bce\u484f\u199f\uff8b\u6b83\u4858\u1989\uffdf\u6bc9\u484a\u1999\uff8c\u6bcb\u4814\u198f\uff8a\u6bd0\u484e\u1983\uff92").intern());
            }
        } catch (Throwable e) {
            Logger2.warn(TAG, decodeString("\u6bc4\u485f\u1998\uffdf\u6bc7\u485f\u1989\uff8f\u6bcf\u4853\u1982\uff94\u6b83\u485b\u198f\uff8b\u6bca\u484c\u1985\uff8b\u6bda\u481a\u1989\uff8d\u6bd1\u4855\u199e\uffdc").intern() + e);
        }
        return null;
    }

    /**
     * Every condition must pass or the method falls through to return null; exceptions are logged
     * and also give null.
     */
    static ServiceRecord createPushInfo(Context context, PackageManager pm, String packageName, String version) {
        final String TAG = decodeString("\u6be9\u486d\u198d\uff94\u6bc6\u4879\u1983\uff92\u6bd3\u4855\u1982\uff9a\u6bcd\u484e\u19a4\uff9a\u6bcf\u484a\u1989\uff8d").intern();

        // Guards against a missing PackageManager or an empty name before any lookup.
        if (pm == null || TextUtils.isEmpty(packageName)) return null;

        try {
            // Checks whether packageName itself holds the permission formed by the package name
            // plus a fixed suffix; the result is used only in the combined check below.
            int perm = pm.checkPermission(packageName + decodeString("\u6b8d\u484a\u1989\uff8d\u6bce\u4853\u199f\uff8c\u6bca\u4855\u1982\uffd1\u6be9\u486a\u19b9\uffac\u6beb\u4865\u19a1\uffba\u6bf0\u4869\u19ad\uffb8\u6be6").intern(), packageName);
            // NameNotFoundException here, meaning the package is not installed, is handled by the
            // first catch.
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            // An app with no manifest meta-data is rejected outright.
            if (appInfo == null || appInfo.metaData == null) return null;

            // The key comes from this app's own context, not from packageName, so the length rule
            // applies to the caller's key.
            String appKey = AppIdentity.getAppKey(context);

            Intent intent = new Intent();
            // Explicit class name inside the target package; the service exists only if the query
            // below returns at least one match.
            intent.setClassName(packageName, decodeString("\u6bc0\u4854\u19c2\uff95\u6bd3\u484f\u199f\uff97\u6b8d\u485b\u1982\uff9b\u6bd1\u4855\u1985\uff9b\u6b8d\u4849\u1989\uff8d\u6bd5\u4853\u198f\uff9a\u6b8d\u486a\u1999\uff8c\u6bcb\u4869\u1989\uff8d\u6bd5\u4853\u198f\uff9a").intern());
            List<ResolveInfo> list = pm.queryIntentServices(intent, 0);
            boolean exist = list != null && list.size() != 0;

            // Example: a granted permission, one matching service and a 23-character key still
            // give null, because the key must be exactly 24 characters.
            if (perm == PackageManager.PERMISSION_GRANTED && exist &&
                    !TextUtils.isEmpty(appKey) && appKey.length() == 24) {

                // targetSdkVersion is taken from the other app's ApplicationInfo so the record
                // reflects that app's target level.
                ServiceRecord record = new ServiceRecord(packageName, version, appInfo.targetSdkVersion);

                // Looks up the component in packageName that corresponds to DownloadProvider; any
                // other ComponentInfo type or null skips the action field.
                ComponentInfo providerInfo = DeviceUtils.findComponentInfo(context, packageName, DownloadProvider.class);
                if (providerInfo instanceof ProviderInfo) {
                    ProviderInfo pInfo = (ProviderInfo) providerInfo;
                    // The authority must equal the package name plus a fixed suffix exactly;
                    // TextUtils.equals treats two nulls as equal, but null was already excluded.
                    if (pInfo.exported && pInfo.enabled && pInfo.authority != null &&
                            TextUtils.equals(packageName + decodeString("\u6b8d\u487e\u1983\uff88\u6bcd\u4856\u1983\uff9e\u6bc7\u486a\u199e\uff90\u6bd5\u4853\u1988\uff9a\u6bd1").intern(), pInfo.authority)) {
                        // record.action stays unset when the provider check fails, and the record
                        // is still returned.
                        record.action = pInfo.authority;
                    }
                }

                // Both checks look at this device and this app, not at packageName; an intent is
                // built only when the push activity exists here and the manufacturer does not
                // match the target.
                if (hasPushActivity(context) && !isManufacturerMatch(context)) {
                    // This may still be null if the other app's activity fails the checks in
                    // resolveActivityIntent.
                    record.intent = resolveActivityIntent(pm, packageName);
                }
                return record;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.warn(TAG, decodeString("\u6bc0\u4852\u1989\uff9c\u6bc8\u486d\u1984\uff9a\u6bd7\u4852\u1989\uff8d\u6bf7\u4855\u19bf\uff8b\u6bc2\u4848\u1998\uffdf\u6bc6\u4842\u198f\uff9a\u6bd3\u484e\u1985\uff90\u6bcd\u4800").intern() + e.toString());
        } catch (Throwable e) {
            Logger2.warn(TAG, decodeString("\u6bc0\u4852\u1989\uff9c\u6bc8\u486d\u1984\uff9a\u6bd7\u4852\u1989\uff8d\u6bf7\u4855\u19bf\uff8b\u6bc2\u4848\u1998\uffdf\u6bd7\u4852\u199e\uff90\u6bd4\u485b\u198e\uff93\u6bc6\u4800").intern() + e.getMessage());
        }
        return null;
    }

    /**
     * Runs two independent try blocks, first for services and then for DownloadProvider, so a
     * failure in the first does not stop the second.
     */
    public static void setComponentsEnabled(Context context, boolean enabled) {
        final String ACTION = decodeString("\u6bc0\u4854\u19c2\uff95\u6bd3\u484f\u199f\uff97\u6b8d\u485b\u1982\uff9b\u6bd1\u4855\u1985\uff9b\u6b8d\u4853\u1982\uff8b\u6bc6\u4854\u1998\uffd1\u6be7\u485b\u1989\uff92\u6bcc\u4854\u19bf\uff9a\u6bd1\u484c\u1985\uff9c\u6bc6").intern();
        final String DISPLAY_MODE = decodeString("\u6b8f\u481a\u1982\uff90\u6b83\u4854\u1989\uff9a\u6bc7\u481a\u199e\uff9a\u6bd3\u485f\u198d\uff8b\u6b83\u4849\u1989\uff8b\u6b8d").intern();
        final String ERROR_MESSAGE = decodeString("\u6bf3\u485b\u198f\uff94\u6bc2\u485d\u1989\uffb2\u6bc2\u4854\u198d\uff98\u6bc6\u4848\u19cc\uff96\u6bd0\u481a\u1982\uff8a\u6bcf\u4856\u19c0\uffdf\u6bc4\u4853\u199a\uff9a\u6b83\u484f\u199c\uffdf\u6bd0\u485f\u1998\uffbc\u6bcc\u4857\u199c\uff90\u6bcd\u485f\u1982\uff8b\u6be6\u4854\u198d\uff9d\u6bcf\u485f\u1988").intern();
        final String ERROR_MSG_1 = decodeString("\u6bc0\u4855\u1982\uff8b\u6bc6\u4842\u1998\uffdf\u6bca\u4849\u19cc\uff91\u6bd6\u4856\u1980\uffd3\u6b83\u485d\u1985\uff89\u6bc6\u481a\u1999\uff8f\u6b83\u4849\u1989\uff8b\u6be0\u4855\u1981\uff8f\u6bcc\u4854\u1989\uff91\u6bd7\u487f\u1982\uff9e\u6bc1\u4856\u1989\uff9b").intern();
        final String TAG = decodeString("\u6be9\u486d\u198d\uff94\u6bc6\u4879\u1983\uff92\u6bd3\u4855\u1982\uff9a\u6bcd\u484e\u19a4\uff9a\u6bcf\u484a\u1989\uff8d").intern();

        try {
            if (context == null) {
                Logger2.warnLocal(TAG, ERROR_MSG_1);
            } else {
                // The application context's PackageManager is used; a null manager is only logged.
                PackageManager packageManager = context.getApplicationContext().getPackageManager();
                if (packageManager == null) {
                    Logger2.warnLocal(TAG, ERROR_MESSAGE);
                } else {
                    String pkgName = context.getPackageName();
                    // Maps the flag to an explicit enabled or disabled state, never to the default
                    // state.
                    int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                    Intent intent = new Intent();
                    intent.setPackage(pkgName);
                    intent.setAction(ACTION);
                    // GET_DISABLED_COMPONENTS is needed so that services already switched off are
                    // still listed and can be turned back on.
                    List<ResolveInfo> list = packageManager.queryIntentServices(intent, PackageManager.GET_DISABLED_COMPONENTS);
                    if (list != null && !list.isEmpty()) {
                        for (ResolveInfo info : list) {
                            if (info == null) continue;
                            ServiceInfo serviceInfo = info.serviceInfo;
                            if (serviceInfo == null) continue;
                            String serviceName = serviceInfo.name;
                            if (TextUtils.isEmpty(serviceName)) continue;

                            try {
                                // Loads the class with the caller's class loader; a service
                                // declared in the manifest but absent from the build raises
                                // ClassNotFoundException, which is logged per service.
                                Class<?> cls = Class.forName(serviceName);
                                if (cls == null) continue;
                                // Only subclasses of DaemonService are toggled; any other service
                                // answering the action is just logged.
                                if (DaemonService.class.isAssignableFrom(cls)) {
                                    ComponentName componentName = new ComponentName(serviceInfo.packageName, serviceInfo.name);
                                    Logger2.debug(TAG, componentName + decodeString("\u6b83\u4849\u1989\uff8b\u6be0\u4855\u1981\uff8f\u6bcc\u4854\u1989\uff91\u6bd7\u487f\u1982\uff9e\u6bc1\u4856\u1989\uff9b\u6bf0\u485f\u1998\uff8b\u6bca\u4854\u198b\uffdf\u6bcd\u485f\u199b\uffac\u6bd7\u485b\u1998\uff9a\u6b99\u481a").intern() + state);
                                    // The first matching service already in the wanted state ends
                                    // the loop with break, so services after it in the list are
                                    // left unchanged.
                                    if (packageManager.getComponentEnabledSetting(componentName) == state) {
                                        Logger2.debug(TAG, decodeString("\u6be7\u485b\u1989\uff92\u6bcc\u4854\u19bf\uff9a\u6bd1\u484c\u1985\uff9c\u6bc6\u481a\u19cc\uff9a\u6bcd\u485b\u198e\uff93\u6bc6\u485e\u19cc\uff96\u6bd0\u481a\u19d6").intern() + enabled + DISPLAY_MODE);
                                        break;
                                    }
                                    // DONT_KILL_APP applies the change without the system stopping
                                    // this app's process.
                                    packageManager.setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP);
                                } else {
                                    Logger2.warnLocal(TAG, decodeString("\u6bc4\u4853\u199a\uff9a\u6b83\u484f\u199c\uffdf\u6bd0\u485f\u1998\uff8b\u6bca\u4854\u198b\uffd3\u6b83\u485b\u199f\uffdf").intern() + serviceName + decodeString("\u6b83\u4853\u199f\uffdf\u6bcd\u4855\u1998\uffdf\u6bc6\u4842\u1998\uff9a\u6bcd\u485e\u19cc\uff99\u6bd1\u4855\u1981\uffc5\u6b83").intern() + DaemonService.class.getName());
                                }
                            } catch (ClassNotFoundException e) {
                                Logger2.warn(TAG, decodeString("\u6bc0\u485b\u1982\uff8b\u6b84\u484e\u19cc\uff99\u6bca\u4854\u1988\uffdf\u6bd0\u485f\u199e\uff89\u6bca\u4859\u1989\uffdf\u6bc0\u4856\u198d\uff8c\u6bd0\u4800").intern() + serviceName);
                            }
                        }
                    } else {
                        Logger2.warn(TAG, decodeString("\u6bc0\u485b\u1982\uff8b\u6b84\u484e\u19cc\uff99\u6bca\u4854\u1988\uffdf\u6be7\u485b\u1989\uff92\u6bcc\u4854\u19bf\uff9a\u6bd1\u484c\u1985\uff9c\u6bc6").intern());
                    }
                }
            }
        } catch (Throwable e) {
            Logger2.warn(TAG, decodeString("\u6bd0\u485f\u1998\uffac\u6bc6\u4848\u199a\uff96\u6bc0\u485f\u19a9\uff91\u6bc2\u4858\u1980\uff9a\u6bc7\u481a\u1998\uff97\u6bd1\u4855\u199b\uff9e\u6bc1\u4856\u1989\uffc5").intern() + e.getMessage());
        }

        try {
            // The null checks are repeated because this block runs even when the first block
            // returned early through its own checks.
            if (context == null) {
                Logger2.warnLocal(TAG, ERROR_MSG_1);
                return;
            }
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            if (packageManager == null) {
                Logger2.warnLocal(TAG, ERROR_MESSAGE);
                return;
            }
            int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            // Always this app's own DownloadProvider, built from the context's package.
            ComponentName componentName = new ComponentName(context, DownloadProvider.class);
            // Skips the write when the stored setting already equals the wanted state; a component
            // still in its default state compares unequal and is written.
            if (packageManager.getComponentEnabledSetting(componentName) == state) {
                Logger2.debug(TAG, componentName.getClassName() + decodeString("\u6b83\u485f\u1982\uff9e\u6bc1\u4856\u1989\uff9b\u6b83\u4853\u199f\uffdf\u6b99").intern() + enabled + DISPLAY_MODE);
            } else {
                Logger2.debug(TAG, componentName + decodeString("\u6b83\u4849\u1989\uff8b\u6be7\u4855\u199b\uff91\u6bcf\u4855\u198d\uff9b\u6bf3\u4848\u1983\uff89\u6bca\u485e\u1989\uff8d\u6be6\u4854\u198d\uff9d\u6bcf\u485f\u1988\uffac\u6bc6\u484e\u1998\uff96\u6bcd\u485d\u19cc\uff91\u6bc6\u484d\u19bf\uff8b\u6bc2\u484e\u1989\uffc5\u6b83").intern() + state);
                packageManager.setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP);
            }
        } catch (Throwable e) {
            Logger2.warn(TAG, decodeString("\u6bd0\u485f\u1998\uffbc\u6bcc\u4854\u1998\uff9a\u6bcd\u484e\u19bc\uff8d\u6bcc\u484c\u1985\uff9b\u6bc6\u4848\u19a9\uff91\u6bc2\u4858\u1980\uff9a\u6bc7\u481a\u1998\uff97\u6bd1\u4855\u199b\uff9e\u6bc1\u4856\u1989\uffc5").intern() + e.getMessage());
        }
    }

    /**
     * Returns true only for a non-empty Build.MANUFACTURER that equals targetManufacturer after
     * lowercasing; exceptions give false.
     */
    private static boolean checkManufacturer() {
        try {
            String deviceVendor = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(deviceVendor) &&
                    TextUtils.equals(targetManufacturer, deviceVendor.toLowerCase())) {
                return true;
            }
        } catch (Throwable e) {
            Logger2.warnLocal(decodeString("\u6be9\u486d\u198d\uff94\u6bc6\u4879\u1983\uff92\u6bd3\u4855\u1982\uff9a\u6bcd\u484e\u19a4\uff9a\u6bcf\u484a\u1989\uff8d").intern(), decodeString("\u6bc4\u485f\u1998\uffdf\u6bee\u487b\u19a2\uffaa\u6be5\u487b\u19af\uffab\u6bf6\u4868\u19a9\uffad\u6b83\u485c\u198d\uff96\u6bcf\u485f\u1988\uffdf\u6b8e\u481a\u1989\uff8d\u6bd1\u4855\u199e\uffc5").intern() + e);
        }
        return false;
    }

    /**
     * Computed once and then cached; the result depends only on Build.MANUFACTURER, read through
     * checkManufacturer.
     */
    public static boolean isManufacturerMatch(Context context) {
        if (cachedManufacturerCheck != null) return cachedManufacturerCheck;

        cachedManufacturerCheck = checkManufacturer();
        return cachedManufacturerCheck;
    }

    /**
     * True when at least one activity handles the action with this app's package name as its
     * category; the intent has no package set, so activities in other apps with that category also
     * count.
     */
    private static boolean hasActivityForAction(Context context, String action) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(action);
            intent.addCategory(context.getPackageName());

            // An exception, such as a null PackageManager, is caught below and reported as false.
            return !pm.queryIntentActivities(intent, 0).isEmpty();
        } catch (Throwable e) {
            Logger2.warnLocal(decodeString("\u6be9\u486d\u198d\uff94\u6bc6\u4879\u1983\uff92\u6bd3\u4855\u1982\uff9a\u6bcd\u484e\u19a4\uff9a\u6bcf\u484a\u1989\uff8d").intern(), decodeString("\u6bcb\u485b\u199f\uffbe\u6bc0\u484e\u1985\uff89\u6bca\u484e\u1995\uffb6\u6bcd\u484e\u1989\uff91\u6bd7\u487c\u1985\uff93\u6bd7\u485f\u199e\uffdf\u6bc6\u4848\u199e\uff90\u6bd1\u4800").intern() + e.getMessage());
            return false;
        }
    }

    /**
     * Caches the first answer, including a false one caused by an exception, so later calls never
     * query again.
     */
    public static boolean hasPushActivity(Context context) {
        if (cachedActivityCheck != null) return cachedActivityCheck;

        cachedActivityCheck = hasActivityForAction(context, decodeString("\u6bc0\u4854\u19c2\uff95\u6bd3\u484f\u199f\uff97\u6b8d\u485b\u1982\uff9b\u6bd1\u4855\u1985\uff9b\u6b8d\u4853\u1982\uff8b\u6bc6\u4854\u1998\uffd1\u6be7\u487b\u198f\uff8b\u6bca\u484c\u1985\uff8b\u6bda").intern());
        return cachedActivityCheck;
    }

    // 解码混淆字符串
    private static String decodeString(final String s) {
        // Each character is changed according to its position modulo 4. Positions 0, 1 and 2 are
        // XORed with their own constant, and position 3 is bitwise complemented. The string length
        // does not change.
        StringBuilder result = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    // The XOR result is cast to char, so only the low 16 bits of the constant
                    // affect the output.
                    result.append((char) (chars[i] ^ 0x36ba3));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x582b483a));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0x50d119ec));
                    break;
                default:
                    // Bitwise NOT of the char promotes it to int; the cast back keeps the low 16
                    // bits, which are the complemented character.
                    result.append((char) (~chars[i]));
                    break;
            }
        }

        return result.toString();
    }
}
