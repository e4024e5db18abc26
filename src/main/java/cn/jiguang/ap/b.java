package cn.jiguang.ap;

import android.content.Context;

/**
 * The server's answer code for collection (ObjectUtils.handleResponse): 1 allows it, and
 * ObjectUtils.isAllowed reads the flag.
 */
public final class b {

    public static boolean a_3;

    public static void a(Context context, int code) {
        a_3 = code == 1;
    }
}
