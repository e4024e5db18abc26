/*
 * Maps integer codes to display names: add registers a name within 0..max, and getText looks it
 * up, falling back to decimal text only when numeric output is allowed.
 */
package cn.jiguang.dns;

import java.util.HashMap;
import java.util.Map;

/**
 * 数值与名称的对照表；未登记的数值在允许时以数字文本给出
 */
final class CodeTable {

    private final String description;
    private final Map<Integer, String> texts = new HashMap<Integer, String>();
    private int max = Integer.MAX_VALUE;
    private boolean numericAllowed;

    CodeTable(String description, int wordcase) {
        this.description = description;
    }

    void setMaximum(int max) {
        this.max = max;
    }

    void setNumericAllowed(boolean numeric) {
        this.numericAllowed = numeric;
    }

    void add(int value, String text) {
        // Rejects negatives and values above the maximum, which stays unbounded until setMaximum
        // lowers it.
        if (value < 0 || value > max) {
            throw new IllegalArgumentException(description + " " + value + " is out of range");
        }
        texts.put(value, text);
    }

    String getText(int value) {
        String text = texts.get(value);
        // With numeric output on, an unregistered 99 yields "99"; otherwise the result is null.
        if (text == null && numericAllowed) {
            return Integer.toString(value);
        }
        return text;
    }
}
