/*
 * Obtains device identifiers through the MSA SDK and blocks until its asynchronous callback
 * answers. fetchMsaId initializes MdidSdkHelper with an MsaIdListener bound to this object; the
 * listener puts a string into the one-slot results queue, and the calling thread takes it. Any
 * other init code or any Throwable gives an empty string.
 */
package cn.jiguang.identity;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;

import cn.jiguang.log.Logger2;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

public final class MsaIdFetcher implements Callable {

    private Context context;
    /**
     * Written by MsaIdListener and read here; capacity 1 holds a single answer.
     */
    public final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>(1);

    public MsaIdFetcher(Context context){
        this.context = context;
    }

    private String fetchMsaId() {

        String errorTag = decode("").intern();

        try{
            int result = MdidSdkHelper.InitSdk( this.context, true, new MsaIdListener(this) );
            String appendMsg = decode("").intern();

            // Logs the init return code before it is checked.
            Logger2.info( errorTag, appendMsg + result);
            // 0 means success, 1008614 means the result is delivered later through the listener
            if(  result == 0
                    || result == 1008614  )
            {
                // take waits with no timeout until the listener puts a value, so the listener must
                // always put something, even an empty string.
                return results.take();
            }

        }catch (Throwable ex){
            String errorMsg = decode("").intern() + ex.getMessage();
            Logger2.error(errorTag, errorMsg);
        }
        return "";
    }

    @Override
    public final Object call(){
        return fetchMsaId();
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
                    sb.append((char)(chars[i] ^ 247065 ));
                    break;

                case 1:
                    sb.append((char)(chars[i] ^ 1481167002L ));
                    break;

                case 2:
                    sb.append((char)(chars[i] ^ 267944348 ));
                    break;

                default:
                    sb.append((char)(~chars[i]));
            }
        }

        return sb.toString();
    }
}
