/*
 * Persists small pieces of app data under a name, either as a plain text file or as a JSON record,
 * and packs files into a zip archive. Text reads and writes resolve a file in the app directory
 * through FileUtils, while JSON writes and reads are forwarded to JCoreManager.onEvent with two
 * adjacent action codes and the returned object is type-checked. Each accessor locks on the
 * fileName object and turns any thrown error into a debug log plus a false or null result.
 * zipFiles walks files and directory trees by recursing through addToZip into one output stream.
 */
package cn.jiguang.util;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.log.Logger2;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.util2.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public final class CoreStorage{
    /**
     * 写文件
     *
     * @param fileName 文件名
     * @param content  你写的话
     * @return bool
     */
    public static boolean writeFileContent(Context context, String fileName, String content) {
        try {
            // A null context or empty name fails fast with false and never touches storage.
            if (context == null || TextUtils.isEmpty(fileName)) {
                return false;
            }
            // The lock is the String instance passed in, so only calls passing that same instance,
            // such as one interned literal, wait for each other.
            synchronized (fileName) {
                File file = FileUtils.fileInAppDir(context, fileName);
                // FileUtils can yield no file for the name; that counts as a failed write.
                if (file == null) {
                    return false;
                }
                return FileUtils.writeString(file, content);
            }
        } catch (Throwable e) {
            // Every error, including ones from FileUtils, is logged and swallowed, so callers only
            // ever see false.
            Logger2.debug(decodeText("").intern(), decodeText("").intern() + e.getMessage());
        }
        return false;
    }

    /**
     * 读文件内容
     *
     * @param fileName 文件名
     * @return String 内容
     */
    public static String readFileContent(Context context, String fileName) {
        try {
            if (context == null || TextUtils.isEmpty(fileName)) {
                return null;
            }
            synchronized (fileName) {
                File file = FileUtils.fileInAppDir(context, fileName);
                if (file == null) {
                    return null;
                }
                return FileUtils.readString(file);
            }
        } catch (Throwable e) {
            Logger2.debug(decodeText("").intern(), decodeText("").intern() + e.getMessage());
        }
        return null;
    }

    /**
     * 写json
     *
     * @param fileName 文件名
     * @param json     你写的话
     * @return bool
     */
    public static boolean writeJsonEvent(Context context, String fileName, JSONObject json) {
        try {
            if (context == null || TextUtils.isEmpty(fileName) || json == null) {
                return false;
            }
            synchronized (fileName) {
                // The event handler does the actual storage: action code 0x29 carries fileName and
                // json as the trailing arguments.
                Object result = JCoreManager.onEvent(
                        context,
                        decodeText("").intern(),
                        0x29,
                        null,
                        null,
                        fileName,
                        json);
                // A null or non-Boolean reply falls through to false.
                if (result instanceof Boolean) {
                    return (boolean) result;
                }
            }
        } catch (Throwable e) {
            Logger2.debug(decodeText("").intern(), decodeText("").intern() + e.getMessage());
        }
        return false;
    }

    /**
     * 读json data
     *
     * @param fileName 文件名
     * @return json
     */
    public static JSONObject fetchJsonEvent(Context context, String fileName) {
        try {
            if (context == null || TextUtils.isEmpty(fileName)) {
                return null;
            }
            synchronized (fileName) {
                // Reading uses action code 0x2a, one above the write code, and passes only
                // fileName.
                Object result = JCoreManager.onEvent(
                        context,
                        decodeText("").intern(),
                        0x2a,
                        null,
                        null,
                        fileName);
                // Any reply that is not a JSONObject, null included, ends as a null result.
                if (result instanceof JSONObject) {
                    return (JSONObject) result;
                }
            }
        } catch (Throwable e) {
            Logger2.debug(decodeText("").intern(), decodeText("").intern() + e.getMessage());
        }
        return null;
    }

    /**
     * Entry paths join parent and name with File.separator, with no separator at top level, e.g.
     * parent "logs" and file "a.txt" give "logs/a.txt", parent "" gives "a.txt". Directories add
     * no entry of their own and only recurse, so an empty directory leaves no trace in the
     * archive. Errors are caught per call, so one failing file is skipped and its siblings are
     * still added.
     */
    private static void addToZip(File source, ZipOutputStream zos, String parent) {

        try {
            String entry = parent + (parent.trim().length() == 0 ? "" : File.separator) + source.getName();
            entry = new String(entry.getBytes(decodeText("").intern()), decodeText("").intern());
            if (source.isDirectory()) {
                // listFiles gives null when the directory cannot be listed; then nothing below it
                // is added.
                File[] files = source.listFiles();
                if (files != null) {
                    for (File file : files) {
                        addToZip(file, zos, entry);
                    }
                }
            } else {
                // Copies in chunks of up to 1 MiB until read returns -1, then closes the entry so
                // the next putNextEntry starts cleanly.
                byte[] buf = new byte[1024 * 1024];
                int bytesRead;
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(source), 1024 * 1024);
                zos.putNextEntry(new ZipEntry(entry));
                while ((bytesRead = in.read(buf)) != -1) {
                    zos.write(buf, 0, bytesRead);
                }
                in.close();
                zos.flush();
                zos.closeEntry();
            }
        } catch (Throwable e) {
            Logger2.debug(decodeText("").intern(), decodeText("").intern() + e.getMessage());
        }
    }

    /**
     * Each element becomes a top-level entry because the parent starts blank. Per-file failures
     * are swallowed in addToZip, so only opening or closing the target can throw; close writes the
     * archive's closing data.
     */
    public static void zipFiles(Collection<File> files, File targetFile) throws IOException {
        ZipOutputStream outputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(targetFile), 1024 * 1024));
        for (File file : files) {
            addToZip(file, outputStream, "");
        }
        outputStream.close();
    }

    /**
     * Maps each char by its index mod 4: XOR with a fixed constant at positions 0 to 2, bitwise
     * NOT at position 3, keeping the low 16 bits; output length equals input length.
     */
    private static  String decodeText(String str){
        StringBuilder result = new StringBuilder();
        char [] chars = str.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            switch (i % 4){
                case 0:{
                    result.append((char)(chars[i] ^ 0x1e9b7));
                    break;
                }
                case 1:{
                    result.append((char)(chars[i] ^ 0x5676eb80));
                    break;
                }
                case 2:{
                    result.append((char)(chars[i] ^ 0xabcb5b19));
                    break;
                }
                default:{
                    result.append((char) ~chars[i]);
                    break;
                }
            }

        }
        return  result.toString();
    }

}
