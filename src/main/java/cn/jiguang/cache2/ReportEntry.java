/*
 * Holds one report and its delivery state. The type, raw body, extra JSON, tags and optional file
 * are the payload. The callback, the endpoint the report goes to, a priority and a set of pending
 * endpoints track its delivery. toString prints the tags, priority, report endpoint and pending
 * set after decoded labels and closes with a brace.
 */
package cn.jiguang.cache2;

import cn.jiguang.api.ReportCallBack;
import cn.jiguang.connect.Endpoint;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 实体
 *
 */
public final class ReportEntry {

    int type;
    byte[] body;
    JSONObject extras;
    Set<String> tags;
    File file;
    /**
     * Transient, so Java serialization skips the callback and a deserialized entry has it null.
     */
    transient ReportCallBack callback;
    Endpoint report;
    /**
     * Stays -1 until someone assigns a priority.
     */
    int priority = -1;
    /**
     * LinkedHashSet keeps the endpoints in insertion order and stores each endpoint only once.
     */
    LinkedHashSet<Endpoint> pending;
    boolean uploaded;

    @Override
    public final String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(decode("").intern());
        stringBuilder.append(tags);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(priority);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(report);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(pending);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    /**
     * Uses the same per-index XOR and complement scheme, with its own keys.
     */
    private static String decode(final String string) {
        final StringBuilder stringBuilder = new StringBuilder();
        final char[] charArray = string.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    stringBuilder.append((char) (charArray[i] ^ 0x3727e));
                    break;
                case 1:
                    stringBuilder.append((char) (charArray[i] ^ 0x582bda0b));
                    break;
                case 2:
                    stringBuilder.append((char) (charArray[i] ^ 0x50fe9aa7));
                    break;
                default:
                    stringBuilder.append((char) (~charArray[i]));
            }
        }
        return stringBuilder.toString();
    }
}
