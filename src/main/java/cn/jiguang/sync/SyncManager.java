package cn.jiguang.sync;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The core's sync requests (commands 30 and 32) by key; a timed-out command fails the entries still waiting. */
public final class SyncManager {

    private static final SyncManager instance = new SyncManager();
    private final Map<String, ReportEntry> entries = new ConcurrentHashMap<>();

    public static SyncManager getInstance() {
        return instance;
    }

    /** The command timed out: each entry still waiting (status -1) fails with the command as its code. */
    public void onEvent(Context context, int cmd) {
        for (ReportEntry entry : entries.values()) {
            if (entry.status == -1) {
                entry.status = 1;
                entry.code = cmd;
                entries.remove(entry.key);
            }
        }
    }
}
