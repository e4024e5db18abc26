/*
 * Forwards an action with its data through a central dispatcher and hands back whatever the
 * dispatcher returns, logging the action name first.
 */
package cn.jiguang.action;

import android.content.Context;

import cn.jiguang.core.ActionDispatcher;
import cn.jiguang.log.Logger2;

public class DataSender {

    /**
     * Returns the result of ActionDispatcher.dispatch unchanged, so callers get exactly what the
     * dispatcher produces for this action and context.
     */
    public static Object sendMessage(Context context, String action, Object data) {
        Logger2.debug(decode("").intern(), new StringBuilder(decode("").intern()).append(action).toString());
        return ActionDispatcher.dispatch(context, action, data);
    }

    // Reverses the per-position XOR / bitwise-not applied to obfuscated strings.
    private static String decode(String str) {
        StringBuilder builder = new StringBuilder();
        char[] charArray = str.toCharArray();
        // Each character is transformed by one of four rules, chosen by its position modulo 4.
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (charArray[i] ^ 0x45807));
                    break;
                case 1:
                    builder.append((char) (charArray[i] ^ 0x587fe82a));
                    break;
                case 2:
                    builder.append((char) (charArray[i] ^ 0xb8f67180));
                    break;
                default:
                    builder.append((char) (~charArray[i]));
                    break;
            }
        }
        return builder.toString();
    }
}
