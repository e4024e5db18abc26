package cn.jpush.android.config;

import cn.jpush.android.cache2.PushSwitch;
import cn.jpush.android.local.JPushConstants;

/** The push module's version, and whether it is switched off (push stopped by the app). */
public class SdkConfig {

    public static final String VERSION_NAME = "1.0.0";
    public static final int VERSION_CODE = 100;

    public static boolean isSdkDisabled() {
        return JPushConstants.mApplicationContext != null
                && PushSwitch.isPushStopped(JPushConstants.mApplicationContext);
    }

    public static boolean isEnabled() {
        return !isSdkDisabled();
    }
}
