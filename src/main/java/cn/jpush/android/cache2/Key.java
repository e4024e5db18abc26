package cn.jpush.android.cache2;

/** A typed setting of the push module: its preferences file, its name, and a value (the default until set). */
public class Key<T> {

    static final String FILE = "cn.jpush.preferences.v2";

    final String file;
    final String name;
    final T defaultValue;
    T value;

    Key(String file, String name, T defaultValue) {
        this.file = file;
        this.name = name;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    /** The value that Sp.set stores; null removes the setting. */
    public Key<T> set(T value) {
        this.value = value;
        return this;
    }

    public static Key<Integer> BadgeCurNum() {
        return new Key<>(FILE, "badge_cur_num", 0);
    }

    public static Key<String> NotiCancel() {
        return new Key<>(FILE, "noti_cancel", "");
    }

    public static Key<String> NotiSchedule() {
        return new Key<>(FILE, "noti_schedule", "");
    }

    public static Key<Integer> PushVerCode() {
        return new Key<>(FILE, "push_ver_code", -1);
    }

    public static Key<String> ThirdPush_RegID(int platform) {
        return new Key<>(FILE, "third_push_reg_id_" + platform, (String) null);
    }

    public static Key<Boolean> ThirdPush_RegUpload(int platform) {
        return new Key<>(FILE, "third_push_reg_upload_" + platform, false);
    }
}
