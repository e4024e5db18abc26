package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

import cn.jpush.android.cache2.PushSwitch;
import cn.jpush.android.helper.ErrorReporter;
import cn.jpush.android.helper.Logger;

/** The push module's public calls, as the SDK's own code uses them. */
public class JPushInterface {

    /** How many notifications stay in the notification center unless the app sets another number. */
    public static final int DEFAULT_NOTIFICATION_NUM = 5;

    /** The codes that tag, alias and mobile number operations end with; 0 is success. */
    public static class ErrorCode {
        public static final int UNKNOWN_ERROR = 6000;
        public static final int NULL_TAGANDALIAS = 6001;
        public static final int TIMEOUT = 6002;
        public static final int INVALID_ALIAS = 6003;
        public static final int INVALID_TAGS = 6004;
        public static final int TOO_LONG_ALIAS = 6005;
        public static final int TOO_MANY_TAGS = 6006;
        public static final int TOO_LONG_TAGS = 6007;
        public static final int TOO_LONG_TAGALIAS = 6008;
        public static final int INVOKE_TOO_SOON = 6009;
        public static final int INCORRECT_TIME = 6010;
        public static final int PUSH_STOPED = 6011;
        public static final int ERROR_CODE_TOO_BUSY = 6012;
        public static final int ERROR_CODE_BLACKLIST = 6013;
        public static final int ERROR_CODE_INVALIDUSER = 6014;
        public static final int ERROR_CODE_INVALIDREQ = 6015;
        public static final int ERROR_CODE_TOO_MANY_TAGS = 6016;
        public static final int ERROR_CODE_GET_FAILED = 6017;
        public static final int ERROR_CODE_TAG_OPERATORING = 6018;
        public static final int ERROR_CODE_ALIAS_OPERATORING = 6019;
        public static final int ERROR_CODE_SERVER_UNAVAILABLE = 6020;
        public static final int ERROR_CODE_INVALID_MOBILENUMBER = 6021;
    }

    public static boolean isPushStopped(Context context) {
        return PushSwitch.isPushStopped(context);
    }

    /** Removes the shown notification with this id. */
    public static void clearNotificationById(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            Logger.w("JPushInterface", "no notification service");
            return;
        }
        manager.cancel(notificationId);
    }

    /** Reports that the user opened the notification of this message (result 1000). */
    public static void reportNotificationOpened(Context context, String msgId, byte platform) {
        ErrorReporter.report(msgId, "", platform, 1000, context);
    }
}
