/*
 * Background thread that uploads the stored crash records and deletes them once the upload reports
 * success. run() builds a body from CrashHandler.loadCrashLogs plus network type, common report
 * fields and optional extras, then hands it to ReportUploader.reportJson with this object as the
 * callback. onFinish clears the log file only for status 0, so the records stay on disk after any
 * other result.
 */
package cn.jiguang.crash;

import android.content.Context;

import cn.jiguang.config3.ReportExtras;
import cn.jiguang.device2.DataReporter;
import cn.jiguang.log.Logger2;
import cn.jiguang.cache.ReportUploader;
import cn.jiguang.util2.DeviceUtils;
import cn.jiguang.api.ReportCallBack;
import cn.jiguang.internal.JConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CrashReportTask extends Thread implements ReportCallBack {

    /**
     * Returns null when there are no stored logs, so nothing is sent; a failure while adding
     * fields is swallowed and the partly filled body is still returned.
     */
    private static JSONObject buildReportBody(Context context) {
        JSONArray data = CrashHandler.loadCrashLogs(context);

        if (data == null) {
            return null;
        } else {
            JSONObject reportBody = new JSONObject();
            try {
                reportBody.put(decode("").intern(), data);
                reportBody.put(decode("").intern(), DeviceUtils.getNetworkType(context));
                DataReporter.fillReportFields(context, reportBody, decode("").intern());

                JSONObject extra = null;
                Object extras = ReportExtras.queryExtra(context);
                // Extras are added only when they are a JSONObject with at least one key.
                if (extras != null && extras instanceof JSONObject) {
                    extra = (JSONObject) extras;
                }

                if (extra != null && extra.length() > 0) {
                    reportBody.put(decode("").intern(), extra);
                }
            } catch (Exception ignored) {
            }
            return reportBody;
        }
    }

    // Restores an obfuscated string literal.
    private static String decode(String encoded) {
        StringBuilder sb = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x5206b));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x59eecae6));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xe336172d));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Any status other than 0 keeps the file, so the same records are read again on the next run.
     */
    @Override
    public final void onFinish(int i) {
        String status = decode("").intern() + i;
        final String TAG = decode("").intern();

        Logger2.warn(TAG, status);

        if (i == 0) {
            CrashHandler.clearCrashLogs(JConstants.getAppContext(null));
        }
    }

    /**
     * Catches every Throwable so a failed upload only logs an error and the thread ends quietly.
     */
    @Override
    public final void run() {
        final String TAG = decode("").intern();
        try {
            Context appContext = JConstants.getAppContext(null);
            if (null == appContext) {
                Logger2.warn(TAG, decode("").intern());
                return;
            }
            JSONObject data = buildReportBody(appContext);
            if (null != data) {
                ReportUploader.reportJson(appContext, data, this);
            }
        } catch (Throwable e) {
            Logger2.error(TAG, decode("").intern() + e);
        }
    }
}
