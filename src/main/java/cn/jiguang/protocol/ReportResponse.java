/*
 * Parses a login answer's fixed fields and hosts readString, which QueryResponse also uses for its
 * length-prefixed strings.
 */
package cn.jiguang.protocol;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * 登录应答：状态码(2)、session id(4)、服务器时间秒数(4)、错误码(2)
 */
public final class ReportResponse {

    public final DispatchMessage head;
    public int status;
    public int sessionId;
    public int timeoutSeconds;
    public int errorCode;

    public ReportResponse(DispatchMessage head, ByteBuffer body) {
        this.head = head;
        // On a short body, status becomes -1 if it read as 0 or failed to read; a nonzero status
        // survives, and the later fields stay 0.
        try {
            status = body.getShort();
            sessionId = body.getInt();
            timeoutSeconds = body.getInt();
            errorCode = body.getShort();
        } catch (Throwable t) {
            // 包体不完整
            status = status == 0 ? -1 : status;
        }
    }

    static String readString(ByteBuffer body) {
        // Masking reads the prefix as unsigned, 0 to 65535, which matches the two-byte byte count
        // that writeString writes.
        byte[] bytes = new byte[body.getShort() & 0xFFFF];
        body.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return "[ReportResponse] - status:" + status + ", sid:" + sessionId + ", serverTime:" + timeoutSeconds
                + ", errorCode:" + errorCode + " - " + head;
    }
}
