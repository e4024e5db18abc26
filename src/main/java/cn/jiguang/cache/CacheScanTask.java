/*
 * Runnable that lists the directories directly under the cache root and passes each one to
 * CacheManager.scanCacheDir. It raises the shared CacheManager.running flag before listing and
 * clears it when the run ends, and it logs failures instead of letting them escape.
 */
package cn.jiguang.cache;

import android.content.Context;

import cn.jiguang.log.Logger2;
import cn.jiguang.util2.CacheConstants;
import cn.jiguang.util2.FileUtils;

import java.io.File;

final class CacheScanTask implements Runnable {
    /**
     * Used both to resolve the cache root and for every per-directory scan.
     */
    final Context context;

    CacheScanTask(Context context) {
        this.context = context;
    }

    private static String decode(String original){
        StringBuilder decodeStr = new StringBuilder();
        char[] charArray = original.toCharArray();
        for(int i = 0; i < charArray.length; i++) {
            int k = i % 4;
            switch (k) {
                case 0: decodeStr.append((char)(charArray[i] ^ 0x265eb)); break;
                case 1: decodeStr.append((char)(charArray[i] ^ 0x56a2133b)); break;
                case 2: decodeStr.append((char)(charArray[i] ^ 0x473dc122)); break;
                default: decodeStr.append((char)(~charArray[i]));
            }
        }
        return decodeStr.toString();
    }

    @Override
    public final void run() {
        String logTag = decode("").intern();
        try {
            // Set first so that other code reading the shared flag sees a scan in progress for the
            // whole loop.
            CacheManager.running.set(true);
            // CacheConstants.DIR_ONLY limits the listing to directories, so plain files at the
            // root are never scanned here.
            File[] listFiles = FileUtils.listFilesAt(CacheManager.getCacheDir(this.context), CacheConstants.DIR_ONLY);
            if (listFiles != null) {
                for (File file : listFiles) {
                    CacheManager.scanCacheDir(this.context, file);
                }
            } else {
                // A null listing is only logged at debug level, and the flag is still cleared
                // below.
                Logger2.debug(logTag, decode("").intern());
            }
        } catch (Throwable th) {
            // If logging the failure itself throws, the flag is cleared before that error is
            // rethrown, so this path cannot leave running stuck at true.
            try {
                Logger2.error(logTag, new StringBuilder(decode("").intern()).append(th).toString());
            } catch (Throwable th2) {
                CacheManager.running.set(false);
                throw th2;
            }
        }
        CacheManager.running.set(false);
    }
}
