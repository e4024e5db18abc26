package cn.jiguang.plugin;

import org.json.JSONObject;

/** A plugin entry of the plugin server's answer: what to do with plugin {@code id} and where its file is. */
public class PluginInfo {

    public int id;
    public int version;
    public int action;
    public String url;
    public String digest;
    /** The entry as received, stored as the plugin's record once its file is in place. */
    public String record;

    public static PluginInfo fromJson(JSONObject json) {
        if (json == null || !json.has("id")) {
            return null;
        }
        PluginInfo info = new PluginInfo();
        info.id = json.optInt("id");
        info.version = json.optInt("version", -1);
        info.action = json.optInt("action", -1);
        info.url = json.optString("url", null);
        info.digest = json.optString("digest", null);
        info.record = json.toString();
        return info;
    }
}
