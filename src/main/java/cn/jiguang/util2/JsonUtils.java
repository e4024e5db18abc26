/*
 * Small helpers over org.json JSONObject for pretty printing, copying a chosen set of keys,
 * shallow merging and measuring encoded size. Each method swallows JSONException or other
 * throwables and falls back to a plain result instead of failing.
 */
package cn.jiguang.util2;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    /**
     * Indents by two spaces and falls back to compact toString if indenting throws. A null object
     * returns a decode result rather than throwing.
     */
    public static String toPrettyString(JSONObject json) {
        if (json == null) {
            return decode("").intern();
        }
        try {
            return json.toString(2);
        } catch (JSONException ignore) {
        }
        return json.toString();
    }

    /**
     * Keys absent from json map to null through opt, and JSONObject.put with a null value removes
     * the key, so missing keys simply do not appear in the result. Null or empty keys return an
     * empty object.
     */
    public static JSONObject pick(JSONObject json, Set<String> keys) {
        JSONObject result = new JSONObject();
        if (keys == null || keys.isEmpty()) {
            return result;
        }
        for (String key : keys) {
            try {
                result.put(key, json.opt(key));
            } catch (JSONException ignore) {
            }
        }
        return result;
    }

    /**
     * Top-level values from newObj overwrite same-named keys in dest, while keys found only in
     * dest stay. Nothing happens if either object is null or newObj is empty.
     */
    public static void merge(JSONObject dest, JSONObject newObj) {
        if (newObj == null || newObj.length() == 0 || dest == null) {
            return;
        }
        Iterator<String> keys = newObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                dest.put(key, newObj.get(key));
            } catch (JSONException ignore) {
            }
        }
    }

    /**
     * Returns the length of the bytes NetUtils.toEncodedBytes produces for the compact JSON text.
     * Returns 0 for a null or empty object and on any failure.
     */
    public static int utf8Length(JSONObject json) {
        if (json == null || json.length() == 0) {
            return 0;
        }
        try {
            return NetUtils.toEncodedBytes(json.toString()).length;
        } catch (Throwable t) {
        }
        return 0;
    }

    private static String decode(String src) {
        StringBuilder sb = new StringBuilder();
        final char[] charArray = src.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ (int) 0x4d707));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ (int) 0x59d366d0));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ (int) 0xa0ab5929));
                    break;
                default:
                    sb.append((char) (~charArray[i]));
            }
        }
        return sb.toString();
    }
}
