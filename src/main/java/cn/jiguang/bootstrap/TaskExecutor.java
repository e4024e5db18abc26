package cn.jiguang.bootstrap;

import android.content.Context;

import cn.jiguang.cache2.PendingRequestCache;

/** Runs the core's work: here, packets that an SDK module sends to the push server. */
public class TaskExecutor {

    /**
     * Sends a packet of the given command over the core connection and keeps it until its answer or its
     * timeout, which then goes back to the module named by sdkType.
     */
    public static void sendRequest(Context context, String sdkType, int cmd, int version, long rid, long timeout,
            byte[] body) {
        PendingRequestCache.getInstance().addRequestWithTimeout(context, rid, cmd, version, body, sdkType, timeout);
    }
}
