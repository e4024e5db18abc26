package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.jiguang.availability.ServiceRouter;

/**
 * The core's service, declared in the app's manifest (itself or a subclass): the core binds it for its
 * DataShare, and an action started on it runs in its process.
 */
public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new DataShare(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            ServiceRouter.getInstance().dispatchAsync(this, intent.getAction(), intent.getExtras());
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
