package cn.jiguang.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class Http {

    /**
     * Built once at class load; Locale.ENGLISH keeps month and day names independent of the device
     * locale.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(deobfuscate("").intern(), Locale.ENGLISH);

    /**
     * Replaces whatever is at fileFullName with the stream's contents. The finally block closes
     * the caller's stream as well as the output, whether the copy succeeds or throws.
     */
    private static File writeToFile(String fileFullName, InputStream responseStream) throws IOException {
        File file = new File(fileFullName);
        if (!file.getParentFile().exists()) {
            file.mkdirs();
        }
        // An existing file is removed and recreated, so the write always starts from an empty
        // file.
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int bytesRead;
            // A blocking read with a non-empty buffer returns -1 only at end of stream, so this
            // loop copies the whole body.
            while ((bytesRead = responseStream.read(buffer)) > 0) {
                output.write(buffer, 0, bytesRead);
            }
            output.flush();
            return file;
        } finally {
            if (responseStream != null) {
                responseStream.close();
            }
            if (output != null) {
                output.close();
            }
        }
    }

    public static String post(String url, int timeout, String jsonRequest) {
        String logName = deobfuscate("").intern();
        String logTag = deobfuscate("").intern();
        String retString = null;
        try {
            HttpURLConnection conn = Http.openConnection2(url);
            conn.setRequestProperty(deobfuscate("").intern(), deobfuscate("").intern());
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(deobfuscate("").intern());
            conn.setDoOutput(true);
            conn.setDoInput(true);
            byte[] data = jsonRequest.getBytes();
            OutputStream os = conn.getOutputStream();
            // The body must be written before getResponseCode, which sends the request and blocks
            // until the status line arrives.
            os.write(data);
            int responseCode = conn.getResponseCode();
            cn.jiguang.log.Logger2.warn(logName, logTag + url + deobfuscate("").intern() + responseCode);
            // Only 200 counts as success, so other 2xx codes such as 201 or 204 also yield null.
            if (HttpURLConnection.HTTP_OK != responseCode) {
                return null;
            }
            InputStream inputStream = conn.getInputStream();
            byte[] dataArray = readAll(inputStream);
            if (dataArray != null) {
                // An unknown charset name throws here and falls into the catch, which returns
                // null.
                retString = new String(dataArray, deobfuscate("").intern());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            cn.jiguang.log.Logger2.verboseWithThrowable(logName, logTag + url + deobfuscate("").intern(), e);
            return null;
        }
        return retString;
    }

    /**
     * The cast holds for http and https URLs; another scheme would throw ClassCastException, which
     * the callers' Throwable handlers turn into null.
     */
    private static HttpURLConnection openConnection2(String sUrl) throws IOException {
        URL url = new URL(sUrl);
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * Reads in 1 KB chunks until -1 and closes the stream. It never returns null: an empty body
     * gives an empty array.
     */
    private static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int rc;
        while ((rc = inputStream.read(buff)) != -1) {
            swapStream.write(buff, 0, rc);
        }
        inputStream.close();
        return swapStream.toByteArray();
    }

    /**
     * No method is set, so HttpURLConnection's default GET is used. The result is the written File
     * or null.
     */
    public static File download(String url, int timeout, String targetFile) {
        String logName = deobfuscate("").intern();
        String logTag = deobfuscate("").intern();
        try {
            HttpURLConnection conn = Http.openConnection2(url);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int responseCode = conn.getResponseCode();
            cn.jiguang.log.Logger2.warn(logName, logTag + url + deobfuscate("").intern() + responseCode);
            if (HttpURLConnection.HTTP_OK != responseCode) {
                return null;
            }
            // writeToFile closes the response stream after copying.
            return writeToFile(targetFile, conn.getInputStream());
        } catch (Throwable e) {
            cn.jiguang.log.Logger2.verboseWithThrowable(logName, logTag + url + deobfuscate("").intern(), e);
            return null;
        }
    }

    // Decodes an obfuscated string constant.
    private static String deobfuscate(String source) {
        // Same position-based XOR scheme as the other helpers, with keys of its own.
        StringBuilder sb = new StringBuilder();
        char[] chars = source.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x31fd7));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x580f2fa5));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xe90d896c));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
