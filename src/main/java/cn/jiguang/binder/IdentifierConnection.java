/*
 * Receives the binder of a bound Android service and hands it to another thread through a one-slot
 * blocking queue. The service callback puts the binder, and a caller holding this object can take
 * it from the queue.
 */
package cn.jiguang.binder;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public final class IdentifierConnection implements ServiceConnection {

    public boolean bound = false;
    /**
     * Capacity 1 holds a single pending binder, so a second put waits until the first has been
     * taken.
     */
    public final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);

    /**
     * 获取服务
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {

        try {
            // put blocks while an earlier binder is still queued; an interrupt or other Throwable
            // is only printed.
            binders.put(service);//添加
        } catch (Throwable ex){
            ex.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {

    }

    /**
     * Maps each char by its index mod 4: XOR with a fixed constant for indices 0 to 2 and bitwise
     * NOT for index 3, keeping the low 16 bits, so applying it twice returns the input.
     */
    private static String decode(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for(int i=0; i<chars.length; i++){
            switch ( i % 4 ){
                case 0:
                    sb.append((char)(chars[i] ^ 278635 ));
                    break;

                case 1:
                    sb.append((char)(chars[i] ^ 1483973029 ));
                    break;

                case 2:
                    sb.append((char)(chars[i] ^ 2272789344L ));
                    break;

                default:
                    sb.append((char)(~chars[i]));
            }
        }

        return sb.toString();
    }
}
