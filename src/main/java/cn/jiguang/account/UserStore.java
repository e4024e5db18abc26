package cn.jiguang.account;

import android.content.Context;

import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;

/** The user id (juid) that registration gave, as cn.jiguang.bootstrap.TaskExecutor keeps it. */
public final class UserStore {

    public static long getUid(Context context) {
        Long uid = CacheStore.getValue(context, CacheKey.createZeroLongClearableEntry());
        return uid == null ? 0 : uid;
    }
}
