package cn.jpush.android.service;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;

import cn.jiguang.android.IDataShare;
import cn.jiguang.availability.ActionDispatcher;

/**
 * The core's side of IDataShare, handed out by JCommonService: another process of the app reaches the
 * components of this one through it. Also keeps, by process name, the DataShare of the JCommonService
 * that the core bound (cn.jiguang.boot.Constants).
 */
public class DataShare extends IDataShare.Stub {
    private static final HashMap<String, IDataShare> shares = new HashMap<>();
    private static boolean binding;

    private final Context context;

    public DataShare(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The bound service's DataShare in that process, or null. */
    public static synchronized IDataShare getInstance(String processName) {
        return shares.get(processName);
    }

    /** Set when the service is connected, null when it is gone. */
    public static synchronized void setShare(String processName, IDataShare share) {
        shares.put(processName, share);
    }

    public static boolean isBinding() {
        return binding;
    }

    public static void setBinding() {
        binding = true;
    }

    @Override
    public Bundle execute(String component, String action, Bundle data) {
        return ActionDispatcher.dispatchLocal(context, component, action, data);
    }

    @Override
    public void onAction(String component, String action, Bundle data) {
        ActionDispatcher.dispatchLocal(context, component, action, data);
    }
}
