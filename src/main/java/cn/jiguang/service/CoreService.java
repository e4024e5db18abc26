package cn.jiguang.service;

import android.content.Context;

import java.nio.ByteBuffer;

import cn.jiguang.api.JDispatchAction;
import cn.jiguang.boot.Constants;
import cn.jiguang.cache2.ReportCenter;

/**
 * The core's own dispatch action, which cn.jiguang.cache2.ActionDispatcher registers under the core's
 * name: the answers to the core's own requests come here. Its timeouts the dispatcher handles itself.
 */
public class CoreService extends JDispatchAction {

    @Override
    public String getSdkVersion(String sdkType) {
        return Constants.sdkVersion;
    }

    @Override
    public boolean isSupportedCMD(String sdkType, int cmd) {
        return false;
    }

    @Override
    public void dispatchMessage(Context context, String sdkType, int cmd, int version, long rid, long requestId,
            ByteBuffer body) {
        // The answer to a version report (ReportCenter.dispatchActions) carries its request id.
        if (cmd == 26) {
            ReportCenter.getInstance().onAck(context, requestId);
        }
    }

    @Override
    public void dispatchTimeOutMessage(Context context, String sdkType, long rid, int cmd) {
    }

    /** The core's version has slot 3 of the registration's versions (ActionDispatcher.getSdkVersions). */
    @Override
    public short getRegPriority(String sdkType) {
        return 3;
    }
}
