/*
 * Turns JSON report data into compressed, encrypted payloads and posts them to an ordered list of
 * candidate URLs, stopping at the first one that accepts. reportJson wraps a single object with
 * base info and calls reportData. saveAndReport splits an array into size-limited chunks, writes
 * each chunk to a cache file through CacheManager, and queues a JsonCacheTask for it when base
 * info exists. reportData either hands small payloads to ReportCore as a queued entry or sends
 * them directly through sendPayload. A cached file is deleted after a successful send, and it is
 * unmarked in CacheManager once its outcome is settled. The static flags below are shared settings
 * that the send path reads.
 */
package cn.jiguang.cache;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.api.ReportCallBack;
import cn.jiguang.availability.AppIdentity;
import cn.jiguang.boot.Constants;
import cn.jiguang.cache2.ReportCore;
import cn.jiguang.cache2.ReportEntry;
import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.config3.ReportExtras;
import cn.jiguang.device.Base64Strings;
import cn.jiguang.device.CipherUtils;
import cn.jiguang.executor.TaskRegistry;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.internal.JConstants;
import cn.jiguang.log.LogCore;
import cn.jiguang.log.Logger2;
import cn.jiguang.util2.DeviceUtils;
import cn.jiguang.util2.FileUtils;
import cn.jiguang.util2.IoUtils;
import cn.jiguang.util2.JsonUtils;
import cn.jiguang.util2.NetUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportUploader {

    private static String reportPath = "";
    /**
     * When true, reportData may queue small payloads through ReportCore instead of sending them at
     * once.
     */
    public static boolean singleReportEnabled = true;
    /**
     * Appended to every candidate URL that does not already end with it, just before posting.
     */
    private static String urlSuffix = "";
    /**
     * Used as a candidate URL only while JCoreManager.isTestEnv() is true and this value is
     * non-empty.
     */
    private static String testEnvUrl = "";
    /**
     * Decides which stored fallback entries sendPayload keeps: entries passing NetUtils.isValidTag
     * are kept only when this is true, and entries with a duplicate separator are kept only when
     * it is false.
     */
    public static boolean mobileNetworkAllowed = true;
    public static JSONObject pendingConfig;

    /**
     * Returns -1 for empty input, encryption failure or any exception, -2 when there is no
     * network, 1 when the entry is handed to ReportCore, and otherwise the code from sendPayload
     * (0 on success).
     */
    public static int reportData(Context context, Set<String> set, JSONObject jObject, File file, ReportCallBack reportCallBack) {
        int result = -1;
        String tag = decodeLiteral("");
        try {
            if (jObject == null || jObject.length() == 0) {
                Logger2.warn(tag, decodeLiteral(""));
                result = -1;
                return result;
            }
            if(!DeviceUtils.isNetworkConnected(context)){
                Logger2.warn(tag, decodeLiteral(""));
                result = -2;
                return result;
            }
            // The random value that comes back with the ciphertext is the key input used for
            // encryption, and it must travel with the payload so the post can carry it.
            Pair<byte[], Integer> pair = compressAndEncrypt(jObject.toString(), true, 2);
            if (pair == null || pair.first == null || ((byte[]) pair.first).length == 0) {
                Logger2.warn(tag, decodeLiteral(""));
                result = -1;
                return result;
            }

            byte[] encryptedPayload = (byte[]) pair.first;
            int random = (Integer) pair.second;
            Logger2.debug(tag, new StringBuilder(decodeLiteral("")).append(encryptedPayload.length).toString());
            int payloadLength = encryptedPayload.length;
            // Example: a 30679-byte payload whose non-null tag set lacks the excluded tag is
            // queued; at 30680 bytes, or with a null set, it is sent directly instead.
            boolean inlineWrite = singleReportEnabled
                    && payloadLength < 30680
                    && set != null
                    && !set.contains(decodeLiteral(""));
            if (inlineWrite) {
                ReportCore reportCore = ReportCore.getInstance();
                ReportEntry store = ReportCore.buildTask(context, jObject, encryptedPayload, random, file, set, reportCallBack);
                ReportCore.getInstance().submit(context, store);

                // Result 1 makes the finally block skip unmarking and the callback, because the
                // file and callback now belong to the queued entry.
                result = 1;

                return result;
            }
            // A direct send tries each candidate URL in turn, and the cached file is removed only
            // when one of them returns 0.
            result = sendPayload(context, encryptedPayload, random, set);
            if (result == 0) {
                Logger2.debug(tag, new StringBuilder(decodeLiteral("")).append(JsonUtils.toPrettyString(jObject)).toString());
                FileUtils.deleteFile(file);
            }
            return result;
        } catch (Throwable t) {
            Logger2.warn(tag, new StringBuilder(decodeLiteral("")).append(t).toString());
            result = -1;
            return result;
        } finally {

            // Every outcome other than a queued hand-off is final here, so the file is released
            // and the caller is told the code exactly once.
            if (result != 1) {
                CacheManager.unmarkFile(file);
                if (reportCallBack != null) {
                    reportCallBack.onFinish(result);
                }
            }
        }
    }

    /**
     * Collects candidate URLs into a LinkedHashSet so duplicates are dropped while insertion order
     * sets the try order: tag-group URLs first, then the test URL, then stored fallback entries.
     * Returns -2 when no candidate exists or the server answers -3, 0 at the first success, and -1
     * when every candidate fails.
     */
    private static int sendPayload(Context context, byte[] encryptedPayload, int random, Set<String> tags) {

        int dispatchResult = -1;
        LinkedHashSet<String> urlCandidates = new LinkedHashSet<>();


        // TagConfig is refreshed before the lookup, so the URLs come from its current tag groups;
        // these are added without the prefix.
        TagConfig tagConfig = TagConfig.getInstance().checkAndUpdate(context);
        Set<String> tagUrls = tagConfig.findTagGroup(tags);
        if (tagUrls != null) {
            for (String url : tagUrls) {
                if (!TextUtils.isEmpty(url)) {
                    urlCandidates.add(url);
                }
            }
        }

        // Outside the test environment, or when testEnvUrl is empty, a fixed literal is used in
        // its place.
        String configuredTestUrl = JCoreManager.isTestEnv() && !TextUtils.isEmpty(testEnvUrl)

                ? testEnvUrl
                : decodeLiteral("");

        String urlPrefix = decodeLiteral("");
        if (!TextUtils.isEmpty(configuredTestUrl)) {
            urlCandidates.add(urlPrefix + configuredTestUrl);
        }


        // Fallback entries are read from an encrypted store entry as a single string and split
        // into parts.
        String fallbackTags = CacheStore.getValue(context, CacheKey.createClearableEncryptedBooleanStringEntry(true));
        if (!TextUtils.isEmpty(fallbackTags)) {
            String[] fallbackTagArray = fallbackTags.split(decodeLiteral(""));

            // Example with mobileNetworkAllowed true: a valid-tag entry is added and a
            // duplicate-separator entry is skipped; with it false, the reverse. Entries matching
            // neither test are always added. The valid-tag test runs first, so an entry matching
            // both follows that rule.
            for (String fallbackTag : fallbackTagArray) {
                if (NetUtils.isValidTag(fallbackTag)) {
                    if (mobileNetworkAllowed) {
                        urlCandidates.add(urlPrefix + fallbackTag);
                    }

                    continue;
                }

                if (NetUtils.hasDuplicateSeparator(fallbackTag)) {
                    if (!mobileNetworkAllowed){
                        urlCandidates.add(urlPrefix + fallbackTag);
                    }

                    continue;

                }
                urlCandidates.add(urlPrefix + fallbackTag);
            }


        }


        String tag = decodeLiteral("");
        String dispatchMessage = new StringBuilder(decodeLiteral("")).append(tags).append(decodeLiteral("")).append(urlCandidates).toString();

        Logger2.debug(tag, dispatchMessage);

        // Returning here avoids any network attempt when no tag group, test URL or fallback entry
        // produced a candidate.
        if (urlCandidates.isEmpty()) {
            Logger2.warn(tag, decodeLiteral(""));
            return -2;
        }

        String countLabel = new StringBuilder(decodeLiteral("")).append(tags).toString();
        for (String urlCandidate : urlCandidates) {

            if (TextUtils.isEmpty(urlCandidate)) {
                Logger2.warn(tag, decodeLiteral(""));
                continue;
            }

            // Android 9 及以上只使用以指定前缀开头的地址

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Tag-group URLs were added without the prefix, so on these versions they survive
                // only if they already start with it.
                if (!urlCandidate.startsWith(urlPrefix)) {
                    Logger2.warn(tag, decodeLiteral(""));
                    continue;
                }

            }

            // Checking endsWith first keeps the suffix from being doubled on URLs that already
            // carry it.
            if (!urlCandidate.endsWith(urlSuffix)) {
                urlCandidate = urlCandidate + urlSuffix;
            }

            String sendPrefix = decodeLiteral("");
            String sendLog = new StringBuilder(sendPrefix).append(countLabel).append(decodeLiteral("")).append(urlCandidate).toString();

            Logger2.debug(tag, sendLog);


            IdTag postRawResult = Requester.postRaw(context, urlCandidate, encryptedPayload, random, 3, 1);
            int postResult = postRawResult.getId();


            // On -3 the cache for this app key is cleared and no further candidate is tried, so
            // the caller sees -2.
            if (postResult == -3) {


                CacheManager.clearCache(context, AppIdentity.getAppKey(context));

                dispatchResult = -2;
                return dispatchResult;
            } else if (postResult == -1) {

                // A -1 answer is logged along with the request's tag, and the loop moves on to the
                // next candidate.
                String noteLog = new StringBuilder(sendPrefix).append(countLabel).append(decodeLiteral("")).append(postRawResult.getTag()).toString();

                Logger2.debug(tag, noteLog);
            } else if (postResult == 0) {
                dispatchResult = 0;
                return dispatchResult;
            } else {

                // Any other non-zero answer is also treated as a failure of this URL only, and the
                // loop continues.
                String noteLog = new StringBuilder(sendPrefix).append(countLabel).append(decodeLiteral("")).toString();

                Logger2.debug(tag, noteLog);
            }
        }

        // Reached only after every candidate has been tried without a 0 or -3 answer.
        dispatchResult = -1;
        return dispatchResult;

    }

    /**
     * Encodes the text with a named charset, compresses it with IoUtils, draws a 24-bit random
     * number, encodes it as key material and AES-encrypts through CipherUtils. It returns the
     * ciphertext with that random number, or null on any failure, which reportData reports as -1.
     */
    private static Pair<byte[], Integer> compressAndEncrypt(String payload, boolean compress, int level) {
        byte[] compressed;
        try {
            byte[] bytes = payload.getBytes(decodeLiteral(""));
            compressed = IoUtils.compress(bytes);
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
        int random = CipherUtils.randomInt24();
        String epk = CipherUtils.encodeLong(random);
        String secretKey = decodeLiteral("");
        try {
            byte[] encrypted = CipherUtils.aesCrypt(compressed, epk, secretKey, true);
            return new Pair<>(encrypted, random);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a URL-safe, unwrapped Base64 token of "timestamp, hash, timestampString" joined by a
     * separator. The hash covers the stored timestamp, a hash of the stored app key, and the given
     * key. Returns null for an empty key, a zero stored timestamp, a blank hash or an encoding
     * failure.
     */
    public static String buildAuthToken(Context context, String key, String timestampString) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Long timestamp = (Long) CacheStore.getValue(context, CacheKey.createZeroLongClearableEntry());
        if (timestamp == 0L) {
            Logger2.debug(decodeLiteral(""), decodeLiteral(""));
            return null;
        }
        String appKey = (String) CacheStore.getValue(context, CacheKey.createClearableEmptyStringEntryE());
        String str = NetUtils.hashHexOfString(timestamp + NetUtils.hashHexOfEncoded(appKey) + key);
        if (NetUtils.isBlank(str)) {
            return null;
        }
        String separator = decodeLiteral("");
        String authString = timestamp + separator + str + separator + timestampString;
        try {
            return Base64.encodeToString(authString.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            Logger2.error(decodeLiteral(""), decodeLiteral(""));
            return null;
        }
    }

    /**
     * Passes the text and a key from Base64Strings to CipherUtils.encryptWithKey, and returns null
     * instead of throwing if that call fails.
     */
    public static String decryptText(String encryptedText) {
        String result = null;
        try {
            result = CipherUtils.encryptWithKey(encryptedText, Base64Strings.decodeString());

        } catch (Throwable t) {
            Logger2.error(decodeLiteral(""), decodeLiteral(""));
        }
        return result;
    }

    /**
     * Walks the array from its last element to its first, so chunks come out in reverse input
     * order. A single-element array is returned unchanged without any size check.
     */
    public static ArrayList<JSONArray> splitByLimit(JSONArray jsonArray, int chunkLimit, int totalLimit) {
        int totalBytes = 0;
        int chunkBytes = 0;
        ArrayList<JSONArray> result = new ArrayList<>();
        if (jsonArray == null || jsonArray.length() == 0) {
            return result;
        }
        if (jsonArray.length() == 1) {
            result.add(jsonArray);
            return result;
        }
        JSONArray array = new JSONArray();
        // Example with chunkLimit 40960 and input sizes [15000, 20000, 30000]: 30000 starts chunk
        // one; 30000+20000 exceeds the limit, so 20000 starts chunk two; 20000+15000=35000 fits.
        // The result is [[30000],[20000,15000]].
        for (int i = jsonArray.length() - 1; i >= 0; i--) {
            JSONObject object = jsonArray.optJSONObject(i);
            try {
                int value = JsonUtils.utf8Length(object);
                if (value == 0) {
                    continue;
                }
                totalBytes += value;
                // Once the running total passes totalLimit, the element that tipped it over and
                // all earlier elements are dropped.
                if (totalBytes > totalLimit) {
                    break;
                }
                // An element larger than chunkLimit still gets a chunk of its own, because a new
                // array always takes the current element.
                if (chunkBytes + value > chunkLimit) {
                    if (array.length() > 0) {
                        result.add(array);
                    }
                    array = new JSONArray();
                    array.put(object);
                    chunkBytes = value;
                } else {
                    chunkBytes += value;
                    array.put(object);
                }
            } catch (Throwable t) {
                // A failing element is logged and skipped, and splitting continues with the
                // remaining elements.
                String msg = new StringBuilder(decodeLiteral("")).append(t).toString();
                Logger2.warn(decodeLiteral(""), msg);
            }
        }
        if (array.length() > 0) {
            result.add(array);
        }
        return result;
    }

    /**
     * Ids come from getReportId; a missing id becomes the empty string, so all id-less entries
     * collapse into one member.
     */
    static Set<String> collectReportIds(JSONArray jsonArray) {
        return toStringSet(jsonArray);
    }

    /**
     * A null object or a missing array field gives an empty set rather than null.
     */
    public static Set<String> parseIdSet(JSONObject jObject) {
        if (jObject == null) {
            return new HashSet<>();
        }
        JSONArray jsonArray = jObject.optJSONArray(decodeLiteral(""));
        return toStringSet(jsonArray);
    }

    static JSONArray asReportArray(Object data) {
        return toJsonArray(data);
    }

    /**
     * Returns null when the stored timestamp is zero, the app key is blank, or anything throws.
     * The device id and the value from ReportExtras are optional: without them the object is still
     * returned, just missing those fields. reportJson needs this object, while saveAndReport uses
     * its presence to pick a directory and decide whether to queue.
     */
    public static JSONObject buildBaseInfo(Context context) {
        String tag = decodeLiteral("");
        try {
            JSONObject xjsonObject = new JSONObject();
            xjsonObject.put(decodeLiteral(""), decodeLiteral(""));
            Long timestamp = CacheStore.getValue(context, CacheKey.createZeroLongClearableEntry());
            if (timestamp == 0L) {
                Logger2.warn(tag, decodeLiteral(""));
                return null;
            }
            xjsonObject.put(decodeLiteral(""), timestamp);
            String appKey = AppIdentity.getAppKey(context);
            if (NetUtils.isBlank(appKey)) {
                Logger2.error(tag, decodeLiteral(""));
                return null;
            }
            xjsonObject.put(decodeLiteral(""), appKey);
            ActionManager.getInstance().wrapSdkVersionInfo(xjsonObject);
            xjsonObject.put(decodeLiteral(""), Constants.sdkVersion);
            String deviceId = AppIdentity.loadCachedId(context);
            if (!NetUtils.isBlank(deviceId)) {
                xjsonObject.put(decodeLiteral(""), deviceId);
            } else {
                Logger2.warnDirect(tag, decodeLiteral(""));
            }
            Pair<String, Integer> extras = ReportExtras.queryVersion(context);
            if (extras == null || NetUtils.isBlank(extras.first)) {
                Logger2.warnDirect(tag, decodeLiteral(""));
                return xjsonObject;
            }
            xjsonObject.put(decodeLiteral(""), extras.first);
            return xjsonObject;
        } catch (Throwable t) {
            String msg = new StringBuilder(decodeLiteral("")).append(t).toString();
            Logger2.warn(tag, msg);
        }
        return null;
    }

    /**
     * Puts the array under one key and then merges the base info into the same object; a
     * JSONException from the put is ignored.
     */
    private static JSONObject wrapArray(JSONArray jsonArray, JSONObject jObject) {
        JSONObject jObjBase = new JSONObject();
        try {
            jObjBase.put(decodeLiteral(""), jsonArray);
        } catch (JSONException e) {
        }
        JsonUtils.merge(jObjBase, jObject);
        return jObjBase;
    }

    /**
     * Settles a queued send. On -3 it clears the cache and stops, so the file is kept. Any other
     * non-zero code triggers a full sendPayload retry, and the retry's code replaces resultCode.
     * On 0, from either path, the file is deleted.
     */
    public static void handleResult(Context context, int resultCode, JSONObject jObject, byte[] bytes, int random, File file, Set<String> set, ReportCallBack reportCallBack) {
        String tag = decodeLiteral("");
        try {
            String msg = new StringBuilder(decodeLiteral("")).append(set).append(decodeLiteral("")).append(resultCode).toString();
            Logger2.debug(tag, msg);
            if (resultCode == -3) {
                CacheManager.clearCache(context, AppIdentity.getAppKey(context));
                return;
            }

            if (resultCode != 0) {
                resultCode = sendPayload(context, bytes, random, set);
                if (resultCode == 0) {
                    if (JConstants.DEBUG_MODE && JConstants.INTERNAL_USE) {
                        String msg2 = new StringBuilder(decodeLiteral("")).append(JsonUtils.toPrettyString(jObject)).toString();
                        Logger2.debug(tag, msg2);
                    }
                    FileUtils.deleteFile(file);
                }
                return;
            }
            if (JConstants.DEBUG_MODE && JConstants.INTERNAL_USE) {
                String msg3 = new StringBuilder(decodeLiteral("")).append(JsonUtils.toPrettyString(jObject)).toString();
                Logger2.debug(tag, msg3);
            }
            FileUtils.deleteFile(file);
        } catch (Throwable th) {
        } finally {
            // The finally block runs even after the early returns, so the callback always gets the
            // final code and the file is always unmarked.
            if (reportCallBack != null) {
                reportCallBack.onFinish(resultCode);
            }

            CacheManager.unmarkFile(file);
        }
    }

    /**
     * Invalid payloads are only logged. In either case uploadPendingCache then runs, so earlier
     * cached files get another upload attempt.
     */
    public static void reportObject(Context context, Object object) {
        String tag = decodeLiteral("");
        try {
            if (!isValidPayload(object)) {
                Logger2.debug(tag, decodeLiteral(""));
            } else {
                String name = decodeLiteral("");
                TaskRegistry.execute2(name, new JsonReportTask(object, context));
            }
            CacheManager.uploadPendingCache(context);
        } catch (Throwable t) {
            String msg = new StringBuilder(decodeLiteral("")).append(t).toString();
            Logger2.warn(tag, msg);
        }
    }

    /**
     * Packs the string and, when isValidPayload accepts it, the object's text into a Bundle and
     * hands it to Constants.dispatch. Failures are only logged, and the nested try keeps a failing
     * log call from escaping.
     */
    public static void sendAction(Context context, String dataString, Object object) {
        String figure = decodeLiteral("");
        String tag = decodeLiteral("");
        try {
            Logger2.debug(tag, decodeLiteral(""));
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(dataString)) {
                bundle.putString(decodeLiteral(""), dataString);
            }
            if (isValidPayload(object)) {
                bundle.putString(decodeLiteral(""), object.toString());
            }
            Constants.dispatch(context, decodeLiteral(""), bundle);
        } catch (Throwable t) {
            try {
                Logger2.debugWithThrowable(tag, figure, t);
            } catch (Throwable th) {
                Logger2.debugWithThrowable(tag, figure, th);
            }
        }
    }

    // 将数据按大小分块写入缓存文件，有基础信息时再提交上报任务
    static void saveAndReport(Context context, JSONArray jsonArray, Set<String> set) {
        // The group name from TagConfig and the presence of base info together choose the
        // directory. Chunks are capped at 40960 bytes, and the whole batch at 204800 bytes.
        String tag = decodeLiteral("");
        try {
            String groupName = TagConfig.getInstance().loadCache(context).resolveTags(set);
            JSONObject baseInfo = buildBaseInfo(context);
            boolean hasBaseInfo;
            if (baseInfo != null) {
                hasBaseInfo = true;
            } else {
                hasBaseInfo = false;
            }
            String dirPath = new StringBuilder().append(File.separator).append(groupName).append(File.separator)
                    .append(hasBaseInfo ? decodeLiteral("") : decodeLiteral("")).toString();
            for (JSONArray chunk : splitByLimit(jsonArray, 40960, 204800)) {
                try {
                    JSONObject payload = wrapArray(chunk, baseInfo);
                    // Without base info the chunk is written to disk only and no upload task is
                    // queued for it.
                    File file = CacheManager.writeCacheFile(context, dirPath, payload, hasBaseInfo);
                    String msg = new StringBuilder(decodeLiteral("")).append(set).append(decodeLiteral(""))
                            .append(dirPath).append(File.separator).append(file.getName()).toString();
                    Logger2.debug(tag, msg);
                    if (hasBaseInfo) {
                        TaskRegistry.execute2(decodeLiteral(""), new JsonCacheTask(context, set, payload, file));
                    }
                } catch (Throwable t) {
                    // A failing chunk is logged and the loop goes on to the next chunk.
                    String detail = decodeLiteral("");
                    LogCore.print(decodeLiteral(""), tag, false, 5, detail);
                }
            }
        } catch (Throwable t) {
            String msg = new StringBuilder(decodeLiteral("")).append(t).toString();
            Logger2.error(tag, msg);
        }
    }

    /**
     * Null or empty input does nothing but the upload of pending cache in finally. Missing base
     * info ends with callback code -1. Otherwise the object's report id becomes the only tag, and
     * reportData runs with no cache file.
     */
    public static void reportJson(Context context, JSONObject jObject, ReportCallBack reportCallBack) {
        String tag = decodeLiteral("");
        try {
            if (jObject == null || jObject.length() <= 0) {
            } else {
                JSONObject jBase = buildBaseInfo(context);
                if (jBase == null) {
                    Logger2.error(tag, decodeLiteral(""));
                    if (reportCallBack != null) {
                        reportCallBack.onFinish(-1);
                        return;
                    }
                    return;
                }
                String figure = getReportId(jObject);
                JSONObject jObjBase = wrapArray(new JSONArray().put(jObject), jBase);
                HashSet<String> set = new HashSet<>();
                set.add(figure);
                String msg = new StringBuilder(decodeLiteral("")).append(figure).toString();
                Logger2.debug(tag, msg);
                reportData(context, set, jObjBase, null, reportCallBack);
            }
        } catch (Throwable t) {
            String msg2 = new StringBuilder(decodeLiteral("")).append(t).toString();
            Logger2.error(tag, msg2);
        } finally {
            // Runs on every path, including the early returns, so previously cached reports are
            // retried after each call.
            CacheManager.uploadPendingCache(context);
        }
    }

    /**
     * Returns false for a blank name, a null context or any exception. A null object writes an
     * empty string, and otherwise the result is whatever FileUtils.writeString reports.
     */
    public static boolean saveToFile(Context context, String fileName, JSONObject jObject) {
        String tag = decodeLiteral("");
        boolean result = false;
        try {
            if (NetUtils.isBlank(fileName)) {
                Logger2.debug(tag, decodeLiteral(""));
                result = false;
                return result;
            }
            if (context == null) {
                String msg = new StringBuilder(decodeLiteral("")).append(fileName).toString();
                Logger2.debug(tag, msg);
                result = false;
                return result;
            }
            String jsonString = null;
            if (jObject != null) {
                jsonString = jObject.toString();
            } else {
                jsonString = "";
            }
            File file = FileUtils.fileInAppDir(context, fileName);
            boolean written = FileUtils.writeString(file, jsonString);
            result = written;
            return result;
        } catch (Throwable t) {
            String msg = new StringBuilder(decodeLiteral("")).append(t).toString();
            Logger2.debug(tag, msg);
            result = false;
            return result;
        }
    }

    private static String getReportId(JSONObject jObject) {
        if (jObject != null) {
            // org.json optString yields an empty string when the key is absent, so only a null
            // object gives null.
            return jObject.optString(decodeLiteral(""));
        }
        return null;
    }

    /**
     * Keeps only non-empty JSONObject elements, in their original order; null or empty input is
     * returned as it is.
     */
    private static JSONArray filterEmptyObjects(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return jsonArray;
        }
        JSONArray array = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            if (object != null && object.length() > 0) {
                array.put(object);
            }
        }
        return array;
    }

    /**
     * A String counts only when it is longer than two characters, so "{}" and "[]" are rejected
     * and "[1]" passes. Arrays count only if some element survives filterEmptyObjects, and any
     * other type is rejected.
     */
    private static boolean isValidPayload(Object payload) {
        if (payload instanceof String) {
            String text = (String) payload;
            return text.length() > 2;
        } else if (payload instanceof JSONObject) {
            JSONObject object = (JSONObject) payload;
            return object.length() > 0;
        } else if (payload instanceof JSONArray) {
            JSONArray array = (JSONArray) payload;
            array = filterEmptyObjects(array);
            return array.length() > 0;
        }
        return false;
    }

    private static Set<String> toStringSet(JSONArray jsonArray) {
        HashSet<String> result = new HashSet<>();
        String id;
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObject = jsonArray.optJSONObject(i);
                id = getReportId(jObject);
                if (id == null) {
                    id = "";
                }
                result.add(id);
            }
        }
        return result;
    }

    private static JSONArray toJsonArray(Object data) {
        try {
            String jsonString = null;
            JSONArray jsonArray = null;
            // A String is parsed as an array first and, failing that, as a single object wrapped
            // in an array; if both fail the result is null.
            if (data instanceof String) {
                jsonString = (String) data;
                try {
                    jsonArray = new JSONArray(jsonString);
                } catch (Throwable t) {
                    try {
                        jsonArray = new JSONArray().put(new JSONObject(jsonString));
                    } catch (Throwable th) {
                        jsonArray = null;
                    }
                }
            } else if (data instanceof JSONObject) {
                JSONObject jObject = (JSONObject) data;
                jsonArray = new JSONArray().put(jObject);
            } else if (data instanceof JSONArray) {
                jsonArray = (JSONArray) data;
            }
            jsonArray = filterEmptyObjects(jsonArray);
            // Example: the string "{}" becomes [{}], the filter empties it, and null is returned.
            return jsonArray == null || jsonArray.length() <= 0 ? null : jsonArray;
        } catch (Throwable t) {
            String msg = new StringBuilder(decodeLiteral("")).append(t).toString();
            Logger2.warn(decodeLiteral(""), msg);
        }
        return null;
    }

    /**
     * XORs each character with one of four constants chosen by its position modulo 4. The cast to
     * char keeps the low 16 bits, so applying the method twice gives back the input.
     */
    static String decodeLiteral(String encoded) {
        char decoded;
        char[] chars = encoded.toCharArray();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded = (char) (chars[i] ^ 0x1f925);
                    break;
                case 1:
                    decoded = (char) (chars[i] ^ 0x5678bc61);
                    break;
                case 2:
                    decoded = (char) (chars[i] ^ 0xad9bee79);
                    break;
                default:
                    decoded = (char) (chars[i] ^ 0xFFFFFFFF);
                    break;
            }
            builder.append(decoded);
        }
        return builder.toString();
    }
}
