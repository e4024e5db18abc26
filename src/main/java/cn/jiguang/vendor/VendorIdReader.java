package cn.jiguang.vendor;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import cn.jiguang.identity.DeviceIds;

/** Reads the vendor's identifier (through its identifier service) as the JSON that DeviceIds.collectDeviceInfo takes. */
public final class VendorIdReader {
    public static String read(Context context) {
        try {
            String oaid = DeviceIds.queryServiceOaid(context);
            if (TextUtils.isEmpty(oaid)) {
                return "";
            }
            return new JSONObject().put("oaid", oaid).toString();
        } catch (Throwable e) {
            return "";
        }
    }
}
