/*
 * Client-side wrapper that reads one string from a remote binder by a raw transaction.
 * readIdentifier writes an interface token, sends transaction code 1, rethrows any exception the
 * service reported and then reads a single string from the reply.
 */
package cn.jiguang.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class IdentifierProxy implements IInterface {

    private IBinder remote;

    public IdentifierProxy(IBinder binder) {
        this.remote = binder;
    }

    @Override
    public final IBinder asBinder() {
        return null;
    }

    public final String readIdentifier() throws RemoteException {
        // Both parcels come from the shared pool and are recycled in finally, so they go back even
        // when transact or readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String result = "";
        try {
            _data.writeInterfaceToken(decode("").intern());
            // Flag 0 makes the call synchronous: transact returns after the reply parcel is
            // filled.
            this.remote.transact(1, _data, _reply, 0);

            // The reply begins with an exception header, so this must run before readString; a
            // reported failure is thrown here.
            _reply.readException();
            result = _reply.readString();

        } finally {
            _reply.recycle();
            _data.recycle();
        }

        return result;
    }

    /**
     * Same position-based char mapping, with its own constants.
     */
    private static String decode(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for(int i=0; i<chars.length; i++){
            switch ( i % 4 ){
                case 0:
                    sb.append((char)(chars[i] ^ 306107 ));
                    break;

                case 1:
                    sb.append((char)(chars[i] ^ 1506073055L ));
                    break;

                case 2:
                    sb.append((char)(chars[i] ^ 1812602862 ));
                    break;

                default:
                    sb.append((char)(~chars[i]));
            }
        }

        return sb.toString();
    }
}
