/*
 * Decides per plugin id whether a status report is due, using a last-report time and an interval
 * kept in SharedPreferences, and hands due work to InitTask on one shared background thread.
 * checkUpdate posts a JSON request with the plugin's local and built-in versions plus app
 * identity, reads the first entry of the reply's array into a PluginInfo, and acts on its action
 * code: 0 reuses a matching local file or downloads and checks one, 3 removes the current file and
 * clears the record, 1 and 2 only log. String constants pass through decode before use.
 */
package cn.jiguang.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.jiguang.account.UserStore;
import cn.jiguang.availability.AppIdentity;
import cn.jiguang.config3.ReportExtras;
import cn.jiguang.log.Logger2;
import cn.jiguang.net.FileDigest;
import cn.jiguang.net.Http;
import cn.jiguang.plugin.PluginInfo;
import cn.jiguang.dy.ReportKeys;
import cn.jiguang.util2.DateUtils;

/**
 * Process-wide singleton; all state lives in SharedPreferences, PluginStore and the static
 * executor, not in instance fields.
 */
public class ReportManager {

    /**
     * Lazy creation with a second null check inside the class lock, so threads racing on first use
     * still end up sharing one instance.
     */
    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * 报数逻辑
     */
    public final void scheduleReport(Context context, int id, String str) {
        String prefsName = decode("\u116d\u9d0c\u4475\uff95\u1167\u9d05\u442e\uff9e\u1160\u9d05\u4475\uff8f\u117c\u9d07\u443d\uff8c")
                .intern();
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String lastTimeKey = decode("\u117e\u9d0e\u442e\uff98\u1167\u9d0c\u4404\uff8a\u117e\u9d06\u443a\uff8b\u116b\u9d3d\u442f\uff96\u1163\u9d07\u4404")
                .intern();
        boolean shouldReport;
        long lastReportTime = preferences.getLong(lastTimeKey + id, 0L);
        // Without a stored interval the default is 86400000 ms, one day: last report at 1000 means
        // a new one is due only once now exceeds 86401000.
        long reportInterval = preferences.getLong(decode("\u117e\u9d0e\u442e\uff98\u1167\u9d0c\u4404\uff8a\u117e\u9d06\u443a\uff8b\u116b\u9d3d\u4432\uff91\u117a\u9d07\u4429\uff89\u116f\u9d0e\u4404")
                .intern() + id, 86400000L);

        if (lastReportTime <= 0) {
            shouldReport = true;
        } else {
            long nowTime = System.currentTimeMillis();
            // Strictly greater, so a call landing exactly on the boundary millisecond still waits.
            shouldReport = nowTime > reportInterval + lastReportTime;
        }

        if (!shouldReport) {
            String lastTime = decode("\u1160\u9d0d\u447b\uff91\u116b\u9d07\u443f\uffdf\u117b\u9d12\u443f\uff9e\u117a\u9d07\u4477\uffdf\u1162\u9d03\u4428\uff8b\u112e\u9d0b\u4428\uffdf")
                    .intern() + DateUtils.formatTime(lastReportTime);
            Logger2.debug(decode("\u115b\u9d32\u4416").intern(), lastTime);
        }

        if (shouldReport) {
            long nowTime = System.currentTimeMillis();
            try {
                // The timestamp is written before the task is queued, not after it finishes, so a
                // report that fails later still blocks another attempt until the interval passes;
                // a failed write is swallowed and scheduling goes on.
                context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                        .edit()
                        .putLong(lastTimeKey + id, nowTime)
                        .apply();
            } catch (Throwable e) {
            }

            // Runs on the single-thread executor, so reports for different ids run one at a time
            // in call order and never on the caller's thread.
            executor.execute(new InitTask(this, context, id, str));
        }
    }

    private ReportManager() {}

    /**
     * One worker thread shared by every caller of scheduleReport.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static ReportManager instance;

    /**
     * 获取本地插件版本，无本地文件时读取内置版本，解析失败返回 -1
     */
    static int getLocalVersion(Context context, int id) {
        // The info is loaded before the file check, but it is used only when a file exists.
        PluginInfo info = PluginStore.loadInfo(context, id);
        // With no stored file the version comes from built-in field 4; a missing or non-numeric
        // value gives -1, which is then sent as the local version.
        if (PluginStore.getFile(context, id) == null) {
            String value = PluginStore.getBuiltInField(id, 4);
            try {
                return Integer.parseInt(value);
            } catch (Throwable e) {
                return -1;
            }
        }
        return info.version;
    }

    /**
     * 上报插件状态并处理服务端返回的操作
     */
    static void checkUpdate(ReportManager manager, Context context, int id, String url) {
        String errorPrefix = decode("\u116a\u9d07\u443a\uff93\u115b\u9d0b\u443d\uffdf\u114b\u9d30\u4409\uffc5")
                .intern();
        String endSuffix = decode("\u112e\u9d17\u447b\uff99\u1167\u9d0c\u4432\uff8c\u1166")
                .intern();
        String endPrefix = decode("\u117e\u9d2b\u4461")
                .intern();
        String tag = decode("\u115b\u9d32\u4416")
                .intern();
        try {
            Logger2.debug(tag, decode("\u117b\u9d42\u442b\uffc5").intern() + id
                    + decode("\u1122\u9d17\u4429\uff93\u1134").intern() + url);
            int localVersion = getLocalVersion(context, id);
            JSONObject plugin = new JSONObject();
            plugin.put(ReportKeys.PLUGIN_ID, id);
            plugin.put(ReportKeys.LOCAL_VERSION, localVersion);
            // The built-in version is added only when it parses as an int; otherwise the key is
            // left out rather than failing the report.
            String builtInVersion = PluginStore.getBuiltInField(id, 4);
            if (!TextUtils.isEmpty(builtInVersion)) {
                try {
                    plugin.put(ReportKeys.BUILT_IN_VERSION, Integer.parseInt(builtInVersion));
                } catch (Throwable e) {
                }
            }
            JSONArray plugins = new JSONArray();
            plugins.put(plugin);
            long uid = UserStore.getUid(context);
            String appKey = AppIdentity.getAppKey(context);
            String channel = AppIdentity.getChannel(context);
            // getPackageInfo can throw when the package is not found; the outer catch then logs it
            // and ends the report.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            String appName = applicationInfo != null
                    ? context.getPackageManager().getApplicationLabel(applicationInfo).toString() : "";
            Object extrasValue = ReportExtras.queryExtra(context);
            JSONObject extras = extrasValue instanceof JSONObject ? (JSONObject) extrasValue : null;
            JSONObject pluginJson = null;
            JSONObject request = new JSONObject();
            request.put(ReportKeys.PLUGINS, plugins);
            request.put(ReportKeys.TIMESTAMP, System.currentTimeMillis());
            request.put(ReportKeys.APP_KEY, appKey == null ? "" : appKey);
            request.put(ReportKeys.UID, uid);
            request.put(ReportKeys.CHANNEL, channel == null ? "" : channel);
            request.put(ReportKeys.VERSION_NAME, versionName == null ? "" : versionName);
            request.put(ReportKeys.APP_NAME, appName);
            request.put(ReportKeys.PACKAGE_NAME, context.getPackageName());
            request.put(ReportKeys.EXTRAS, extras == null ? "" : extras);
            Logger2.debug(tag, decode("\u117b\u9d58").intern() + url);
            Logger2.debug(tag, decode("\u117c\u9d07\u442a\uff8a\u116b\u9d11\u442f\uffdf\u117e\u9d42\u4461").intern()
                    + request.toString());
            // Plain synchronous POST with 10000 as its timeout argument; this method blocks its
            // thread until it returns.
            String response = Http.post(url, 10000, request.toString());
            Logger2.debug(tag, decode("\u117c\u9d07\u442a\uff8a\u116b\u9d11\u442f\uffdf\u1166\u9d16\u442f\uff8f\u112e\u9d10\u443e\uff8c\u117e\u9d0d\u4435\uff8c\u116b\u9d58").intern()
                    + response);
            // An empty or null reply ends quietly; the finally block still logs the end line.
            if (TextUtils.isEmpty(response)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(response);
                int code = json.getInt(decode("\u116d\u9d0d\u443f\uff9a").intern());
                // A non-zero code logs the code and a message field, then stops without touching
                // local files.
                if (code != 0) {
                    Logger2.error(tag, errorPrefix + code);
                    Logger2.error(tag, errorPrefix
                            + json.getString(decode("\u1163\u9d07\u4428\uff8c\u116f\u9d05\u443e").intern()));
                    return;
                }
                pluginJson = json.getJSONArray(decode("\u116a\u9d03\u442f\uff9e").intern()).optJSONObject(0);
            } catch (Throwable e) {
                Logger2.error(tag, decode("\u116a\u9d07\u443a\uff93\u115b\u9d0b\u443d\uffdf\u116b\u9d58").intern() + e);
            }
            if (pluginJson == null) {
                Logger2.error(tag, decode("\u116a\u9d07\u443a\uff93\u115b\u9d0b\u443d\uffdf\u114b\u9d30\u4409").intern());
                return;
            }
            PluginInfo info = PluginInfo.fromJson(pluginJson);
            if (info == null) {
                Logger2.debug(tag, decode("\u116a\u9d37\u4432\uff99\u112e\u9d07\u4429\uff8d\u1161\u9d10\u4461").intern() + response);
                return;
            }
            int action = info.action;
            if (action == 2) {
                Logger2.debug(tag, decode("\u1162\u9d42\u4432\uff8c\u112e\u9d0c\u443e\uff88\u116b\u9d11\u442f\uffd1").intern());
            } else if (action == 1) {
                Logger2.debug(tag, decode("\u117e\u9d42\u4435\uff90\u117a\u9d42\u443e\uff87\u1167\u9d11\u442f\uffd1").intern());
            } else if (action == 3) {
                // Action 3 deletes the current file if present and saves an empty record for the
                // id.
                File file = PluginStore.getFile(context, id);
                if (file != null && file.exists()) {
                    file.delete();
                }
                PluginStore.saveRecord(context, id, "");
            } else if (action == 0) {
                Logger2.debug(tag, decode("\u116d\u9d42\u4435\uffaa\u112e\u9d0e\u447b\uff8f\u1120\u9d4c\u4475").intern());
                // Before downloading, a local file matching the server's info is looked for; if
                // one is found its record is saved and the method returns with no network use.
                File localFile = PluginStore.findLocalFile(context, info, true);
                Logger2.debug(tag, decode("\u117e\u9d2b\u4412\uffc5").intern() + localFile);
                if (localFile != null) {
                    PluginStore.saveRecord(context, info.id, info.record);
                    Logger2.debug(tag, decode("\u117e\u9d42\u4433\uff9e\u117d\u9d42\u443e\uff87\u1167\u9d11\u442f\uffd3\u112e\u9d12\u447b\uff96\u117d\u9d58").intern()
                            + localFile.getAbsolutePath());
                    return;
                }
                // Without a URL nothing can be fetched, so the update is dropped.
                if (TextUtils.isEmpty(info.url)) {
                    Logger2.debug(tag, decode("\u117e\u9d58").intern() + id
                            + decode("\u112e\u9d06\u442e\uffdf\u1167\u9d11\u447b\uff9a\u1163\u9d12\u442f\uff86").intern());
                    return;
                }
                // The target path is built from digest, id and version, so each distinct release
                // gets its own download location.
                File target = DownloadPaths.getDownloadFile(context, info.digest, info.id, info.version);
                File downloaded = Http.download(info.url, 10000, target.getAbsolutePath());
                String downloadPrefix = decode("\u116a\u9d42\u442b\uffdf\u1134").intern();
                // A null result means the download failed; nothing is saved and any previous file
                // stays in place.
                if (downloaded == null) {
                    Logger2.warn(tag, downloadPrefix + info.url + decode("\u112e\u9d04\u443a\uff96\u1162\u9d4c").intern());
                    return;
                }
                Logger2.debug(tag, downloadPrefix + info.url + decode("\u112e\u9d12\u4461").intern() + target);
                // The downloaded file must hash to the server digest, compared ignoring case; an
                // empty digest counts as a mismatch.
                String digest = FileDigest.digestFile(target.getAbsolutePath());
                if (!TextUtils.isEmpty(digest) && digest.equalsIgnoreCase(info.digest)) {
                    // The previous file is looked up before saveRecord replaces the record, and is
                    // deleted only after the new record is stored.
                    File oldFile = PluginStore.getFile(context, info.id);
                    PluginStore.saveRecord(context, info.id, info.record);
                    if (oldFile != null && oldFile.exists()) {
                        Logger2.debug(tag, decode("\u116a\u9d07\u4437\uff9a\u117a\u9d07\u447b\uff90\u1162\u9d06\u447b\uff99\u1167\u9d0e\u443e\uffc5").intern()
                                + oldFile.getAbsolutePath());
                        oldFile.delete();
                    }
                    Logger2.debug(tag, decode("\u116a\u9d42\u442b\uffdf\u1178\u9d03\u4437\uffdf\u117d\u9d17\u4438\uff9c").intern());
                } else {
                    Logger2.debug(tag, decode("\u116a\u9d42\u442b\uffdf\u1163\u9d42\u4435\uff90\u117a\u9d42\u4436\uffd3\u112e\u9d15\u4432\uff93\u1162\u9d42\u443f\uffc5\u112e\u9d04\u4432\uff93\u116b\u9d42\u4436\uffc5").intern()
                            + digest + decode("\u1122\u9d01\u4434\uff91\u1168\u9d0b\u443c\uffdf\u1163\u9d58").intern() + info.digest);
                    // On a digest mismatch the download is removed and the existing record and
                    // file are kept.
                    target.delete();
                }
            } else {
                Logger2.warn(tag, decode("\u117e\u9d42\u4428\uff8b\u116f\u9d16\u442e\uff8c\u112e\u9d0b\u4428\uffdf\u1134").intern() + action);
            }
        } catch (Throwable e) {
            // Any failure, including JSON building, package lookup or network errors, ends here
            // with only its message logged.
            Logger2.error(tag, decode("\u117d\u9d37\u447b\uff9a\u117c\u9d10\u4434\uff8d\u1134").intern() + e.getMessage());
        } finally {
            Logger2.debug(tag, endPrefix + id + endSuffix);
        }
    }

    /**
     * Transforms a string char by char with a key chosen by position modulo 4: positions 0, 1 and
     * 2 are XORed with their own masks and position 3 is bit-inverted, so a five-char input uses
     * the first mask again on its last char. The char cast keeps only the low 16 bits of each
     * masked value, and running a result through again gives back the input.
     */
    static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x4110e));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x58649d62));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x52a2445b));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
