/*
 * Keeps a lazily created single instance that maps group ids to ordered tag sets and resolves user
 * tags against it. saveConfig writes a config object's fields to CacheStore and parses its group
 * object into the map. loadCache re-reads the cached group JSON only when the stored update time
 * differs from the one last seen. checkAndUpdate loads the cache, clamps the validity, and calls
 * DataReporter.init once the config was never loaded or has expired. resolveTags and findTagGroup
 * turn each tag into a group id through resolveTag, which checks a fixed table before the map's
 * own keys.
 */
package cn.jiguang.cache;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.jiguang.log.Logger2;
import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.util.DateGzipUtils;

/**
 * 标签分组策略
 * Handle Tag grouped strategy, parse config, and control config update.
 */
public final class TagConfig {

    /**
     * Guards only the creation of the single instance; the instance fields below are read and
     * replaced without taking it.
     */
    private final static Object lock = new Object();
    /**
     * Volatile so that double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile TagConfig instance;
    /**
     * Stored update time of the config last parsed; 0 means nothing has been loaded yet, which
     * both loadCache and checkAndUpdate treat as needing a load.
     */
    private long lastUpdateTime;
    /**
     * Group id to its tags in config order; parseConfig replaces the whole map rather than editing
     * it, so a reader sees either the old or the new map.
     */
    private Map<String, Set<String>> tagGroups = new HashMap<>();

    private TagConfig() {}

    /**
     * 获取 TagConfig 单例
     * Get the only one instance of TagConfig
     * @return instance
     */
    public static TagConfig getInstance() {
        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock stops two threads from both creating one.
        if (instance == null) {
            synchronized (lock) {
                if (instance  == null) {
                    instance  = new TagConfig();
                }
            }
        }
        return instance;
    }

    private String resolveTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return decrypt("").intern();
        }

        String groupId = decrypt("").intern();
        String firstGroup = decrypt("").intern();
        String secondGroup = decrypt("").intern();
        String thirdGroup = decrypt("").intern();
        // find the known tag by its hash first, then confirm by equality
        int index = -1;
        // The hash only narrows the candidates; the equals check confirms, so an unrelated tag
        // with a colliding hash keeps index -1 and takes the default branch.
        switch (tag.hashCode()) {
            case -1245458676:
                if (tag.equals(decrypt("").intern())) {
                    index = 5;
                }
                break;
            case -1177318867:
                if (tag.equals(thirdGroup)) {
                    index = 10;
                }
                break;
            case -1091230153:
                if (tag.equals(decrypt("").intern())) {
                    index = 2;
                }
                break;
            case -1051289244:
                if (tag.equals(secondGroup)) {
                    index = 7;
                }
                break;
            case -1039745817:
                if (tag.equals(groupId)) {
                    index = 11;
                }
                break;
            case -820729752:
                if (tag.equals(decrypt("").intern())) {
                    index = 6;
                }
                break;
            case -693746763:
                if (tag.equals(decrypt("").intern())) {
                    index = 1;
                }
                break;
            case -31313123:
                if (tag.equals(decrypt("").intern())) {
                    index = 0;
                }
                break;
            case 93223301:
                if (tag.equals(firstGroup)) {
                    index = 4;
                }
                break;
            case 907150721:
                if (tag.equals(decrypt("").intern())) {
                    index = 9;
                }
                break;
            case 1350272347:
                if (tag.equals(decrypt("").intern())) {
                    index = 3;
                }
                break;
            case 1973539834:
                if (tag.equals(decrypt("").intern())) {
                    index = 8;
                }
                break;
            default:
                break;
        }
        // Example: a tag equal to firstGroup hits case 93223301, gets index 4, and resolves to
        // firstGroup, so a group name resolves to itself.
        switch (index) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                groupId = firstGroup;
                break;
            case 5:
            case 6:
            case 7:
                groupId = secondGroup;
                break;
            case 8:
            case 9:
            case 10:
                groupId = thirdGroup;
                break;
            case 11:
                break;
            // Example: tag "x" outside the table resolves to "x" only while tagGroups has a key
            // "x".
            default:
                if (tagGroups.containsKey(tag)) {
                    groupId = tag;
                }
                break;
        }
        return groupId;
    }

    //parse config json to map
    private void parseConfig(JSONObject config) {
        // A null or empty object leaves the current map untouched.
        if (config == null || config.length() == 0) {
            return;
        }

        try {
            // Builds a fresh map and swaps it in only at the end, so a JSONException partway
            // through leaves the previous map in place.
            Map<String, Set<String>> updated = new HashMap<>();
            Iterator<String> iterator = config.keys();
            while (iterator.hasNext()) {
                String groupId = iterator.next();
                // optJSONArray yields null for a missing or non-array value, which gives that
                // group an empty tag set.
                JSONArray tagArr = config.optJSONArray(groupId);
                // LinkedHashSet drops repeated tags while keeping their first-seen order.
                Set<String> tagSet = new LinkedHashSet<>();
                if (tagArr != null) {
                    for (int i = 0; i < tagArr.length(); ++i) {
                        tagSet.add(tagArr.getString(i));
                    }
                }
                updated.put(groupId, tagSet);
            }
            if (!updated.isEmpty()) {
                tagGroups = updated;
            }
        } catch (JSONException e) {
            //ignore
        }
    }

    //load config local cache
    public final TagConfig loadCache(Context context) {
        try {
            Long now = CacheStore.getValue(context, CacheKey.tagConfigUpdateTime());
            // The Long unboxes for this comparison, so values are compared, not references; a zero
            // lastUpdateTime always forces the first read.
            if (lastUpdateTime != 0 && lastUpdateTime == now) {
                return this;
            }

            // Recorded before parsing, so a malformed JSON still marks this timestamp as seen and
            // is not re-read until saveConfig stores a new time.
            lastUpdateTime = now;
            String json = CacheStore.getValue(context, CacheKey.tagGroupConfig());
            if (!TextUtils.isEmpty(json)) {
                JSONObject config = new JSONObject(json);
                parseConfig(config);
            }
        } catch (Throwable ignore) {
        }
        return this;
    }

    /**
     * 校验 Tag 的分组
     * Resolve User tag
     *
     * @param tagSet user tag set
     */
    public final String resolveTags(Set<String> tagSet) {
        // Every tag must resolve to the same group id: the first tag sets it, and any mismatch
        // logs a warning and returns this default. Example: {a, b} both resolving to G gives G; a
        // to G and b to H gives the default, as do a null or empty set and any thrown error.
        String groupId = decrypt("").intern();
        try {
            if (tagSet != null && !tagSet.isEmpty()) {
                String last = null;
                for (String tag : tagSet) {
                    String gId = resolveTag(tag);
                    if (last == null) {
                        last = gId;
                        continue;
                    }

                    if (!last.equals(gId)) {
                        Logger2.warn(decrypt("").intern(), decrypt("").intern());
                        return groupId;
                    }
                }
                return last;
            }
        } catch (Throwable ignore) {
        }
        return groupId;
    }

    /**
     * Parse {@code config} json and save it to local cache.
     *
     * @param context Context
     * @param config  config that should be saved
     */
    public final void saveConfig(Context context, JSONObject config) {
        JSONArray factor = config.optJSONArray(decrypt("").intern());
        // Used when the validity field is missing, not a number, or negative.
        long validity = 3600000L;
        try {
            validity = config.getLong(decrypt("").intern());
            if (validity < 0) {
                validity = 3600000L;
            }
        } catch (JSONException ignore) {
        }

        JSONObject groupConfig = config.optJSONObject(decrypt("").intern());
        // Writes all four keys in one call; the update time stored here is what loadCache later
        // compares against lastUpdateTime. The validity is stored as the read value times 1000,
        // e.g. 3600 becomes 3600000.
        CacheStore.commitItems(context, CacheKey.tagFactors().setValue(factor.toString())
                , CacheKey.tagConfigValidity().setValue(validity * 1000)
                , CacheKey.tagConfigUpdateTime().setValue(System.currentTimeMillis())
                , CacheKey.tagGroupConfig().setValue(groupConfig != null ? groupConfig.toString() : ""));
        // Updates the in-memory map at once but leaves lastUpdateTime alone, so the next loadCache
        // sees the new stored time and parses the same JSON again.
        parseConfig(groupConfig);
    }

    /**
     * 启用策略，校验当前是否需要更新分组配置
     * Check the config information and update the config information if necessary
     */
    public final TagConfig checkAndUpdate(Context context) {
        String tag = decrypt("").intern();
        try {
            long now = System.currentTimeMillis();
            loadCache(context);
            // Clamped into a range: negative becomes 3600000 (one hour), below 60000 becomes one
            // minute, above 604800000 becomes one week; e.g. 30000 becomes 60000.
            long validity = CacheStore.getValue(context, CacheKey.tagConfigValidity());
            if (validity < 0) { // 无效有效期
                validity = 3600000L;
            } else if (validity < 60000L) { // 有效期不能低于 1min
                validity = 60000L;
            }
            if (validity > 604800000L) { // 有效期不能高于一周
                validity = 604800000L;
            }

            SimpleDateFormat sdf = DateGzipUtils.getFormat(decrypt("").intern());
            Logger2.debug(tag, new StringBuilder(decrypt("").intern()).append(sdf.format(new Date(lastUpdateTime))).append(decrypt("").intern()).append(sdf.format(new Date(now)))
                    .append(decrypt("").intern()).append(validity / 1000).toString());

            // Example: lastUpdateTime 1000000 plus validity 3600000 is 4600000, below a now of
            // 4700000, so the report starts; its second argument is true when no groups are
            // loaded.
            if (lastUpdateTime == 0 || lastUpdateTime + validity < now) {
                Logger2.debug(tag, decrypt("").intern());
                DataReporter.init(context, tagGroups == null || tagGroups.isEmpty());
            }
        } catch (Throwable throwable) {
            // Any failure is logged as a warning and the instance is still returned for chaining.
            String desc = new StringBuilder(decrypt("").intern()).append(throwable).toString();
            Logger2.warn(tag, desc);
        }
        return this;
    }

    /**
     * 获取当前 Tag 属于的分组
     * Get the group to which the current {@code tagSet} belongs
     */
    public final Set<String> findTagGroup(Set<String> tagSet) {
        // Returns the intersection of the tag sets of every tag's group. If a tag's group has no
        // tags, or the intersection empties, it falls back to the entry keyed by this value, which
        // is null when absent. Example: a maps to {x, y, z} and b to {y, z, w}, giving {y, z}.
        String tag = decrypt("").intern();

        if (tagSet != null && !tagSet.isEmpty()) {
            //用得到 tagSet 能映射到的所有 groupId，并取出其交集做 groupId
            Set<String> processed = null;
            Iterator<String> temp = tagSet.iterator();

            while(temp.hasNext()) {
                String tagE = temp.next();
                String groupId = this.resolveTag(tagE);
                Set<String> set = this.tagGroups.get(groupId);
                if (set == null || set.isEmpty()) {
                    return tagGroups.get(tag);
                }

                if (processed == null) {
                    // Copies the set so retainAll never shrinks the set held in tagGroups.
                    processed = new LinkedHashSet<>(set);
                } else {
                    processed.retainAll(set);
                }

                if (processed.isEmpty()) {
                    return tagGroups.get(tag);
                }
            }

            return processed;
        }

        return tagGroups.get(tag);
    }

    // decodes an obfuscated string literal
    private static String decrypt(String src) {
        // Transforms each char by its position modulo 4: positions 0, 1 and 2 are XORed with fixed
        // constants and position 3 is bitwise complemented; the char cast keeps only the low 16
        // bits of each result.
        final StringBuilder sb = new StringBuilder();
        final char[] s = src.toCharArray();
        for (int i = 0; i < s.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (s[i] ^ 0x4cab0));
                    break;
                case 1:
                    sb.append((char) (s[i] ^ 0x59d20539));
                    break;
                case 2:
                    sb.append((char) (s[i] ^ 0x7b2ebffe));
                    break;
                default:
                    sb.append((char) (~s[i]));
            }
        }
        return sb.toString();
    }


}
