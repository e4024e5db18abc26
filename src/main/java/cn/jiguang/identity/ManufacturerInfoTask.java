/*
 * Callable that queries an identifier service only on devices from one manufacturer. It lowercases
 * Build.MANUFACTURER, compares it with a fixed name and, on a match, returns
 * DeviceIds.queryServiceOaid; otherwise it logs the manufacturer at debug level. An empty
 * manufacturer, a mismatch or any Throwable all yield an empty string.
 */
package cn.jiguang.identity;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.jiguang.log.Logger2;

import java.util.concurrent.Callable;

final class ManufacturerInfoTask implements Callable {

    private Context context;

    public ManufacturerInfoTask(Context context){
        this.context = context;
    }

    private String fetchManufacturerInfo(){
        String errorTag = decode("").intern();

        try {
            String manufacturer = Build.MANUFACTURER;
            // TextUtils.isEmpty covers both null and empty values, so toLowerCase below never runs
            // on null.
            if( !TextUtils.isEmpty(manufacturer) ){
                String smp = decode("");
                if( smp.intern().equals(manufacturer.toLowerCase()) ){
                    return DeviceIds.queryServiceOaid(this.context);
                } else {
                    Logger2.debug(errorTag, decode("").intern() + manufacturer);
                }
            }
        } catch (Throwable t){
            // The exception message is appended to a fixed prefix; a null message appears as the
            // text null.
            String errorMsg = decode("").intern() + t.getMessage();
            Logger2.error(errorTag, errorMsg);
        }

        return "";
    }

    @Override
    public final Object call() {
        return fetchManufacturerInfo();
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
                    sb.append((char)(chars[i] ^ 219330 ));
                    break;

                case 1:
                    sb.append((char)(chars[i] ^ 1478458806L ));
                    break;

                case 2:
                    sb.append((char)(chars[i] ^ 527693899 ));
                    break;

                default:
                    sb.append((char)(~chars[i]));
            }
        }

        return sb.toString();
    }
}
