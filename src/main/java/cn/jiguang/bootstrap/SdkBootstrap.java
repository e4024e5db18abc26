/*
 * Initializes the SDK once per process and routes named actions to their handlers. initSdk logs
 * version data, reports an event with name and version status codes, then syncs two cached values
 * (a stored marker and the app key) and triggers TaskExecutor resets when they differ.
 * handleAction always calls initSdk first, then matches the action string against several literals
 * and one prefix to pick a dispatcher.
 */
package cn.jiguang.bootstrap;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.availability.AppIdentity;
import cn.jiguang.boot.Constants;
import cn.jiguang.cache2.ActionBroadcaster;
import cn.jiguang.cache2.ActionDispatcher;
import cn.jiguang.cache2.ReportDispatcher;
import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.internal.JConstants;
import cn.jiguang.log.Logger2;
import cn.jiguang.util2.NetUtils;

public final class SdkBootstrap {
    /**
     * Set only inside initSdk and never cleared here. A call with a null context returns before
     * setting it, so a later call with a real context can still initialize.
     */
    private static boolean initialized;

    /**
     * The class lock serializes concurrent callers. The flag is set before the reporting step, so
     * a failure in that step is not retried on the next call.
     */
    public static synchronized void initSdk(Context appContext) {
        int sdkNameStatus;
        int sdkVersionStatus;

        if (initialized) {
            return;
        } else if (appContext == null) {
            return;
        }
        Logger2.debug(t("").intern(), t("").intern() + Constants.sdkVersion + t("").intern() + JConstants.SDK_VERSION_INT);
        initialized = true;
        try {
            Logger2.debug(t("").intern(), t("").intern() + JConstants.DEFAULT_HEARTBEAT_INTERVAL + t("").intern() + t("").intern() + JConstants.INTERNAL_USE);
            // sdkNameStatus is 0 when SDK_NAME is empty, otherwise 2.
            sdkNameStatus = 0;
            if (!TextUtils.isEmpty(JConstants.SDK_NAME)) {
                sdkNameStatus = 2;
            }
            // sdkVersionStatus is 1 only when both version ints match. For example, versionCode
            // 300 against 310 gives 2.
            if (Constants.versionCode != JConstants.SDK_VERSION_INT) {
                sdkVersionStatus = 2;
            } else {
                sdkVersionStatus = 1;
            }
            Logger2.debug(t("").intern(), t("").intern() + sdkNameStatus + t("").intern() + sdkVersionStatus);
            JCoreManager.onEvent(appContext, t("").intern(), 72, true, null, null, new Object[]{t("").intern(), Integer.valueOf(sdkNameStatus), Integer.valueOf(sdkVersionStatus), Integer.valueOf(Constants.versionCode)});
        } catch (Throwable e) {
            Logger2.warnDirect(t("").intern(), t("").intern() + e.getMessage());
        }
        String savedValue = CacheStore.getValue(appContext, CacheKey.createClearableEmptyStringEntryV());
        String packageHash = t("").intern();
        // The legacy reset runs when the saved value is empty or starts with the prefix. In the
        // empty case the next check also rewrites the value, so the reset happens before the new
        // value is stored.
        if (TextUtils.isEmpty(savedValue) || savedValue.startsWith(t("").intern())) {
            TaskExecutor.resetLegacyState(appContext);
        }
        if (TextUtils.isEmpty(savedValue) || !packageHash.equals(savedValue)) {
            CacheStore.commitItems(appContext, new CacheKey[]{((CacheKey) CacheKey.createClearableEmptyStringEntryV()).setValue(packageHash)});
        }
        String oldAppKey = CacheStore.getValue(appContext, CacheKey.createPreferencesStringEntry());
        String appKey = AppIdentity.getAppKey(appContext);
        Logger2.debug(t("").intern(), t("").intern() + appKey + t("").intern() + oldAppKey);
        // The comparison ignores case, so a stored "abc" and a current "ABC" count as equal and
        // cause no update.
        if (NetUtils.isBlank(oldAppKey) || t("").intern().equals(oldAppKey) || !oldAppKey.equalsIgnoreCase(appKey)) {
            CacheStore.commitItems(appContext, new CacheKey[]{((CacheKey) CacheKey.createPreferencesStringEntry()).setValue(appKey)});
            Logger2.debugDirect(t("").intern(), t("").intern());
            // Runs after the new key has been committed.
            TaskExecutor.onAppKeyChanged(appContext);
        }
    }

    /**
     * Calls initSdk on every action. After the first success, that call returns at once on the
     * flag.
     */
    public static void handleAction(Context appContext, String action, Bundle bundle) {
        initSdk(appContext);
        String tag = t("").intern();
        if (TextUtils.isEmpty(action)) {
            Logger2.warnDirect(tag, t("").intern());
            return;
        }
        Logger2.debug(tag, t("").intern() + action);
        // event falls back to an empty string when there is no bundle. Only the runAction branch
        // uses it.
        String event = bundle != null ? bundle.getString(t("").intern()) : "";
        if (action.equals(t("").intern())) {
            try {
                TaskExecutor.applyActionValue(appContext, bundle != null ? bundle.getString(t("").intern()) : null);
            } catch (Throwable e) {
                Logger2.warn(tag, t("").intern() + e.getMessage());
            }
            return;
        } else if (action.startsWith(t("").intern())) {
            ActionBroadcaster.getInstance().dispatchEvent(appContext, action, bundle);
            return;
        } else if (action.equals(t("").intern())) {
            ReportDispatcher.getInstance().checkHeartbeat(appContext, true);
            return;
        } else if (action.equals(t("").intern())) {
            // The returned instance is discarded because runAction is called statically.
            ActionDispatcher.getInstance();
            ActionDispatcher.runAction(appContext, event, bundle);
            return;
        } else if (action.equals(t("").intern())) {
            TaskExecutor.handleBundleAction(appContext, bundle);
            return;
        }
    }

    /**
     * XORs each char with one of four constants chosen by its index mod 4, so input and output
     * have the same length.
     */
    private static String t(String x) {
        StringBuilder out = new StringBuilder();
        char[] chr = x.toCharArray();
        for (int i = 0; i < chr.length; i++) {
            switch (i % 4) {
                case 0:
                    out.append((char) (chr[i] ^ 262151));
                    break;
                case 1:
                    out.append((char) (chr[i] ^ 1482870853));
                    break;
                case 2:
                    out.append((char) (chr[i] ^ 1356574914));
                    break;
                default:
                    out.append((char) (chr[i] ^ -1));
                    break;
            }
        }
        return out.toString();
    }
}
