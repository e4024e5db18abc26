/*
 * Static helpers for reading, writing, listing and deleting files, where most failures are caught
 * and reported through Logger2 instead of thrown. writeString encodes text and hands the bytes to
 * writeBytes, which creates missing parent folders and the file before writing. readString reads
 * the whole file through readBytes and turns the bytes into text with a charset name taken from
 * decode. listFiles walks a directory one level per filter, and listFilesAt wraps it for a path
 * string.
 */
package cn.jiguang.util2;

import android.content.Context;

import cn.jiguang.log.Logger2;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class FileUtils {

    /**
     * Resolves cacheFileName against the app's private files directory without creating the file.
     * If the context is null or getFilesDir gives null, it logs a warning and returns null.
     */
    public static File fileInAppDir(final Context mContext, final String cacheFileName) {
        File appCacheDir = null;
        if (mContext != null) {
            appCacheDir = mContext.getFilesDir();
        }

        if (appCacheDir != null) {
            return new File(appCacheDir, cacheFileName);
        } else {
            String errorMsg = decode("").intern() + cacheFileName;
            Logger2.warn(decode("").intern(), errorMsg);
        }
        return null;
    }

    /**
     * Returns the entry with the greatest lastModified time, keeping the earlier entry on ties, so
     * times 5, 9, 9 pick the second entry. An entry whose time is 0 can never win because it must
     * beat the starting value 0, so if every entry reports 0 the result is null. A null or empty
     * array also gives null.
     */
    public static File newestFile(File[] files) {
        if (files == null || files.length == 0) {
            return null;
        }
        File newestFile = null;
        for (File f : files) {
            long time = 0;
            if (newestFile != null) {
                time = newestFile.lastModified();
            }
            if (f.lastModified() > time) {
                newestFile = f;
            }
        }
        return newestFile;
    }

    /** Deletes the file if it exists; null or missing files are ignored. */
    public static void deleteFile(File file){
        try {
            if (file == null || !file.exists()) {
                return;
            }
            file.delete();
            Logger2.debug(decode("").intern(), decode("").intern() + file.getPath());
        } catch (Throwable ignored) {
        }
    }

    /**
     * A null s writes an empty file, because writeBytes replaces a null array with zero bytes.
     * Encoding failures are logged and return false.
     */
    public static boolean writeString(File f, String s) {
        try {
            byte[] b = null;
            if (s != null) {
                b = s.getBytes(decode("").intern());
            }
            return writeBytes(f, b);
        } catch (Throwable t) {
            String msg = decode("").intern();
            Logger2.warn(decode("").intern(), msg + t);
        }
        return false;
    }

    /**
     * Returns false without touching the disk for a null target or a directory. Otherwise it
     * replaces the file's contents, since the stream is opened without append, and returns true
     * once write returns. Failures are logged with the absolute path and give false.
     */
    private static boolean writeBytes(File f, byte[] b) {
        String msg;
        String tag = decode("").intern();
        if (f == null || f.isDirectory()) {
            msg = decode("").intern();
            Logger2.warn(tag, msg);
            return false;
        }

        FileOutputStream fos = null;
        try {
            if (b == null) {
                b = new byte[0];
            }

            // Missing parent directories are created first. A failure in createNewFile is ignored
            // because opening the FileOutputStream either creates the file or throws, and the
            // outer catch logs that.
            File dir;
            if (f != null && !f.exists()) {
                dir = f.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                try {
                    f.createNewFile();
                } catch (Throwable ignore) {
                }
            }
            fos = new FileOutputStream(f);
            fos.write(b);
            return true;
        } catch (Throwable t) {
            Logger2.warn(tag, decode("").intern() + t + decode("").intern() + f.getAbsolutePath());
        } finally {
            // Closes the stream on every path, including after the true return.
            IoUtils.closeQuietly(fos);
        }
        return false;
    }


    /**
     * With two or more filters, filter k runs on the children of every entry kept at level k-1, so
     * the result holds entries exactly filters.length levels below dir. For example,
     * listFiles(root, DIR_ONLY, FILE_ONLY) returns the regular files inside each direct
     * subdirectory of root. A null filter at any level accepts everything at that level. Returns
     * null if dir is missing or not a directory, or if any level ends up empty.
     */
    public static File[] listFiles(File dir, FileFilter... filters) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return null;
        }
        if (filters == null || filters.length == 0 || (filters.length == 1 && filters[0] == null)) {
            return dir.listFiles();
        }
        if (filters.length == 1) {
            return dir.listFiles(filters[0]);
        }
        // parents holds the current level's entries. Calling listFiles on a regular file returns
        // null, so files drop out here and only directories contribute children.
        List<File> parents = new LinkedList<File>();
        parents.add(dir);
        for (FileFilter filter : filters) {
            List<File> children = new LinkedList<File>();
            File[] f;
            for (File parent : parents) {
                if (filter != null) {
                    f = parent.listFiles(filter);
                } else {
                    f = parent.listFiles();
                }
                if (f != null && f.length > 0) {
                    Collections.addAll(children, f);
                }
            }
            parents = children;
            if (parents.isEmpty()) {
                return null;
            }
        }

        return parents.toArray(new File[0]);
    }

    /**
     * Any exception, such as the one the File constructor throws for a null path, yields null.
     */
    public static File[] listFilesAt(String path, FileFilter... filters) {
        File directory = null;
        try {
            directory = new File(path);
            return listFiles(directory, filters);
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * Returns null when readBytes fails or the charset is unsupported. An existing empty file
     * gives an empty string.
     */
    public static String readString(File f) {
        byte[] b = readBytes(f);
        if (b == null) {
            return null;
        }
        try {
            return new String(b, decode("").intern());
        } catch (UnsupportedEncodingException e) {
            String msg = decode("").intern() + e;
            Logger2.debug(decode("").intern(), msg);
        }
        return null;
    }

    /**
     * Deletes depth-first, so each directory's children are removed before the directory itself.
     * The return values of delete are not checked.
     */
    public static void deleteRecursively(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File f : children) {
                    deleteRecursively(f);
                    f.delete();
                }
            }
        }
        dir.delete();
    }

    /**
     * Sizes the buffer from available() and fills it with a single read call. Returns null for a
     * null path, a missing file or a directory, and on any error, which is logged at debug level.
     */
    private static byte[] readBytes(File f) {
        if (f == null || !f.exists() || f.isDirectory()) {
            return null;
        }
        byte[] bytes = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            int length = in.available();
            bytes = new byte[length];
            in.read(bytes);
            return bytes;
        } catch (Throwable e) {
            Logger2.debug(decode("").intern(), decode("").intern() + e);
        } finally {
            IoUtils.closeQuietly((Closeable) in);
        }
        return null;
    }

    /**
     * Uses the same per-position scheme as the other helpers: XOR constants for index modulo 4
     * values 0 to 2, and complement for 3.
     */
    private static String decode(String src) {
        StringBuilder sb = new StringBuilder();
        final char[] charArray = src.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ (int) 0x3590f));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ (int) 0x581f8121));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ (int) 0x1f74661b));
                    break;
                default:
                    sb.append((char) (~charArray[i]));
            }
        }
        return sb.toString();
    }
}
