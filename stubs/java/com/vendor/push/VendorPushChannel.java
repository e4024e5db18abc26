/*
 * Stand-in for a phone maker's push service as ThirdPushManager loads it by class name: the vendors' push
 * SDKs can't be had here. It registers the device with the "vendor" by making a token once and keeping it,
 * which is what ThirdPushManager then reads and uploads.
 */
package com.vendor.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import cn.jpush.android.api.JThirdPlatFormInterface;

public class VendorPushChannel extends JThirdPlatFormInterface {

    /** The ROM type this channel reports; ThirdPushManager keys its tokens by it. */
    public static final byte ROM_TYPE = 1;

    private SharedPreferences prefs;
    private boolean stopped;

    @Override
    public void init(Context context) {
        prefs = context.getSharedPreferences("vendor_push_stand_in", Context.MODE_PRIVATE);
    }

    @Override
    public boolean isSupport(Context context) {
        return true;
    }

    @Override
    public byte getRomType(Context context) {
        return ROM_TYPE;
    }

    @Override
    public String getToken(Context context) {
        return stopped ? null : prefs.getString("token", null);
    }

    @Override
    public void register(Context context) {
        if (prefs.getString("token", null) == null) {
            prefs.edit().putString("token", UUID.randomUUID().toString()).apply();
        }
        stopped = false;
    }

    @Override
    public void stopPush(Context context) {
        stopped = true;
    }

    @Override
    public void resumePush(Context context) {
        stopped = false;
    }
}
