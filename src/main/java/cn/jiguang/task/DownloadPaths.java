package cn.jiguang.task;

import android.content.Context;

import java.io.File;

/** Where downloaded plugin files go: one file per plugin id, version and digest under the app's files. */
final class DownloadPaths {

    private DownloadPaths() {
    }

    static File getDownloadFile(Context context, String digest, int id, int version) {
        File dir = new File(context.getFilesDir(), "plugins");
        dir.mkdirs();
        return new File(dir, id + "_" + version + "_" + digest);
    }
}
