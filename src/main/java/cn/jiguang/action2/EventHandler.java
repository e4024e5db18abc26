/*
 * Routes an integer event code to JCoreManager and catches every Throwable, so none reaches the
 * caller. Codes 4096 and 4098 return an empty Bundle; 36864, unknown codes and failures return
 * null.
 */
package cn.jiguang.action2;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.log.Logger2;

public final class EventHandler {
    public static Bundle dispatchEvent(Context context, int type, Bundle bundle) {
        try {
            Bundle response = new Bundle();
            switch (type) {
                case 4096:
                    String phoneStateAction = null;
                    if (bundle != null) {
                        // A non-null value under this key is turned into a string and forwarded as
                        // event 9. A null bundle or missing value still returns the empty
                        // response, without forwarding.
                        Object object = bundle.get(decodeString("").intern());
                        if (object != null) {
                            phoneStateAction = object.toString();
                        }
                        if (phoneStateAction != null) {
                            JCoreManager.onEvent(context, null, 9, phoneStateAction, null);
                        }
                    }
                    return response;
                case 4098:
                    JCoreManager.init(context);
                    return response;
                case 36864:
                    // The incoming bundle is passed on unchanged as event 52, then break falls
                    // through to return null, like an unknown code.
                    JCoreManager.onEvent(context, null, 52, null, bundle);
                    break;
            }
            return null;
        } catch (Throwable th) {
            Logger2.infoDirect(decodeString("").intern(), new StringBuilder(decodeString("").intern()).append(th).toString());
        }
        return null;
    }

    // 解码混淆过的字符串常量
    private static String decodeString(String cipherText) {
        // Same index-modulo-4 scheme as ActionRegistry's decoder, with different XOR constants.
        StringBuilder sb = new StringBuilder();
        char[] chars = cipherText.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x4467f));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x587e041f));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xb7239960));
                    break;
                default:
                    sb.append((char) (~chars[i]));
            }
        }
        return sb.toString();
    }
}
