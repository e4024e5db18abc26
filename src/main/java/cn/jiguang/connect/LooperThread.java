/*
 * HandlerThread whose run catches every Throwable, so an exception escaping the message loop ends
 * this thread without reaching the thread's uncaught-exception handling. SubmitHandler starts one
 * and builds its Handler on this thread's Looper.
 */
package cn.jiguang.connect;

import android.os.HandlerThread;

final class LooperThread extends HandlerThread {
    LooperThread(String name) {
        super(name);
    }
    private static String decode(String string) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] charArray = string.toCharArray();
        for (int index = 0; index < charArray.length; index++) {
            switch (index % 4) {
                case 0:
                    stringBuilder.append((char) (charArray[index] ^ 0x2ba60));
                    break;
                case 1:
                    stringBuilder.append((char) (charArray[index] ^ 0x56becd61));
                    break;
                case 2:
                    stringBuilder.append((char) (charArray[index] ^ 0xaf3a3003));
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
        // Once super.run throws, the loop has ended, and messages still in its queue are never
        // delivered.
        try {
            super.run();
        } catch (Throwable e) {
        }
    }
}
