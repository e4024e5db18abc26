package cn.jiguang.helper;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.entity.CachedItem;
import cn.jiguang.util2.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads and writes the items of cn.jiguang.cache3.CacheUploader as a JSON array. */
public final class CacheHelper {
    /** The file in the app's files dir that holds the cached items. */
    public static final String ITEMS_FILE = "cached_items";

    /** The items kept in the items file; null when there are none or it cannot be read. */
    public static List<CachedItem> loadItems(Context context, boolean all) {
        try {
            String content = FileUtils.readString(FileUtils.fileInAppDir(context, ITEMS_FILE));
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            JSONArray array = new JSONArray(content);
            List<CachedItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json == null) {
                    continue;
                }
                CachedItem item = new CachedItem();
                item.key = json.optString("key");
                item.name = json.optString("name");
                item.type = json.optString("type");
                item.value = json.optString("value");
                item.extra = json.optString("extra");
                items.add(item);
            }
            return items;
        } catch (Throwable e) {
            return null;
        }
    }

    public static String serialize(List<CachedItem> items) {
        try {
            JSONArray array = new JSONArray();
            for (CachedItem item : items) {
                array.put(new JSONObject().put("key", item.key).put("name", item.name).put("type", item.type)
                        .put("value", item.value).put("extra", item.extra));
            }
            return array.toString();
        } catch (Throwable e) {
            return null;
        }
    }
}
