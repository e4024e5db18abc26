/*
 * Utility methods for files and directories under the app's internal files directory and its
 * external Pictures directory. The writers share one path: writeText and writeBytes check their
 * input, then writeFile creates any missing parent directories with createFile and writes the
 * whole byte array. getPicturesDirPath prefers external storage; when it is not mounted it first
 * calls trimOldFiles and then builds an internal directory with getDirPath. The log tags and
 * messages, the charset name and the name separator all come from decodeString.
 */
package cn.jpush.android.io;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.jiguang.util2.IoUtils;
import cn.jpush.android.helper.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtils {
    /**
     * Trimming starts only when the managed directory holds more than this many entries.
     */
    private static final int MAX_JPUSH_DIRS_NUM = 10;

    /**
     * Resolves a name relative to Context.getFilesDir(); with a null context or no files directory
     * it logs a warning and returns null.
     */
    public static File getFile(Context context, String str) {
        File filesDir = context != null ? context.getFilesDir() : null;
        if (filesDir == null) {
            Logger.w(decodeString("").intern(), decodeString("").intern() + str);
        }
        return (filesDir != null ? new File(filesDir, str.toString()) : null);
    }

    /**
     * Deserializes one object from the file, or returns null when the file is absent or is a
     * directory; the stream is closed in the finally block whether or not readObject succeeds.
     */
    public static Object readObject(File file) throws IOException, ClassNotFoundException {
        ObjectInputStream objectInputStream2 = null;
        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(file));
            objectInputStream2 = objectInputStream;
            return objectInputStream.readObject();
        } finally {
            IoUtils.closeQuietly((Closeable) objectInputStream2);
        }
    }

    /**
     * Keeps the internal directory from growing without bound: once it holds more than
     * MAX_JPUSH_DIRS_NUM entries, one call removes exactly one entry, so reaching the limit again
     * may take several calls.
     */
    private static void trimOldFiles(final Context context) {
        File dir = getFile(context, decodeString("").intern());
        if (null == dir) {
            return;
        }
        if (dir.exists() && dir.isDirectory()) {
            File[] listFiles = dir.listFiles();
            if (listFiles != null && listFiles.length > MAX_JPUSH_DIRS_NUM) {
                // 按照修改时间从近到远排序
                Arrays.sort(listFiles, new Comparator() {
                    @Override
                    public int compare(Object obj, Object obj2) {
                        return compareByModified((File) obj, (File) obj2);
                    }

                    // Returns -1 when the first file is newer, so files sort newest first and the
                    // oldest ends up at the last index; equal times return 0.
                    public int compareByModified(File file, File file2) {
                        if (file.lastModified() > file2.lastModified()) {
                            return -1;
                        }
                        return file.lastModified() < file2.lastModified() ? 1 : 0;
                    }
                });
                // only the oldest entry is removed
                deleteRecursive(listFiles[listFiles.length - 1]);
            }
        }
    }

    /**
     * Returns false for a null or empty path, and also when the check throws, for example a
     * SecurityException, which is logged.
     */
    public static boolean isFileExists(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            return new File(str).exists();
        } catch (Throwable th) {
            Logger.w(decodeString("").intern(), decodeString("").intern() + th);
            return false;
        }
    }

    /**
     * Encodes the text with the decoded charset name; an unsupported charset is caught and logged,
     * returning false. Null text is passed on as null, and writeFile then writes an empty file.
     */
    public static boolean writeText(String str, String str2) {
        try {
            return writeFile(str, str2 != null ? str2.getBytes(decodeString("").intern()) : null);
        } catch (Exception e) {
            Logger.w(decodeString("").intern(), decodeString("").intern() + e);
            return false;
        }
    }

    /**
     * Unlike writeText, this rejects null or empty data, so an existing file is never truncated to
     * zero bytes.
     */
    public static boolean writeBytes(String str, byte[] bArr) {
        if (bArr == null || bArr.length <= 0) {
            return false;
        }
        return writeFile(str, bArr);
    }

    /**
     * Makes sure a directory exists at the name and returns its absolute path with a trailing
     * separator, or "" when no files directory is available or anything throws.
     */
    public static String getDirPath(Context context, String str) {
        try {
            File file = getFile(context, str);
            if (file == null) {
                Logger.w(decodeString("").intern(), str + decodeString("").intern());
                return "";
            }
            // A regular file at this path would block mkdirs, so it is removed first.
            if (file.isFile()) {
                file.delete();
            }
            if (!file.exists()) {
                file.mkdirs();
            }
            return file.getAbsolutePath() + File.separator;
        } catch (Throwable unused) {
            return "";
        }
    }

    public static String getFileName(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // If the separator is absent, lastIndexOf returns -1, the start becomes 0 and the whole
        // string is returned.
        return str.substring(str.lastIndexOf(decodeString("").intern()) + 1);
    }

    /**
     * Does nothing for null or an existing file; creates missing parent directories before
     * createNewFile, and ignores any failure silently.
     */
    public static void createFile(File file) {
        if (file == null || file.exists()) {
            return;
        }
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (Throwable unused) {
        }
    }

    /**
     * Empty or null text is refused before writing, after the logging call has already run.
     */
    public static boolean saveText(String str, String str2) {
        Logger.v(decodeString("").intern(), decodeString("").intern() + str + decodeString("").intern() + str2);
        if (TextUtils.isEmpty(str2)) {
            return false;
        }
        return writeText(str, str2);
    }

    /**
     * Writes the bytes over any existing content, since FileOutputStream replaces the file; a null
     * array becomes empty, so the file is left with zero bytes.
     */
    private static boolean writeFile(String str, byte[] bArr) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        if (bArr == null) {
            bArr = new byte[0];
        }
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(str);
            createFile(file);
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(bArr);
            return true;
        } catch (Exception e) {
            Logger.w(decodeString("").intern(), decodeString("").intern() + e + decodeString("").intern() + str);
            return false;
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * With external storage mounted, returns the app's external Pictures directory plus str,
     * ending with a separator, and creates it if needed. If getExternalFilesDir returns null, the
     * resulting exception is caught and "" is returned.
     */
    public static String getPicturesDirPath(Context context, String str) {
        try {
            if (AppUtils.isExternalStorageMounted()) {
                StringBuilder sb = new StringBuilder();
                sb.append(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath());
                String str2 = File.separator;
                sb.append(str2);
                sb.append(str);
                sb.append(str2);
                String sb2 = sb.toString();
                File file = new File(sb2);
                if (!file.exists()) {
                    file.mkdirs();
                }
                return sb2;
            }
            // Trimming runs only on the internal-storage path, before the new subdirectory is
            // created.
            trimOldFiles(context);
            return getDirPath(context, decodeString("").intern() + File.separator + str);
        } catch (Throwable th) {
            th.printStackTrace();
            return "";
        }
    }

    /**
     * Deletes depth-first: plain children directly and subdirectories recursively, ignoring each
     * child's result. The return value is only whether the top file or directory itself was
     * deleted, so any child left behind makes it false. A null argument throws inside the try and
     * yields false.
     */
    public static boolean deleteRecursive(File file) {
        try {
            if (!file.exists()) {
                return false;
            }
            if (file.isFile()) {
                return file.delete();
            }
            String[] list = file.list();
            if (list != null) {
                for (String str : list) {
                    File file2 = new File(file, str);
                    if (file2.isDirectory()) {
                        deleteRecursive(file2);
                    } else {
                        file2.delete();
                    }
                }
            }
            return file.delete();
        } catch (Exception unused) {
            Logger.e(decodeString("").intern(), decodeString("").intern());
            return false;
        }
    }

    /**
     * Returns the external Pictures path only when that file already exists, and "" when storage
     * is not mounted, the file is missing or anything throws.
     */
    public static String getExternalFilePath(Context context, String str) {
        String intern = decodeString("").intern();
        try {
            if (!AppUtils.isExternalStorageMounted()) {
                return "";
            }
            String str2 = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + str;
            if (new File(str2).exists()) {
                return str2;
            }
            Logger.ww(intern, decodeString("").intern());
            return "";
        } catch (Throwable th) {
            Logger.ww(intern, decodeString("").intern());
            th.printStackTrace();
            return "";
        }
    }

    /**
     * Each character is changed according to its position modulo 4: positions 0 to 2 are XORed
     * with three different constants, truncated to 16 bits by the char cast, and every fourth
     * position is bitwise inverted.
     */
    private static String decodeString(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x3fa42));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x5861e7a7));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x508784bb));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
