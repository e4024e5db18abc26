/*
 * Times one page at a time. A resume records the page name and the current clock, and the matching
 * pause works out the time spent. When that time reaches the interval, the pause uploads it as a
 * JSON report. The timing methods are synchronized on the singleton because page and resumedAt are
 * shared between callers.
 */
package cn.jiguang.analytics.page;

import android.content.Context;

import cn.jiguang.cache.ReportUploader;

import org.json.JSONObject;

/** Page statistics: the time spent on each page (activity or fragment) between resume and pause, reported. */
public final class PushSA {

    private static final PushSA instance = new PushSA();
    private boolean statEnabled = true;
    private long interval = 30000L;
    /**
     * The single page being timed; a new resume overwrites it and restarts the clock.
     */
    private String page;
    private long resumedAt;

    public static PushSA getInstance() {
        return instance;
    }

    public void setStatEnable(boolean enabled) {
        statEnabled = enabled;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void onResume(Context context) {
        onFragmentResume(context, context.getClass().getName());
    }

    public void onPause(Context context) {
        onFragmentPause(context, context.getClass().getName());
    }

    public synchronized void onFragmentResume(Context context, String name) {
        page = name;
        resumedAt = System.currentTimeMillis();
    }

    public synchronized void onFragmentPause(Context context, String name) {
        if (!statEnabled || page == null || !page.equals(name)) {
            return;
        }
        long duration = System.currentTimeMillis() - resumedAt;
        // Cleared before the interval check, so a short visit is forgotten too and a repeated
        // pause does nothing.
        page = null;
        // With the default 30000 ms, a visit of 29999 ms is dropped, and one of 45500 ms is sent
        // as duration 45, in whole seconds truncated.
        if (duration < interval) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("page", name);
            json.put("duration", duration / 1000);
            ReportUploader.reportObject(context.getApplicationContext(), json);
        } catch (Exception ignored) {
        }
    }

    /**
     * Ends the current page as though it had been paused, so its time is reported before the
     * process goes.
     */
    public synchronized void onKillProcess(Context context) {
        if (page != null) {
            onFragmentPause(context, page);
        }
    }
}
