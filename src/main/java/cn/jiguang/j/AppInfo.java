/*
 * Holds one record in five public fields and turns it into a JSONObject whose keys come from
 * decode, cutting the name to 128 chars; callers fill the fields before calling toJson.
 */
package cn.jiguang.j;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfo {

    public String id;
    public String name;
    public String packageName;
    public int versionCode;
    public int status;

    // Decodes an obfuscated string by XOR-ing each char with a key picked by its position
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            // The mask depends on i % 4, so chars 0, 4, 8 share the first mask, and every fourth
            // char is bit-inverted; casting to char keeps only the low 16 bits of each wider mask.
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x408e4));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x5863b102));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x524da46f));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

    public final JSONObject toJson(int proto) {
        try {
            return new JSONObject()
                    .put(decode("").intern(), this.id)
                    .put(decode("").intern(), 128 < this.name.length() ? name.subSequence(0, 128) : this.name)
                    .put(decode("").intern(), this.packageName)
                    .put(decode("").intern(), this.versionCode)
                    .put(decode("").intern(), this.status);
        } catch (final JSONException ignored) {}
        // If any put throws JSONException, toJson returns null rather than a partly filled object,
        // so callers must check for null.
        return null;
    }
}
