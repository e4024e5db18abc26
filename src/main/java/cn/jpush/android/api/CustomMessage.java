/*
 * Carries one custom message's fields as plain public strings, and is serializable so it can
 * travel as a single object.
 */
package cn.jpush.android.api;

import java.io.Serializable;

/** A custom (in-app) message as the receiver sees it; filled by PushMessageHandler.parseCustomMessage. */
public class CustomMessage implements Serializable {

    /**
     * A fixed id keeps instances serialized earlier readable after compatible field changes;
     * altering it makes them fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public String messageId;
    public String appId;
    public String senderId;
    public String message;
    public String contentType;
    public String title;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{messageId=" + messageId + ", title=" + title + ", message=" + message
                + ", contentType=" + contentType + ", extra=" + extra + "}";
    }
}
