/*
 * Handler on its own LooperThread that receives the delayed messages posted by
 * DelayedTaskRunner.submit and hands each message's Callable to the executor at its scheduled
 * time. Once the executor has been shut down, which setResult does, an arriving message is logged
 * and dropped instead of submitted.
 */
package cn.jiguang.connect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jiguang.log.Logger2;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

final class SubmitHandler extends Handler {
    private final ExecutorService executor;

    SubmitHandler(ExecutorService executor) {
        super(createLooper());
        this.executor = executor;
    }

    /**
     * getLooper blocks until the new thread has prepared its loop and returns null if the thread
     * is no longer alive. In that case the main Looper is used, and the messages are handled on
     * the main thread.
     */
    private static Looper createLooper() {
        LooperThread thread = new LooperThread(DelayedTaskRunner.decode("").intern());
        thread.start();
        Looper looper = thread.getLooper();
        return looper == null ? Looper.getMainLooper() : looper;
    }

    private static String decode(String string) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] charArray = string.toCharArray();
        for (int index = 0; index < charArray.length; index++) {
            switch (index % 4) {
                case 0:
                    stringBuilder.append((char) (charArray[index] ^ 0x4ba12));
                    break;
                case 1:
                    stringBuilder.append((char) (charArray[index] ^ 0x59c64e5c));
                    break;
                case 2:
                    stringBuilder.append((char) (charArray[index] ^ 0x6db3356c));
                    break;
                default:
                    stringBuilder.append((char) (~charArray[index]));
                    break;
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public final void handleMessage(Message msg) {
        final String TAG = decode("").intern();

        try {
            if (executor.isShutdown()) {
                Logger2.warn(TAG, decode("").intern());
                return;
            }
            // Assumes every message carries a Callable, which holds for those posted by
            // DelayedTaskRunner.submit; the what value is not checked.
            executor.submit((Callable<?>) msg.obj);
        } catch (Throwable e) {
            String msg0 = new StringBuilder(decode("").intern()).append(e).toString();
            Logger2.error(TAG, msg0);
        }
    }
}
