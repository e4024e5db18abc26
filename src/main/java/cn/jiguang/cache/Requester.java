package cn.jiguang.cache;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.net.Http;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The HTTP calls of the report code. The result's id is 0 on success, -1 when the call failed
 * (its tag tells why), and the HTTP status otherwise.
 */
final class Requester {

    /** Posts an encrypted report body; random is the key seed the server decrypts it with. */
    static IdTag postRaw(Context context, String url, byte[] body, int random, int tries, int kind) {
        IdTag result = new IdTag(-1, "not sent");
        for (int i = 0; i < tries; i++) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                conn.setRequestProperty("X-Random", String.valueOf(random));
                conn.setRequestProperty("X-Kind", String.valueOf(kind));
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
                int code = conn.getResponseCode();
                conn.disconnect();
                return new IdTag(code == HttpURLConnection.HTTP_OK ? 0 : code, String.valueOf(code));
            } catch (Throwable t) {
                result = new IdTag(-1, String.valueOf(t));
            }
        }
        return result;
    }

    /** Posts a JSON text and hands back the answer's text as the tag. */
    static IdTag request(String url, String json, Context context, boolean post, int tries, int kind) {
        for (int i = 0; i < tries; i++) {
            String answer = Http.post(url, 10000, json);
            if (!TextUtils.isEmpty(answer)) {
                return new IdTag(0, answer);
            }
        }
        return new IdTag(-1, null);
    }
}
