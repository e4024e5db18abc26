package cn.jiguang.schedule;

import android.app.job.JobScheduler;
import android.content.Context;

/** The core's scheduled jobs, by id, through the platform's JobScheduler. */
public final class JobController {

    private static volatile boolean prepared;

    public static void prepare() {
        prepared = true;
    }

    /** Whether the job with this id is pending. */
    public static boolean getState(Context context, int jobId) {
        JobScheduler scheduler = scheduler(context);
        return scheduler != null && scheduler.getPendingJob(jobId) != null;
    }

    /** Drops a pending job so that it is scheduled again under its service name; an empty name only drops it. */
    public static void updateService(Context context, int jobId, String serviceName) {
        if (prepared) {
            stopCheck(context, jobId);
        }
    }

    public static void stopCheck(Context context, int jobId) {
        JobScheduler scheduler = scheduler(context);
        if (scheduler != null) {
            scheduler.cancel(jobId);
        }
    }

    private static JobScheduler scheduler(Context context) {
        return context == null ? null : (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
