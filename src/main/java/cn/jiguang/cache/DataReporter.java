/*
 * Coordinates one shared background ProbeTask and the data exchanged with the server. init submits
 * the task through TaskRegistry as a FutureTask and resubmits only after the previous run is done
 * or cancelled; a caller may block up to ten seconds for it. upload sends a request through
 * Requester and, on success, stores a nested JSON config in TagConfig. collectInfo builds the JSON
 * payload from the app key, network type, SDK version, last request time and optional location.
 * readSavedSet turns a stored JSON array back into an ordered set.
 */
package cn.jiguang.cache;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.availability.AppIdentity;
import cn.jiguang.cache2.ExtraStore;
import cn.jiguang.executor.TaskRegistry;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.log.Logger2;
import cn.jiguang.boot.Constants;
import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.util2.DeviceUtils2;

import java.util.LinkedHashSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DataReporter {
    /**
     * Created lazily on the first init and then reused for every later submission.
     */
    private static ProbeTask task;
    /**
     * Volatile so that the unlocked check in init sees a future published by another thread.
     */
    private static volatile FutureTask<?> future;
    /**
     * Guards the check-and-replace of future, so concurrent init calls submit at most one new
     * task.
     */
    private static final Object lock;
    private static final LinkedHashSet<String> defaultKeys;
    /**
     * Returned by getKeys only in the test environment, and only when it holds at least one entry.
     */
    private static final LinkedHashSet<String> testKeys;

    static {
        // 定义静态成员变量
        lock = new Object();
        defaultKeys = new LinkedHashSet<>();
        defaultKeys.add(decode("").intern());
        testKeys = new LinkedHashSet<>();
    }

    public static LinkedHashSet<String> getKeys() {
        // When not in the test environment, or when testKeys is empty, this falls back to
        // defaultKeys, which holds one decoded entry.
        return JCoreManager.isTestEnv() && !testKeys.isEmpty() ? testKeys : defaultKeys;
    }
    /**
     * @param context Context
     * @param isTimeOut 是否等待任务完成（最多 10 秒）
     */
    public static void init(Context context, boolean isTimeOut) {
        if (task == null) {
            task = new ProbeTask(context, (byte) 0);
        }
        // Double-checked: the outer test avoids taking the lock while a run is pending, and the
        // inner test stops two callers that both passed the outer test from submitting twice.
        if (future == null || future.isCancelled() || future.isDone()) {
            synchronized (lock) {
                if (future == null|| future.isCancelled() || future.isDone()) {
                    try {
                        // The null result means get only reports completion or failure and returns
                        // no value.
                        FutureTask<?> futureTask = new FutureTask<>(task, null);
                        future = futureTask;
                        TaskRegistry.submit(decode("").intern(), futureTask);
                    } catch (Throwable th0) {
                        Logger2.warn(decode("").intern(), new StringBuilder(decode("").intern()).append(th0).toString());
                    }
                }
            }
        }
        if (isTimeOut) {
            String logTag = decode("");
            try {
                // Waits at most ten seconds, and every failure, including a timeout, is only
                // logged, so the caller always continues; the task keeps running after a timeout.
                future.get(10, TimeUnit.SECONDS);
            } catch (InterruptedException th) {
                Logger2.warn(logTag.intern(), new StringBuilder(decode("").intern()).append(th).toString());
            } catch (ExecutionException th2) {
                Logger2.warn(logTag.intern(), new StringBuilder(decode("").intern()).append(th2).toString());
            } catch (TimeoutException th3) {
                Logger2.warn(logTag.intern(), new StringBuilder(decode("").intern()).append(th3).toString());
            } catch (Throwable th4) {
                Logger2.warn(logTag.intern(), new StringBuilder(decode("").intern()).append(th4).toString());
            }
        }
    }
    static boolean upload(Context context, String str, String str2) {
        String logTag = decode("");
        boolean rc = false;
        // The result's id and tag decide the outcome below.
        IdTag idTag = Requester.request(str, str2, context, true, 3, 2);
        String format = new StringBuilder(decode("").intern()).append(idTag.getId()).append(decode("").intern()).append(str).append(decode("").intern()).append(idTag.getTag()).toString();
        Logger2.debug(logTag.intern(), format);
        // Only id 0 is treated as success. For example, id 0 with a tag whose JSON holds the
        // expected nested object returns true; any other id returns false without parsing the tag.
        if (idTag.getId() == 0) {
            String tag = idTag.getTag();
            if (!TextUtils.isEmpty(tag)) {
                try {
                    // getJSONObject throws when the key is missing or not an object, which is
                    // caught below and leaves rc false.
                    JSONObject config = new JSONObject(tag).getJSONObject(decode("").intern());
                    TagConfig.getInstance().saveConfig(context, config);
                    rc = true;
                } catch (Throwable th) {
                    Logger2.warn(logTag.intern(), new StringBuilder(decode("").intern()).append(th).toString());
                }
            }
        }
        return rc;
    }
    static String collectInfo(Context context) {
        // Built outside the try so that any fields added before a failure are still returned; this
        // method never throws.
        JSONObject jSONObject = new JSONObject();
        try {
            String appId = AppIdentity.getAppKey(context);
            long longValue = CacheStore.getValue(context, CacheKey.lastRequestTime()).longValue();
            int LoginType = DeviceUtils2.getNetworkTypeCode(context);
            String DeviceProps = DeviceUtils2.getNetworkType(context);
            jSONObject.put(decode("").intern(), LoginType);
            jSONObject.put(decode("").intern(), appId);
            jSONObject.put(decode("").intern(), Constants.sdkVersion);
            jSONObject.put(decode("").intern(), 0);
            // Zero is treated as "no previous request" and the field is omitted.
            if (longValue != 0) {
                jSONObject.put(decode("").intern(), longValue);
            }
            if (DeviceProps != null) {
                jSONObject.put(decode("").intern(), DeviceProps);
            }
            // The result is used only when it is a Bundle; anything else, including null, leaves
            // the location fields out.
            Object locationInfo = ExtraStore.invoke(context, decode("").intern(), null);
            // 200 lies outside both coordinate ranges, so the check below rejects these defaults
            // when no Bundle was returned.
            double latitude = 200;
            double longitude = 200;
            long ts = 0;
            boolean isBundle = false;
            if (locationInfo instanceof Bundle) {
                isBundle = true;
            }
            String TimeStampKey = decode("").intern();
            String LatitudeKey = decode("").intern();
            String LongitudeKey = decode("").intern();
            if (isBundle) {
                Bundle bundle = (Bundle) locationInfo;
                try {
                    // Bundle.getDouble returns 0.0 for a missing key, so a Bundle without
                    // coordinates gives (0, 0), which passes the range check.
                    latitude = bundle.getDouble(LatitudeKey);
                    longitude = bundle.getDouble(LongitudeKey);
                    ts = bundle.getLong(TimeStampKey);
                } catch (Throwable th) {
                }
            }
            // Bounds are strict: latitude 31.2 with longitude 121.5 is added together with its
            // timestamp, while latitude 90 or the default 200 is dropped.
            if (latitude > -90 && latitude < 90 && longitude > -180 && longitude < 180) {
                jSONObject.put(LatitudeKey, latitude);
                jSONObject.put(LongitudeKey, longitude);
                jSONObject.put(TimeStampKey, ts);
                return jSONObject.toString();
            }
            return jSONObject.toString();
        } catch (Throwable th2) {
            return jSONObject.toString();
        }
    }
    /**
     * Returns an empty set when nothing is stored or the stored text is not a JSON array.
     * Duplicates collapse while keeping first-seen order, so ["a","b","a"] gives {a, b}.
     */
    static LinkedHashSet<String> readSavedSet(Context context) {
        LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();
        String saved = CacheStore.getValue(context, CacheKey.savedSet());
        if (TextUtils.isEmpty(saved)) {
            return linkedHashSet;
        }
        try {
            JSONArray jSONArray = new JSONArray(saved);
            for (int i = 0; i < jSONArray.length(); i++) {
                // optString converts non-string elements to text rather than throwing.
                linkedHashSet.add(jSONArray.optString(i));
            }
        } catch (JSONException th) {
        }
        return linkedHashSet;
    }
    /**
     * Reverses a four-position character mask: positions 0, 1 and 2 are XORed with fixed
     * constants, every fourth character is bit-inverted, and the cast keeps only the low 16 bits.
     */
    private static String decode(String original){
        StringBuilder decodeStr = new StringBuilder();
        char[] charArray = original.toCharArray();
        for(int i = 0; i < charArray.length; i++) {
            int k = i % 4;
            switch (k) {
                case 0: decodeStr.append((char)(charArray[i] ^ 0x3df99)); break;
                case 1: decodeStr.append((char)(charArray[i] ^ 0x5855346d)); break;
                case 2: decodeStr.append((char)(charArray[i] ^ 0x1dadf53c)); break;
                default: decodeStr.append((char)(~charArray[i]));
            }
        }
        return decodeStr.toString();
    }
}
