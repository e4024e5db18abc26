/*
 * Turns a JSON push payload into a PushMessage whose public fields mirror the payload's keys.
 * parse takes raw text, builds a JSONObject and hands it to fromJson, which is the only caller of
 * the private constructor. Both methods return null instead of throwing on empty, null or
 * malformed input. Every JSON key, log string and toString label is stored masked and recovered at
 * runtime through unmask. The field keys are also passed through Base64Helper.decodeBase64, once,
 * when the class loads.
 */
package cn.jiguang.message;

import android.text.TextUtils;

import cn.jiguang.net.Base64Helper;
import cn.jiguang.log.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushMessage {
    /**
     * Each key goes through two steps: unmask first, then Base64Helper.decodeBase64. Both run once,
     * during class initialization. The static unmask method is usable at that point even though it
     * is declared further down.
     */
    public static final String KEY_CODE = Base64Helper.decodeBase64(unmask("\u49bf\u7405\u6290\uffce\u4986\u7470\u6284\uff8a\u498f\u7415\u62b9\uffc2")
            .intern());
    public static final String KEY_TITLE = Base64Helper.decodeBase64(unmask("\u49bf\u7405\u6290\uffce\u4986\u7470\u6284\uff8a\u4988\u742f\u62ae\uff8b\u4986\u7413\u62d5\uffc2")
            .intern());
    public static final String KEY_LEVEL = Base64Helper.decodeBase64(unmask("\u49b8\u742f\u62be\uff86\u49bf\u7470\u6284\uff89\u49be\u7425\u62d5\uffc2")
            .intern());
    public static final String KEY_CONTENT = Base64Helper.decodeBase64(unmask("\u49b8\u742f\u62be\uff86\u49bf\u7470\u6284\uff89\u49be\u7429\u62dd\uff97\u49be\u7415\u62bd\uffc2")
            .intern());
    public static final String KEY_URL = Base64Helper.decodeBase64(unmask("\u49be\u7415\u62b9\uffce")
            .intern());
    public static final String KEY_EXTRA = Base64Helper.decodeBase64(unmask("\u4986\u7405\u62d1\uffcc\u49be\u742f\u6290\uff89\u4985\u7415\u62ba\uffa9\u49bf\u742f\u629f\uffc2")
            .intern());
    public static final String KEY_TYPE = Base64Helper.decodeBase64(unmask("\u4986\u742f\u6284\uff8c\u4986\u7417\u62dd\uff97\u49be\u7415\u62bd\uffc2")
            .intern());
    public static final String KEY_COUNT = Base64Helper.decodeBase64(unmask("\u4986\u742f\u6284\uff8c\u4986\u7414\u62a6\uff8f\u49b9\u742f\u62bd\uffc2")
            .intern());
    public static final String KEY_TAG = Base64Helper.decodeBase64(unmask("\u4986\u7405\u62be\uff85\u4985\u7435\u62d5\uffc2")
            .intern());
    public static final String KEY_ACTION = Base64Helper.decodeBase64(unmask("\u49bf\u7471\u62ba\uff97\u49b8\u740a\u62be\uff85")
            .intern());
    /**
     * Fields keep their initial values until fromJson overwrites them, so ints start at 0 and most
     * strings start empty.
     */
    public int action;
    public int code = 0;
    public String content = "";
    public int count;
    public String extra = "";
    public int level;
    public String tag = "";
    public String title = "";
    /**
     * fromJson reads no key into token, so on parsed messages it stays empty and is only visible
     * through toString.
     */
    public String token = "";
    public String type = "";
    public String url = "";
    /**
     * Holds jsonObject.toString() rather than the caller's text, so the formatting of the input to
     * parse is not kept.
     */
    public String json = "";

    private PushMessage(String str) {
        this.json = str;
    }

    public static PushMessage parse(String str) {
        // TextUtils.isEmpty is true for both null and "", so either one logs a warning and yields
        // null before any JSON parsing.
        if (TextUtils.isEmpty(str)) {
            Logger2.warn(unmask("\u49ac\u742b\u628e").intern(),
                    unmask("\u49ac\u7462\u6281\uffdf\u49b5\u7431\u62c8\uff9a\u49b1\u7432\u629c\uff86\u49f2").intern());
            return null;
        }
        try {
            // Malformed text raises JSONException, which is caught below, printed and turned into
            // null. fromJson only uses opt getters, so it adds no exception of its own.
            return fromJson(new JSONObject(str));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static PushMessage fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            Logger2.error(unmask("\u49ac\u742b\u628e").intern(),
                    unmask("\u49ac\u7462\u6282\uffdf\u49b5\u7462\u6281\uff8c\u49fc\u7427\u6285\uff8f\u49a8\u743b\u62c6").intern());
            return null;
        }
        // Serialising first records the object in json before any field is read.
        PushMessage pushMessage = new PushMessage(jsonObject.toString());
        // Opt getters do not throw on a missing key; they give 0 for optInt and an empty string
        // for optString. For example, a payload holding only the title key yields code 0, level 0,
        // count 0 and content "".
        pushMessage.code = jsonObject.optInt(KEY_CODE);
        pushMessage.title = jsonObject.optString(KEY_TITLE);
        pushMessage.type = jsonObject.optString(KEY_TYPE);
        pushMessage.url = jsonObject.optString(KEY_URL);
        pushMessage.level = jsonObject.optInt(KEY_LEVEL, 0);
        pushMessage.content = jsonObject.optString(KEY_CONTENT, "");
        pushMessage.action = jsonObject.optInt(KEY_ACTION);
        pushMessage.extra = jsonObject.optString(KEY_EXTRA);
        pushMessage.tag = jsonObject.optString(KEY_TAG);
        pushMessage.count = jsonObject.optInt(KEY_COUNT);
        return pushMessage;
    }

    // Reverses the per-position character masking applied to embedded strings.
    private static String unmask(String s) {
        // Works through the input's UTF-16 chars in order and picks the transform by position
        // modulo 4, so the output has the same length as the input. For a 5-char input, positions
        // 0 to 4 use case 0, case 1, case 2, default and case 0.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        // The char cast keeps only the low 16 bits, so the upper bits of each XOR
                        // constant have no effect on the result.
                        builder.append((char) (cs[i] ^ 0x449dc));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x587e7442));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0xb74d62e8));
                        break;
                    }
                default:
                    {
                        // Every fourth char is bitwise-complemented instead of XORed. XOR and
                        // complement each undo themselves, so applying unmask twice returns the
                        // original string.
                        builder.append((char) ~cs[i]);
                        break;
                    }
            }
        }
        return builder.toString();
    }

    @Override
    public final String toString() {
        // A masked label goes before each field, each string value is followed by a single quote,
        // and the text ends with '}'. Every label is unmasked again on each call.
        return new StringBuilder(unmask("\u498c\u7439\u6298\uff96\u49b8\u747f").intern()).append(this.code)
                .append(unmask("\u49f0\u7462\u6298\uffb1\u49bd\u742f\u628d\uffc2\u49fb").intern()).append(this.title).append('\'')
                .append(unmask("\u49f0\u7462\u629e\uff9c\u49b3\u7426\u628d\uffc2").intern()).append(this.level)
                .append(unmask("\u49f0\u7462\u629e\uff91\u49bd\u742f\u628d\uffc2\u49fb").intern()).append(this.content).append('\'')
                .append(unmask("\u49f0\u7462\u629b\uff8b\u49bd\u7436\u629d\uff8c\u49e1").intern()).append(this.action)
                .append(unmask("\u49f0\u7462\u628c\uffaa\u49e1\u7465").intern()).append(this.extra).append('\'')
                .append(unmask("\u49f0\u7462\u6285\uffc2\u49fb").intern()).append(this.url).append('\'')
                .append(unmask("\u49f0\u7462\u628c\uff9a\u49af\u7421\u62d5\uffd8").intern()).append(this.tag).append('\'')
                .append(unmask("\u49f0\u7462\u628e\uff96\u49b0\u7427\u62a6\uff9e\u49b1\u7427\u62d5\uffd8").intern()).append(this.type).append('\'')
                .append(unmask("\u49f0\u7462\u628e\uff96\u49b0\u7427\u62bb\uff96\u49a6\u7427\u62d5").intern()).append(this.count)
                .append(unmask("\u49f0\u7462\u6298\uff94\u49bb\u742c\u6289\uff92\u49b9\u747f\u62cf").intern()).append(this.token).append('\'').append('}').toString();
    }
}
