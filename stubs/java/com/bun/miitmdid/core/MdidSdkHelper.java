// Stand-in for the OAID SDK (com.bun.miitmdid, "MSA"), which can't be had here: only the members cn.jiguang.identity calls.
// The ids are made here: the OAID once per device (kept in the app's preferences), the VAID and AAID from it and the package.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

public final class MdidSdkHelper {
    /** The result is delivered later through the listener. */
    public static final int INIT_INFO_RESULT_DELAY = 1008614;

    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = app.getSharedPreferences("msa_oaid_stub", Context.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", oaid).commit();
        }
        String pkg = app.getPackageName();
        String vaid = UUID.nameUUIDFromBytes((oaid + "/v/" + pkg).getBytes()).toString();
        String aaid = UUID.nameUUIDFromBytes((oaid + "/a/" + pkg).getBytes()).toString();
        Supplier supplier = new Supplier(oaid, vaid, aaid);
        new Thread(() -> listener.OnSupport(true, supplier)).start();
        return INIT_INFO_RESULT_DELAY;
    }

    private static final class Supplier implements IdSupplier {
        private final String oaid, vaid, aaid;
        private volatile boolean shut;

        Supplier(String oaid, String vaid, String aaid) {
            this.oaid = oaid; this.vaid = vaid; this.aaid = aaid;
        }

        public String getOAID() { return shut ? "" : oaid; }

        public String getVAID() { return shut ? "" : vaid; }

        public String getAAID() { return shut ? "" : aaid; }

        public void shutDown() { shut = true; }
    }
}
