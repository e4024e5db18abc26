/*
 * Parses the host policy JSON into ordered endpoint sets for the include, exclude, force, session
 * and limit lists, plus an extras object and an enabled flag. Text that is not valid JSON is
 * treated as an empty object. In that case every list is empty and enabled stays true.
 */
package cn.jiguang.connect;

import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 探测应答中下发的主机策略：可连接、排除、强制、会话与限制的主机列表及附加配置
 */
public final class RuleConfig {

    public LinkedHashSet<Endpoint> includeRules;
    public LinkedHashSet<Endpoint> excludeRules;
    public LinkedHashSet<Endpoint> forceRules;
    public LinkedHashSet<Endpoint> sessionRules;
    public LinkedHashSet<Endpoint> limitRules;
    public JSONObject extras;
    public Boolean enabled = Boolean.TRUE;
    public Endpoint cachedItem;

    public RuleConfig(String json) {
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (Throwable t) {
            object = new JSONObject();
        }
        includeRules = parse(object.optJSONArray("include"));
        excludeRules = parse(object.optJSONArray("exclude"));
        forceRules = parse(object.optJSONArray("force"));
        sessionRules = parse(object.optJSONArray("session"));
        limitRules = parse(object.optJSONArray("limit"));
        // Null when the extras key is absent or is not an object.
        extras = object.optJSONObject("extras");
        enabled = object.optBoolean("enabled", true);
    }

    private static LinkedHashSet<Endpoint> parse(JSONArray array) {
        LinkedHashSet<Endpoint> set = new LinkedHashSet<Endpoint>();
        // A missing array gives an empty set. Entries that fail to parse or are not valid are
        // skipped, and the LinkedHashSet keeps them in the order first seen.
        for (int i = 0; array != null && i < array.length(); i++) {
            Endpoint endpoint = Endpoint.parse(array.optString(i));
            if (endpoint != null && endpoint.isValid()) {
                set.add(endpoint);
            }
        }
        return set;
    }

    /**
     * Only the include list counts, so a config with exclude or force entries but no include
     * entries still reports no rules.
     */
    public boolean hasNoRules() {
        return includeRules.isEmpty();
    }
}
