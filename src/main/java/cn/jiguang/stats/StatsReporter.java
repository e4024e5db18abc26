/*
 * Singleton collector that reports a keyed pair of integers only when it differs from the pair
 * last cached for that key. logBundle stores the incoming Bundle, and isStopEnabled copies key,
 * point1, point2 and min out of it, compares them with preferences and caches new values. flush
 * wraps the copied fields into JSON with the server time and sends it through
 * ObjectUtils.reportEvent. The context field is set only in getName, so the preference reads and
 * buildJson rely on getName having run first.
 */
package cn.jiguang.stats;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.o.BaseCollector;
import cn.jiguang.o.ObjectUtils;
import cn.jiguang.o.PreferenceUtils;
import cn.jiguang.device2.StatsHelper;
import cn.jiguang.log2.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsReporter extends BaseCollector {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile StatsReporter instance = null;
    private Context context;
    private Bundle bundle;
    private String key = "";
    private int point1 = 0;
    private int point2 = 0;
    private int min = 0;

    public static StatsReporter getInstance() {
        if (instance == null) {
            synchronized (StatsReporter.class) {
                if (instance == null) {
                    instance = new StatsReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Returns an object with two fixed entries plus a nested object mapping key to [point1,
     * point2]; for key "k", 3 and 5 the nested part is {"k":[3,5]}. Returns null on JSONException,
     * which flush checks.
     */
    private JSONObject buildJson(String key, int point1, int point2) {
        try {
            JSONObject json = new JSONObject();
            JSONArray data = new JSONArray();

            JSONObject json1 = new JSONObject();
            data.put(point1);
            data.put(point2);
            json1.put(key, data);
            json.put(
                            decode("").intern(),
                            decode("").intern());
            json.put(
                            decode("").intern(),
                    StatsHelper.getCurrentServerSeconds(context));
            json.put(
                            decode("").intern(), json1);
            return json;
        } catch (JSONException e) {
            Logger2.warn(
                                            decode("").intern(),
                                            decode("").intern() + e.getMessage());
            return null;
        }
    }

    // Reverses the position-dependent XOR/NOT obfuscation of string literals.
    private static String decode(String str) {
        StringBuilder sb = new StringBuilder();
        char[] cr = str.toCharArray();
        for (int i = 0; i < cr.length; i++) {
            char c = cr[i];
            switch (i % 4) {
                case 0:
                    sb.append((char) (c ^ 0x2fcb8));
                    break;
                case 1:
                    sb.append((char) (c ^ 0x56d99f0c));
                    break;
                case 2:
                    sb.append((char) (c ^ 0x1563a22c));
                    break;
                default:
                    sb.append((char) (~c));
            }
        }
        return sb.toString();
    }


    @Override
    protected final String getName(Context ctx) {
        context = ctx;
        return decode("").intern();
    }

    @Override
    protected final void clearCache(Context ctx, String name) {
    }

    @Override
    protected final void logBundle(String event, Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    protected final void flush(Context ctx, String name) {
        // Uses the fields from the last isStopEnabled call; before any such call they hold the
        // defaults, an empty key and zeros.
        JSONObject jsonObject = buildJson(key, point1, point2);
        if (jsonObject == null) {
            Logger2.warn(
                                    decode("").intern()
                    , decode("").intern());
            return;
        }
        ObjectUtils.reportEvent(ctx, jsonObject);
    }

    @Override
    protected final boolean isStopEnabled() {
        if (bundle == null) {
            return false;
        }
        // Bundle.getString returns null for a missing entry and missing ints default to 0, so an
        // absent key makes the check below fail.
        key = bundle.getString(decode("").intern());
        point1 = bundle.getInt(decode("").intern(), 0);
        point2 = bundle.getInt(decode("").intern(), 0);
        min = bundle.getInt(decode("").intern(), 0);

        Logger2.debug(
                        decode("").intern()
                ,
                        decode("").intern() + key
                                + decode("").intern()
                                + point1
                                + decode("").intern()
                                + point2
                                + decode("").intern()
                                + min);

        String cache;
        String separator = decode("").intern();
        boolean result = false;

        if (!TextUtils.isEmpty(key) && point1 >= 0 && point2 >= 0) {
            result = true;

            int lastMin = PreferenceUtils.getIntFor(context, key);
            Logger2.debug(
                            decode("").intern()
                    , decode("").intern() + lastMin + decode("").intern() + min
                            + decode("").intern() + key);

            // A repeat is rejected: with min 2 and "3<separator>5" already cached, a bundle
            // carrying min 2, point1 3 and point2 5 returns false without writing, while a min of
            // 3 would pass and be cached.
            if (lastMin == min && PreferenceUtils.getStringFor(context, key).equals(point1 + separator + point2)) {
                result = false;
            }
        }

        if (!result) {
            Logger2.debug(
                            decode("").intern()
                    , decode("").intern() + key + decode("").intern());
        } else {
            // The new min and the joined pair are stored only on success, so the next identical
            // bundle is treated as a repeat.
            cache = point1 + separator + point2;
            PreferenceUtils.setIntFor(context, key, min);
            PreferenceUtils.setStringFor(context, key, cache);
        }
        return result;
    }
}
