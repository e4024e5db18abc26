/*
 * Stamps each tag or alias request with its creation time so isTimeOut can tell how old it is.
 */
package cn.jpush.android.api;

import java.util.Set;

/** One pending tag/alias operation: what was asked, by which call, and when. */
public class CallBackParams {

    public String alias;
    public Set<String> tags;
    public TagAliasCallback tagAliasCallBack;
    public int sequence;
    public int action;
    public int protoType;
    public long time;

    public CallBackParams(int sequence, String alias, Set<String> tags, TagAliasCallback callback, int action,
            int protoType) {
        this.sequence = sequence;
        this.alias = alias;
        this.tags = tags;
        this.tagAliasCallBack = callback;
        this.action = action;
        this.protoType = protoType;
        // Wall-clock milliseconds at construction; the timeout is measured from here.
        this.time = System.currentTimeMillis();
    }

    public boolean isTimeOut(long timeout) {
        // The comparison is strictly greater: a request made at 1000 ms with timeout 500 has not
        // timed out at 1500 but has at 1501.
        return System.currentTimeMillis() - time > timeout;
    }

    @Override
    public String toString() {
        return "CallBackParams{sequence=" + sequence + ", alias=" + alias + ", tags=" + tags + ", action="
                + action + ", protoType=" + protoType + "}";
    }
}
