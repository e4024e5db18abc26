package cn.jpush.android.helper;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.ConcurrentHashMap;

/** Requests handed to the core (cmd 26) that wait for their answer, or a timeout, by request id. */
public final class ResponseDispatcher {

    private static final String TAG = "ResponseDispatcher";
    private static final ResponseDispatcher INSTANCE = new ResponseDispatcher();

    private final ConcurrentHashMap<Long, Bundle> pending = new ConcurrentHashMap<>();

    private ResponseDispatcher() {
    }

    public static ResponseDispatcher getInstance() {
        return INSTANCE;
    }

    /** Keeps a request under a new request id until onResult; returns that id. */
    public long handleBundle(Context context, Bundle bundle) {
        long rid = IdGenerator.nextId();
        if (bundle != null) {
            pending.put(rid, bundle);
        }
        return rid;
    }

    /** The answer (or timeout code) for a request; an unknown rid is ignored. */
    public void onResult(Context context, long rid, int code) {
        Bundle request = pending.remove(rid);
        Logger.d(TAG, "result " + code + " for " + rid + (request == null ? " (unknown)" : ""));
    }
}
