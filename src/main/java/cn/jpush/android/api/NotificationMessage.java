/*
 * A plain serializable bag of notification fields, with every instance field public. Numbers
 * default to 0 and strings and the list to null until the filling code sets them.
 */
package cn.jpush.android.api;

import java.io.Serializable;
import java.util.ArrayList;

/** A notification as the receiver sees it; filled by PushPayload.toNotificationMessage. */
public class NotificationMessage implements Serializable {

    /**
     * Fixed so that serialized instances remain readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public String appkey;
    public String msgId;
    public String appId;
    public int notificationId;
    public int notificationAlertType;
    public String notificationBigPicPath;
    public String notificationBigText;
    public int notificationBuilderId;
    public String notificationCategory;
    public String notificationContent;
    public String notificationExtras;
    public String notificationInbox;
    public String notificationLargeIcon;
    public int notificationPriority;
    public String notificationSmallIcon;
    public int notificationStyle;
    public String notificationTitle;
    public int notificationType;
    public String developerArg0;
    public String notificationChannelId;
    public boolean isRichPush;
    public int richType;
    public String _webPagePath;
    /**
     * Declared as ArrayList, which is Serializable, so the whole object can be serialized; a plain
     * List type would not guarantee that.
     */
    public ArrayList<String> showResourceList;
    public byte platform;

    @Override
    public String toString() {
        // Prints only a subset; the rich push, style and icon fields are left out.
        return "NotificationMessage{msgId=" + msgId + ", notificationId=" + notificationId
                + ", title=" + notificationTitle + ", content=" + notificationContent
                + ", extras=" + notificationExtras + ", channelId=" + notificationChannelId + "}";
    }
}
