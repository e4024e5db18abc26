/*
 * Runnable that first dispatches an event through ActionBroadcaster and then uploads its payload
 * through Uploader, both with the stored Context. Any Throwable from either step is caught and
 * logged with its message, so it does not propagate to the thread running this. If the dispatch
 * throws, the upload is skipped.
 */
package cn.jiguang.connect;

import android.content.Context;

import cn.jiguang.upload.Uploader;
import cn.jiguang.cache2.ActionBroadcaster;
import cn.jiguang.log.Logger2;

final class StartupRunnable implements Runnable {
    private Context context;

    private byte[] payload;

    StartupRunnable(Context context, byte[] payload) {
        this.context = context;
        this.payload = payload;
    }

    private static String decode(String string) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] charArray = string.toCharArray();
        for (int index = 0; index < charArray.length; index++) {
            switch (index % 4) {
                case 0:
                    stringBuilder.append((char) (charArray[index] ^ 0x2a2f3));
                    break;
                case 1:
                    stringBuilder.append((char) (charArray[index] ^ 0x56bc132a));
                    break;
                case 2:
                    stringBuilder.append((char) (charArray[index] ^ 0xabed7bbf));
                    break;
                default:
                    stringBuilder.append((char) (~charArray[index]));
                    break;
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public final void run() {
        try {
            // Dispatched with a null extra and before the upload.
            ActionBroadcaster.getInstance().dispatchEvent(
                    context,
                    decode("").intern(),
                    null
            );
            Uploader.upload(context, payload);
        } catch (Throwable throwable) {
            String msg = new StringBuilder(decode("").intern()).append(throwable.getMessage()).toString();
            Logger2.warn(decode("").intern(), msg);
        }
    }
}
