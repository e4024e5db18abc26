package cn.jiguang.net;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public final class HttpUtils {

    /** Appends the parameters to the URL as a query, each value URL-encoded. */
    public static String getUrlWithValueEncodeParas(String url, Map<String, String> paras) {
        if (paras == null || paras.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> entry : paras.entrySet()) {
            sb.append(sep).append(entry.getKey()).append('=');
            try {
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (Exception e) {
                sb.append(entry.getValue());
            }
            sep = '&';
        }
        return sb.toString();
    }

    /** Opens the connection; the system's proxy settings apply through the default ProxySelector. */
    public static HttpURLConnection getHttpURLConnectionWithProxy(Context context, String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
