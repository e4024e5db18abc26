/*
 * Usage record for one endpoint, holding priority, primary, expireTime and lastTime numbers that
 * are converted to and from a JSON string by fromJson and toJson. equals and hashCode cover every
 * field, so two records for the same endpoint differ once any number changes.
 */
package cn.jiguang.connect;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class HostRecord {
    final Endpoint host;
    int priority, primary;
    long expireTime, lastTime;


    public HostRecord(Endpoint host) {
        this.host = host;
    }

    /**
     * Returns null for a null or empty string and for malformed JSON. Host and port are required,
     * because getString and getInt throw JSONException when they are absent, while the four
     * numeric fields fall back to 0 through optInt and optLong.
     */
    public static HostRecord fromJson(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            JSONObject object = new JSONObject(json);
            String host = object.getString(decodeString("").intern());
            int port = object.getInt(decodeString("").intern());
            Endpoint endpoint = new Endpoint(host, port);
            HostRecord record = new HostRecord(endpoint);
            record.priority = object.optInt(decodeString("").intern());
            record.expireTime = object.optLong(decodeString("").intern());
            record.lastTime = object.optLong(decodeString("").intern());
            record.primary = object.optInt(decodeString("").intern());
            return record;
        } catch (JSONException e) {
            return null;
        }
    }


    /**
     * 解码混淆的字符串
     */
    private static String decodeString(String input) {
        StringBuilder sb = new StringBuilder();
        char[] chars = input.toCharArray();
        // Each character is XORed with a constant chosen by its index modulo 4, except index 3 of
        // each group, which is bitwise complemented instead.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0: {
                    sb.append((char) (chars[i] ^ 0x53280));
                    break;
                }
                case 1: {
                    sb.append((char) (chars[i] ^ 0x59fa906f));
                    break;
                }
                case 2: {
                    sb.append((char) (chars[i] ^ 0x1361400f));
                    break;
                }
                default: {
                    sb.append((char) (~chars[i]));
                    break;
                }
            }
        }
        return sb.toString();
    }

    public final String toJson() {
        // Returns null if any put throws JSONException.
        try {
            JSONObject object = new JSONObject();
            object.put(decodeString("").intern(), host.host);
            object.put(decodeString("").intern(), host.port);
            object.put(decodeString("").intern(), priority);
            object.put(decodeString("").intern(), expireTime);
            object.put(decodeString("").intern(), lastTime);
            object.put(decodeString("").intern(), primary);
            return object.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HostRecord)) return false;
        HostRecord that = (HostRecord) o;
        if (priority != that.priority) return false;
        if (expireTime != that.expireTime) return false;
        if (lastTime != that.lastTime) return false;
        if (primary != that.primary) return false;
        // Host comparison is left to Endpoint.equals; two null hosts count as equal.
        return host != null ? host.equals(that.host) : that.host == null;
    }

    @Override
    public final int hashCode() {
        int result = host != null ? host.hashCode() : 0;
        result = 31 * result + priority;
        // Folds each 64-bit time into 32 bits by XORing its halves: for 4294967297 the shift gives
        // 1, 4294967297 XOR 1 is 4294967296, and its low 32 bits cast to 0.
        result = 31 * result + (int) (expireTime ^ (expireTime >>> 32));
        result = 31 * result + (int) (lastTime ^ (lastTime >>> 32));
        result = 31 * result + primary;
        return result;
    }

    @Override
    public final String toString() {
        // Appends each field's value after its own prefix string and closes with a brace.
        return new StringBuilder(decodeString("").intern()).append(host)
                .append(decodeString("").intern()).append(priority)
                .append(decodeString("").intern()).append(expireTime)
                .append(decodeString("").intern()).append(lastTime)
                .append(decodeString("").intern()).append(primary)
                .append('}').toString();
    }
}
