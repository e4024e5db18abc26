/*
 * A mutable record of a session id, three counts, a tag and start and end times; every field
 * starts at zero or null and each setter stores its value unchecked.
 */
package cn.jpush.android.database;

/** One row of the local notification table: its id, its counters, its JSON and its times. */
public class Counters {

    private long sessionId;
    /**
     * The setters overwrite rather than add, so a caller counting events must read, increment and
     * write back, and guard that sequence itself if threads share the object.
     */
    private int successCount;
    private int failCount;
    private int retryCount;
    private String tag;
    private long startTime;
    private long endTime;

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        // Includes every field except tag, so log lines built from this never show the tag.
        return "Counters{sessionId=" + sessionId + ", successCount=" + successCount + ", failCount=" + failCount
                + ", retryCount=" + retryCount + ", startTime=" + startTime + ", endTime=" + endTime + "}";
    }
}
