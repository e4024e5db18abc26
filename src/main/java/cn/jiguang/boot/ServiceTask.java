package cn.jiguang.boot;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.availability.ServiceRouter;

/** Hands an action to the core: through its service (ServiceRouter.dispatch), or, when local, in this process. */
final class ServiceTask implements Runnable {
    private final Context context;
    private final boolean local;
    private final String action;
    private final Bundle bundle;

    ServiceTask(Context context, boolean local, String action, Bundle bundle) {
        this.context = context;
        this.local = local;
        this.action = action;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        if (local) {
            ServiceRouter.getInstance().dispatchAsync(context, action, bundle);
        } else {
            ServiceRouter.dispatch(context, action, bundle);
        }
    }
}
