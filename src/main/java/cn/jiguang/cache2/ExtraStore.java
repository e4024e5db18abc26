/*
 * Forwards a message and an extra object to DataSender.sendMessage and returns its result. Any
 * Throwable, including Errors, becomes a logged warning and a null return. A caller therefore
 * cannot tell a failed send from a send that itself returned null.
 */
package cn.jiguang.cache2;

import android.content.Context;

import cn.jiguang.action.DataSender;
import cn.jiguang.log.Logger2;

public final class ExtraStore {

    public static Object invoke(Context context, String msg, Object c) {
        try {
            return DataSender.sendMessage(context, msg, c);
        } catch (Throwable e) {
            // Only the exception's message is logged, not its stack trace; for exceptions without
            // a message this logs the text "null".
            String message = decode("").intern() + e.getMessage();
            Logger2.warnDirect(decode("").intern(), message);
            return null;
        }
    }

    private static String decode(String text) {
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            switch (i % 4) {
            case 0:
                builder.append((char) (chars[i] ^ 0x3e0ba));
                break;
            case 1:
                builder.append((char) (chars[i] ^ 0x58558e65));
                break;
            case 2:
                builder.append((char) (chars[i] ^ 0x42d3119a));
                break;
            default:
                builder.append((char) ~chars[i]);
            }
        }

        return builder.toString();
    }
}
