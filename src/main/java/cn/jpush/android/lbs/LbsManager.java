package cn.jpush.android.lbs;

import android.content.Context;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.jpush.android.helper.Logger;

/** The geofences that the server sends (action 56): kept up to their maximum count, checked while started. */
public final class LbsManager {

    private static final String TAG = "LbsManager";
    private static LbsManager instance;

    private final Map<String, JSONObject> geofences = new LinkedHashMap<>();
    private int maxCount = 10;
    private long interval = 15 * 60 * 1000L;
    private boolean started;

    private LbsManager() {
    }

    public static synchronized LbsManager getInstance(Context context) {
        if (instance == null) {
            instance = new LbsManager();
        }
        return instance;
    }

    public synchronized void start() {
        started = true;
        Logger.d(TAG, "geofence check started, " + geofences.size() + " fences, every " + interval + " ms");
    }

    public synchronized void stop() {
        started = false;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void setInterval(long interval) {
        this.interval = interval;
    }

    /** Drops the oldest fences beyond the new maximum. */
    public synchronized void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        while (geofences.size() > maxCount) {
            geofences.remove(geofences.keySet().iterator().next());
        }
    }

    public synchronized void remove(String geofenceId) {
        geofences.remove(geofenceId);
    }

    /** A fence from the server; it replaces one with the same id, the oldest goes when the maximum is reached. */
    public synchronized void handleConfig(JSONObject data) {
        String id = data.optString("id");
        geofences.remove(id);
        geofences.put(id, data);
        setMaxCount(maxCount);
    }
}
