package cn.jiguang.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;

import cn.jiguang.net.FileDigest;
import cn.jiguang.plugin.PluginInfo;

/** The plugins in place on this device: each one's record (the server's entry for it) and its file. */
final class PluginStore {

    private PluginStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jiguang_plugins", Context.MODE_PRIVATE);
    }

    static void saveRecord(Context context, int id, String record) {
        prefs(context).edit().putString("plugin_" + id, record).apply();
    }

    /** The recorded entry of plugin id, or null when none is in place. */
    static PluginInfo loadInfo(Context context, int id) {
        String record = prefs(context).getString("plugin_" + id, null);
        try {
            return TextUtils.isEmpty(record) ? null : PluginInfo.fromJson(new JSONObject(record));
        } catch (Throwable e) {
            return null;
        }
    }

    /** The file of the recorded plugin id, or null when it has none on disk. */
    static File getFile(Context context, int id) {
        PluginInfo info = loadInfo(context, id);
        return info == null ? null : findLocalFile(context, info, false);
    }

    /** The downloaded file of this entry if it is there (and, when checked, has the entry's digest). */
    static File findLocalFile(Context context, PluginInfo info, boolean checkDigest) {
        File file = DownloadPaths.getDownloadFile(context, info.digest, info.id, info.version);
        if (!file.isFile()) {
            return null;
        }
        return !checkDigest || TextUtils.equals(FileDigest.digestFile(file.getPath()), info.digest) ? file : null;
    }

    /** A field of the plugin built into the app; no plugin is built into this one. */
    static String getBuiltInField(int id, int field) {
        return null;
    }
}
