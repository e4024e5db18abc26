/*
 * Sends a version report for each registered dispatch action whose SDK version differs from the
 * value stored in the cache, and tracks each request by its sequence number until a reply removes
 * it. dispatchActions reads ActionDispatcher.actions, filters each entry through checkSdkVersion,
 * builds a packet, sends it through TaskExecutor and records sequence to key in pendingKeys. onAck
 * removes the entry and commits the version from ActionDispatcher.reportVersion into CacheStore,
 * so later checks treat that key as unchanged. reportResult and discard only remove entries and
 * store nothing. hasVersion uses the same filter but only answers whether any report would be
 * sent.
 */
package cn.jiguang.cache2;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.api.JDispatchAction;
import cn.jiguang.availability.ModuleProbe;
import cn.jiguang.bootstrap.TaskExecutor;
import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.log.Logger2;
import cn.jiguang.protocol.VersionPacket;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages SDK version reporting.
 *
 * getInstance() via DCL.
 */
public final class ReportCenter {

    /**
     * Volatile so a thread that sees a non-null instance on the unlocked fast path also sees the
     * fully built object; double-checked locking depends on this.
     */
    private static volatile ReportCenter instance;
    private static final Object lock = new Object();

    /** sequence → action key */
    private Map<Long, String> pendingKeys = new HashMap<>();

    /**
     * Reads the volatile field into a local so the common path costs one volatile read. The second
     * check inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static ReportCenter getInstance() {
        ReportCenter center = instance;
        if (center == null) {
            synchronized (lock) {
                center = instance;
                if (center == null) {
                    center = new ReportCenter();
                    instance = center;
                }
            }
        }
        return center;
    }

    // ------------------------------------------------------------------
    // Batch API
    // ------------------------------------------------------------------

    /**
     * Sends a version report for every dispatch action whose SDK version
     * differs from the cached one, remembering each request's sequence.
     */
    public final void dispatchActions(Context context) {
        // Decodes the log tag; every method in this class decodes the same literal for its tag.
        String tag = decode("\u2e08\ub910\u2a51\uff8d\u2e1e\ub917\u2a46\uff93\u2e15\ub906\u2a58\uff8f\u2e38\ub911").intern();
        if (context == null) {
            Logger2.warn(tag, decode("\u2e35\ub902\u2a5a\uff9b\u2e31\ub906\u2a61\uff8c\u2e38\ub911\u2a77\uff8b\u2e2f\ub90f\u2a14\uff99\u2e3c\ub90a\u2a58\uff9a\u2e39\ub94f\u2a57\uff90\u2e33\ub917\u2a51\uff87\u2e29\ub943\u2a5d\uff8c\u2e7d\ub90d\u2a41\uff93\u2e31").intern());
            return;
        }
        // Reads the shared static map directly; a null or empty map means there is nothing to
        // report.
        HashMap<String, JDispatchAction> dispatchMap = ActionDispatcher.actions;
        if (dispatchMap == null || dispatchMap.isEmpty()) {
            return;
        }

        for (Map.Entry<String, JDispatchAction> entry : dispatchMap.entrySet()) {
            JDispatchAction dispatchAction = entry.getValue();
            if (dispatchAction == null) {
                continue;
            }

            // 检查版本是否变化
            String validVersion = checkSdkVersion(context, entry.getKey(), dispatchAction.getSdkVersion(entry.getKey()));

            // An empty result means the version is missing or equals the cached one, so no request
            // is sent for this key.
            if (TextUtils.isEmpty(validVersion)) {
                continue;
            }

            // The per-key user-control value is both logged and written into the packet.
            short userCtrl = dispatchAction.getUserCtrlProperty(entry.getKey());
            String reportKey = entry.getKey();

            Logger2.debug(tag, decode("\u2e2e\ub906\u2a5a\uff9b\u2e08\ub910\u2a51\uff8d\u2e1e\ub917\u2a46\uff93\u2e14\ub90d\u2a52\uff90\u2e7d\ub910\u2a50\uff94\u2e09\ub91a\u2a44\uff9a\u2e67").intern() + reportKey + decode("\u2e71\ub913\u2a46\uff90\u2e2d\ub906\u2a46\uff8b\u2e24\ub959").intern() + userCtrl + decode("\u2e71\ub915\u2a51\uff8d\u2e14\ub90d\u2a52\uff90\u2e67").intern() + validVersion);

            // The sequence becomes the pendingKeys key, which lets onAck, reportResult and discard
            // map a reply back to its action key.
            long seq = PendingRequestCache.nextSequence();
            byte[] data = VersionPacket.build(userCtrl, (short) 1, validVersion);
            TaskExecutor.sendRequest(context, decode("\u2e17\ub920\u2a5b\uff8d\u2e38").intern(), 26, 0, seq, 10000L, data);
            // Recorded only after sendRequest returns. A repeated sequence would overwrite the
            // earlier key.
            pendingKeys.put(seq, reportKey);
        }
    }

    // ------------------------------------------------------------------
    // Single-shot API
    // ------------------------------------------------------------------

    /**
     * Removes the pending entry for the sequence and logs the outcome;
     * no version is persisted.
     *
     * @param seq       sequence number
     * @param userCtrl
     */
    public final void reportResult(long seq, int userCtrl) {
        // remove returns the key and clears the entry in one step, so a second call with the same
        // sequence takes the empty-key branch.
        String key = pendingKeys.remove(seq);
        String tag = decode("\u2e08\ub910\u2a51\uff8d\u2e1e\ub917\u2a46\uff93\u2e15\ub906\u2a58\uff8f\u2e38\ub911").intern();
        if (TextUtils.isEmpty(key)) {
            Logger2.debug(tag, decode("\u2e32\ub90d\u2a61\uff8c\u2e38\ub911\u2a77\uff8b\u2e2f\ub90f\u2a72\uff9e\u2e34\ub90f\u2a51\uff9b\u2e7d\ub901\u2a41\uff8b\u2e7d\ub90d\u2a5b\uff8b\u2e7d\ub905\u2a5b\uff8a\u2e33\ub907\u2a14\uff8d\u2e34\ub907\u2a0e").intern() + seq);
            return;
        }
        Logger2.debug(tag, decode("\u2e32\ub90d\u2a61\uff8c\u2e38\ub911\u2a77\uff8b\u2e2f\ub90f\u2a72\uff9e\u2e34\ub90f\u2a51\uff9b\u2e7d\ub911\u2a5d\uff9b\u2e67").intern() + seq + decode("\u2e71\ub910\u2a50\uff94\u2e09\ub91a\u2a44\uff9a\u2e67").intern() + key + decode("\u2e71\ub906\u2a46\uff8d\u2e32\ub911\u2a77\uff90\u2e39\ub906\u2a0e").intern() + userCtrl);

        ActionDispatcher.getInstance();
        // The version is looked up only to log when it is empty; unlike onAck, nothing is written
        // to the cache here.
        String version = ActionDispatcher.reportVersion(key, "");
        if (TextUtils.isEmpty(version)) {
            Logger2.debug(tag, decode("\u2e32\ub90d\u2a61\uff8c\u2e38\ub911\u2a77\uff8b\u2e2f\ub90f\u2a72\uff9e\u2e34\ub90f\u2a51\uff9b\u2e7d\ub901\u2a41\uff8b\u2e7d\ub90d\u2a5b\uff8b\u2e7d\ub905\u2a5b\uff8a\u2e33\ub907\u2a14\uff8c\u2e39\ub908\u2a42\uff9a\u2e2f\ub910\u2a5d\uff90\u2e33\ub943\u2a56\uff86\u2e7d\ub910\u2a50\uff94\u2e09\ub91a\u2a44\uff9a\u2e67").intern() + key);
        }
    }

    /**
     * Removes a pending broadcast by sequence (no version persisted).
     */
    public final void discard(long seq) {
        // Removing a sequence that is not pending does nothing, so discard is harmless to repeat.
        Logger2.debug(decode("\u2e08\ub910\u2a51\uff8d\u2e1e\ub917\u2a46\uff93\u2e15\ub906\u2a58\uff8f\u2e38\ub911").intern(), decode("\u2e32\ub90d\u2a61\uff8c\u2e38\ub911\u2a77\uff8b\u2e2f\ub90f\u2a60\uff96\u2e30\ub906\u2a5b\uff8a\u2e29\ub943\u2a46\uff96\u2e39\ub959").intern() + seq);
        pendingKeys.remove(seq);
    }

    /**
     * Handles ACK from peer: 移除对应的 pending key，持久化版本号到缓存。
     */
    public final void onAck(Context context, long seq) {
        // Same one-step lookup and removal as reportResult, so only the first reply for a sequence
        // can persist a version.
        String key = pendingKeys.remove(seq);
        String tag = decode("\u2e08\ub910\u2a51\uff8d\u2e1e\ub917\u2a46\uff93\u2e15\ub906\u2a58\uff8f\u2e38\ub911").intern();
        String version;
        if (!TextUtils.isEmpty(key)) {
            Logger2.debug(tag, decode("\u2e28\ub910\u2a51\uff8d\u2e1e\ub917\u2a46\uff93\u2e0e\ub916\u2a57\uff9c\u2e38\ub910\u2a47\uffdf\u2e2f\ub90a\u2a50\uffc5").intern() + seq + decode("\u2e71\ub910\u2a50\uff94\u2e09\ub91a\u2a44\uff9a\u2e67").intern() + key);
            ActionDispatcher.getInstance();
            String reportVersion = ActionDispatcher.reportVersion(key, "");
            if (!TextUtils.isEmpty(reportVersion)) {
                // Uses the same prefixed entry that checkSdkVersion reads. For example, current
                // "2.1.0" against cached "2.0.0" is reported; once the ack stores "2.1.0", the
                // next check finds them equal and skips the key.
                CacheStore.commitItems(context, new CacheKey[]{(CacheKey<String>) ((CacheKey<String>) CacheKey.createPrefixedStringEntry(key)).setValue(reportVersion)});
            } else {
                version = decode("\u2e28\ub910\u2a51\uff8d\u2e1e\ub917\u2a46\uff93\u2e0e\ub916\u2a57\uff9c\u2e38\ub910\u2a47\uffdf\u2e3f\ub916\u2a40\uffdf\u2e33\ub90c\u2a40\uffdf\u2e3b\ub90c\u2a41\uff91\u2e39\ub943\u2a47\uff9b\u2e36\ub915\u2a51\uff8d\u2e2e\ub90a\u2a5b\uff91\u2e7d\ub901\u2a4d\uffdf\u2e2e\ub907\u2a5f\uffab\u2e24\ub913\u2a51\uffc5").intern() + key;
                Logger2.debug(tag, version);
            }
        } else {
            // A sequence that was never recorded, or was already removed, is only logged.
            version = decode("\u2e28\ub910\u2a51\uff8d\u2e1e\ub917\u2a46\uff93\u2e0e\ub916\u2a57\uff9c\u2e38\ub910\u2a47\uffdf\u2e3f\ub916\u2a40\uffdf\u2e33\ub90c\u2a40\uffdf\u2e3b\ub90c\u2a41\uff91\u2e39\ub943\u2a46\uff96\u2e39\ub959").intern() + seq;
            Logger2.debug(tag, version);
        }
        // Nothing pending any more and no module available: fire the follow-up event
        Map<Long, String> map = pendingKeys;
        // The event fires only when onAck empties the map and ModuleProbe reports neither module
        // available. If reportResult or discard empties the map, this event is not triggered.
        if (map != null && map.isEmpty() && !ModuleProbe.getInstance().isEitherAvailable()) {
            ActionBroadcaster.getInstance().dispatchEvent(context, decode("\u2e29\ub900\u2a44\uffa0\u2e3c\ub951\u2a05").intern(), null);
        }
    }

    /**
     * Checks whether any dispatch action has an SDK version that differs from the cached one.
     */
    public final boolean hasVersion(Context context) {
        // A null context returns false before any cache lookup.
        if (context == null) {
            Logger2.error(decode("\u2e08\ub910\u2a51\uff8d\u2e1e\ub917\u2a46\uff93\u2e15\ub906\u2a58\uff8f\u2e38\ub911").intern(), decode("\u2e3a\ub906\u2a40\uffdf\u2e34\ub910\u2a7a\uff9a\u2e38\ub907\u2a61\uff8c\u2e38\ub911\u2a77\uff8b\u2e2f\ub90f\u2a14\uff99\u2e3c\ub90a\u2a58\uff9a\u2e39\ub94f\u2a57\uff90\u2e33\ub917\u2a51\uff87\u2e29\ub943\u2a5d\uff8c\u2e7d\ub90d\u2a41\uff93\u2e31").intern());
            return false;
        }
        HashMap<String, JDispatchAction> dispatchMap = ActionDispatcher.actions;
        if (dispatchMap == null || dispatchMap.isEmpty()) {
            return false;
        }
        // Returns on the first changed version found, without sending anything or touching
        // pendingKeys.
        for (Map.Entry<String, JDispatchAction> entry : dispatchMap.entrySet()) {
            JDispatchAction dispatchAction = entry.getValue();
            if (dispatchAction != null) {
                if (!TextUtils.isEmpty(checkSdkVersion(context, entry.getKey(), dispatchAction.getSdkVersion(entry.getKey())))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the current version if it is non-empty and differs from the cached one,
     * otherwise logs and returns an empty string.
     */
    private static String checkSdkVersion(Context context, String key, String currentVersion) {
        // If the lookup yields null, equals returns false, so a key with no stored value counts as
        // changed.
        String cachedVersion = CacheStore.getValue(context, CacheKey.createPrefixedStringEntry(key));
        // An empty current version is never reported, even if the cached value differs.
        if (!TextUtils.isEmpty(currentVersion) && !currentVersion.equals(cachedVersion)) {
            return currentVersion;
        }
        // Builds the verbose log message, substituting a fixed literal when the current version is
        // empty.
        String message = decode("\u2e33\ub906\u2a51\uff9b\u2e7d\ub90d\u2a5b\uff8b\u2e7d").intern() + key
                + decode("\u2e7d\ub916\u2a47\uff9a\u2e2f\ub900\u2a40\uff8d\u2e31\ub94f\u2a5a\uff9a\u2e2a\ub906\u2a47\uff8b\u2e7d\ub915\u2a51\uff8d\u2e2e\ub90a\u2a5b\uff91\u2e67").intern()
                + (TextUtils.isEmpty(currentVersion) ? decode("\u2e33\ub916\u2a58\uff93").intern() : currentVersion);
        Logger2.verbose(decode("\u2e08\ub910\u2a51\uff8d\u2e1e\ub917\u2a46\uff93\u2e15\ub906\u2a58\uff8f\u2e38\ub911").intern(), message);
        // Returns "" rather than null because every caller tests the result with
        // TextUtils.isEmpty.
        return "";
    }

    /**
     * Decodes an obfuscated string literal.
     */
    private static String decode(String s) {
        // Builds one output character per input character, so the output length equals the input
        // length. The character position modulo 4 picks the operation: positions 0 to 2 XOR with
        // their own key, and position 3 is bitwise complemented.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    // The cast to char keeps only the low 16 bits of the XOR, so only the low 16
                    // bits of each int key affect the output.
                    builder.append((char) (cs[i] ^ 0x42e5d));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x5871b963));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x859b2a34));
                    break;
                default:
                    // The complement works on the char promoted to int; the cast back keeps the
                    // low 16 bits, which is every bit of the original char flipped.
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        // Callers intern the result, so repeated decodes of the same literal return the same
        // String instance.
        return builder.toString();
    }

}
