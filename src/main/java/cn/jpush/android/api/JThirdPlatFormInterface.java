/*
 * Base for a third-party push channel. Subclasses must supply the five abstract calls, while the
 * token-clearing check defaults to false and the resume and stop hooks do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

/** A third-party push channel, loaded by class name by ThirdPushManager. */
public abstract class JThirdPlatFormInterface {

    public abstract void init(Context context);

    public abstract boolean isSupport(Context context);

    public abstract byte getRomType(Context context);

    public abstract String getToken(Context context);

    public abstract void register(Context context);

    public boolean isNeedClearToken(Context context) {
        return false;
    }

    public void resumePush(Context context) {
    }

    public void stopPush(Context context) {
    }
}
