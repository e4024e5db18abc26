/*
 * Receives the one-shot timeout tasks that PendingRequestCache.addRequestWithTimeout schedules. It
 * recovers the request key from the message id and broadcasts it in a Bundle through
 * ActionBroadcaster, using the application context.
 */
package cn.jiguang.cache2;

import android.os.Bundle;
import android.os.Message;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.scheduler.BaseHandler;

final class TimeoutHandler extends BaseHandler {

    final PendingRequestCache owner;

    TimeoutHandler(PendingRequestCache pendingRequestCache) {
        super();
        this.owner = pendingRequestCache;
    }

    // Decodes an obfuscated string by XOR-ing each character with a position-dependent key.
    private static String decode(String encoded) {
        StringBuilder builder = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (chars[i] ^ 0x19b8d));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (chars[i] ^ 0x565abc5f));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (chars[i] ^ 0xed18b007));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~chars[i]);
                        break;
                    }
            }
        }
        return builder.toString();
    }

    @Override
    public final void onMessage(Message message) {
        // message.what carries the scheduler task id, which is the key plus 100000. For example,
        // 100042 yields 42.
        long nodeId = message.what - 100000;
        Bundle bundle = new Bundle();
        bundle.putLong(decode("").intern(), nodeId);
        // The broadcast is the only effect here; the entry itself stays in the owner's table.
        ActionBroadcaster.getInstance().dispatchEvent(cn.jiguang.internal.JConstants.getAppContext(null), decode("").intern(), bundle);
    }
}
