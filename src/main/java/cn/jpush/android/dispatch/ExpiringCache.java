/*
 * Keeps push messages in memory in an insertion-ordered map keyed by message id, mirrors that map
 * to a JSON file, and drops entries whose expiry moment has passed. The constructor loads the
 * file, or migrates an older serialized cache, then purges expired entries and trims to the stored
 * capacity. Each public change (add, update, remove) edits the map, calls the matching subclass
 * hook, rewrites the file through persistAndNotify and then signals empty or non-empty. Eviction
 * and purging call onItemRemoved for every entry they drop.
 */
package cn.jpush.android.dispatch;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.api.ReportCallBack;
import cn.jpush.android.cache2.Key;
import cn.jpush.android.cache2.PushSwitch;
import cn.jpush.android.cache2.Sp;
import cn.jpush.android.config.SdkInfo;
import cn.jpush.android.cache.PushMessageHandler;
import cn.jpush.android.cache.PushPayload;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.io.FileUtils;
import cn.jiguang.util2.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Bounded, persisted cache of push messages that drops entries once their time to live has passed.
 */
public abstract class ExpiringCache {

    /**
     * Application context taken in the constructor; saveToFile and dispatch use it after
     * construction.
     */
    protected Context appContext;
    /**
     * Keys are message ids and iteration follows first insertion, so the first value iterated is
     * the one trimTo evicts first.
     */
    protected LinkedHashMap<String, PushMessage> cache;
    /**
     * Overwritten in the constructor by the value read from PushSwitch, and again by setCapacity.
     */
    protected int capacity = 100;

    /**
     * Applies a partial JSON change to a stored message in place. Null or empty ids and deltas are
     * ignored, as are unknown ids, after a warning.
     */
    public void update(String msgId, JSONObject delta) {
        String tag = decode("").intern();
        if (TextUtils.isEmpty(msgId) || delta == null) {
            return;
        }
        if (delta.length() == 0) {
            return;
        }
        String tag1 = decode("").intern() + cache.size();
        Logger.dd(tag, tag1);
        PushMessage existing = cache.get(msgId);
        String tag2;
        if (existing != null) {
            // A delta that carries a priority different from the stored one is rejected whole, so
            // no field of it is applied.
            if (delta.has(decode("").intern())) {
                int newPriority =
                        delta.optInt(decode("").intern(), 1);
                if (existing.priority != newPriority) {
                    tag2 = decode("").intern();
                    Logger.ww(tag, tag2);
                    return;
                }
            }
            existing.updateFromJson(delta);
            // timeToLive is compared with the wall clock after scaling by 1000, so it holds an
            // absolute moment in seconds rather than a duration: a value of 1,000 becomes
            // 1,000,000 ms and is already past.
            long expiry = existing.timeToLive * 1000L;
            if (expiry <= System.currentTimeMillis()) {
                cache.remove(msgId);
                onItemRemoved(existing);
            } else {
                // The message was changed in place, so both hook arguments are the same object.
                onItemUpdated(existing, existing);
            }
            persistAndNotify();
        } else {
            tag2 = decode("").intern();
            Logger.ww(tag, tag2);
        }
    }

    public ExpiringCache(Context context) {
        // Must be set before initCache, since the save inside removeExpired and the migration
        // writes to the file through appContext.
        appContext = context.getApplicationContext();
        capacity = PushSwitch.getIntOrDefault(context, 10);
        initCache(context);
        // A capacity lowered since the last run evicts the oldest loaded entries here, but only in
        // memory; the file is rewritten on the next save.
        trimTo(capacity);
    }

    /**
     * Inserts a new message or replaces a stored one with the same id, rejecting notes that fail
     * isValid.
     */
    public void add(PushMessage note) {
        String tag = decode("").intern() + cache.size();
        String tag1 = decode("").intern();
        Logger.dd(tag1, tag);
        if (!isValid(note)) {
            return;
        }
        PushMessage existing = cache.get(note.msgId);
        long expiry = note.timeToLive * 1000L;
        if (existing != null) {
            // An incoming note that has already expired removes the stored copy rather than
            // replacing it.
            if (expiry <= System.currentTimeMillis()) {
                cache.remove(note.msgId);
                onItemRemoved(existing);
            } else {
                // mergeFrom runs before put, so the new note carries over data from the old one.
                // Putting an existing key keeps its original position in the map, so replacing a
                // message does not make it newer for eviction.
                note.mergeFrom(existing);
                cache.put(note.msgId, note);
                onItemUpdated(existing, note);
            }
        } else {
            if (expiry <= System.currentTimeMillis()) {
                String tag3 = decode("").intern() + note.msgId + decode("").intern();
                Logger.dd(tag1, tag3);
                return;
            }
            // make room for the new entry before inserting it
            trimTo(capacity - 1);
            // With capacity 10 and 10 stored entries, trimTo(9) evicts the oldest one and this put
            // brings the count back to 10.
            cache.put(note.msgId, note);
            onItemAdded(note);
        }
        persistAndNotify();
    }

    /**
     * Routes one message: priority 2 goes to event reporting, otherwise a non-null richPush goes
     * to PushMessageHandler, else only a warning is logged. Any Throwable is caught and logged,
     * and a null note does nothing.
     */
    protected void dispatch(PushMessage note) {
        String tag = decode("").intern();
        try {
            if (note != null) {
                if (note.priority == 2) {
                    reportEntry(appContext, note);
                } else if (note.richPush != null) {
                    PushMessageHandler.dispatchMessage(appContext, note.richPush);
                } else {
                    String tag1 = decode("").intern();
                    Logger.w(tag, tag1);
                }
            }
        } catch (Throwable e) {
            String tag2 = decode("").intern() + e;
            Logger.ww(tag, tag2);
        }
    }

    /**
     * Sends an event carrying the message id under a single JSON key. The second event, with a
     * callback, is sent only when the first call returns a JSONObject; failures are logged.
     */
    private void reportEntry(Context context, PushMessage note) {
        String tag = decode("").intern();
        try {
            String tag1 = decode("").intern() + note.msgId;
            Logger.d(tag, tag1);
            JSONObject stat = new JSONObject();
            stat.put(decode("").intern(), note.msgId);
            Object result = JCoreManager.onEvent(
                    null,
                    null,
                    26,
                    null, null, stat, decode("").intern());
            if (result instanceof JSONObject) {
                JCoreManager.onEvent(
                        context, decode("").intern(),
                        15,
                        null,
                        null,
                        stat,
                        new ReportCallBack() {
                            // Same per-position character transform as decode, with its own set of
                            // constants.
                            private static String decodeAlt(String s) {
                                StringBuilder builder1 = new StringBuilder();
                                char[] arr1 = s.toCharArray();
                                for (int idx = 0; idx < arr1.length; idx++) {
                                    switch (idx % 4) {
                                        case 0:
                                            builder1.append((char) (arr1[idx] ^ 0x0004474c));
                                            break;
                                        case 1:
                                            builder1.append((char) (arr1[idx] ^ 0x587e0ba6));
                                            break;
                                        case 2:
                                            builder1.append((char) (arr1[idx] ^ 0xb7248142));
                                            break;
                                        default:
                                            builder1.append((char) ~arr1[idx]);
                                            break;
                                    }
                                }
                                return builder1.toString();
                            }

                            // Only logs the result code handed to the callback.
                            @Override
                            public void onFinish(int code) {
                                String msg = decodeAlt("").intern() + code;
                                Logger.d(decodeAlt("").intern(), msg);
                            }
                        });
            }
        } catch (Throwable t) {
            String msg = decode("").intern() + t;
            Logger.w(tag, msg);
        }
    }

    /**
     * Called after a new id is inserted and before the file is written.
     */
    protected abstract void onItemAdded(PushMessage item);

    /**
     * Called for every entry dropped by remove, update, add, expiry purging or trimming; trimming
     * and purging also call it during construction.
     */
    protected abstract void onItemRemoved(PushMessage item);

    /**
     * For add, oldItem is the previous stored object and newItem the merged replacement.
     */
    protected abstract void onItemUpdated(PushMessage oldItem, PushMessage newItem);

    /**
     * Called by persistAndNotify when the map ends up empty.
     */
    protected void onCleared() {
    }

    public void onNonEmpty() {
    }

    public void onTick(long currentTime) {
    }

    /**
     * Stores the new capacity through PushSwitch before trimming, so later constructions read it
     * back.
     */
    public void setCapacity(int newCapacity) {
        PushSwitch.storeInt(appContext, newCapacity);
        this.capacity = newCapacity;
        trimTo(capacity);
    }

    /**
     * Removing an unknown id only logs; the file is rewritten and the hooks run only when an entry
     * was removed.
     */
    public void remove(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        PushMessage removed = cache.remove(msgId);
        if (removed != null) {
            onItemRemoved(removed);
            persistAndNotify();
        } else {
            String tag = decode("").intern() + msgId + decode("").intern();
            Logger.d(decode("").intern(), tag);
        }
    }

    /**
     * Returns null only for a null context; a missing file gives an empty map. If parsing fails
     * partway, the entries read so far are still returned.
     */
    private LinkedHashMap<String, PushMessage> loadFromFile(Context context) {
        String tag = decode("").intern();
        FileInputStream fin = null;
        if (context == null) {
            Logger.w(tag, decode("").intern());
            return null;
        }
        LinkedHashMap<String, PushMessage> result = new LinkedHashMap<>();
        try {
            File file = FileUtils.getFile(context, decode("").intern());
            if (file.exists()) {
                fin = new FileInputStream(file);
                byte[] bytes = IoUtils.readAllBytes(fin);
                JSONObject root = new JSONObject(new String(bytes));
                Iterator<String> keys = root.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject entry = root.getJSONObject(key);
                    // Entries that do not parse are skipped, and each kept entry is keyed by its
                    // own msgId rather than by its JSON key.
                    PushMessage push = PushMessage.parseWithContext(context, entry);
                    if (push != null) {
                        result.put(push.msgId, push);
                    }
                }
            }
        } catch (Throwable e) {
            String msg = decode("").intern() + e.getMessage();
            Logger.w(tag, msg);
        } finally {
            IoUtils.closeQuietly(fin);
        }
        return result;
    }

    /**
     * Picks a source in order: the JSON file if present, else an older serialized cache chosen by
     * the version code stored at the last run.
     */
    private void initCache(Context context) {
        String tag = decode("").intern();
        try {
            File storageFile = FileUtils.getFile(context, decode("").intern());
            if (storageFile != null && storageFile.exists()) {
                cache = loadFromFile(context);
            } else {
                // no JSON store yet: migrate the serialized cache left by older SDK versions
                int preVer = Sp.get(context, Key.PushVerCode());
                // Version codes 318 to 330 stored PushPayload objects, which are converted field
                // by field and saved straight away as JSON.
                if (preVer >= 318 && preVer <= 330) {
                    LinkedHashMap<String, PushPayload> oldCache =
                            (LinkedHashMap<String, PushPayload>)
                                    FileUtils.readObject(FileUtils.getFile(context,
                                            decode("").intern()));
                    if (oldCache != null && !oldCache.isEmpty()) {
                        String tag2 = decode("").intern() + oldCache;
                        Logger.d(tag, tag2);
                        LinkedHashMap<String, PushMessage> converted = new LinkedHashMap<>();
                        for (Map.Entry<String, PushPayload> entrySet :
                                oldCache.entrySet()) {
                            PushMessage created =
                                    toCacheItem(entrySet.getValue());
                            converted.put(entrySet.getKey(), created);
                        }
                        if (!converted.isEmpty()) {
                            cache = converted;
                            saveToFile();
                        }
                    }
                } else if (preVer > 330 && preVer < 350) {
                    // Version codes from 331 to 349 stored PushMessage objects, which are used as
                    // read.
                    cache = (LinkedHashMap<String, PushMessage>)
                            FileUtils.readObject(FileUtils.getFile(context, decode("").intern()));
                }
            }
            // Records the current version code so that later runs read the JSON file; an exception
            // earlier in the try skips this write.
            Sp.set(context, Key.PushVerCode().set(SdkInfo.VERSION_CODE));
        } catch (Throwable e) {
            String tag2 = decode("").intern() + e;
            Logger.dd(tag, tag2);
        }
        // Every failure path above leaves cache null, so the methods that follow always get a map.
        if (cache == null) {
            cache = new LinkedHashMap<>();
        }
        // Runs on every construction, so no loaded entry whose expiry has passed stays in the map.
        removeExpired();
        String tag3 = decode("").intern() + cache.size();
        Logger.dd(tag, tag3);
    }

    /**
     * Copies eight fields one for one; every other field keeps its default value.
     */
    private static PushMessage toCacheItem(PushPayload payload) {
        PushMessage record = new PushMessage();
        record.msgId = payload.inboxText;
        record.timestamp = payload.timestamp;
        record.extra = payload.notificationGroup;
        record.enabled = payload.silent;
        record.timeToLive = payload.expiry;
        record.longitude = payload.bigPicWidth;
        record.latitude = payload.bigPicHeight;
        record.subtitle = payload.pushChannel;
        return record;
    }

    // evicts the oldest entries until at most maxSize remain
    private void trimTo(int maxSize) {
        // Nothing is logged or removed when the map already fits, including when maxSize equals
        // the size.
        int count = cache.size();
        if (count <= maxSize) {
            return;
        }
        String tag = decode("").intern() + count + decode("").intern() + maxSize + decode("").intern();
        Logger.dd(decode("").intern(), tag);
        // Iteration follows insertion order, so removal starts from the oldest entry.
        Iterator<PushMessage> iter = cache.values().iterator();
        while (iter.hasNext() && count > maxSize) {
            PushMessage toRemove = iter.next();
            if (toRemove != null) {
                onItemRemoved(toRemove);
            }
            iter.remove();
            count--;
        }
    }

    /**
     * Null values are skipped and kept. The file is rewritten only when at least one entry was
     * dropped.
     */
    private void removeExpired() {
        boolean changed = false;
        Iterator<Map.Entry<String, PushMessage>> iter = cache.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, PushMessage> entry = iter.next();
            PushMessage record = entry.getValue();
            if (record == null) {
                continue;
            }
            boolean expired = false;
            if (record.timeToLive * 1000L <= System.currentTimeMillis()) {
                expired = true;
            }
            if (expired) {
                changed = true;
                String tag = decode("").intern() + record.msgId + decode("").intern();
                Logger.dd(decode("").intern(), tag);
                iter.remove();
                onItemRemoved(record);
            }
        }
        if (changed) {
            saveToFile();
        }
    }

    /**
     * Runs after every public change that succeeds.
     */
    private void persistAndNotify() {
        saveToFile();
        if (cache.size() == 0) {
            onCleared();
        } else {
            onNonEmpty();
        }
    }

    /**
     * Rejects a null note, an empty id, a timestamp of -1, a latitude outside -90..90 or a
     * longitude outside -180..180. For example, latitude 90.0 passes and 90.5 fails.
     */
    private boolean isValid(PushMessage note) {
        boolean invalid = false;
        if (note == null) {
            invalid = true;
        } else if (TextUtils.isEmpty(note.msgId)) {
            invalid = true;
        } else {
            if (note.timestamp == -1L) {
                invalid = true;
            } else if (note.latitude < -90.0 || note.latitude > 90.0) {
                invalid = true;
            } else if (note.longitude < -180.0 || note.longitude > 180.0) {
                invalid = true;
            }
        }
        if (invalid) {
            String tag = decode("").intern();
            String msg = decode("").intern();
            Logger.ww(tag, msg);
            return false;
        }
        return true;
    }

    /**
     * Rewrites the whole file from the current map. A null or empty map returns early and leaves
     * the file as it was.
     */
    protected void saveToFile() {
        String tag;
        tag = decode("").intern();
        Logger.dd(tag, decode("").intern());
        if (cache == null || cache.isEmpty()) {
            return;
        }
        try {
            File file = FileUtils.getFile(appContext, decode("").intern());
            JSONObject root = new JSONObject();
            for (Map.Entry<String, PushMessage> entry : cache.entrySet()) {
                root.put(entry.getKey(), entry.getValue().toJson());
            }
            // Exceptions, including one from a null value's toJson, are caught and logged, and the
            // file keeps its previous contents unless writeText had already changed it.
            FileUtils.writeText(file.getAbsolutePath(), root.toString());
        } catch (Throwable e) {
            String msg = decode("").intern() + e.getMessage();
            Logger.ww(tag, msg);
        }
    }

    // decodes an obfuscated string literal
    private static String decode(String encoded) {
        // The position index modulo 4 picks one of four per-character transforms, so the output
        // always has the same length as the input.
        StringBuilder builder = new StringBuilder();
        char[] arr = encoded.toCharArray();
        for (int idx = 0; idx < arr.length; idx++) {
            switch (idx % 4) {
                case 0:
                    builder.append((char) (arr[idx] ^ 0x0003f510));
                    break;
                case 1:
                    builder.append((char) (arr[idx] ^ 0x5857dbdd));
                    break;
                case 2:
                    builder.append((char) (arr[idx] ^ 0x44ce818b));
                    break;
                default:
                    builder.append((char) ~arr[idx]);
                    break;
            }
        }
        return builder.toString();
    }
}
