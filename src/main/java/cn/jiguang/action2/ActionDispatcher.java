/*
 * Forwards each dispatch call the core makes for an SDK type to the JAction that ActionRegistry
 * holds for that type, so the core needs only this one dispatcher. Every method looks the action
 * up again on each call. When no action is registered for the type, the version query gives null
 * and the command check gives false. Messages and timeouts for that type are dropped without any
 * notice.
 */
package cn.jiguang.action2;

import android.content.Context;

import java.nio.ByteBuffer;

import cn.jiguang.api.JAction;
import cn.jiguang.api.JDispatchAction;

/** The core's dispatch action for the modules in ActionRegistry: each call goes to the module's JAction. */
public class ActionDispatcher extends JDispatchAction {

    @Override
    public String getSdkVersion(String sdkType) {
        JAction action = ActionRegistry.getAction(sdkType);
        return action == null ? null : action.getSdkVersion(sdkType);
    }

    @Override
    public boolean isSupportedCMD(String sdkType, int cmd) {
        JAction action = ActionRegistry.getAction(sdkType);
        return action != null && action.isSupportedCMD(sdkType, cmd);
    }

    @Override
    public void dispatchMessage(Context context, String sdkType, int cmd, int version, long rid, long requestId,
            ByteBuffer body) {
        JAction action = ActionRegistry.getAction(sdkType);
        if (action != null) {
            action.dispatchMessage(context, sdkType, cmd, version, rid, requestId, body);
        }
    }

    @Override
    public void dispatchTimeOutMessage(Context context, String sdkType, long rid, int cmd) {
        JAction action = ActionRegistry.getAction(sdkType);
        if (action != null) {
            action.dispatchTimeOutMessage(context, sdkType, rid, cmd);
        }
    }
}
