package cn.jpush.android.dispatch;

import android.content.Context;

/** The message cache of PushServiceManager: a message is dispatched when it enters the cache. */
public class LocalPushController extends ExpiringCache {

    public LocalPushController(Context context) {
        super(context);
    }

    @Override
    protected void onItemAdded(PushMessage item) {
        dispatch(item);
    }

    @Override
    protected void onItemRemoved(PushMessage item) {
    }

    @Override
    protected void onItemUpdated(PushMessage oldItem, PushMessage newItem) {
    }
}
