/*
 * Declares a BaseHandler subclass whose message callback does nothing, so any Message routed to it
 * is consumed without effect; it also holds a private char transform helper.
 */
package cn.jiguang.util;

import android.os.Message;

import cn.jiguang.scheduler.BaseHandler;

final class MessageHandler extends BaseHandler {
    /**
     * The empty body means delivery succeeds but no state changes and no reply is sent.
     */
    @Override
    public final void onMessage(Message message) {
    }


    /**
     * Same index mod 4 scheme as the other helpers in this package, with its own XOR constants.
     */
    private static String decodeText(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0: {
                    result.append((char) (chars[i] ^ 0x29625));
                    break;
                }
                case 1: {
                    result.append((char) (chars[i] ^ 0x56b121ca));
                    break;
                }
                case 2: {
                    result.append((char) (chars[i] ^ 0x7c0af178));
                    break;
                }
                default: {
                    result.append((char) ~chars[i]);
                    break;
                }
            }

        }
        return result.toString();
    }
}
