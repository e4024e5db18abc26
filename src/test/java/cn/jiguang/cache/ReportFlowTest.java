/*
 * Runs the report path under Robolectric against a local ReportServer. setUp stores a device uid
 * and points the tag group's upload addresses at that server. Each test saves a report or raises a
 * crash, waits two seconds for the upload, then checks the server's recorded uploads and walks the
 * cache directory for files left behind. The cases are an accepted upload that leaves the cache
 * empty, a 500 answer that leaves the report cached, and a crash written to the crash log and then
 * uploaded.
 */
package cn.jiguang.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.crash.CrashHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.ReportServer;

/** Issue 8: reports are cached, uploaded to the stand-in report server, kept when the upload fails; crashes are kept and reported. */
@RunWith(RobolectricTestRunner.class)
public class ReportFlowTest {

    private Context context;
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A new server for every test, so recorded uploads and failure settings never carry over;
        // tearDown closes it.
        server = ReportServer.start();
        // The settings: the device's uid (reports need it) and the upload addresses of the default tag group.
        CacheStore.commitItems(context, CacheKey.createZeroLongClearableEntry().setValue(12345L),
                CacheKey.tagGroupConfig().setValue(new JSONObject().put("", new JSONArray().put(server.url())).toString()),
                CacheKey.tagConfigUpdateTime().setValue(System.currentTimeMillis()));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Gathers every file under dir, descending into subdirectories; a missing dir gives an empty
     * list because listFiles returns null.
     */
    private static List<File> cached(File dir) {
        List<File> out = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    out.addAll(cached(f));
                } else {
                    out.add(f);
                }
            }
        }
        return out;
    }

    /**
     * Built anew on each call, so the saved payload and the ids collected from it are equal but
     * separate arrays.
     */
    private static JSONArray event() throws Exception {
        return new JSONArray().put(new JSONObject().put("type", "test_event").put("itime", 1));
    }

    @Test
    public void reportIsCachedThenUploaded() throws Exception {
        ReportUploader.saveAndReport(context, event(), ReportUploader.collectReportIds(event()));
        // The test has no handle on the upload's completion, so it waits a fixed two seconds
        // before checking.
        Thread.sleep(2000);
        assertEquals(1, server.uploads().size());
        assertTrue(server.uploads().get(0).body.length > 0);
        // An empty cache after the accepted upload shows the cached copy was deleted.
        assertTrue(cached(new File(CacheManager.getCacheDir(context))).isEmpty());
    }

    @Test
    public void failedUploadStaysCached() throws Exception {
        // Every upload from here on is answered with 500; uploads() then stays empty, so it
        // records only accepted uploads.
        server.failWith(500);
        ReportUploader.saveAndReport(context, event(), ReportUploader.collectReportIds(event()));
        Thread.sleep(2000);
        assertTrue(server.uploads().isEmpty());
        assertFalse(cached(new File(CacheManager.getCacheDir(context))).isEmpty());
    }

    @Test
    public void crashIsWrittenAndReportedOnNextStart() throws Exception {
        // Called directly on the test thread; the handler writes the crash log, which
        // loadCrashLogs reads back as one entry.
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        JSONArray logs = CrashHandler.loadCrashLogs(context);
        assertEquals(1, logs.length());
        // Uploads the stored crash logs as a later start would, giving one upload.
        CrashHandler.sendCrashReports(context);
        Thread.sleep(2000);
        assertEquals(1, server.uploads().size());
    }
}
