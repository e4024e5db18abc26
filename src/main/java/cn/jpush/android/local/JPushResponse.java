package cn.jpush.android.local;

import java.nio.ByteBuffer;

/**
 * A packet from the push server as handed to the push module: its command, the request id it answers
 * and its body. Subclasses read their fields out of the body in parseBody.
 */
public class JPushResponse {

    protected int cmd;
    protected long rid;
    public long rquestId;
    protected ByteBuffer body;

    public JPushResponse(int cmd, long rid, long requestId, ByteBuffer body) {
        this.cmd = cmd;
        this.rid = rid;
        this.rquestId = requestId;
        this.body = body;
    }

    protected void parseBody() {
    }

    public int getCmd() {
        return cmd;
    }

    public long getRid() {
        return rid;
    }

    public long getRquestId() {
        return rquestId;
    }

    public ByteBuffer getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "JPushResponse{cmd=" + cmd + ", rid=" + rid + ", rquestId=" + rquestId + "}";
    }
}
