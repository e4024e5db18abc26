/*
 * Parses a registration answer body: the status comes first, and the other fields are read only
 * when the status is 0, so other codes leave them at their defaults.
 */
package cn.jiguang.protocol;

import java.nio.ByteBuffer;

/**
 * 注册应答：状态码(2)；成功时再有 juid(8)、密码、registration id、配置（各为 2 字节长度加内容）
 */
public final class QueryResponse {

    public final DispatchMessage head;
    public int status;
    public long sessionId;
    public String key;
    public String host;
    public String config;

    public QueryResponse(DispatchMessage head, ByteBuffer body) {
        this.head = head;
        // A body cut short marks the answer -1 when the status read as 0 or was never read; a
        // nonzero status already read is kept.
        try {
            status = body.getShort();
            if (status == 0) {
                sessionId = body.getLong();
                key = ReportResponse.readString(body);
                host = ReportResponse.readString(body);
                config = ReportResponse.readString(body);
            }
        } catch (Throwable t) {
            // 包体不完整
            status = status == 0 ? -1 : status;
        }
    }

    @Override
    public String toString() {
        return "[QueryResponse] - status:" + status + ", juid:" + sessionId + ", registrationId:" + host + " - " + head;
    }
}
