/*
 * Receives the binder from Android's service-binding callback and passes it through a one-slot
 * blocking queue, so a thread waiting on binderQueue can pick up the service once
 * onServiceConnected runs.
 */
package cn.jiguang.ipc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public final class ServiceBinderConnection implements ServiceConnection{
    /**
     * Capacity 1: put in onServiceConnected blocks while an earlier binder is still untaken.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue;
    public boolean connected;


    public ServiceBinderConnection(){
        binderQueue=new LinkedBlockingQueue<>(1);
    }

    private static String decode(String source) {
      StringBuilder builder = new StringBuilder();
      char[] chars = source.toCharArray();
      for (int i = 0; i < chars.length; ++i) {
         switch (i % 4) {
            case 0:
               builder.append((char)(chars[i] ^ 0x2eec9));
               break;
            case 1:
               builder.append((char)(chars[i] ^ 0x56d82e69));
               break;
            case 2:
               builder.append((char)(chars[i] ^ 0x13b1751f));
               break;
            default:
               builder.append((char)(~chars[i]));
         }
      }

      return builder.toString();
   }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        try {
            binderQueue.put(service);
        }catch (Throwable t){
            // If put is interrupted, the binder is dropped and only the stack trace is printed.
            t.printStackTrace();
        }

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {

    }
}
