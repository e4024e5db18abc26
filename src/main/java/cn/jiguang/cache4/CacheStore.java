/*
 * Reads and writes typed values in Android SharedPreferences files described by CacheKey objects,
 * which carry a file name, a key, a value or default, and encryption and clearable flags. Opened
 * preference objects are kept in a process-wide map by file name. The first time a given name is
 * opened, openPreferences may move values between that file and other files or keys through
 * migrateValue, which reads via loadValue and writes via commitItems. loadValue returns the stored
 * value, decrypting non-empty strings for encrypted keys, and writes it back into the key's value
 * field. commitItems encrypts such strings before storing and commits each touched file once.
 */
package cn.jiguang.cache4;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import cn.jiguang.device.CipherUtils;
import cn.jiguang.internal.JConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CacheStore {
    /**
     * Shared by every call in the process; entries are added when a file name is first opened and
     * are never removed, so later opens of the same name skip the migration block in
     * openPreferences.
     */
    private static final Map<String, SharedPreferences> preferenceCache = new ConcurrentHashMap<>();

    /**
     * loadValue only overwrites key.value when it finds something, so a missing entry yields
     * whatever key.value held before, normally the key's default; a found value is returned and
     * also left in key.value.
     */
    public static <T> T getValue(Context context, CacheKey<T> key) {
        T result = loadValue(context, key);
        return result == null ? key.value : result;
    }

    /**
     * The default's runtime type picks the typed getter, so a null default, or one of another
     * type, falls through every branch and yields null even when the key exists. A stored value of
     * a different type makes the getter throw, which is caught and also turned into null; the
     * default passed to the getter is never the result, since contains has already been checked.
     */
    private static <T> T readPreference(SharedPreferences preferences, String key, T defaultValue) {
        if (preferences != null && preferences.contains(key)) {
            try {
                if (defaultValue instanceof Boolean) {
                    return (T) (Boolean) preferences.getBoolean(key, (Boolean) defaultValue);
                } else if (defaultValue instanceof String) {
                    return (T) preferences.getString(key, (String) defaultValue);
                } else if (defaultValue instanceof Integer) {
                    return (T) (Integer) preferences.getInt(key, (Integer) defaultValue);
                } else if (defaultValue instanceof Long) {
                    return (T) (Long) preferences.getLong(key, (Long) defaultValue);
                } else if (defaultValue instanceof Float) {
                    return (T) (Float) preferences.getFloat(key, (Float) defaultValue);
                }
            } catch (Throwable throwable) {
                return null;
            }
        }
        return null;
    }

    // Copies the source's stored value into the target when the target has none, then removes it from the source.
    private static <T> void migrateValue(Context context, CacheKey<T> target, CacheKey<T> source) {
        // At the call sites target is the old-location key and source the relocated copy, so
        // values flow back into the old location. loadValue fills source.value as a side effect,
        // which is what the copy below reads. Setting source.value to null makes commitItems
        // remove the source entry. If target already holds a value, nothing is written and the
        // source is left in place.
        if (loadValue(context, target) == null) {
            if (loadValue(context, source) != null) {
                target.value = source.value;
                commitItems(context, target);
                source.value = null;
                commitItems(context, source);
            }
        }
    }

    /**
     * Does nothing for a null or empty name. apply writes to disk asynchronously, and the cached
     * SharedPreferences object for the name stays in the map, reflecting the cleared contents.
     */
    public static void clearPreferences(Context context, String preferenceName) {
        SharedPreferences preferences = openPreferences(context, preferenceName);
        if (preferences != null) {
            preferences.edit().clear().apply();
        }
    }

    /**
     * Items are grouped by file name so each file gets one editor and one synchronous commit after
     * all puts, even when several items share a file; for duplicate keys in one file the later
     * item wins. For example, two items in file A and one in file B give two commits. An item
     * whose file name is empty gets no editor and is skipped, and values of unsupported types are
     * skipped silently.
     */
    public static void commitItems(Context context, CacheKey<?>... items) {
        if (items.length > 0) {
            Map<String, SharedPreferences.Editor> cachedEditors = new HashMap<>();
            for (CacheKey<?> item : items) {
                SharedPreferences.Editor editor = cachedEditors.get(item.fileName);
                if (editor == null) {
                    SharedPreferences preferences = openPreferences(context, item.fileName);
                    if (preferences != null) {
                        editor = preferences.edit();
                        cachedEditors.put(item.fileName, editor);
                    }
                }
                String key = item.key;
                Object data = item.value;
                boolean encrypted = item.encrypted;
                if (editor != null) {
                    // A null value deletes the key rather than storing anything, which
                    // migrateValue relies on to clear the source.
                    if (data == null) {
                        editor.remove(key);
                    } else if (data instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) data);
                    } else if (data instanceof String) {
                        // Empty strings are stored as plain text; loadValue likewise skips
                        // decryption for empty strings, so the pair round-trips.
                        if (encrypted) {
                            String value = (String) data;
                            if (value.length() > 0) {
                                data = CipherUtils.encryptString(value);
                            }
                        }
                        editor.putString(key, (String) data);
                    } else if (data instanceof Integer) {
                        editor.putInt(key, (Integer) data);
                    } else if (data instanceof Long) {
                        editor.putLong(key, (Long) data);
                    } else if (data instanceof Float) {
                        editor.putFloat(key, (Float) data);
                    }
                }
            }
            for (SharedPreferences.Editor editor : cachedEditors.values()) {
                editor.commit();
            }
        }
    }

    /**
     * Returns null for an empty name or when JConstants.getAppContext gives null, without caching
     * anything, so a later call can retry.
     */
    private static SharedPreferences openPreferences(Context context, String preferenceName) {
        if (TextUtils.isEmpty(preferenceName)) {
            return null;
        } else {
            SharedPreferences preferences = preferenceCache.get(preferenceName);
            if (preferences == null) {
                Context pluginCtx = JConstants.getAppContext(context);
                if (pluginCtx != null) {
                    preferences = pluginCtx.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
                    // Caching before the migration check means nested openPreferences calls for
                    // the same name, reached through getValue, loadValue or migrateValue, find
                    // this instance instead of running the block again.
                    preferenceCache.put(preferenceName, preferences);
                    String packageName = getValue(pluginCtx, CacheKey.migrationCheckKey());
                    // Migration runs only when the stored check value is empty or begins with the
                    // decoded prefix; otherwise the file is returned as opened.
                    if (TextUtils.isEmpty(packageName) || packageName.startsWith(deobfuscate("\u3adc\u1e09").intern())) {
                        // The file name given to most of the relocated copies below.
                        String packageName1 = deobfuscate("\u3a8e\u1e49\u6b7d\uff95\u3a9d\u1e52\u6b20\uff97\u3ac3\u1e46\u6b3d\uff9b\u3a9f\u1e48\u6b3a\uff9b\u3ac3\u1e52\u6b20\uff9a\u3a9f\u1e09\u6b23\uff8d\u3a82\u1e41\u6b3a\uff93\u3a88").intern();
                        CacheKey oldKey;
                        CacheKey newKey;
                        // Each branch pairs a freshly built key at its usual location with a
                        // second copy whose file name or key name is changed. It migrates the
                        // first pairs inline and leaves the last pair in oldKey and newKey for the
                        // shared migrateValue call after the branches.
                        if (preferenceName.equals(CacheKey.sharedProfileName)) {
                            oldKey = CacheKey.firstSharedProfileKey();
                            newKey = CacheKey.firstSharedProfileKey();
                            newKey.fileName = packageName1;
                            migrateValue(pluginCtx, oldKey, newKey);
                            oldKey = CacheKey.secondSharedProfileKey();
                            newKey = CacheKey.secondSharedProfileKey();
                            newKey.fileName = packageName1;
                            migrateValue(pluginCtx, oldKey, newKey);
                            oldKey = CacheKey.thirdSharedProfileKey();
                            newKey = CacheKey.thirdSharedProfileKey();
                            newKey.fileName = packageName1;
                        } else {
                            String profileName1 = deobfuscate("\u3a8e\u1e49\u6b7d\uff95\u3a84\u1e40\u6b26\uff9e\u3a83\u1e40\u6b7d\uff8c\u3a89\u1e4c\u6b7d\uff8a\u3a9e\u1e42\u6b21\uffd1\u3a9e\u1e42\u6b27\uffd1\u3a9d\u1e55\u6b3c\uff99\u3a84\u1e4b\u6b36").intern();
                            if (preferenceName.equals(profileName1)) {
                                oldKey = CacheKey.firstLegacyProfileKey();
                                newKey = CacheKey.firstLegacyProfileKey();
                                newKey.fileName = deobfuscate("\u3a8e\u1e49\u6b7d\uff95\u3a9d\u1e52\u6b20\uff97\u3ac3\u1e57\u6b21\uff9a\u3a8b\u1e42\u6b21\uff9a\u3a83\u1e44\u6b36\uff8c\u3ac3\u1e51\u6b61").intern();
                                migrateValue(pluginCtx, oldKey, newKey);
                                oldKey = CacheKey.secondLegacyProfileKey();
                                newKey = CacheKey.secondLegacyProfileKey();
                                newKey.value = packageName1;
                            } else {
                                String profileName2 = deobfuscate("\u3a8e\u1e49\u6b7d\uff95\u3a84\u1e40\u6b26\uff9e\u3a83\u1e40\u6b7d\uff8c\u3a89\u1e4c\u6b7d\uff8a\u3a9e\u1e42\u6b21\uffd1\u3a9e\u1e42\u6b27\uffd1\u3a9d\u1e55\u6b3c\uff99\u3a84\u1e4b\u6b36").intern();
                                String newKeyName;
                                if (preferenceName.equals(profileName2)) {
                                    oldKey = CacheKey.firstRenamedShareKey();
                                    newKey = CacheKey.firstRenamedShareKey();
                                    newKey.fileName = packageName1;
                                    newKey.key = deobfuscate("\u3a89\u1e42\u6b25\uff96\u3a8e\u1e42\u6b0c\uff8a\u3a84\u1e43").intern();
                                    migrateValue(pluginCtx, oldKey, newKey);
                                    oldKey = CacheKey.secondRenamedShareKey();
                                    newKey = CacheKey.secondRenamedShareKey();
                                    newKey.fileName = packageName1;
                                    newKey.key = deobfuscate("\u3a89\u1e42\u6b25\uff96\u3a8e\u1e42\u6b0c\uff8d\u3a88\u1e40\u6b3a\uff8c\u3a99\u1e55\u6b32\uff8b\u3a84\u1e48\u6b3d\uffa0\u3a84\u1e43").intern();
                                    migrateValue(pluginCtx, oldKey, newKey);
                                    oldKey = CacheKey.thirdRenamedShareKey();
                                    newKey = CacheKey.thirdRenamedShareKey();
                                    newKey.fileName = packageName1;
                                    newKeyName = deobfuscate("\u3a89\u1e42\u6b25\uff96\u3a8e\u1e42\u6b0c\uff8f\u3a8c\u1e54\u6b20\uff88\u3a82\u1e55\u6b37").intern();
                                    newKey.key = newKeyName;
                                } else {
                                    String profileName3 = deobfuscate("\u3a8e\u1e49\u6b7d\uff95\u3a84\u1e40\u6b26\uff9e\u3a83\u1e40\u6b7d\uff8c\u3a89\u1e4c\u6b7d\uff9e\u3a89\u1e43\u6b21\uff9a\u3a9e\u1e54").intern();
                                    if (preferenceName.equals(profileName3)) {
                                        oldKey = CacheKey.firstRelocatedKey();
                                        newKey = CacheKey.firstRelocatedKey();
                                        newKey.fileName = packageName1;
                                        newKey.key = deobfuscate("\u3a8e\u1e48\u6b3d\uff91").intern();
                                        migrateValue(pluginCtx, oldKey, newKey);
                                        oldKey = CacheKey.secondRelocatedKey();
                                        newKey = CacheKey.secondRelocatedKey();
                                        newKey.fileName = packageName1;
                                        newKeyName = deobfuscate("\u3a9e\u1e55\u6b25").intern();
                                        newKey.key = newKeyName;
                                    } else {
                                        String profileName4 = CacheKey.preferencesFileName;
                                        // A file name matching none of the known names returns
                                        // immediately, so the shared migration call below is
                                        // reached only from a matched branch.
                                        if (!preferenceName.equals(profileName4)) {
                                            return preferences;
                                        }
                                        oldKey = CacheKey.firstRenamedLocalKey();
                                        newKey = CacheKey.firstRenamedLocalKey();
                                        // Here only the key name differs; both keys stay in the
                                        // same file.
                                        newKey.key = deobfuscate("\u3a89\u1e42\u6b25\uff96\u3a8e\u1e42\u6b0c\uff8d\u3a88\u1e40\u6b3a\uff8c\u3a99\u1e42\u6b21\uff9a\u3a89\u1e78\u6b32\uff8f\u3a9d\u1e4c\u6b36\uff86").intern();
                                        migrateValue(pluginCtx, oldKey, newKey);
                                        oldKey = CacheKey.secondRenamedLocalKey();
                                        newKey = CacheKey.secondRenamedLocalKey();
                                        newKeyName = deobfuscate("\u3a84\u1e4a\u6b36\uff96").intern();
                                        newKey.key = newKeyName;
                                    }
                                }
                            }
                        }
                        migrateValue(pluginCtx, oldKey, newKey);
                    }
                }
            }
            return preferences;
        }
    }

    /**
     * The lookup's default is key.value, so readPreference only returns non-null when the key
     * exists with a matching type.
     */
    public static <T> T loadValue(Context context, CacheKey<T> key) {
        T result = readPreference(openPreferences(context, key.fileName), key.key, key.value);

        // For clearable keys a miss is retried by asking the context for the file directly rather
        // than through preferenceCache. On API 11 and above the file is first requested with
        // MODE_MULTI_PROCESS, under which Android rechecks the file on disk before the
        // MODE_PRIVATE request reads it.
        if (result == null && key.clearable) {
            String fileName = key.fileName;
            Context pluginCtx = JConstants.getAppContext(context);
            SharedPreferences preference = null;
            if (pluginCtx != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    pluginCtx.getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS);
                }
                preference = pluginCtx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            }
            result = readPreference(preference, key.key, key.value);
        }

        if (result != null) {
            // Decryption applies only to non-empty strings of encrypted keys, matching
            // commitItems. The plain text is what lands in key.value, so a later commitItems with
            // the same key encrypts it again.
            if (key.encrypted && result instanceof String) {
                String value = (String) result;
                if (value.length() > 0) {
                    result = (T) CipherUtils.decryptString(value);
                }
            }
            // Storing the result in the key is the side effect that getValue and migrateValue rely
            // on.
            key.value = result;
            return result;
        }
        return null;
    }

    // Decodes the strings embedded in this class.
    private static String deobfuscate(String string) {
        // Each char is XORed with a constant chosen by its position modulo 4, and each fourth char
        // is bit-inverted instead; the cast to char keeps only the low 16 bits of each int
        // constant. For example, index 5 gives 5 % 4 = 1 and uses the second constant. The output
        // always has the same length as the input.
        StringBuilder sb = new StringBuilder();
        char[] chars = string.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x43aed));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x58731e27));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x87426b53));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
