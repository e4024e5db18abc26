package cn.jpush.android.io;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** Lists of strings to and from JSON arrays, as the push payload keeps its rich push resources. */
public final class IoUtils {

    private IoUtils() {
    }

    public static ArrayList<String> toStringList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /** The items as a JSON array, each without the given prefix. */
    public static JSONArray toJsonArray(List<String> list, String prefix) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (String item : list) {
                if (item != null && prefix != null && !prefix.isEmpty() && item.startsWith(prefix)) {
                    item = item.substring(prefix.length());
                }
                array.put(item);
            }
        }
        return array;
    }
}
