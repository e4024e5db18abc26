/*
 * Keeps a cached file per message and checks it before handing it out, and serves string entries
 * from a static map of bundles keyed by integer id. A message record is stored as a preference
 * string under an id: setInfoString writes it, readFileInfo parses it, and getFile combines that
 * with checkFile, which returns the file only if its digest matches. deleteFile clears the stored
 * record and removes the file. The bundle map is filled once when the class loads and is then read
 * by getInfoString.
 */
package cn.jiguang.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.internal.ActionManager;
import cn.jiguang.internal.JConstants;
import cn.jiguang.log.Logger2;
import cn.jiguang.message.PushMessage;
import cn.jiguang.net.FileDigest;
import cn.jiguang.net.Base64Helper;
import cn.jiguang.net.PreferenceStore;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CacheFileHelper {
    /**
     * Shared, thread-safe map from id to bundle; as a ConcurrentHashMap it throws on null keys or
     * values, so a null entry from the loaded info makes putAll throw and the rest of the startup
     * fill is skipped.
     */
    private static Map<Integer, Bundle> bundleMap = new ConcurrentHashMap();

    public static File getFile(Context context, int id) {
        try {
            // The stored record for this id is parsed and passed on; any failure, including one
            // from parsing, is logged as a warning and turns into null.
            return checkFile(context, readFileInfo(context, id), true);
        } catch (Throwable e) {
            String message = deobfuscate("\u292f\u7612\uaa78\uffb6\u2901\u7611\uaa2c\uff9a\u293a\u7605\uaa63\uff8d\u2972").intern() + e.getMessage();
            Logger2.warn(deobfuscate("\u2918\u763f").intern(), message);
            return null;
        }
    }

    // Returns the cached file only when it is readable and its digest matches the expected one.
    public static File checkFile(Context context, PushMessage pushMessage, boolean verify) {
        String tag = deobfuscate("\u2918\u763f").intern();
        if (pushMessage == null) {
            return null;
        } else {
            boolean valid = false;

            try {
                // The url field plays two roles here: it helps locate the cache file and is later
                // compared to the file's digest. If the lookup returns null, the exists call below
                // throws and the catch returns null.
                File file = CacheFiles.getCacheFile(context, pushMessage.url, pushMessage.code, pushMessage.level);
                StringBuilder fileLog = new StringBuilder();
                fileLog.append(deobfuscate("\u2938\u7631\uaa36").intern());
                fileLog.append(file);
                Logger2.debug(tag, fileLog.toString());
                String checkTag = deobfuscate("\u2918\u763e\uaa59").intern();
                if (file.exists() && file.canRead()) {
                    // A missing or unreadable file, an empty url or an empty digest each leaves
                    // valid false, so the method returns null without deleting anything.
                    if (TextUtils.isEmpty(pushMessage.url)) {
                        Logger2.error(checkTag, deobfuscate("\u2938\u7657\uaa41\uffdf\u292d\u7605\uaa7e\uff90\u293a\u7659").intern());
                    } else {
                        String digest = FileDigest.digestFile(file.getAbsolutePath());
                        if (TextUtils.isEmpty(digest)) {
                            Logger2.error(checkTag, deobfuscate("\u292f\u7657\uaa7c\uffdf\u2905\u7657\uaa6a\uffd1").intern());
                        } else if (pushMessage.url.equalsIgnoreCase(digest)) {
                            valid = true;
                        } else {
                            // A file whose digest differs is removed, so the next lookup for the
                            // same message finds no file rather than the stale content.
                            file.delete();
                            StringBuilder mismatchLog = new StringBuilder();
                            mismatchLog.append(deobfuscate("\u2938\u7657\uaa41\uffdf\u2926\u7618\uaa78\uffdf\u2925\u765b\uaa2c\uff9c\u2968\u761a\uaa36\uffdf").intern());
                            mismatchLog.append(pushMessage.url);
                            mismatchLog.append(deobfuscate("\u2964\u7657\uaa6e\uffdf\u292e\u7657\uaa61\uffc5").intern());
                            mismatchLog.append(digest);
                            Logger2.error(checkTag, mismatchLog.toString());
                        }
                    }
                } else {
                    StringBuilder unreadableLog = new StringBuilder();
                    unreadableLog.append(deobfuscate("\u2938\u7657\uaa36").intern());
                    unreadableLog.append(file.getAbsolutePath());
                    unreadableLog.append(deobfuscate("\u2968\u7619\uaa63\uff8b\u2966").intern());
                    Logger2.error(checkTag, unreadableLog.toString());
                }

                return valid ? file : null;
            } catch (Throwable e) {
                StringBuilder errorLog = new StringBuilder();
                errorLog.append(deobfuscate("\u292f\u763e\uaa4a\uffdf\u292d\u7605\uaa7e\uff90\u293a\u764d").intern());
                errorLog.append(e.getMessage());
                Logger2.debug(tag, errorLog.toString());
                return null;
            }
        }
    }

    public static String getInfoString(int id, int type) {
        String key;
        if (type == 0) {
            key = deobfuscate("\u2921\u7614").intern();
        } else if (type == 1) {
            key = deobfuscate("\u2921\u7611").intern();
        } else if (type == 2) {
            key = deobfuscate("\u2921\u7611\uaa6a").intern();
        } else if (type == 3) {
            key = deobfuscate("\u292c\u7614").intern();
        } else if (type == 4) {
            key = deobfuscate("\u292b\u7618\uaa68\uff9a").intern();
        } else {
            StringBuilder typeLog = new StringBuilder();
            typeLog.append(deobfuscate("\u293d\u7619\uaa67\uff90\u293f\u7619\uaa2c\uff8b\u2931\u7607\uaa69\uffc5").intern());
            typeLog.append(type);
            Logger2.warn(deobfuscate("\u2918\u763f").intern(), typeLog.toString());
            // Unknown types give an empty string, while a known type whose key the bundle lacks
            // gives null from getString.
            return "";
        }

        // Only ids present in the map have a bundle; in initBundles that is id 1 plus whatever the
        // loaded info supplied.
        if (bundleMap.containsKey(id)) {
            Bundle bundle = (Bundle) bundleMap.get(id);
            return bundle.getString(key);
        } else {
            return "";
        }
    }

    private static void initBundles() {
        try {
            Map pluginInfo = ActionManager.getInstance().loadPInfo();
            // Loaded entries go in first, so the bundle built below replaces any loaded entry with
            // id 1.
            bundleMap.putAll(pluginInfo);
            Bundle bundle = new Bundle();
            bundle.putInt(deobfuscate("\u2938\u761e\uaa68").intern(), 1);
            StringBuilder version = new StringBuilder();
            version.append("");
            // The empty-string append turns the integer version into text for the type-4 key.
            version.append(JConstants.SDK_VERSION_INT);
            bundle.putString(deobfuscate("\u292b\u7618\uaa68\uff9a").intern(), version.toString());
            String firstValue = Base64Helper.decodeBase64(deobfuscate("\u2911\u7645\uaa38\uff8a\u292b\u7634\uaa39\uff8e\u2929\u7620\uaa68\uffce\u2911\u7620\uaa39\uff91\u2904\u761c\uaa7c\uffbb\u292a\u7644\uaa46\uff93\u291b\u7630\uaa5a\uff8c\u292b\u7630\uaa5a\uff86").intern());
            bundle.putString(deobfuscate("\u2921\u7614").intern(), firstValue);
            // If this class cannot be loaded, the Throwable is swallowed and no bundle for id 1 is
            // stored, so every getInfoString call for id 1 returns an empty string.
            Class targetClass = Class.forName(Base64Helper.decodeBase64(deobfuscate("\u2911\u7645\uaa38\uff8a\u2929\u761a\uaa60\uff91\u292c\u7620\uaa4a\uff8a\u2912\u760e\uaa39\uff8f\u292a\u7619\uaa5e\uff93\u292b\u761a\uaa39\uff97\u292a\u7634\uaa39\uffb4\u2919\u7645\uaa35\uff86\u2912\u7622\uaa60\uff8a\u292c\u7630\uaa5a\uff86\u292a\u761a\uaa4a\uff8c\u291b\u7630\uaa5a\uff8c\u292b\u7630\uaa5a\uff86").intern()));
            bundle.putString(deobfuscate("\u2921\u7611").intern(), targetClass.getCanonicalName());
            Field[] fields = targetClass.getDeclaredFields();
            int count = fields.length;

            // Looks for the first declared field of the expected type
            for (int index = 0; index < count; ++index) {
                Field field = fields[index];
                Class fieldType = field.getType();
                String typeName = Base64Helper.decodeBase64(deobfuscate("\u2911\u7645\uaa38\uff8a\u2929\u761a\uaa60\uff91\u292c\u7620\uaa4a\uff8a\u2912\u760e\uaa39\uff8f\u292a\u7619\uaa5e\uff93\u292b\u761a\uaa39\uff97\u292a\u7634\uaa39\uffb4\u2919\u7645\uaa35\uff86\u2912\u7622\uaa64\uff93\u292a\u763f\uaa4e\uff93\u292b\u761c\uaa4a\uff95\u292c\u7630\uaa60\uff89\u292a\u7610").intern());
                // Fields are compared by the canonical name of their declared type; the first
                // match wins. With no match the type-2 key is never set and a type-2 lookup
                // returns null.
                if (fieldType.getCanonicalName().equals(typeName)) {
                    StringBuilder fieldLog = new StringBuilder();
                    fieldLog.append(deobfuscate("\u292e\u761e\uaa62\uff9b\u2968\u7611\uaa65\uff93\u292d\u7613\uaa2c\uff91\u2929\u761a\uaa69\uffc5").intern());
                    fieldLog.append(field.getName());
                    Logger2.debug(deobfuscate("\u2918\u763f").intern(), fieldLog.toString());
                    bundle.putString(deobfuscate("\u2921\u7611\uaa6a").intern(), field.getName());
                    break;
                }
            }

            String lastValue = Base64Helper.decodeBase64(deobfuscate("\u2911\u7645\uaa38\uff8a\u292b\u7634\uaa39\uff8e\u2929\u7620\uaa68\uffce\u2911\u7620\uaa39\uff91\u2904\u761c\uaa7c\uffbb\u292a\u7644\uaa46\uff93\u2919\u7645\uaa74\uff97\u292b\u7644\uaa42\uffb2\u292a\u7645\uaa4a\uff94\u2912\u762f\uaa45").intern());
            bundle.putString(deobfuscate("\u292c\u7614").intern(), lastValue);
            // The bundle becomes visible only here, after every value is set, so a failure at any
            // earlier step leaves id 1 absent rather than half filled.
            bundleMap.put(Integer.valueOf(1), bundle);
        } catch (Throwable e) {
        }

    }

    public static void setInfoString(Context context, int id, String value) {
        // Writes under the same key that readFileInfo reads, so a value stored here for an id is
        // what the next getFile for that id parses.
        PreferenceStore.putValue(context, id, deobfuscate("\u293d\u7604\uaa69").intern(), value);
    }

    static {
        // Runs once when the class is first used, so the map is filled before any getInfoString
        // call.
        initBundles();
    }

    public static void deleteFile(Context context, PushMessage pushMessage) {
        try {
            Logger2.debug(deobfuscate("\u2918\u763f").intern(), deobfuscate("\u292b\u761b\uaa69\uff9e\u293a\u7627\uaa60\uff8a\u292f\u761e\uaa62\uffd1\u2966\u7659").intern());
            // The stored record is cleared by writing an empty string into the slot named by the
            // message's code; a null message throws here and the catch ignores it silently.
            PreferenceStore.putValue(context, pushMessage.code, deobfuscate("\u293d\u7604\uaa69").intern(), "");
            File file = CacheFiles.getCacheFile(context, pushMessage.url, pushMessage.code, pushMessage.level);
            // The file is looked up with the same three fields checkFile uses, so the file removed
            // here is the one checkFile would have checked.
            if (file.exists()) {
                file.delete();
            }

        } catch (Throwable e) {
        }
    }

    public static PushMessage readFileInfo(Context context, int id) {
        // The id selects the preference slot; what parse returns for a missing or empty value
        // decides whether checkFile sees null.
        String info = PreferenceStore.getValue(context, id, deobfuscate("\u293d\u7604\uaa69").intern());
        return PushMessage.parse(info);
    }

    // Reverses the character masking applied to the string literals of this class.
    private static String deobfuscate(String masked) {
        StringBuilder result = new StringBuilder();
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            // Every character is changed with one of four operations picked by its index modulo 4:
            // XOR with the first, second or third constant for remainders 0, 1 and 2, and bitwise
            // NOT for remainder 3. The cast to char keeps only the low 16 bits of each result, and
            // applying the same step twice gives back the starting character.
            int position = index % 4;
            if (position == 0) {
                result.append((char) (chars[index] ^ 0x32948));
            } else if (position == 1) {
                result.append((char) (chars[index] ^ 0x58107677));
            } else if (position == 2) {
                result.append((char) (chars[index] ^ 0xeaa7aa0c));
            } else {
                result.append((char) ~chars[index]);
            }
        }
        return result.toString();
    }
}
