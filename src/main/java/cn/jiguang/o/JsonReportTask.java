/*
 * Runnable scheduled by reportJson and reportJsonStart. It passes the JSON to handleJson, then
 * reads an integer code from it. Unless that code equals 45, it clears and flushes when
 * isPauseEnabled is true. Failures are swallowed without logging.
 */
package cn.jiguang.o;

import android.content.Context;

import org.json.JSONObject;

import cn.jiguang.log2.Logger2;

public final class JsonReportTask implements Runnable {
    final BaseCollector owner;
    private String tag;
    private JSONObject json;
    private Context context;

    JsonReportTask(BaseCollector baseCollector, Context context, String str, JSONObject jSONObject) {
        this.owner = baseCollector;
        this.context = context;
        this.tag = str;
        this.json = jSONObject;
    }

    @Override
    public final void run() {
        try {
            // Runs for every JSON, before the code check. A null json reaches handleJson, and the
            // following optInt then throws, which the empty catch swallows.
            this.owner.handleJson(this.json);
            // optInt returns 0 when the key is missing or not numeric, so such JSON still goes on
            // to the pause check. Only the exact value 45 skips clearing and flushing.
            if (this.json.optInt(BaseCollector.decode("\u8b69\u6061\u16c7").intern()) != 45) {
                boolean isPauseEnabled = this.owner.isPauseEnabled();
                Logger2.debug(BaseCollector.decode("\u8b40\u604f\u16cc\uff92\u8b67\u6063\u16cd").intern(), this.tag
                        + BaseCollector.decode("\u8b2a\u6065\u16d0\uffbe\u8b69\u6078\u16ca\uff90\u8b64\u604f\u16cc\uff92\u8b67\u606d\u16cd\uff9b\u8b4f\u6062\u16c2\uff9d\u8b66\u6069\u1699").intern()
                        + isPauseEnabled);
                if (isPauseEnabled) {
                    this.owner.clearCache(this.context, this.tag);
                    this.owner.flush(this.context, this.tag);
                }
            }
        } catch (Throwable th) {
        }
    }
}
