/*
 * Reads the host app's requested permissions from the package manager and reports them in batches.
 * clearCache loads the permission array into an instance field, and flush later consumes it, so
 * clearCache must run first or flush logs a warning and sends nothing. flush splits the list into
 * parts and formats each part with the total count, part number, app key and last report
 * timestamp. Each part becomes a JSON event that is handed to the reporting helpers. decode turns
 * the encoded string literals used for tags, messages, keys and formats into text at run time.
 */
package cn.jiguang.cache3;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jiguang.availability.AppIdentity;
import cn.jiguang.o.BaseCollector;
import cn.jiguang.o.ObjectUtils;
import cn.jiguang.device2.DataReporter;
import cn.jiguang.log2.Logger2;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collect Application Permissions.
 */
public class PermissionCollector extends BaseCollector {

    /**
     * Lazily created shared instance; volatile, so a thread that sees it non-null also sees a
     * fully built object.
     */
    private static volatile PermissionCollector instance;
    private Context context;
    /**
     * Requested permissions loaded by clearCache, then set to null after flush or when loading
     * fails; null or empty means nothing to report.
     */
    private String[] permissions;

    public static PermissionCollector getInstance() {
        if (instance == null) {
            synchronized (PermissionCollector.class) {
                instance = new PermissionCollector();
            }
        }
        return instance;
    }

    // Decodes an obfuscated string constant.
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            // The transform cycles with the character position modulo 4: positions 0, 1 and 2 are
            // XORed with their own constant, and position 3 is bitwise inverted; the cast to char
            // keeps only the low 16 bits.
            switch (index % 4) {
                case 0:
                    {
                        builder.append((char) (chars[index] ^ 0x2bf80));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (chars[index] ^ 0x56c927c4));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (chars[index] ^ 0xdee52b40));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~chars[index]);
                        break;
                    }
            }
        }
        return builder.toString();
    }

    @Override
    protected final String getName(Context context) {
        // Stores the supplied context in the field as a side effect of returning the name.
        this.context = context;
        return decode("\ubfca\u2785\u2b30\uff8f\ubfd0\u27a1\u2b32\uff92\ubfe9\u27b7\u2b33\uff96\ubfef\u27aa").intern();
    }

    @Override
    protected final void clearCache(Context context, String key) {
        final String TAG = decode("\ubfca\u2785\u2b30\uff8f\ubfd0\u27a1\u2b32\uff92\ubfe9\u27b7\u2b33\uff96\ubfef\u27aa").intern();
        try {
            final PackageManager pm = context.getPackageManager();
            // GET_PERMISSIONS is required for requestedPermissions to be filled in.
            final PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            this.permissions = pi.requestedPermissions;
            // A null or empty result is only logged and the field keeps it, so flush will then
            // warn and return.
            if (permissions == null || permissions.length <= 0) {
                Logger2.debug(TAG, decode("\ubfe3\u27ab\u2b2c\uff93\ubfe5\u27a7\u2b34\uffdf\ubfe6\u27a5\u2b29\uff93\ubfe5\u27a0").intern());
            } else {
                Logger2.debug(TAG,
                        new StringBuilder(decode("\ubfe3\u27ab\u2b2c\uff93\ubfe5\u27a7\u2b34\uffdf\ubff3\u27b1\u2b23\uff9c\ubfe5\u27b7\u2b33\uffc5").intern())
                                .append(Arrays.toString(permissions)).toString());
            }
        } catch (Throwable e) {
            // Any failure, including a missing package entry, drops earlier data so flush reports
            // nothing stale.
            permissions = null;
            Logger2.warn(TAG,
                    new StringBuilder(decode("\ubfe3\u27ab\u2b2c\uff93\ubfe5\u27a7\u2b34\uffdf\ubff4\u27ac\u2b32\uff90\ubff7\u27a5\u2b22\uff93\ubfe5\u27fe").intern())
                            .append(e.getMessage()).toString());
        }
    }

    @Override
    protected final void flush(Context context, String key) {
        final String TAG = decode("\ubfca\u2785\u2b30\uff8f\ubfd0\u27a1\u2b32\uff92\ubfe9\u27b7\u2b33\uff96\ubfef\u27aa").intern();
        if (permissions == null || permissions.length == 0) {
            Logger2.warn(TAG,
                    decode("\ubff4\u27ac\u2b25\uff8d\ubfe5\u27e4\u2b21\uff8d\ubfe5\u27e4\u2b2e\uff90\ubfa0\u27a0\u2b21\uff8b\ubfe1\u27e4\u2b34\uff90\ubfa0\u27b6\u2b25\uff8f\ubfef\u27b6\u2b34").intern());
            return;
        }
        final int total = permissions.length;
        final String jsonArrayPrefix = decode("\ubfdb").intern();
        StringBuilder snd = new StringBuilder(jsonArrayPrefix);
        final String appKey = AppIdentity.getAppKey(context);
        final long lastTimestamp = DataReporter.getLastTimestamp(context);
        int index = 0;
        int entryIndex = 0;
        int partIndex = 0;
        // Example: 120 short names give three packets with partIndex 0, 1 and 2, holding 50, 50
        // and 20 entries, and each packet carries total 120.
        while (index < total) {
            final String permission = permissions[index];
            final String delimiter = decode("\ubfa2").intern();
            // The first entry of a part gets only the delimiter before it; each later entry gets
            // the separator first.
            if (entryIndex == 0) {
                snd.append(delimiter);
            } else {
                snd.append(decode("\ubfac\u27e6").intern());
            }
            snd.append(permission);
            snd.append(delimiter);
            index++;
            // A part closes after 50 entries, once its text passes 1000 characters, or at the last
            // permission. The length test runs after appending, so a part can exceed 1000 by one
            // entry.
            if (++entryIndex < 50 && snd.length() <= 1000 && index != total) {
                continue;
            }
            // calc reporter packet
            snd.append(decode("\ubfdd").intern());
            // Arguments fill the format in order: total count, part number, app key, last
            // timestamp, part text.
            final String packet = String.format(Locale.ENGLISH,
                    decode("\ubffb\u27e6\u2b34\uff90\ubff4\u27a5\u2b2c\uffdd\ubfba\u27e1\u2b24\uffd3\ubfa2\u27b4\u2b21\uff98\ubfe5\u27e6\u2b7a\uffda\ubfe4\u27e8\u2b62\uff8c\ubfe5\u27aa\u2b24\uff9a\ubff2\u27ad\u2b24\uffdd\ubfba\u27e6\u2b65\uff8c\ubfa2\u27e8\u2b62\uff8a\ubfe9\u27a0\u2b62\uffc5\ubfa5\u27b7\u2b6c\uffdd\ubff0\u27a1\u2b32\uff92\ubfe9\u27b7\u2b33\uff96\ubfef\u27aa\u2b1f\uff93\ubfe9\u27b7\u2b34\uffdd\ubfba\u27e1\u2b33\uff82").intern(),
                    total, partIndex, appKey, lastTimestamp, snd.toString());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(decode("\ubfe4\u27a5\u2b34\uff9e").intern(), packet);
            } catch (JSONException e) {
                // After a failed put, the event is still reported with whatever the object holds.
                Logger2.warn(TAG,
                        new StringBuilder(decode("\ubff0\u27a5\u2b23\uff94\ubfe1\u27a3\u2b25\uffdf\ubfea\u27b7\u2b2f\uff91\ubfa0\u27a1\u2b38\uff9c\ubfe5\u27b4\u2b34\uff96\ubfef\u27aa\u2b7a").intern())
                                .append(e.getMessage()).toString());
            }
            // Report data.
            DataReporter.fillReportFields(context, jsonObject,
                    decode("\ubfe1\u27aa\u2b24\uff8d\ubfef\u27ad\u2b24\uffa0\ubff0\u27a1\u2b32\uff92\ubfe9\u27b7\u2b33\uff96\ubfef\u27aa\u2b33").intern());
            ObjectUtils.reportEvent(context, (Object) jsonObject);
            // The base flush runs once per packet, not once per call.
            super.flush(context, key);
            partIndex++;
            // Resetting the builder and counter makes the next part start with the prefix and the
            // first-entry delimiter rule.
            snd = new StringBuilder(jsonArrayPrefix);
            entryIndex = 0;
        }
        // Clearing the field means a second flush without a new clearCache sends nothing.
        permissions = null;
    }

    @Override
    protected final boolean isStartEnabled() {
        Logger2.debug(decode("\ubfca\u2785\u2b30\uff8f\ubfd0\u27a1\u2b32\uff92\ubfe9\u27b7\u2b33\uff96\ubfef\u27aa").intern(),
                decode("\ubfe6\u27ab\u2b32\uffdf\ubfe7\u27ab\u2b2f\uff98\ubfec\u27a1\u2b10\uff93\ubfe1\u27bd\u2b7a\uff99\ubfe1\u27a8\u2b33\uff9a").intern());
        // Always enabled; the log line is the only other effect.
        return true;
    }
}
