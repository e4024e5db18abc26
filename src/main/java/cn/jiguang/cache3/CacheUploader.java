/*
 * Reads cached items and reports them in numbered chunks through the BaseCollector lifecycle.
 * clearCache loads the items into a field, empties a file in the app directory and saves the
 * serialized list in preferences. flush later reads that same field, turns each item into a JSON
 * object, splits the array into chunks and reports each chunk. The field is the only link between
 * the two calls, so clearCache must run before flush for anything to be sent, and flush resets it
 * afterwards.
 */
package cn.jiguang.cache3;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.o.BaseCollector;
import cn.jiguang.o.ObjectUtils;
import cn.jiguang.o.PreferenceUtils;
import cn.jiguang.entity.CachedItem;
import cn.jiguang.util2.FileUtils;
import cn.jiguang.helper.CacheHelper;
import cn.jiguang.log.Logger2;
import cn.jiguang.device2.DataReporter;
import cn.jiguang.cache.ReportUploader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheUploader extends BaseCollector {
    private Context context;
    private List<CachedItem> cachedItems;
    private static volatile CacheUploader sInstance;

    /**
     * Creates the instance on first call and returns the shared one afterwards.
     */
    public static CacheUploader getInstance() {
        if (sInstance == null) {
            synchronized (CacheUploader.class) {
                sInstance = new CacheUploader();
            }
        }
        return sInstance;
    }

    // Reverses the per-position XOR / bitwise-not applied to obfuscated strings.
    private static String decode(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] charArray = str.toCharArray();
        int length = charArray.length;
        for (int i = 0; i < length; i++) {
            char c = charArray[i];
            int i2 = i % 4;
            if (i2 == 0) {
                c = (char) (c ^ 0x3f296);
            } else if (i2 == 1) {
                c = (char) (c ^ 0x58577621);
            } else if (i2 == 2) {
                c = (char) (c ^ 0x44a60979);
            } else {
                c = (char) (~c);
            }
            stringBuilder.append(c);
        }
        return stringBuilder.toString();
    }

    @Override
    protected final String getName(Context context) {
        // Keeps the context passed here in a field as a side effect of naming the collector.
        this.context = context;
        return decode("").intern();
    }

    @Override
    protected final void clearCache(Context context, String str) {
        // Stores the loaded list in the instance field so that a later flush can report it. A null
        // or empty result ends the call with a warning, and no file or preference is touched.
        this.cachedItems = CacheHelper.loadItems(context, true);
        if (this.cachedItems == null || this.cachedItems.isEmpty()) {
            Logger2.warn(decode("").intern(), decode("").intern());
            return;
        }
        Logger2.info(decode("").intern(), decode("").intern());
        String serialized = CacheHelper.serialize(this.cachedItems);
        // An empty serialization skips both emptying the file and saving the preference, although
        // the loaded items stay set for flush.
        if (!TextUtils.isEmpty(serialized)) {
            String message = new StringBuilder(decode("").intern()).append(serialized).append(decode("").intern()).toString();
            Logger2.info(decode("").intern(), message);
            String fileName = decode("").intern();
            if (context != null && !TextUtils.isEmpty(fileName)) {
                try {
                    // empty the file, locking on its interned name
                    synchronized (fileName) {
                        File file = FileUtils.fileInAppDir(context, fileName);
                        if (file != null) {
                            FileUtils.writeString(file, "");
                        }
                    }
                } catch (Throwable e) {
                    Logger2.warn(decode("").intern(), new StringBuilder(decode("").intern()).append(e.getMessage()).toString());
                }
            }
            // Saves the full serialized list, after the file has been emptied.
            PreferenceUtils.setStringFor(context, decode("").intern(), serialized);
        }
    }

    @Override
    protected final void flush(Context context, String str) {
        String tag = decode("").intern();
        try {
            // With no items, for example when clearCache has not run or found nothing, flush
            // returns early and nothing is reported.
            if (this.cachedItems == null || this.cachedItems.isEmpty()) {
                Logger2.warn(tag, decode("").intern());
                return;
            }
            List<CachedItem> items = this.cachedItems;
            JSONArray data = new JSONArray();
            // Each item becomes one JSON object with five fields, in the same order for every
            // item.
            for (CachedItem item : items) {
                JSONObject itemJson = new JSONObject();
                itemJson.put(decode("").intern(), item.key);
                itemJson.put(decode("").intern(), item.name);
                itemJson.put(decode("").intern(), item.type);
                itemJson.put(decode("").intern(), item.value);
                itemJson.put(decode("").intern(), item.extra);
                data.put(itemJson);
            }
            if(data.length() == 0) {
                return;
            }
            // The whole array is passed with the two size limits, and the result is a list of
            // smaller arrays. A null or empty result means nothing is reported.
            ArrayList<JSONArray> chunks = ReportUploader.splitByLimit(data, 40960, 204800);
            if (chunks == null || chunks.isEmpty()) {
                return;
            }
            int size = chunks.size();
            // one report per chunk, carrying its 1-based index and the chunk count
            for (int i = 0; i < size; i++) {
                JSONObject payload = new JSONObject();
                JSONArray chunk = chunks.get(i);
                payload.put(decode("").intern(), i + 1);
                payload.put(decode("").intern(), size);
                payload.put(decode("").intern(), chunk);
                DataReporter.fillReportFields(context, payload, decode("").intern());
                ObjectUtils.reportEvent(context, (Object) payload);
                // The base flush runs once per chunk, right after that chunk's report.
                super.flush(context, str);
            }
        } catch (JSONException e) {
            Logger2.warn(tag, new StringBuilder(decode("").intern()).append(e.getMessage()).toString());
        }
        // Reached after the loop finishes or after a JSONException, so the items are dropped
        // either way. A second flush then returns early unless clearCache runs again.
        this.cachedItems = null;
    }

    @Override
    protected final boolean isStartEnabled() {
        // Always returns true after logging.
        Logger2.info(decode("").intern(), decode("").intern());
        return true;
    }
}
