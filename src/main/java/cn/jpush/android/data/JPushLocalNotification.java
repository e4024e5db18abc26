/*
 * Holds one app-scheduled notification as plain fields that take values unchecked, and renders
 * them as a JSON string through toJSON.
 */
package cn.jpush.android.data;

import org.json.JSONObject;

import java.io.Serializable;

/** A notification that the app schedules itself, shown at its broadcast time. */
public class JPushLocalNotification implements Serializable {

    /**
     * A fixed id lets serialized copies be read back by builds whose fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    private long notificationId;
    private long broadcastTime;
    /**
     * There is no getter, so builderId leaves the object only through toJSON or serialization.
     */
    private int builderId;
    private String title;
    private String content;
    private String extras;

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public long getBroadcastTime() {
        return broadcastTime;
    }

    public void setBroadcastTime(long broadcastTime) {
        this.broadcastTime = broadcastTime;
    }

    public void setBuilderId(int builderId) {
        this.builderId = builderId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    /**
     * Writes all six fields under snake_case keys; org.json drops a key whose value is null, so an
     * unset title, content or extras is absent from the output rather than present as null.
     */
    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("notification_id", notificationId);
            json.put("broadcast_time", broadcastTime);
            json.put("builder_id", builderId);
            json.put("title", title);
            json.put("content", content);
            json.put("extras", extras);
        } catch (Exception ignored) {
            // put only fails for non-finite numbers
        }
        return json.toString();
    }
}
