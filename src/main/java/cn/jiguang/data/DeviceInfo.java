/*
 * Holds three device strings as public, mutable fields and renders them as JSON or as text. toJson
 * writes an empty string for any null or empty field, so every key is always present. toString
 * appends the raw fields, so a null field shows as the text "null".
 */
package cn.jiguang.data;

import android.text.TextUtils;

import org.json.JSONObject;

public final class DeviceInfo {

    public String deviceModel;
    public String deviceName;
    public String deviceId;

    // Decodes an obfuscated string literal.
    private static String decodeString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x3598b));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x581f8539));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0x1f7e6954));
                    break;
                default:
                    result.append((char) (~chars[i]));
                    break;
            }
        }
        return result.toString();
    }

    public final JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put(decodeString("").intern(), TextUtils.isEmpty(deviceId) ? "" : deviceId);
            result.put(decodeString("").intern(), TextUtils.isEmpty(deviceModel) ? "" : deviceModel);
            result.put(decodeString("").intern(), TextUtils.isEmpty(deviceName) ? "" : deviceName);
            return result;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * True only when both deviceId and deviceName are null or empty; deviceModel is not checked,
     * so an object holding only a model still counts as blank.
     */
    public final boolean isBlank() {
        return TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(deviceName);
    }

    @Override
    public final String toString() {
        return new StringBuilder(decodeString("").intern()).append(deviceId).append('\'').append(decodeString("").intern()).append(deviceName).append('\'').append(decodeString("").intern()).append(deviceModel).append('\'').append('}').toString();
    }
}
