/*
 * Callable that looks up an identifier through DeviceIds.queryAltServiceId for the stored context,
 * so it can run on an executor. Any Throwable from the lookup is logged with its message and
 * turned into an empty string, so call never throws.
 */
package cn.jiguang.identity;

import android.content.Context;

import cn.jiguang.log.Logger2;

import java.util.concurrent.Callable;

final class DeviceInfoTask implements Callable {

    private Context context;
    public DeviceInfoTask(Context context){
        this.context = context;
    }

    private String fetchInfo(){

        try{
            // Whatever the lookup returns is passed through unchanged.
            return DeviceIds.queryAltServiceId(this.context);
        } catch (Throwable t){
            String errorMsg = decode("").intern() + t.getMessage();
            Logger2.error(decode("").intern(), errorMsg);
        }

        // Reached only after a caught failure.
        return "";
    }

    @Override
    public final Object call() {
        return fetchInfo();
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
                    sb.append((char)(chars[i] ^ 175858 ));
                    break;

                case 1:
                    sb.append((char)(chars[i] ^ 1455256492 ));
                    break;

                case 2:
                    sb.append((char)(chars[i] ^ 2912175325L ));
                    break;

                default:
                    sb.append((char)(~chars[i]));
            }
        }

        return sb.toString();
    }
}
