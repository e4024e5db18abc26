/*
 * Client-side proxy over an IBinder: readRemoteString sends transaction code 1, headed by an
 * interface token that decode builds at runtime, and returns the one string in the reply,
 * rethrowing any exception the remote side reported.
 */
package cn.jiguang.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class RemoteServiceProxy implements IInterface {
    private IBinder remote;

    public RemoteServiceProxy(IBinder remote) {
        this.remote = remote;
    }


    @Override
    public final IBinder asBinder() {
        // Returns null, not the wrapped binder, so code that needs the binder must keep the one
        // passed to the constructor.
        return null;
    }

    public final String readRemoteString() throws RemoteException {
        String data;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(decode("\u59e7\u8572\u6963\uffd1\u59f1\u8572\u696a\uff96\u59f7\u8533\u6961\uff8f\u59e1\u8573\u696a\uff9a\u59f2\u8574\u696d\uff9a\u59aa\u857c\u6967\uff9b\u59e8\u8533\u6941\uff8f\u59e1\u8573\u694a\uff9a\u59f2\u8574\u696d\uff9a\u59cd\u8579\u696b\uff91\u59f0\u8574\u6968\uff96\u59e1\u856f\u695d\uff9a\u59f6\u856b\u6967\uff9c\u59e1").intern());
            //客户端->接收端
            this.remote.transact(1, _data, _reply, 0);
            _reply.readException();
            data = _reply.readString();
        } finally {
            // Recycled in finally so both pooled parcels are returned even when transact or a read
            // throws.
            _reply.recycle();
            _data.recycle();
        }
        return data;
    }

    /**
     * Each char is XORed with a key picked by its index mod 4, or complemented when that is 3; the
     * char cast keeps only the low 16 bits, so 0x35984 acts as 0x5984.
     */
    private static String decode(String source) {
      StringBuilder builder = new StringBuilder();
      char[] chars = source.toCharArray();
      for (int i = 0; i < chars.length; ++i) {
         switch (i % 4) {
            case 0:
               builder.append((char)(chars[i] ^ 0x35984));
               break;
            case 1:
               builder.append((char)(chars[i] ^ 0x581f851d));
               break;
            case 2:
               builder.append((char)(chars[i] ^ 0x1f7e690e));
               break;
            default:
               builder.append((char)(~chars[i]));
         }
      }

      return builder.toString();
   }
}
