package cn.jiguang.e;

import android.content.Context;

/**
 * Called by ObjectUtils.handleResponse once the server answers 1. Its only caller tells no more
 * than these signatures, so the members do nothing yet.
 */
public final class a {

    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    public void a(Context context, long uid) {
    }

    public static void a(Context context, String packageName) {
    }
}
