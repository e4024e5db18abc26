package cn.jiguang.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jiguang.config2.FilterConfig;
import cn.jiguang.device2.DataReporter;
import cn.jiguang.discovery.ComponentHelper;
import cn.jiguang.discovery.ConfigRequester;
import cn.jiguang.o.ObjectUtils;
import cn.jiguang.o.PreferenceUtils;
import cn.jiguang.util2.DeviceUtils;
import cn.jpush.android.service.DaemonService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wakes other installed apps that declare a DaemonService by binding it for a moment
 * (ServiceUnbinder unbinds once connected), and reports which ones were woken.
 * Its steps run as ServiceInitializer, ServiceStarter and ReportTask.
 */
public final class WakeManager {

    Context context;
    private FilterConfig config;
    private JSONArray woken = new JSONArray();

    /** Fetches, caches and parses the server's settings. */
    void loadConfig(Context context) {
        JSONObject json = ConfigRequester.fetchConfig(context);
        if (json != null) {
            ConfigRequester.cacheConfig(context, json);
            config = ConfigRequester.parseConfig(context, json);
        }
    }

    /** Keeps the application context and lets the settings switch this app's own wake components. */
    void prepare(Context context) {
        this.context = context.getApplicationContext();
        if (config != null) {
            ComponentHelper.setComponentsEnabled(this.context, config.statusFlag);
        }
    }

    /** Binds the DaemonService of every other installed app that has one; tag keys the time of the run. */
    void start(Context context, String tag) {
        PackageManager pm = context.getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (info.packageName.equals(context.getPackageName())) {
                continue;
            }
            ComponentInfo service = DeviceUtils.findComponentInfo(context, info.packageName, DaemonService.class);
            if (service == null) {
                continue;
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(info.packageName, service.name));
            if (this.context.bindService(intent, new ServiceUnbinder(this, (byte) 0), Context.BIND_AUTO_CREATE)) {
                woken.put(info.packageName);
            }
        }
        PreferenceUtils.recordTimeFor(context, tag);
    }

    /** Reports data, or without data the apps woken since the last report. */
    void report(Context context, JSONObject data) throws JSONException {
        JSONObject body = data != null ? data : new JSONObject().put("packages", woken);
        DataReporter.fillReportFields(context, body, "wake");
        ObjectUtils.reportEvent(context, body);
        woken = new JSONArray();
    }
}
