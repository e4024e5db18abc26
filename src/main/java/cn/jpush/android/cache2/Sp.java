/*
 * Maps Key settings onto SharedPreferences: get falls back to the key's default for an absent or
 * null name, and set picks the typed putter matching each value.
 */
package cn.jpush.android.cache2;

import android.content.Context;
import android.content.SharedPreferences;

/** Reads and writes the push module's typed settings (Key) in SharedPreferences. */
public final class Sp {

    private Sp() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, Key<T> key) {
        SharedPreferences prefs = context.getSharedPreferences(key.file, Context.MODE_PRIVATE);
        if (!prefs.contains(key.name)) {
            return key.defaultValue;
        }
        // The stored object is cast unchecked, so a name must always be written with T's type; a
        // mismatch surfaces as ClassCastException where the caller uses the value.
        Object stored = prefs.getAll().get(key.name);
        return stored == null ? key.defaultValue : (T) stored;
    }

    public static void set(Context context, Key<?>... keys) {
        for (Key<?> key : keys) {
            // Each key gets its own editor and synchronous commit, so keys in the same file are
            // written one by one, not together.
            SharedPreferences.Editor editor = context.getSharedPreferences(key.file, Context.MODE_PRIVATE).edit();
            Object value = key.value;
            if (value == null) {
                editor.remove(key.name);
            } else if (value instanceof Integer) {
                editor.putInt(key.name, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key.name, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key.name, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key.name, (Float) value);
            } else {
                // Any other type is stored as its String.valueOf text and therefore reads back as
                // a String.
                editor.putString(key.name, String.valueOf(value));
            }
            editor.commit();
        }
    }

    /** The named preferences file, read afresh from disk (another process may have written it). */
    @SuppressWarnings("deprecation")
    public static SharedPreferences reload(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }
}
