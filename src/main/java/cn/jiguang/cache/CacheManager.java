/*
 * Keeps JSON report files in cache directories, one per app key, under the app's files directory,
 * and drives their upload. writeCacheFile stores each report under a random UUID name.
 * uploadPendingCache queues a background task that runs scanCacheDir. That method runs four steps
 * in order: merge files from one subdirectory into a staging subdirectory, fold staging files into
 * the directory itself, upload unmarked files, then trim by total size. The static markedFiles map
 * is shared by all these steps and keeps marked files out of dedupe and upload. The cache root
 * path and process suffix are cached statics, so the root is worked out once per process after it
 * resolves.
 */
package cn.jiguang.cache;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.availability.AppIdentity;
import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.executor.TaskRegistry;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.log.Logger2;
import cn.jiguang.util2.CacheConstants;
import cn.jiguang.util2.DeviceUtils;
import cn.jiguang.util2.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 处理缓存逻辑
 */
public final class CacheManager {

    /**
     * Byte ceiling used by trimToSize: 1048576 bytes is 1 MiB.
     */
    private static final int MAX_TOTAL_SIZE = 1048576;
    /**
     * When true, uploadPendingCache returns without queueing a scan; this class only reads the
     * flag, and it is package-visible so code elsewhere in the package can set it.
     */
    static final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Files excluded from dedupe and upload; a File key matches by path, so any File built from
     * the same path counts as marked, and a missing key means unmarked.
     */
    private static ConcurrentHashMap<File, Boolean> markedFiles = new ConcurrentHashMap<>();
    /**
     * Absolute cache root, kept once a directory under the app dir has been found; it stays empty
     * until then, so the lookup is retried.
     */
    private static String cacheRootPath;
    /**
     * Suffix for the current process: empty in the main process, left null while the process name
     * cannot be read.
     */
    private static String processSuffix;

    /**
     * 如有缓存文件，直接进行上传
     */
    public static void uploadPendingCache(Context context) {
        // A scan already in progress makes this call a no-op, so two scans never walk the same
        // files at once through this entry point.
        if (running.get()) {
            Logger2.debug(decrypt("\u91f8\ua6f9\ud4eb\uff90\u91d8\ua6e8\ud4d3\uff96\u91d9\ua6e8\ud4f4\uff8d\u91d3").intern(),
                    decrypt("\u91c3\ua6ef\ud4c9\uff8a\u91c4\ua6f2\ud4f2\uff91\u91cd\ua6b0\ud4bb\uff91\u91c5\ua6bc\ud4f5\uff9a\u91cf\ua6f8\ud4bb\uff8d\u91cf\ua6ec\ud4f4\uff8d\u91de").intern());
            return;
        }
        // The task holds the context, and its work runs on TaskRegistry's executor under the given
        // task name.
        CacheScanTask scanTask = new CacheScanTask(context);
        TaskRegistry.execute2(decrypt("\u91f8\ua6d9\ud4cb\uffb0\u91f8\ua6c8\ud4c4\uffb7\u91e3\ua6cf\ud4cf\uffb0\u91f8\ua6c5").intern(), scanTask);
    }

    /**
     * 将JSON信息写入缓存文件
     */
    public static File writeCacheFile(Context context, String keyName, JSONObject jSONObject, boolean isMark) {
        // buildCacheDir ends with the app-key segment and no trailing separator, so keyName is
        // joined to it exactly as the caller passes it.
        File file = new File(buildCacheDir(context) + keyName + File.separator + UUID.randomUUID().toString());
        // Marking comes before the write so a scan running at the same time cannot upload a
        // half-written file; the caller must call unmarkFile later for the file to become
        // eligible.
        if (isMark) {
            markFile(file);
        }
        FileUtils.writeString(file, jSONObject.toString());
        return file;
    }

    // 根据appKey分文件夹进行存储
    public static void migrateLegacyFiles(Context context) {
        // The filter uses the same name string that getCacheRoot uses for the cache root.
        CacheConstants cacheConstants = new CacheConstants(false, true,
                decrypt("\u91c0\ua6ec\ud4ee\uff8c\u91c2\ua6c3\ud4e8\uff8b\u91cb\ua6e8\ud4c4\uff97\u91c3\ua6ef\ud4ef\uff90\u91d8\ua6e5").intern(), 1);
        // A null app key would be joined as the text "null" by the string concatenation below.
        String appKey = AppIdentity.getAppKey(context);
        // The result may be null, which skips migration.
        File[] files = FileUtils.listFiles(context.getFilesDir(), cacheConstants, new CacheFileFilter());
        if (files != null) {
            for (File file : files) {
                try {
                    // Drops the subdirectory that mergeCacheFiles reads from before the move, so
                    // stale unmerged files are not carried along.
                    FileUtils.deleteRecursively(new File(file, decrypt("\u91c4\ua6f3\ud4ec\uff8d\u91cb\ua6ec").intern()));
                    // For example, files/X moves to files/<appKey>/X; parent directories are
                    // created first because renameTo does not create them.
                    File oldFile = new File(file.getParent() + File.separator + appKey + File.separator + file.getName());
                    if (!oldFile.getParentFile().exists()) {
                        oldFile.getParentFile().mkdirs();
                    }
                    // The boolean result of renameTo is ignored, so a failed move leaves the
                    // directory where it was.
                    file.renameTo(oldFile);
                } catch (Throwable e) {
                    Logger2.debug(decrypt("\u91df\ua6ec\ud4ff\uff9e\u91de\ua6f9\ud4d9\uff86\u91eb\ua6ec\ud4eb\uffb4\u91cf\ua6e5").intern(),
                            decrypt("\u91cf\ua6a1").intern() + e);
                }
            }
        }
    }

    /**
     * 依次合并、去重、上传并整理指定缓存目录
     */
    static void scanCacheDir(Context context, File file) {
        Logger2.debug(decrypt("\u91f8\ua6f9\ud4eb\uff90\u91d8\ua6e8\ud4d3\uff96\u91d9\ua6e8\ud4f4\uff8d\u91d3").intern(),
                decrypt("\u91df\ua6ec\ud4f7\uff90\u91cb\ua6f8\ud4bb\uff8c\u91da\ua6fd\ud4f8\uff9a\u9197").intern() + shortPath(file));
        // The order matters: merge fills the staging subdirectory, dedupe moves staging data into
        // the directory, upload reads the directory, and trim runs last so it only counts files
        // left after upload.
        mergeCacheFiles(context, file);
        deduplicateFiles(file);
        uploadFiles(context, file);
        trimToSize(file);
    }

    /**
     * 删除文件目录下符合名称的缓存文件夹
     */
    public static void clearCache(Context context, String... names) {
        // filters[0] matches the root name and filters[1] matches names[0]; names must hold at
        // least one element, or names[0] throws.
        FileFilter[] filters = new FileFilter[2];
        for (int i = 0; i <= 0; i++) {
            filters[1] = CacheConstants.equalsName(names[0]);
        }
        filters[0] = new CacheConstants(false, true,
                decrypt("\u91c0\ua6ec\ud4ee\uff8c\u91c2\ua6c3\ud4e8\uff8b\u91cb\ua6e8\ud4c4\uff97\u91c3\ua6ef\ud4ef\uff90\u91d8\ua6e5").intern(), 1);
        File[] files = FileUtils.listFiles(context.getFilesDir(), filters);
        if (files != null) {
            for (File file : files) {
                // Each match is deleted with all its contents.
                FileUtils.deleteRecursively(file);
            }
        }
    }

    static String getCacheDir(Context context) {
        return buildCacheDir(context);
    }

    private static String buildCacheDir(Context context) {
        String appKey = AppIdentity.getAppKey(context);
        // A null or empty app key falls back to a fixed one-character segment, so files still get
        // a directory.
        String key = TextUtils.isEmpty(appKey) ? decrypt("\u919a").intern() : appKey;
        // The result is root + separator + key, with no trailing separator.
        return getCacheRoot(context) + File.separator + key;
    }

    /**
     * Synchronized so that concurrent first calls set cacheRootPath and processSuffix together.
     */
    private static synchronized String getCacheRoot(Context context) {
        if (!TextUtils.isEmpty(cacheRootPath)) {
            return cacheRootPath;
        }
        // The suffix is computed once; if the process name is empty it stays null and is tried
        // again on the next call.
        if (processSuffix == null) {
            String processName = DeviceUtils.getProcessName(context);
            if (!TextUtils.isEmpty(processName)) {
                // The main process gets an empty suffix, so its root is the bare root name; in
                // other processes replaceFirst strips the package-name prefix, and its first
                // argument is a regular expression, so dots in the package name match any
                // character.
                if (processName.equals(context.getPackageName())) {
                    processSuffix = "";
                } else {
                    processSuffix = processName.replaceFirst(context.getPackageName() + decrypt("\u9190").intern(),
                            decrypt("\u91f5").intern());
                }
            }
        }
        String str = processSuffix != null
                ? decrypt("\u91c0\ua6ec\ud4ee\uff8c\u91c2\ua6c3\ud4e8\uff8b\u91cb\ua6e8\ud4c4\uff97\u91c3\ua6ef\ud4ef\uff90\u91d8\ua6e5").intern() + processSuffix
                : decrypt("\u91c0\ua6ec\ud4ee\uff8c\u91c2\ua6c3\ud4e8\uff8b\u91cb\ua6e8\ud4c4\uff97\u91c3\ua6ef\ud4ef\uff90\u91d8\ua6e5").intern();
        // Only a non-null result is cached; otherwise the fallback below is returned on every
        // call.
        File fileInAppDir = FileUtils.fileInAppDir(context, str);
        if (fileInAppDir != null) {
            cacheRootPath = fileInAppDir.getAbsolutePath();
            return cacheRootPath;
        }
        // Fallback: the relative root name plus suffix, not cached and not resolved against any
        // directory.
        return decrypt("\u91c0\ua6ec\ud4ee\uff8c\u91c2\ua6c3\ud4e8\uff8b\u91cb\ua6e8\ud4c4\uff97\u91c3\ua6ef\ud4ef\uff90\u91d8\ua6e5").intern() + processSuffix;
    }

    /**
     * 某些文件不作为上传文件
     */
    private static void markFile(File file) {
        // A null file is ignored.
        if (file != null) {
            markedFiles.put(file, true);
        }
    }

    /**
     * Makes the file eligible again for dedupe and upload on the next scan.
     */
    public static void unmarkFile(File file) {
        if (file != null) {
            markedFiles.remove(file);
        }
    }

    /**
     * 整理其他进程的文件放入当前进程
     * */
    static void mergeCacheFiles(Context context, File file) {
        String tag = decrypt("\u91f8\ua6f9\ud4eb\uff90\u91d8\ua6e8\ud4d3\uff96\u91d9\ua6e8\ud4f4\uff8d\u91d3").intern();
        try {
            // Without base info no merge is attempted, and the files stay where they are.
            JSONObject a2 = ReportUploader.buildBaseInfo(context);
            if (a2 == null || a2.length() == 0) {
                return;
            }
            // Only plain files are merged; nested directories are skipped.
            File[] files = FileUtils.listFiles(new File(file, decrypt("\u91c4\ua6f3\ud4ec\uff8d\u91cb\ua6ec").intern()), CacheConstants.FILE_ONLY);
            if (files != null && files.length != 0) {
                Logger2.debug(tag, decrypt("\u91da\ua6ee\ud4f4\uff9c\u91cf\ua6ef\ud4e8\uffdf\u91d9\ua6ec\ud4fa\uff9c\u91cf\ua6a1").intern() + shortPath(file)
                        + decrypt("\u918a\ua6f2\ud4f4\uff88\u91d8\ua6fd\ud4eb\uffa4").intern() + files.length
                        + decrypt("\u91f7").intern());
                File target = new File(file, decrypt("\u91de\ua6f1\ud4eb").intern());
                // create may return null, in which case the next non-null file becomes the merge
                // target.
                FileCache fileCache = FileCache.create(files[0], a2);
                // Example with A, B, C: the accumulator starts as A; if B merges into it, A stays
                // current, otherwise B takes over; C is then tried against whichever is current.
                for (int i = 1; i < files.length; i++) {
                    FileCache next = FileCache.create(files[i], a2);
                    // fileCache为空或无法合并next时，以next作为新的合并目标
                    if (next != null && (fileCache == null || !fileCache.mergeInto(next, target))) {
                        fileCache = next;
                    }
                }
                if (fileCache != null) {
                    // Passing null writes out the last accumulator, which would otherwise be lost.
                    fileCache.mergeInto(null, target);
                }
            }
        } catch (Throwable th) {
            // Merges already written stay in place after a failure.
            Logger2.warn(tag, decrypt("\u91da\ua6ee\ud4f4\uff9c\u91cf\ua6ef\ud4e8\uffb1\u91c5\ua6eb\ud4e9\uff9e\u91da\ua6bc\ud4fe\uffc5").intern() + th);
        }
    }

    /**
     * 调整缓存目录下文件，总文件大小控制1M内
     */
    static void trimToSize(File file) {
        // Running total of file sizes, kept as an int.
        int i = 0;
        File[] listFiles = FileUtils.listFiles(file, CacheConstants.FILE_ONLY);
        // With one file or none nothing is trimmed, so a single file larger than 1 MiB is kept.
        if (listFiles != null && listFiles.length > 1) {
            List<File> asList = Arrays.asList(listFiles);
            // Files that sort first survive; once the running total passes the ceiling, each later
            // file is deleted. The total still includes deleted files, so sizes 614400, 512000,
            // 102400 give totals 614400, 1126400, 1228800, and the last two are deleted.
            Collections.sort(asList, new FileModifiedOrderComparator());
            // 当前缓存文件总使用空间
            for (File next : asList) {
                i = (int) (i + next.length());
                if (i > MAX_TOTAL_SIZE) {
                    FileUtils.deleteFile(next);
                }
            }
            if (asList.size() < listFiles.length) {
                Logger2.debug(decrypt("\u91f8\ua6f9\ud4eb\uff90\u91d8\ua6e8\ud4d3\uff96\u91d9\ua6e8\ud4f4\uff8d\u91d3").intern(),
                        decrypt("\u91de\ua6ee\ud4f2\uff92\u918a\ua6ef\ud4eb\uff9e\u91c9\ua6f9\ud4bb\uff97\u91c3\ua6ef\ud4ef\uff90\u91d8\ua6e5\ud4a6").intern() + shortPath(file)
                        + decrypt("\u9186").intern() + listFiles.length
                        + decrypt("\u918a\ua6e8\ud4f4\uffdf").intern() + asList.size());
            }
        }
    }

    static void uploadFiles(Context context, File file) {
        // A stored value of zero turns upload off entirely; the files are kept for a later scan.
        long longValue = CacheStore.getValue(context, CacheKey.createZeroLongClearableEntry()).longValue();
        String tag = decrypt("\u91f8\ua6f9\ud4eb\uff90\u91d8\ua6e8\ud4d3\uff96\u91d9\ua6e8\ud4f4\uff8d\u91d3").intern();
        if (longValue == 0L) {
            Logger2.debug(tag, decrypt("\u91c9\ua6fd\ud4f5\uffd8\u91de\ua6bc\ud4fc\uff9a\u91de\ua6bc\ud4ee\uff96\u91ce\ua6b0\ud4bb\uff8c\u91c1\ua6f5\ud4eb\uffdf\u91df\ua6ec\ud4f7\uff90\u91cb\ua6f8\ud4bb\uff97\u91c3\ua6ef\ud4ef\uff90\u91d8\ua6e5").intern());
            return;
        }
        File[] listFiles = FileUtils.listFiles(file, CacheConstants.FILE_ONLY);
        if (listFiles != null && listFiles.length != 0) {
            // 获取未标记的文件并排序
            List<File> linkedList = new LinkedList<>();
            for (File next : listFiles) {
                // Marked files are still being written or have already been handed to upload.
                if (!Boolean.TRUE.equals(markedFiles.get(next))) {
                    linkedList.add(next);
                }
            }
            if (linkedList.isEmpty()) {
                return;
            }
            Logger2.debug(tag, decrypt("\u91da\ua6ee\ud4f4\uff9c\u91cf\ua6ef\ud4e8\uffdf\u91d9\ua6ec\ud4fa\uff9c\u91cf\ua6a1").intern() + shortPath(file)
                    + decrypt("\u918a\ua6f4\ud4f2\uff8c\u91de\ua6f3\ud4e9\uff86\u91f1").intern() + linkedList.size()
                    + decrypt("\u91f7").intern());
            // Sending order follows FileModifiedComparator.
            Collections.sort(linkedList, new FileModifiedComparator());
            for (File fileParam : linkedList) {
                try {
                    JSONObject readJson = FileCache.readJson(fileParam);
                    // A file whose JSON cannot be read is deleted, so it is not retried forever.
                    if (readJson == null) {
                        FileUtils.deleteFile(fileParam);
                    } else {
                        // Marking comes before reportData so a scan running at the same time does
                        // not send the same file again.
                        markFile(fileParam);
                        Set<String> parseIdSet = ReportUploader.parseIdSet(readJson);
                        Logger2.debug(tag, decrypt("\u91d8\ua6f9\ud4eb\uff90\u91d8\ua6e8\ud4bb\uff97\u91c3\ua6ef\ud4ef\uff90\u91d8\ua6e5\ud4bb\uff8b\u91d3\ua6ec\ud4fe\uff8c\u9197").intern() + parseIdSet);
                        // 返回-2时停止后续上传
                        if (ReportUploader.reportData(context, parseIdSet, readJson, fileParam, null) == -2) {
                            return;
                        }
                    }
                } catch (Throwable th) {
                    Logger2.warn(tag, decrypt("\u91df\ua6ec\ud4f7\uff90\u91cb\ua6f8\ud4bb\uff9a\u9190").intern() + th);
                }
            }
        }
    }

    /**
     * 将子目录中未标记的文件按info分组，合并到当前缓存目录
     * */
    private static void deduplicateFiles(File file) {
        String tag = decrypt("\u91f8\ua6f9\ud4eb\uff90\u91d8\ua6e8\ud4d3\uff96\u91d9\ua6e8\ud4f4\uff8d\u91d3").intern();
        try {
            // This is the staging subdirectory that mergeCacheFiles writes to.
            File[] listFiles = FileUtils.listFiles(new File(file, decrypt("\u91de\ua6f1\ud4eb").intern()), CacheConstants.FILE_ONLY);
            if (listFiles != null && listFiles.length != 0) {
                List<File> linkedList = new LinkedList<>();
                for (File file3 : listFiles) {
                    if (!Boolean.TRUE.equals(markedFiles.get(file3))) {
                        linkedList.add(file3);
                    }
                }
                if (linkedList.isEmpty()) {
                    return;
                }
                Logger2.debug(tag, decrypt("\u91da\ua6ee\ud4f4\uff9c\u91cf\ua6ef\ud4e8\uffdf\u91d9\ua6ec\ud4fa\uff9c\u91cf\ua6a1").intern() + shortPath(file)
                        + decrypt("\u918a\ua6e8\ud4f6\uff8f\u91f1").intern() + linkedList.size()
                        + decrypt("\u91f7").intern());

                // 获取预留字段
                Set<String> reservedKeys = getReservedKeys();
                Map<String, FileCache> hashMap = new HashMap<>();
                // The newest file already in the directory seeds its group, so staging files with
                // matching info can merge into it.
                FileCache fCache = FileCache.load(FileUtils.newestFile(FileUtils.listFiles(file, CacheConstants.FILE_ONLY)), reservedKeys);
                if (fCache != null) {
                    // Groups are keyed by String.valueOf, so a null info falls into the group
                    // named "null".
                    hashMap.put(String.valueOf(fCache.info), fCache);
                }

                for (File file4 : linkedList) {
                    FileCache fCache2 = FileCache.load(file4, reservedKeys);
                    if (fCache2 != null) {
                        String valueOf = String.valueOf(fCache2.info);
                        FileCache fileCache = hashMap.get(valueOf);
                        // When there is no group or the merge fails, this file becomes the group's
                        // new head.
                        if (fileCache == null || !fileCache.mergeInto(fCache2, file)) {
                            hashMap.put(valueOf, fCache2);
                        }
                    }
                }

                // Each remaining head is written into the directory; unmerged heads would
                // otherwise be lost.
                for (FileCache fCache3 : hashMap.values()) {
                    fCache3.mergeInto(null, file);
                }
            }
        } catch (Throwable th) {
            Logger2.warn(tag, decrypt("\u91da\ua6ee\ud4f4\uff9c\u91cf\ua6ef\ud4e8\uffab\u91c7\ua6ec\ud4bb\uff9a\u9190").intern() + th);
        }
    }

    /**
     * Five fixed keys, plus every key that wrapSdkVersionInfo puts into an empty JSON object.
     */
    private static Set<String> getReservedKeys() {
        Set<String> hashSet = new HashSet<>();
        hashSet.add(decrypt("\u91df\ua6f5\ud4ff").intern());
        hashSet.add(decrypt("\u91cb\ua6ec\ud4eb\uffa0\u91c1\ua6f9\ud4e2").intern());
        hashSet.add(decrypt("\u91d9\ua6f8\ud4f0\uffa0\u91dc\ua6f9\ud4e9").intern());
        hashSet.add(decrypt("\u91c9\ua6f4\ud4fa\uff91\u91c4\ua6f9\ud4f7").intern());
        hashSet.add(decrypt("\u91cb\ua6ec\ud4eb\uffa0\u91dc\ua6f9\ud4e9\uff8c\u91c3\ua6f3\ud4f5").intern());
        JSONObject jSONObject = new JSONObject();
        ActionManager.getInstance().wrapSdkVersionInfo(jSONObject);
        Iterator<String> keys = jSONObject.keys();
        while (keys.hasNext()) {
            hashSet.add(keys.next());
        }
        return hashSet;
    }

    private static String shortPath(File file) {
        try {
            File parentFile = file.getParentFile();
            // Keeps the last three path parts, so a/b/c/d becomes b/c/d; a file with fewer than
            // two parents throws, and the catch falls back to the absolute path.
            return parentFile.getParentFile().getName() + File.separator + parentFile.getName() + File.separator + file.getName();
        } catch (Throwable th) {
            return file.getAbsolutePath();
        }
    }

    /**
     * Each char is XORed with one of three int constants, picked by index modulo 4, and every
     * fourth char is bitwise-complemented; the cast to char keeps only the low 16 bits, so output
     * length equals input length. Callers intern the results, so equal outputs share one instance.
     */
    static String decrypt(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x291aa));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x56b0a69c));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x7bdfd49b));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
