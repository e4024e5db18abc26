/*
 * Holds a named setting's value, type and description plus user, pid and ppid strings, and
 * serializes only the first four into a JSONObject whose keys come from decode. The description is
 * capped at 128 chars, and toJson never writes user, pid or ppid.
 */
package cn.jiguang.j;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigEntry {
    public String name;
    public String value;
    public String type;
    public String description;
    // A process line of ps (appinfo/ConfigParser): its user, id and parent id.
    public String user;
    public String pid;
    public String ppid;

    // Decodes an obfuscated string by XOR-ing each char with a key picked by its position
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            // Chars at positions 0, 4, 8 use the first mask, and the char at every fourth position
            // is bit-inverted; each wider mask is cut to its low 16 bits by the char cast.
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x4d7a3));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x59d36dbd));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xa0ac3a0b));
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
                    .put(decode("").intern(), this.name)
                    .put(decode("").intern(), this.value)
                    .put(decode("").intern(), this.type)
                    .put(decode("").intern(), 128 < this.description.length() ? description.subSequence(0, 128) : this.description);
        } catch (final JSONException ignored) {}
        // A JSONException from any put yields null, not a partial object.
        return null;
    }
}
