/*
 * Callback for the MSA SDK that packs the OAID, VAID and AAID from the supplier into a JSON object
 * and passes its text to the owning MsaIdFetcher through the fetcher's results queue. Each id is
 * added only when non-empty, so a supplier with none yields "{}". A null supplier, or an exception
 * while building, puts an empty string instead, so the fetcher's blocking take still returns.
 */
package cn.jiguang.identity;

import android.text.TextUtils;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.supplier.IdSupplier;

import org.json.JSONObject;

public final class MsaIdListener implements IIdentifierListener {

    private MsaIdFetcher owner = null;
    public MsaIdListener(MsaIdFetcher owner) {
        this.owner = owner;
    }

    @Override
    public final void OnSupport(boolean isSupport, IdSupplier supplier) {
        try {
            // A null supplier means no ids are available; the empty string wakes the waiting
            // fetcher.
            if (null == supplier) {
                owner.results.put("");
                return;
            }

            JSONObject outJson = new JSONObject();
            String oaid = supplier.getOAID();
            String vaid = supplier.getVAID();
            String aaid = supplier.getAAID();

            // Null or empty ids are omitted rather than stored as blank values.
            if( !TextUtils.isEmpty(oaid) )
                outJson.put(decode("").intern(), oaid);
            if( !TextUtils.isEmpty(vaid) )
                outJson.put(decode("").intern(), vaid);
            if( !TextUtils.isEmpty(aaid) )
                outJson.put(decode("").intern(), aaid);

            String ret = outJson.toString();
            owner.results.put(ret);

            // The supplier is shut down only after the result has been queued.
            supplier.shutDown();
            return;
        } catch (Throwable ex) {}

        // Reached only when the try block above threw.
        try{
            owner.results.put("");
        } catch (Throwable ex){

        }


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
                    sb.append((char)(chars[i] ^ 346098 ));
                    break;

                case 1:
                    sb.append((char)(chars[i] ^ 1509766458 ));
                    break;

                case 2:
                    sb.append((char)(chars[i] ^ 379720365 ));
                    break;

                default:
                    sb.append((char)(~chars[i]));
            }
        }

        return sb.toString();
    }
}
