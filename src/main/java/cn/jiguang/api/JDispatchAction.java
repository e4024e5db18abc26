package cn.jiguang.api;

import android.content.Context;
import android.os.Bundle;

import java.nio.ByteBuffer;

/**
 * An SDK module (push, tags...) as the core sees it: the core registers it by name
 * (cn.jiguang.cache2.ActionDispatcher), asks it for its part of registration and log-in, and hands it the
 * packets, timeouts and events for its commands. A module overrides what it takes part in.
 */
public abstract class JDispatchAction {

    public abstract String getSdkVersion(String sdkType);

    /** Whether packets of this command are for the module. */
    public abstract boolean isSupportedCMD(String sdkType, int cmd);

    /** A packet of the module's command; requestId is the id of the request it answers, or -1. */
    public abstract void dispatchMessage(Context context, String sdkType, int cmd, int version, long rid,
            long requestId, ByteBuffer body);

    /** A request of the module got no answer in time. */
    public abstract void dispatchTimeOutMessage(Context context, String sdkType, long rid, int cmd);

    /** The module's part of the log-in packet, asked before log-in (a Byte or a String by what). */
    public Object beforLogin(Context context, String sdkType, int type, String what) {
        return null;
    }

    public void onActionRun(Context context, String sdkType, String action, Bundle bundle) {
    }

    /** A connection event of the core (see cn.jiguang.cache2.ActionDispatcher#notifyEvent). */
    public void onEvent(Context context, String sdkType, int event, int remoteErrorCode, String packageName) {
    }

    public boolean checkAction(String sdkType, int version) {
        return true;
    }

    public short getRegPriority(String sdkType) {
        return 0;
    }

    public short getRegFlag(String sdkType) {
        return 0;
    }

    public short getLoginFlag(String sdkType) {
        return 0;
    }

    public short getLogPriority(String sdkType) {
        return 0;
    }

    public short getUserCtrlProperty(String sdkType) {
        return 0;
    }
}
