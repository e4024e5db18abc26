/*
 * Restores and verifies encrypted files, and builds per-message cache paths under the app's files
 * directory. restoreVerifiedFile splits a source file into a leading 32-byte key and an encrypted
 * body. It decrypts the body into a file beside the source and returns that file only when the
 * decrypted file's digest string equals the key. The path methods all route msgId, taskType and
 * scheduleId through buildFileName and differ in the suffix appended and in whether directories
 * are created. Every literal string passes through decodeString at run time before use.
 */
package cn.jiguang.task;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.log.Logger2;
import cn.jiguang.net.FileDigest;
import cn.jiguang.net.PreferenceStore;
import cn.jiguang.util2.DeviceUtils;
import cn.jiguang.util2.IoUtils;
import cn.jiguang.util2.NetUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 缓存文件管理类。
 */
public final class CacheFiles {

    /**
     * 解密被加密的文件，并校验解密结果
     * 文件前32字节为秘钥，IV：PreferenceStore.cipherSalt
     * 解密后文件的摘要须与秘钥一致，否则返回null
     *
     * @param context    调用端Context
     * @param secretFile 被加密的文件
     * @return 解密后的新文件或null
     */
    public static File restoreVerifiedFile(Context context, File secretFile) {
        // This encoding turns the 32 key bytes into a string, turns that string back into key
        // bytes, and encodes the IV, so all three uses rely on the same charset.
        final String ENCODING = decodeString("\u3c39\u4389\uac04\uffd2\u3c74").intern();
        final String TAG = decodeString("\u3c1c\u43b4\uac37").intern();
        FileOutputStream targetFileOutputStream = null;
        FileInputStream sourceFileInputStream = null;
        try {
            File targetFile;
            // The hashed process name becomes a per-process subdirectory, which keeps the output
            // of different processes apart. An empty hash returns null before any file is touched.
            String processName = NetUtils.hashHexByTable(DeviceUtils.getProcessName(context));
            if (TextUtils.isEmpty(processName)) {
                Logger2.error(TAG, decodeString("\u3c3c\u438f\uac0d\uff9c\u3c29\u438e\uac11\uffdf\u3c22\u439c\uac0f\uff9a\u3c6c\u4389\uac0d\uffdf\u3c21\u4399\uac57\uffdf\u3c2a\u439c\uac0b\uff93\u3c29\u4399").intern());
                return null;
            }
            // Combining the process hash with the source file's name gives each source file its
            // own output name inside that process's subdirectory.
            String digestCacheFileName = NetUtils.hashHexByTable(processName + secretFile.getName());
            if (TextUtils.isEmpty(digestCacheFileName)) {
                Logger2.error(TAG, decodeString("\u3c3c\u438f\uac0d\uff9c\u3c29\u438e\uac11\uffdf\u3c67\u43dd\uac04\uff96\u3c20\u4398\uac2c\uff9e\u3c21\u4398\uac42\uff8b\u3c23\u43dd\uac0f\uff9b\u3c79\u43dd\uac04\uff9e\u3c25\u4391\uac07\uff9b").intern());
                return null;
            }
            targetFile = new File(secretFile.getParentFile(), processName + File.separator + digestCacheFileName + decodeString("\u3c62\u4399").intern());
            // Any earlier output is deleted first so the new file starts empty. mkdirs then
            // creates the process subdirectory on first use.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            targetFile.getParentFile().mkdirs();
            targetFile.createNewFile();
            targetFileOutputStream = new FileOutputStream(targetFile);
            sourceFileInputStream = new FileInputStream(secretFile);
            byte[] keyBytes = new byte[32];
            // This read consumes the key bytes and leaves the stream at the encrypted body, which
            // is all the loop below decrypts.
            sourceFileInputStream.read(keyBytes);
            String keyStr = new String(keyBytes, ENCODING);
            Logger2.debug(TAG, decodeString("\u3c2b\u4398\uac16\uffdf\u3c21\u4399\uac57\uffc5").intern());
            Cipher cipher = Cipher.getInstance(decodeString("\u3c0d\u43b8\uac31\uffd0\u3c0f\u43bf\uac21\uffd0\u3c1c\u43b6\uac21\uffac\u3c79\u43ad\uac03\uff9b\u3c28\u4394\uac0c\uff98").intern());
            // The key is the text of those 32 bytes re-encoded. The IV comes from the shared
            // PreferenceStore.cipherSalt, so it must hold the same value that was used when the
            // file was encrypted.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyStr.getBytes(ENCODING), decodeString("\u3c0d\u43b8\uac31").intern()),
                    new IvParameterSpec(PreferenceStore.cipherSalt.getBytes(ENCODING)));
            CipherOutputStream cipherOutputStream = new CipherOutputStream(targetFileOutputStream, cipher);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = sourceFileInputStream.read(buffer, 0, buffer.length)) != -1) {
                cipherOutputStream.write(buffer, 0, count);
            }
            // Closing the cipher stream finalises the cipher and flushes its last block into the
            // target file. The digest must be taken after this step, or it would cover incomplete
            // output.
            IoUtils.closeQuietly(cipherOutputStream);
            String signature = FileDigest.digestFile(targetFile.getAbsolutePath());
            Logger2.debug(TAG, decodeString("\u3c28\u4399\uac42\uff99\u3c6c\u4390\uac06\uffc5").intern() + signature);
            // The digest string of the decrypted file must match the key text exactly. On a
            // mismatch the method returns null and leaves the decrypted file on disk.
            if (keyStr.equals(signature)) {
                Logger2.debug(TAG, decodeString("\u3c28\u43dd\uac06\uffdf\u3c3f\u4388\uac01\uff9c\u3c29\u438e\uac11").intern());
                return targetFile;
            }
            return null;
        } catch (Throwable e) {
            // Any failure, including cipher setup, padding errors or I/O, is logged and turned
            // into a null return instead of being thrown.
            Logger2.warn(TAG, decodeString("\u3c28\u4398\uac01\uff90\u3c28\u4398\uac42\uff99\u3c2d\u4394\uac0e\uff9a\u3c28\u43c7").intern() + e.getMessage());
            return null;
        } finally {
            // Both raw streams are closed whatever the outcome. On the normal path the output
            // stream was already closed through the cipher stream.
            IoUtils.closeQuietly(targetFileOutputStream);
            IoUtils.closeQuietly((Closeable) sourceFileInputStream);
        }
    }

    /**
     * 获取缓存文件
     *
     * @param ctx        Context
     * @param msgId      msgId
     * @param taskType   任务类型
     * @param scheduleId 调度类型
     * @return 缓存文件
     */
    public static File getCacheFile(Context ctx, String msgId, int taskType, int scheduleId) {
        // Only builds the path and creates nothing, so callers must check whether the file exists.
        String fileName = buildFileName(msgId, taskType + "", scheduleId);
        return new File(ctx.getFilesDir() + File.separator + decodeString("\u3c62\u438d").intern(),
                fileName);
    }

    /**
     * 构建缓存文件名&缓存文件夹名，msgId为空时使用taskType + scheduleId
     *
     * @param msgId      msgId
     * @param taskType   任务类型
     * @param scheduleId 调度类型
     * @return 缓存文件名
     */
    private static String buildFileName(String msgId, String taskType, int scheduleId) {
        // Example: a null or empty msgId with taskType "3" and scheduleId 12 gives the suffix
        // "312". A non-empty msgId is used as it is, and the other two values are then ignored.
        String suffix = TextUtils.isEmpty(msgId)
                ? (taskType + scheduleId) : msgId;
        return decodeString("\u3c62").intern() + suffix;
    }

    /**
     * 创建缓存文件夹
     *
     * @param ctx        Context
     * @param msgId      msgId
     * @param taskType   任务类型
     * @param scheduleId 调度类型
     * @return 缓存文件夹，ctx为null时返回null
     */
    public static File ensureCacheDir(Context ctx, String msgId, int taskType, int scheduleId) {
        // A null context yields null instead of a directory.
        if (null != ctx) {
            String fileName = buildFileName(msgId, taskType + "", scheduleId);
            File cacheDir = new File(ctx.getFilesDir() + File.separator + decodeString("\u3c62\u438d").intern(),
                    fileName + decodeString("\u3c23").intern());
            // mkdirs returns false both when the directory already exists and when creation fails.
            // The result is therefore only logged, and the File is returned either way.
            boolean mkdirs = cacheDir.mkdirs();
            Logger2.debug(decodeString("\u3c1c\u43b4\uac37").intern(), decodeString("\u3c2b\u4398\uac16\uffb3\u3c25\u439f\uac32\uff9e\u3c38\u4395\uac42\uff92\u3c27\u4399\uac0b\uff8d\u3c3f\u43c7").intern() + mkdirs);
            return cacheDir;
        }
        return null;
    }

    /**
     * 创建缓存文件夹
     *
     * @param ctx        Context
     * @param msgId      msgId
     * @param taskType   任务类型
     * @param scheduleId 调度类型
     * @return 缓存文件夹
     */
    public static File createCacheDir(Context ctx, String msgId, int taskType, int scheduleId) {
        // Unlike ensureCacheDir there is no null check, so ctx must be non-null. The directory
        // differs from ensureCacheDir's only in its appended suffix.
        String fileName = buildFileName(msgId, taskType + "", scheduleId);
        File file = new File(ctx.getFilesDir() + File.separator + decodeString("\u3c62\u438d").intern(),
                fileName + decodeString("\u3c23\u4385").intern());
        boolean mkdirs = file.mkdirs();
        Logger2.debug(decodeString("\u3c1c\u43b4\uac37").intern(), decodeString("\u3c2b\u4398\uac16\uffb0\u3c3c\u4389\uac0b\uff92\u3c25\u4387\uac07\uff9b\u3c08\u4398\uac1a\uffaf\u3c2d\u4389\uac0a\uffdf\u3c21\u4396\uac06\uff96\u3c3e\u438e\uac58").intern() + mkdirs);
        return file;
    }

    /**
     * 解码混淆后的字符串
     */
    private static String decodeString(String code) {
        StringBuilder builder = new StringBuilder();
        char[] chars = code.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Each character is transformed by its position modulo 4: positions 0 to 2 are XORed
            // with their own constant, and position 3 is bitwise complemented. Casting back to
            // char keeps only the low 16 bits, so only the low half of each constant takes effect.
            // Example: index 6 gives key 2, which selects the third constant.
            int key = i % 4;
            switch (key) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x33c4c));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x581c43fd));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x1bfbac62));
                    break;
                default:
                    builder.append((char) (~chars[i]));
            }

        }
        return builder.toString();
    }
}
