/*
 * Wraps one cache file whose JSON is valid only if it holds a non-empty array under a decoded key;
 * files failing that check are deleted when loaded. load keeps a whitelisted slice of the JSON as
 * info. create pairs the file with caller-supplied info that is merged into the JSON when written.
 * mergeInto either appends a second cache's array into this one, while the combined size stays
 * within 40960 bytes, or writes this cache into a target directory. size, modified and persist
 * carry pending work between these calls.
 */
package cn.jiguang.cache;

import android.text.TextUtils;

import cn.jiguang.util2.FileUtils;
import cn.jiguang.util2.JsonUtils;

import java.io.File;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 缓存文件
 */
public final class FileCache {
    private File file;
    private JSONObject json;
    public JSONObject info;

    /**
     * Starts as the file length in bytes and grows by each merged cache's size; it is not
     * recomputed from the JSON.
     */
    public long size;
    /**
     * True when the in-memory JSON differs from the file and must be written on flush.
     */
    private boolean modified;
    /**
     * Set only by create; it makes the flush merge info into the JSON before writing.
     */
    private boolean persist;

    private FileCache(File file, JSONObject json, JSONObject info, boolean persist) {
        this.file = file;
        this.json = json;
        this.info = info;
        this.size = file.length();
        this.modified = persist;
        this.persist = persist;
    }

    public static FileCache load(File file, Set<String> whiteKeys) {
        // A file that fails the readJson check is deleted, and null is returned instead of a
        // cache.
        JSONObject fromFile = readJson(file);
        if (fromFile != null) {
            return new FileCache(file, fromFile, JsonUtils.pick(fromFile, whiteKeys), false);
        }
        FileUtils.deleteFile(file);
        return null;
    }

    public static FileCache create(File file, JSONObject info) {
        JSONObject fromFile = readJson(file);
        if (fromFile != null) {
            return new FileCache(file, fromFile, info, true);
        }
        FileUtils.deleteFile(file);
        return null;
    }

    /**
     * Returns null for unreadable, empty or non-JSON text, and for a missing or empty array; every
     * exception is swallowed.
     */
    public static JSONObject readJson(File file) {
        try {
            String asText = FileUtils.readString(file);
            if (!TextUtils.isEmpty(asText)) {
                JSONObject jsonObject = new JSONObject(asText);
                JSONArray asArray = jsonObject.optJSONArray(decode("").intern());
                if (asArray != null && asArray.length() > 0) {
                    return jsonObject;
                }
            }
        } catch (Throwable unused) {
        }
        return null;
    }

    private static String decode(String original){
        StringBuilder decodeStr = new StringBuilder();
        char[] charArray = original.toCharArray();
        for(int i = 0; i < charArray.length; i++) {
            int k = i % 4;
            switch (k) {
                case 0: decodeStr.append((char)(charArray[i] ^ 0x3b2d8)); break;
                case 1: decodeStr.append((char)(charArray[i] ^ 0x5846965c)); break;
                case 2: decodeStr.append((char)(charArray[i] ^ 0xe0890fb)); break;
                default: decodeStr.append((char)(~charArray[i]));
            }
        }
        return decodeStr.toString();
    }

    /**
     * Returns true only when the other cache was appended. The flush branch returns false even
     * when it writes, and so does any exception. For example, 30000 + 10000 = 40000 bytes
     * combines, while 30000 + 11000 = 41000 bytes flushes this cache alone.
     */
    public final boolean mergeInto(FileCache fileCache, File file) {
        try {
            String arrayKey = decode("").intern();
            if (fileCache == null || this.size + fileCache.size > 40960) {
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The written file keeps its current name inside the target directory.
                File file2 = new File(file, this.file.getName());
                if (this.persist) {
                    JsonUtils.merge(this.json, this.info);
                }
                // True when the target path differs from the current one; the cache is then
                // written even if unmodified, and the old file is deleted only after that write.
                boolean yes = !this.file.equals(file2);
                if (this.modified || yes) {
                    FileUtils.writeString(file2, this.json.toString());
                }
                if (yes) {
                    FileUtils.deleteFile(this.file);
                }
            } else {
                JSONArray jSONArray = this.json.getJSONArray(arrayKey);

                JSONArray events = jSONArray;
                JSONArray jSONArray2 = fileCache.json.getJSONArray(arrayKey);
                JSONArray jSONArray3 = jSONArray2;
                // Entries are appended in order to this cache's array in memory only; nothing is
                // written until a later call takes the flush branch.
                for (int i = 0; i < jSONArray2.length(); i++) {
                    events.put(jSONArray3.getJSONObject(i));
                }
                this.size += fileCache.size;
                this.modified = true;
                // The other cache's file is removed at once, so its data exists only in this
                // object until it is flushed.
                FileUtils.deleteFile(fileCache.file);
                return true;
            }
        } catch (Throwable th) {
        }
        return false;
    }
}
