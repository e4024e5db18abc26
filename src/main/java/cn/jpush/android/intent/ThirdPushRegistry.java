/*
 * Keeps one pending third-party push token upload per platform, sends it to the core service and
 * settles it when a result arrives. register() builds a RegEntry with a fresh request id, stores
 * it in the entries map keyed by platform and sends its encoded payload. The success, error and
 * timeout callbacks find the entry again by request id. Success saves the token, marks it
 * uploaded, drops the entry and forwards the token to ThirdPushManager. Error and timeout resend
 * the same entry until its retry count reaches three, then drop it.
 */
package cn.jpush.android.intent;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.cache2.Key;
import cn.jpush.android.cache2.Sp;
import cn.jpush.android.helper.IdGenerator;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.protocol.PacketEncoder;

import java.util.HashMap;
import java.util.Map;

public class ThirdPushRegistry {
    private static volatile ThirdPushRegistry instance;
    /**
     * Keyed by platform, so a new token for a platform replaces that platform's pending entry, and
     * callbacks for the replaced request id then find nothing.
     */
    private Map<Byte, RegEntry> entries = new HashMap();

    private ThirdPushRegistry() {
    }

    /**
     * Does a linear scan over all pending entries because the map is keyed by platform, not
     * request id; returns null when no entry carries that id.
     */
    private ThirdPushRegistry.RegEntry findEntry(long requestId) {
        for (Map.Entry<Byte, RegEntry> entry : this.entries.entrySet()) {
            if (((RegEntry) entry.getValue()).requestId == requestId) {
                return (RegEntry) entry.getValue();
            }
        }

        Logger.d(decodeString("").intern(), decodeString("").intern());
        return null;
    }

    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully built
     * instance.
     */
    public static ThirdPushRegistry getInstance() {
        if (instance == null) {
            synchronized (ThirdPushRegistry.class) {
                if (instance == null) {
                    instance = new ThirdPushRegistry();
                }
            }
        }

        return instance;
    }

    /**
     * Always reuses the entry's own request id and stored payload, so a resend can still be
     * matched by findEntry when its result comes back.
     */
    private synchronized void sendEntry(Context context, ThirdPushRegistry.RegEntry entry) {
        JCoreHelper.sendRequest(context, decodeString("").intern(), 27, 1, entry.requestId, 10000L, entry.payload);
    }


    private void storeAndSend(Context context, byte platform, String token) {
        long requestId = IdGenerator.nextId();
        String logMessage = decodeString("").intern() + token + decodeString("").intern() + requestId + decodeString("").intern() + (int) platform;
        Logger.v(decodeString("").intern(), logMessage);

        // The payload is encoded once and kept in the entry, so retries send exactly the same
        // bytes.
        byte[] payload = PacketEncoder.encodeStringWithFlag(token, platform);
        RegEntry entry = new RegEntry(platform, token, requestId, payload);

        // The entry is stored before the request goes out, so a fast reply can already find it by
        // request id.
        entries.put(platform, entry);
        sendEntry(context, entry);
    }

    // Reverses the per-position character masking applied to embedded strings.
    private static String decodeString(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x4963b));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x59c23266));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x44e99621));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Synchronized so that the duplicate check and the replacement of the entry cannot interleave
     * between two calls.
     */
    public synchronized void register(Context context, byte platform, String token) {
        // Platform 0 is refused and nothing is stored.
        if (platform == 0) {
            Logger.w(decodeString("").intern(), decodeString("").intern());
            return;
        }
        // Without a TCP connection the call returns without storing anything, so the caller must
        // register again later.
        if (!JPushConstants.isTcpConnected()) {
            Logger.d(decodeString("").intern(), decodeString("").intern());
            return;
        }
        // TextUtils.equals treats two nulls as equal; a matching token for the same platform means
        // that upload is already pending and is not sent twice.
        if (this.entries.containsKey(platform) && TextUtils.equals(((ThirdPushRegistry.RegEntry) this.entries.get(platform)).token, token)) {
            Logger.d(decodeString("").intern(), decodeString("").intern());
            return;
        } else {
            this.storeAndSend(context, platform, token);
        }
    }

    public void onRegisterSuccess(Context context, long requestId) {
        RegEntry entry = findEntry(requestId);
        // An unmatched id still logs, with the entry shown as null.
        String text = decodeString("").intern() + requestId + decodeString("").intern() + entry;
        Logger.ii(decodeString("").intern(), text);
        if (entry != null) {
            // The token and its uploaded flag are saved per platform before the entry is removed
            // and the token passed on.
            Sp.set(context, Key.ThirdPush_RegID(entry.platform).set(entry.token));
            Sp.set(context, Key.ThirdPush_RegUpload(entry.platform).set(true));
            entries.remove(entry.platform);
            ThirdPushManager.getInstance().sendTokenToCore(context, (int) entry.platform, entry.token);
        }
    }


    public void onRegisterError(Context context, long requestId, int errorCode) {
        RegEntry entry = findEntry(requestId);
        String text = decodeString("").intern() + requestId + decodeString("").intern() + errorCode + decodeString("").intern() + entry;
        String tag = decodeString("").intern();
        Logger.ii(tag, text);
        if (entry != null) {
            // retryCount starts at 0 and is shared by error and timeout, so an entry is sent at
            // most four times in all, e.g. first send, then resends at counts 1, 2 and 3.
            if (entry.retryCount < 3) {
                entry.retryCount++;
                sendEntry(context, entry);
            } else {
                Logger.d(tag, decodeString("").intern());
                entries.remove(entry.platform);
            }
        }
    }

    public void onRegisterTimeout(Context context, long requestId) {
        RegEntry entry = findEntry(requestId);
        String text = decodeString("").intern() + requestId + decodeString("").intern() + entry;
        String tag = decodeString("").intern();
        Logger.ii(tag, text);
        if (entry != null) {
            // Same limit as the error path: a mix of errors and timeouts counts against the one
            // retryCount.
            if (entry.retryCount < 3) {
                entry.retryCount++;
                sendEntry(context, entry);
            } else {
                Logger.d(tag, decodeString("").intern());
                entries.remove(entry.platform);
            }
        }
    }

    private class RegEntry {
        public byte platform;
        public String token;
        public long requestId;
        public byte[] payload;
        /**
         * Counts resends only; it is never reset while the entry is pending.
         */
        public int retryCount;

        public RegEntry(byte platform, String token, long requestId, byte[] payload) {
            this.platform = platform;
            this.token = token;
            this.requestId = requestId;
            this.payload = payload;
            this.retryCount = 0;
        }

        // Reverses the per-position character masking applied to embedded strings.
        private static String decodeLabel(String s) {
            StringBuilder builder = new StringBuilder();
            char[] cs = s.toCharArray();
            for (int i = 0; i < cs.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (cs[i] ^ 0x38f8a));
                        break;
                    case 1:
                        builder.append((char) (cs[i] ^ 0x5838f2c0));
                        break;
                    case 2:
                        builder.append((char) (cs[i] ^ 0xdad9ecd8));
                        break;
                    default:
                        builder.append((char) ~cs[i]);
                        break;
                }
            }
            return builder.toString();
        }

        @Override
        public String toString() {
            return decodeLabel("").intern() + (int) this.platform + decodeLabel("").intern() + this.token + "" + decodeLabel("").intern() + this.requestId + decodeLabel("").intern() + this.retryCount + "";
        }
    }

}
