/*
 * Fetches a remote configuration as JSON, optionally caches it, and turns it into a FilterConfig.
 * fetchConfig checks several local preconditions and returns null before any network work if one
 * fails. It then builds a query string and headers, including an auth header derived from a hash
 * chain, and opens a proxy-aware connection with a custom SSLContext on HTTPS. It reads the body
 * only on HTTP 200. cacheConfig and parseConfig each take the JSONObject fetchConfig returns;
 * parseConfig maps its optional fields onto a fresh FilterConfig and writes a heartbeat value to
 * preferences as a side effect. Every literal string passes through decodeText at run time.
 */
package cn.jiguang.discovery;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import cn.jiguang.availability.AppIdentity;
import cn.jiguang.config2.FilterConfig;
import cn.jiguang.device2.DataReporter;
import cn.jiguang.device2.StatsHelper;
import cn.jiguang.log2.Logger2;
import cn.jiguang.net.DefaultHostVerifier;
import cn.jiguang.net.HttpUtils;
import cn.jiguang.net.SSLTrustManager;
import cn.jiguang.o.InternalConfig;
import cn.jiguang.o.PreferenceUtils;
import cn.jiguang.util.CoreStorage;
import cn.jiguang.util2.NetUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigRequester {
    /**
     * Public, mutable and static. fetchConfig reads it only when InternalConfig.internal is true,
     * and an empty value leaves the default endpoint in place.
     */
    public static String overrideUrl = "";

    /**
     * Hashes data with the MessageDigest algorithm named by the decoded literal and renders each
     * digest byte as lowercase hex. On any Throwable, including an unknown algorithm, it logs a
     * warning and returns an empty string rather than null.
     */
    private static String toHexDigest(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance(decodeText("\u5377\ud542\ud02b").intern()).digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking turns a negative byte into 0..255, so a byte of -1 gives 255 and
                // toHexString yields "ff" instead of "ffffffff".
                int value = b & 255;
                // Values below 16 produce a single hex digit, so a one-character decoded prefix
                // goes in front. For example, value 10 gives toHexString "a", appended after that
                // character.
                if (value < 16) {
                    hex.append(decodeText("\u530a").intern());
                }
                hex.append(Integer.toHexString(value));
            }
            return hex.toString();
        } catch (Throwable th) {
            StringBuilder sb = new StringBuilder(decodeText("\u535d\ud563\ud06a\uffdf\u5357\ud562\ud02b\uffdf\u534e\ud56e\ud06c\uff90\u534d\ud567\ud07c\uff93\u535f\ud53c").intern());
            sb.append(th.getMessage());
            Logger2.warn(decodeText("\u5370\ud551\ud07f\uff94\u535f\ud545\ud071\uff91\u535c\ud56f\ud079\uffb7\u535f\ud56a\ud06e\uff9a\u5348").intern(), sb.toString());
            // Callers get an empty string on failure. fetchConfig does not test for this and
            // simply concatenates it into the signature input.
            return "";
        }
    }

    /**
     * Returns null when the key is absent or not an array, because optJSONArray returns null in
     * both cases. An empty array gives an empty list, so callers can tell absent from empty. Each
     * element is stored via toString, so a numeric element 3 becomes "3". The throws clause comes
     * from JSONArray.get.
     */
    private static List<String> optStringList(JSONObject json, String key) throws JSONException {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(array.get(i).toString());
        }
        return result;
    }

    /**
     * Returns the parsed response object, or null on any failed precondition, empty signature,
     * non-200 status, empty body, or exception. All four catch clauses only log with the same
     * prefix and fall through to the final return null. The finally block closes the stream and
     * disconnects on every path once those were assigned.
     */
    public static JSONObject fetchConfig(Context context) {
        String defaultCharset = decodeText("\u536f\ud552\ud058\uffd2\u5302").intern();
        String readFailedError = decodeText("\u5348\ud563\ud06f\uff8a\u535f\ud575\ud06a\uffdf\u534d\ud567\ud075\uff9a\u5379\ud569\ud070\uff99\u5353\ud561\ud03e\uff9a\u5342\ud565\ud07b\uff8f\u534e\ud56f\ud071\uff91\u5300").intern();
        String tag = decodeText("\u5370\ud551\ud07f\uff94\u535f\ud545\ud071\uff91\u535c\ud56f\ud079\uffb7\u535f\ud56a\ud06e\uff9a\u5348").intern();
        InputStream readerStream = null;
        HttpURLConnection conn = null;
        try {
            // The checks run in a fixed order: initialization, app key, last timestamp, profile
            // value. Each one that fails logs and returns before PreferenceUtils or the network is
            // touched.
            if (!StatsHelper.isInitialized(context)) {
                Logger2.warn(tag, decodeText("\u5348\ud563\ud06f\uff8a\u535f\ud575\ud06a\uffdf\u534d\ud567\ud075\uff9a\u5379\ud569\ud070\uff99\u5353\ud561\ud03e\uff99\u535b\ud56f\ud072\uff9a\u535e\ud526\ud07c\uff9a\u5359\ud567\ud06b\uff8c\u535f\ud526\ud077\uff8c\u531a\ud568\ud071\uff8b\u531a\ud570\ud07f\uff93\u5353\ud562\ud04c\uff9a\u535d\ud56f\ud06d\uff8b\u535f\ud574\ud07b\uff9b").intern());
                return null;
            }

            String appKey = AppIdentity.getAppKey(context);
            if (TextUtils.isEmpty(appKey)) {
                Logger2.warn(tag, decodeText("\u5348\ud563\ud06f\uff8a\u535f\ud575\ud06a\uffdf\u534d\ud567\ud075\uff9a\u5379\ud569\ud070\uff99\u5353\ud561\ud03e\uff99\u535b\ud56f\ud072\uff9a\u535e\ud526\ud07c\uff9a\u5359\ud567\ud06b\uff8c\u535f\ud526\ud07d\uff9e\u5354\ud521\ud06a\uffdf\u535d\ud563\ud06a\uffdf\u535b\ud576\ud06e\uffb4\u535f\ud57f").intern());
                return null;
            }

            long lastTimestamp = DataReporter.getLastTimestamp(context);
            // A timestamp of zero is treated as missing, because the timestamp is both a query
            // value and the first part of the signature input.
            if (lastTimestamp == 0) {
                Logger2.warn(tag, decodeText("\u5348\ud563\ud06f\uff8a\u535f\ud575\ud06a\uffdf\u534d\ud567\ud075\uff9a\u5379\ud569\ud070\uff99\u5353\ud561\ud03e\uff99\u535b\ud56f\ud072\uff9a\u535e\ud526\ud07c\uff9a\u5359\ud567\ud06b\uff8c\u535f\ud526\ud07d\uff9e\u5354\ud521\ud06a\uffdf\u535d\ud563\ud06a\uffdf\u534f\ud56f\ud07a").intern());
                return null;
            }

            // The profile value is never sent directly. It only feeds the signature through
            // NetUtils.hashHexOfEncoded.
            String content = DataReporter.getProfileValue(context);
            if (TextUtils.isEmpty(content)) {
                Logger2.warn(tag, decodeText("\u5348\ud563\ud06f\uff8a\u535f\ud575\ud06a\uffdf\u534d\ud567\ud075\uff9a\u5379\ud569\ud070\uff99\u5353\ud561\ud03e\uff99\u535b\ud56f\ud072\uff9a\u535e\ud526\ud07c\uff9a\u5359\ud567\ud06b\uff8c\u535f\ud526\ud070\uff9a\u535f\ud562\ud03e\uff8d\u535f\ud561\ud077\uff8c\u534e\ud563\ud06c\uffdf\u535c\ud56f\ud06c\uff8c\u534e").intern());
                return null;
            }

            // Records a time under the tag key only after every precondition has passed, so
            // attempts rejected locally leave it unchanged.
            PreferenceUtils.recordTimeFor(context, tag);
            // Default endpoint. The override branch below may replace it before the query
            // parameters are appended.
            String url = decodeText("\u5352\ud572\ud06a\uff8f\u5349\ud53c\ud031\uffd0\u5358\ud56c\ud06b\uff8c\u535f\ud574\ud030\uff95\u534a\ud573\ud06d\uff97\u5314\ud565\ud070\uffd0\u534c\ud537\ud031\uff9e\u534a\ud576\ud07f\uff88\u535b\ud56d\ud07b\uffd0\u5349\ud572\ud07f\uff8b\u534f\ud575").intern();
            // With the internal flag on, a non-empty overrideUrl replaces the default endpoint
            if (InternalConfig.internal && !TextUtils.isEmpty(overrideUrl)) {
                StringBuilder sb = new StringBuilder(decodeText("\u534f\ud575\ud07b\uffdf\u534e\ud563\ud06d\uff8b\u531a\ud573\ud06c\uff93\u5300").intern());
                sb.append(overrideUrl);
                Logger2.debug(tag, sb.toString());
                url = overrideUrl;
            }
            // paras collects request headers and hashMap collects query parameters; the two maps
            // are applied in different places.
            Map<String, String> paras = new HashMap<>();
            HashMap<String, String> hashMap = new HashMap<>();
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // App key and timestamp are always sent. Manufacturer and model are added only when
            // the Build fields are non-empty.
            hashMap.put(decodeText("\u535b\ud576\ud06e\uff94\u535f\ud57f").intern(), appKey);
            hashMap.put(decodeText("\u534f\ud56f\ud07a").intern(), String.valueOf(lastTimestamp));
            if (!TextUtils.isEmpty(manufacturer)) {
                hashMap.put(decodeText("\u5357\ud567\ud070\uff8a\u535c\ud567\ud07d\uff8b\u534f\ud574\ud07b\uff8d").intern(), manufacturer);
            }
            if (!TextUtils.isEmpty(model)) {
                hashMap.put(decodeText("\u5357\ud569\ud07a\uff9a\u5356").intern(), model);
            }
            // HttpUtils appends hashMap to the URL with encoded values. The logged URL below
            // therefore includes the app key and timestamp.
            url = HttpUtils.getUrlWithValueEncodeParas(url, hashMap);
            StringBuilder sb = new StringBuilder(decodeText("\u534f\ud574\ud072\uffc5").intern());
            sb.append(url);
            Logger2.debug(tag, sb.toString());
            paras.put(decodeText("\u5379\ud569\ud070\uff8b\u535f\ud568\ud06a\uffd2\u536e\ud57f\ud06e\uff9a").intern(), decodeText("\u534e\ud563\ud066\uff8b\u5315\ud576\ud072\uff9e\u5353\ud568").intern());
            paras.put(decodeText("\u537b\ud565\ud07d\uff9a\u534a\ud572").intern(), decodeText("\u535b\ud576\ud06e\uff93\u5353\ud565\ud07f\uff8b\u5353\ud569\ud070\uffd0\u5350\ud575\ud071\uff91").intern());
            paras.put(decodeText("\u5362\ud52b\ud056\uff8b\u534e\ud576\ud033\uffaf\u5356\ud567\ud06a\uff99\u5355\ud574\ud073").intern(), decodeText("\u535b\ud568\ud07a\uff8d\u5355\ud56f\ud07a").intern());
            paras.put(decodeText("\u5362\ud52b\ud056\uff8b\u534e\ud576\ud033\uffbe\u534a\ud576\ud075\uff9a\u5343").intern(), appKey);
            // Digest of an empty byte array in defaultCharset. If that charset name were
            // unsupported, getBytes would throw UnsupportedEncodingException, which is caught
            // below.
            String bodyDigest = toHexDigest("".getBytes(defaultCharset));
            // Signature input is the decimal timestamp, then the hash of content, then bodyDigest,
            // all concatenated. For example, timestamp 1234 with hashes H and D gives "1234HD",
            // which is hashed again. An empty result aborts with null and no log entry.
            String signature = NetUtils.hashHexOfEncoded(lastTimestamp + NetUtils.hashHexOfEncoded(content) + bodyDigest);
            if (TextUtils.isEmpty(signature)) {
                return null;
            }
            // Flag 10 is Base64.URL_SAFE (8) plus Base64.NO_WRAP (2), giving a single line with no
            // padding-free guarantee. The encoded text is the timestamp, a one-character
            // separator, then the signature. getBytes here uses the platform default charset.
            String authCode = Base64.encodeToString((lastTimestamp + decodeText("\u5300").intern() + signature).getBytes(), 10);
            if (TextUtils.isEmpty(authCode)) {
                return null;
            }
            // The auth header value is a decoded prefix followed directly by authCode.
            paras.put(decodeText("\u537b\ud573\ud06a\uff97\u5355\ud574\ud077\uff85\u535b\ud572\ud077\uff90\u5354").intern(), new StringBuilder(decodeText("\u5378\ud567\ud06d\uff96\u5359\ud526").intern()).append(authCode).toString());
            paras.put(decodeText("\u5379\ud56e\ud07f\uff8d\u5349\ud563\ud06a").intern(), defaultCharset);
            // Each of connect and read may wait up to 30000 ms, so one call can block for about a
            // minute. This method must not run on a thread that cannot block.
            conn = HttpUtils.getHttpURLConnectionWithProxy(context, url);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Headers must be set before the connection is used. getResponseCode below is what
            // actually connects, and after that setRequestProperty would fail.
            for (Map.Entry<String, String> entry : paras.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
            // Applies only to HTTPS. The SSLContext is initialized with a single SSLTrustManager
            // built from a decoded literal and a fresh SecureRandom, and a DefaultHostVerifier
            // bound to the request's host. If any of this throws, the error is only logged and the
            // request continues with the connection's existing socket factory and verifier.
            if (conn instanceof HttpsURLConnection) {
                try {
                    SSLContext sslContext = SSLContext.getInstance(decodeText("\u536e\ud54a\ud04d").intern());
                    sslContext.init(null, new TrustManager[]{new SSLTrustManager(decodeText("\u5317\ud52b\ud033\uffd2\u5317\ud544\ud05b\uffb8\u5373\ud548\ud03e\uffbc\u537f\ud554\ud04a\uffb6\u537c\ud54f\ud05d\uffbe\u536e\ud543\ud033\uffd2\u5317\ud52b\ud033\ufff5\u5377\ud54f\ud057\uffba\u536e\ud57c\ud05d\uffbc\u537b\ud57c\ud07b\uff98\u537b\ud571\ud057\uffbd\u537b\ud561\ud057\uffbb\u537b\ud56c\ud06e\uff89\u5377\ud547\ud02e\uffb8\u5379\ud555\ud06f\uffb8\u5369\ud54f\ud07c\uffcc\u537e\ud557\ud05b\uffbd\u5379\ud571\ud04b\uffbe\u5377\ud543\ud057\uff87\u5379\ud57c\ud05f\uffb5\u5378\ud561\ud050\uffa9\u5378\ud547\ud047\uffab\u537b\ud56a\ud048\uffab\u5330\ud54b\ud04c\uffa6\u534d\ud540\ud05f\uffa6\u537e\ud550\ud04f\uffae\u5371\ud543\ud069\uffce\u5372\ud55c\ud049\uffc6\u536f\ud565\ud070\uffa9\u5340\ud562\ud05d\uffbd\u5370\ud564\ud073\uffb2\u534f\ud54b\ud04c\uff8c\u534d\ud541\ud04f\uffa6\u537e\ud550\ud04f\uffae\u537e\ud543\ud066\uffb5\u5372\ud55c\ud049\uffc6\u536f\ud565\ud070\uffa9\u5340\ud562\ud05d\uffbd\u5372\ud564\ud059\uffc6\u5353\ud50c\ud047\uffa8\u534d\ud561\ud04f\uffcf\u537f\ud571\ud056\uff97\u5359\ud548\ud053\uffab\u5377\ud57e\ud053\uffab\u537b\ud537\ud053\uff95\u537f\ud57c\ud050\uff95\u536f\ud571\ud049\uff97\u5359\ud548\ud053\uff95\u5373\ud571\ud050\uffab\u5373\ud571\ud053\uff95\u537f\ud57c\ud050\uff95\u536f\ud571\ud049\uff95\u5378\ud543\ud053\uffae\u5349\ud571\ud05d\uffae\u5363\ud542\ud048\uffae\u536b\ud541\ud014\uffba\u534d\ud54c\ud048\uffaa\u5340\ud543\ud049\uffb2\u5378\ud557\ud059\uffbe\u530b\ud553\ud05b\uffbc\u5352\ud54b\ud050\uffad\u5308\ud550\ud068\uffa9\u5372\ud54c\ud02f\uff9c\u5309\ud557\ud079\uffac\u536d\ud533\ud074\uffb3\u5350\ud543\ud07a\uffb2\u5378\ud575\ud059\uffbe\u530b\ud553\ud05b\uffbe\u5342\ud54b\ud04b\uffad\u5308\ud550\ud068\uffa9\u5372\ud54c\ud02f\uff9c\u5309\ud557\ud079\ufff5\u536f\ud537\ud050\uffb2\u5373\ud543\ud050\uffbd\u5373\ud545\ud02e\uff98\u5368\ud57c\ud053\uff88\u535d\ud561\ud05b\uff96\u5377\ud547\ud02e\uffb8\u5379\ud555\ud06f\uffb8\u5369\ud54f\ud07c\uffcc\u537e\ud557\ud05b\uffbd\u537b\ud557\ud04b\uffbe\u537b\ud532\ud057\uffbd\u537e\ud571\ud05f\uff88\u535d\ud561\ud05b\uffb4\u537b\ud569\ud057\uffbd\u537b\ud557\ud05a\uff95\u534c\ud568\ud02a\uffb4\u5330\ud56e\ud06f\uffaf\u536a\ud567\ud02c\uffcf\u5303\ud54d\ud028\uffb8\u5362\ud574\ud04b\uff94\u5351\ud552\ud07a\uff9b\u5309\ud573\ud04a\uffad\u530f\ud545\ud055\uffa8\u535f\ud569\ud06e\uffc8\u535f\ud554\ud066\uffb4\u5369\ud556\ud046\uffc8\u534b\ud541\ud047\uff9e\u5342\ud530\ud05b\uffc7\u5303\ud55e\ud031\uff99\u536b\ud576\ud02d\uff9a\u535b\ud551\ud066\uffc7\u5371\ud547\ud029\uffaa\u5360\ud50c\ud04b\uffc6\u534f\ud56a\ud057\uffa5\u5368\ud576\ud047\uffca\u530b\ud577\ud04a\uffb5\u537f\ud54b\ud05b\uffba\u535f\ud52d\ud05b\uff99\u534a\ud575\ud076\uff96\u536d\ud535\ud06f\uff88\u5368\ud569\ud04f\uff95\u535d\ud54c\ud044\uff99\u537b\ud553\ud02c\uff97\u5357\ud563\ud035\uff92\u5349\ud54a\ud06f\uffcd\u5376\ud570\ud074\uff9e\u535c\ud570\ud047\uffcc\u537b\ud56c\ud06f\uffb4\u5311\ud544\ud014\uffc7\u5303\ud540\ud06b\uff96\u537d\ud562\ud04a\uffc8\u5378\ud54d\ud075\uffb4\u5362\ud551\ud055\uff8f\u5315\ud54c\ud046\uffaf\u535b\ud54d\ud05a\uff92\u5370\ud560\ud067\uffbc\u5354\ud535\ud04b\uffca\u530a\ud548\ud06b\uffb2\u5372\ud56e\ud077\uffb6\u5356\ud56a\ud044\uff8a\u5372\ud543\ud070\uffad\u535b\ud569\ud04e\uffa5\u5349\ud55c\ud048\uffaf\u5315\ud569\ud067\uffb9\u5343\ud575\ud066\ufff5\u5350\ud536\ud07f\uff98\u5311\ud56b\ud075\uffaa\u535c\ud54c\ud02c\uff99\u536d\ud573\ud052\uff8d\u5377\ud536\ud02a\uffae\u534a\ud574\ud04e\uff8b\u535e\ud534\ud04e\uffa6\u534d\ud533\ud029\uffcf\u5309\ud562\ud027\uffca\u5357\ud568\ud06c\uffaa\u530d\ud572\ud029\uff9b\u5357\ud575\ud064\uffbb\u534e\ud530\ud072\uff9b\u5340\ud544\ud05b\uffc9\u5378\ud531\ud06a\uff89\u5356\ud530\ud04f\uffbd\u5330\ud54f\ud02e\uff9a\u536c\ud54e\ud028\uffb1\u5309\ud52d\ud072\uff96\u5369\ud57e\ud06d\uff99\u536b\ud570\ud07d\uffd4\u536e\ud541\ud05b\uffb4\u5309\ud560\ud068\uff9a\u535f\ud55c\ud07b\uff8d\u536c\ud549\ud026\uff8d\u534e\ud574\ud053\uffa9\u534d\ud569\ud078\uffc8\u536f\ud543\ud054\uff8d\u534d\ud543\ud079\uffad\u537f\ud574\ud05c\uff8f\u5358\ud563\ud058\uffbd\u537c\ud550\ud02e\uff87\u534c\ud50c\ud068\uffa6\u537e\ud54a\ud079\uffa9\u534d\ud572\ud06d\uffc8\u5342\ud534\ud071\uffad\u530f\ud56a\ud05f\uff98\u5377\ud544\ud05f\uffbe\u537d\ud56c\ud079\uff98\u537c\ud54d\ud053\uffb6\u5373\ud544\ud04c\uff95\u537b\ud560\ud05c\uff98\u5374\ud550\ud056\uffac\u5377\ud543\ud059\uffbb\u537b\ud551\ud079\uffbd\u536e\ud547\ud07b\uff8f\u5352\ud569\ud074\uffa6\u5354\ud531\ud06f\uff88\u536c\ud56d\ud014\uffbb\u5378\ud540\ud027\uff8e\u5354\ud537\ud072\uff8a\u5377\ud574\ud053\uffab\u5350\ud547\ud07a\uffbd\u535d\ud548\ud048\uffb7\u536b\ud532\ud05b\uffb9\u535d\ud557\ud04b\uffcf\u5357\ud529\ud02d\uff93\u534c\ud555\ud058\uffaf\u5309\ud54f\ud026\uffb2\u5372\ud536\ud074\uffcd\u5355\ud550\ud02a\uff92\u530c\ud548\ud026\uffa8\u5354\ud571\ud069\uffba\u535d\ud55f\ud05a\uffa9\u5368\ud536\ud04a\ufff5\u537b\ud557\ud056\uffd0\u5378\ud547\ud079\uff88\u5378\ud561\ud05b\uffbd\u5315\ud571\ud057\uffbd\u537b\ud542\ud05f\uffb0\u5378\ud561\ud050\uffa9\u5372\ud557\ud026\uffbd\u537b\ud560\ud026\uffba\u5378\ud547\ud053\uffbc\u537b\ud557\ud047\uff88\u5374\ud561\ud047\uffbb\u536c\ud554\ud02e\uff99\u5378\ud545\ud026\uff88\u5376\ud552\ud05f\uff8d\u5355\ud545\ud073\uff98\u5370\ud532\ud047\uff93\u5330\ud567\ud056\uffad\u530a\ud565\ud05a\uff90\u534c\ud54a\ud02c\uff9c\u5342\ud54a\ud070\uffb1\u530f\ud564\ud049\uffb1\u5353\ud54a\ud073\uffb1\u534c\ud564\ud04d\uffc6\u5350\ud565\ud073\uff87\u5340\ud54a\ud02c\uff9b\u530a\ud55c\ud02c\uff87\u534c\ud55f\ud073\uffb9\u5349\ud54a\ud073\uffb1\u5343\ud564\ud05a\uffbe\u534c\ud544\ud079\uff98\u5348\ud544\ud079\uffba\u537c\ud544\ud04f\uff9c\u5378\ud50c\ud05f\uffae\u536b\ud56c\ud053\uffbc\u537f\ud571\ud056\uff88\u5363\ud54f\ud055\uff88\u5363\ud544\ud05c\uffae\u536f\ud54e\ud053\uffbe\u537d\ud541\ud05b\uffcd\u5352\ud536\ud07a\uffb7\u537b\ud530\ud052\uff86\u5303\ud568\ud053\uff96\u530f\ud57c\ud07b\uffa8\u530b\ud56c\ud047\uff96\u530f\ud56c\ud07c\uffcd\u530a\ud571\ud04a\uffbe\u5363\ud542\ud048\uffad\u530a\ud561\ud05c\uffba\u536f\ud571\ud014\uffae\u5340\ud544\ud05c\uffbd\u535d\ud576\ud079\uff97\u5351\ud561\ud05c\uff97\u534c\ud56e\ud058\uffbe\u536b\ud565\ud02c\uffb2\u537e\ud54b\ud069\uffb2\u536b\ud55f\ud057\uffb4\u534d\ud55f\ud05c\uffbd\u536b\ud553\ud056\uffbe\u535d\ud543\ud049\uffb5\u536d\ud56e\ud02e\uff9b\u5372\ud547\ud028\uffb3\u5343\ud53f\ud02d\uff9b\u5309\ud565\ud06b\uffa5\u5308\ud550\ud068\uff9b\u5372\ud54c\ud02f\ufff5\u5359\ud535\ud04f\uff8a\u5363\ud534\ud027\uff8b\u5376\ud535\ud054\uff93\u5359\ud534\ud027\uffce\u5359\ud56b\ud050\uff93\u5359\ud57f\ud027\uff95\u5359\ud54e\ud053\uff88\u5371\ud557\ud047\uffbb\u536c\ud554\ud02e\uffad\u5378\ud545\ud057\uff88\u5373\ud54d\ud04f\uff9a\u5377\ud544\ud069\uff87\u537d\ud56c\ud05f\uffa6\u5378\ud561\ud050\uffa9\u5378\ud547\ud053\uffab\u537f\ud550\ud050\uffca\u5330\ud564\ud049\uffb9\u534f\ud562\ud059\uffa9\u5350\ud553\ud05b\uff8b\u5370\ud54a\ud04a\uffba\u534e\ud548\ud04a\uffb2\u530f\ud54b\ud05f\uffcf\u537d\ud545\ud04d\uff8e\u537d\ud555\ud057\uff9d\u5309\ud542\ud04f\uffba\u5378\ud545\ud069\uffaa\u537b\ud547\ud02a\uffb6\u5378\ud547\ud04f\uffbc\u535d\ud537\ud04e\uff9c\u5349\ud52d\ud02d\uffae\u5376\ud560\ud02c\uffab\u5342\ud57c\ud04b\uffb1\u534b\ud50c\ud070\uffcd\u5370\ud552\ud056\uffbe\u5370\ud53e\ud073\uffb5\u5379\ud56f\ud029\uff94\u5303\ud569\ud02f\uffbc\u537b\ud567\ud07d\uff87\u5373\ud52d\ud07a\uffc8\u5374\ud557\ud028\uffcc\u5371\ud53e\ud029\uff90\u5353\ud52d\ud078\uff87\u535c\ud577\ud07a\uffcb\u5311\ud542\ud047\uffa5\u536c\ud556\ud076\uffb4\u5372\ud54a\ud053\uff94\u5303\ud575\ud057\uff9d\u530d\ud555\ud07f\uffa5\u5360\ud53f\ud014\uffa6\u530d\ud535\ud07d\uffb4\u530c\ud561\ud078\uffcf\u5378\ud549\ud05b\uff9c\u536a\ud531\ud02c\uffb1\u5360\ud551\ud054\uffd4\u535b\ud55c\ud02d\uff8c\u537f\ud564\ud057\uff8a\u530d\ud565\ud04a\uffc6\u5359\ud56a\ud079\uff9e\u535e\ud55c\ud053\uffd0\u534e\ud54d\ud051\uffc8\u5303\ud548\ud079\uff88\u5363\ud545\ud05f\uffcb\u535f\ud560\ud029\uff96\u5308\ud53e\ud076\uff9a\u536f\ud574\ud079\ufff5\u5309\ud54d\ud075\uff9d\u534d\ud564\ud078\uffc8\u534d\ud536\ud072\uffa5\u5362\ud54a\ud048\uffcc\u5378\ud536\ud04a\uffaa\u5356\ud529\ud066\uffb5\u537b\ud54f\ud072\uff89\u5378\ud56d\ud02a\uffbd\u5359\ud544\ud073\uff8c\u5376\ud57e\ud056\uffbe\u530e\ud573\ud047\uffaf\u5376\ud532\ud044\uffb3\u5350\ud55e\ud068\uffbb\u534f\ud567\ud07d\uff8a\u5303\ud556\ud059\uff8c\u537c\ud56c\ud02a\uffca\u5330\ud555\ud048\uffb8\u535f\ud540\ud02e\uff8b\u536a\ud543\ud05a\uff8f\u5358\ud576\ud07f\uff96\u5369\ud564\ud031\uffcc\u530c\ud537\ud079\uff8c\u537e\ud552\ud04b\uff9b\u536d\ud550\ud066\uff91\u5340\ud57f\ud02c\uff89\u530b\ud53e\ud027\uff9d\u536a\ud575\ud04e\uffa7\u530b\ud569\ud066\uffb7\u5369\ud54f\ud058\uffb2\u536e\ud548\ud05a\uff9c\u537c\ud54a\ud05b\uffb1\u535b\ud55f\ud027\uffd4\u5374\ud50c\ud04f\uffb1\u535b\ud540\ud056\uff93\u5372\ud576\ud04b\uffad\u5359\ud563\ud05f\uffce\u5358\ud54c\ud026\uffab\u5379\ud572\ud02b\uffca\u5349\ud554\ud071\uff8d\u5354\ud557\ud053\uffa6\u537d\ud564\ud07f\uffb3\u5372\ud55c\ud028\uffaf\u536a\ud56b\ud072\uffb7\u530d\ud54e\ud06c\uff97\u5377\ud570\ud076\uffd4\u5309\ud557\ud054\uff9d\u5378\ud569\ud035\uff9b\u530e\ud54f\ud049\uff89\u5377\ud576\ud014\uff85\u5374\ud555\ud04d\ufff5\u5317\ud52b\ud033\uffd2\u5317\ud543\ud050\uffbb\u531a\ud545\ud05b\uffad\u536e\ud54f\ud058\uffb6\u5379\ud547\ud04a\uffba\u5317\ud52b\ud033\uffd2\u5317").intern())}, new SecureRandom());
                    ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
                    ((HttpsURLConnection) conn).setHostnameVerifier(new DefaultHostVerifier(conn.getURL().getHost()));
                } catch (Throwable e) {
                    Logger2.warn(tag, decodeText("\u5349\ud563\ud06a\uffdf\u5349\ud575\ud072\uffdf\u5359\ud569\ud070\uff99\u5353\ud561\ud03e\uff9a\u5348\ud574\ud071\uff8d\u5300").intern() + e.getMessage());
                }
            }
            String gotContent = null;
            // Any status other than 200 leaves gotContent null and ends in return null, without
            // reading the error stream.
            if (conn.getResponseCode() == 200) {
                readerStream = conn.getInputStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] tmp = new byte[1024];
                // Reads the body in 1024-byte chunks until read returns -1. The bytes become a
                // String using the platform default charset.
                while (true) {
                    int len = readerStream.read(tmp);
                    if (len == -1) {
                        break;
                    }
                    buf.write(tmp, 0, len);
                }
                gotContent = new String(buf.toByteArray());
            }
            // An empty or missing body returns null before JSON parsing, so a successful return
            // always holds a parsed object.
            if (TextUtils.isEmpty(gotContent)) {
                return null;
            }
            StringBuilder sb2 = new StringBuilder(decodeText("\u5348\ud563\ud06f\uff8a\u535f\ud575\ud06a\uffdf\u534d\ud567\ud075\uff9a\u5379\ud569\ud070\uff99\u5353\ud561\ud03e\uff8c\u534f\ud565\ud07d\uff9a\u5349\ud575\ud032\uff8d\u535f\ud575\ud06e\uff90\u5354\ud575\ud07b\uffdf\u5358\ud569\ud07a\uff86\u5300").intern());
            sb2.append(gotContent);
            Logger2.debug(tag, sb2.toString());
            // Throws JSONException if the body is not a JSON object; the catch below turns this
            // into a null result.
            return new JSONObject(gotContent);
        } catch (UnsupportedEncodingException e) {
            Logger2.warn(tag, readFailedError + e.getMessage());
        } catch (IOException e) {
            Logger2.warn(tag, readFailedError + e.getMessage());
        } catch (JSONException e) {
            Logger2.warn(tag, readFailedError + e.getMessage());
        } catch (Throwable e) {
            Logger2.warn(tag, readFailedError + e.getMessage());
        } finally {
            if (readerStream != null) {
                try {
                    readerStream.close();
                } catch (Exception e) {
                    Logger2.warn(tag, readFailedError + e.getMessage());
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * A null config is ignored. Otherwise the object is logged and handed to
     * CoreStorage.writeJsonEvent under a decoded name, with no check of its status field.
     */
    public static void cacheConfig(Context context, JSONObject config) {
        if (config != null) {
            StringBuilder sb = new StringBuilder(decodeText("\u534d\ud574\ud077\uff8b\u535f\ud526\ud069\uff9e\u5351\ud563\ud05d\uff90\u5354\ud560\ud077\uff98\u5370\ud575\ud071\uff91\u5300").intern());
            sb.append(config);
            Logger2.debug(decodeText("\u5370\ud551\ud07f\uff94\u535f\ud545\ud071\uff91\u535c\ud56f\ud079\uffb7\u535f\ud56a\ud06e\uff9a\u5348").intern(), sb.toString());
            CoreStorage.writeJsonEvent(context, decodeText("\u5358\ud571\ud07d\uffd1\u5359\ud567\ud06a\uff9c\u5352").intern(), config);
        }
    }

    /**
     * Never returns null. A null input, or a missing or negative status, yields a FilterConfig
     * with only constructor defaults. Otherwise each optional field is applied independently, and
     * fields that are absent or out of range keep their defaults.
     */
    public static FilterConfig parseConfig(Context context, JSONObject json) {
        String opt = decodeText("\u535f\ud568\ud07f\uff9d\u5356\ud563").intern();
        String tag = decodeText("\u5370\ud551\ud07f\uff94\u535f\ud545\ud071\uff91\u535c\ud56f\ud079\uffb7\u535f\ud56a\ud06e\uff9a\u5348").intern();
        String defaultValue = decodeText("\u535e\ud56f\ud06d\uff9e\u5358\ud56a\ud07b").intern();
        FilterConfig c = new FilterConfig();
        if (json == null) {
            return c;
        }
        try {
            // A default of -1 makes a missing key behave like a negative status, so nothing
            // further is read.
            int status = json.optInt(decodeText("\u535b\ud576\ud06e\uffa0\u534d\ud567\ud075\uff9a\u534f\ud576\ud041\uff8c\u534e\ud567\ud06a").intern(), -1);
            if (status < 0) {
                return c;
            }
            int heartbeat = json.optInt(decodeText("\u535b\ud576\ud06e\uffa0\u5348\ud563\ud06e\uff90\u5348\ud572\ud041\uff9e\u534a\ud576\ud041\uff93\u5353\ud575\ud06a\uffa0\u534e\ud56e\ud06c\uff9a\u5349\ud56e\ud071\uff93\u535e").intern(), -1);
            // Stored in preferences as milliseconds, for example 30 becomes 30000. This side
            // effect happens before the status value is mapped, so it is written even when status
            // is 3 or higher. Zero or missing values write nothing.
            if (heartbeat > 0) {
                PreferenceUtils.setLongFor(context, decodeText("\u5370\ud547\ud06e\uff8f\u537b\ud56a\ud072").intern(), heartbeat * 1000);
            }
            // The multiplication happens before the check, so a missing key gives -1000 and a zero
            // gives 0, and both are rejected. A value of 5 seconds becomes 5000 ms. The same
            // pattern repeats for the two intervals below.
            int v = json.optInt(decodeText("\u535b\ud576\ud06e\uffa0\u534d\ud567\ud075\uff9a\u534f\ud576\ud041\uff8b\u5352\ud574\ud07b\uff8c\u5352\ud569\ud072\uff9b").intern(), -1) * 1000;
            if (v > 0) {
                c.firstIntervalMs = v;
            }
            v = json.optInt(decodeText("\u535b\ud576\ud06e\uffa0\u535d\ud563\ud06a\uffa0\u534e\ud56e\ud06c\uff9a\u5349\ud56e\ud071\uff93\u535e").intern(), -1) * 1000;
            if (v > 0) {
                c.secondIntervalMs = v;
            }
            v = json.optInt(decodeText("\u535b\ud576\ud06e\uffa0\u5348\ud563\ud06e\uff90\u5348\ud572\ud041\uff8b\u5352\ud574\ud07b\uff8c\u5352\ud569\ud072\uff9b").intern(), -1) * 1000;
            if (v > 0) {
                c.thirdIntervalMs = v;
            }
            // Status 0 and 1 both enable statusFlag, while 2 disables it. Any value of 3 or higher
            // leaves the default and logs the response's error text instead.
            if (status == 0 || status == 1) {
                c.statusFlag = true;
            } else if (status == 2) {
                c.statusFlag = false;
            } else {
                String tmp = json.optString(decodeText("\u535f\ud574\ud06c\uff92\u5349\ud561").intern());
                StringBuilder sb = new StringBuilder(decodeText("\u534a\ud567\ud06c\uff8c\u535f\ud551\ud07f\uff94\u535f\ud545\ud071\uff91\u535c\ud56f\ud079\uffb5\u5349\ud569\ud070\uffdf\u535f\ud574\ud06c\uff90\u5348\ud53c\ud03e").intern());
                sb.append(tmp);
                Logger2.warn(tag, sb.toString());
            }
            // Values 0 and 2 give true and 1 gives false. A missing key (-1) or any other value
            // leaves the FilterConfig default untouched.
            v = json.optInt(decodeText("\u535b\ud576\ud06e\uffa0\u534d\ud567\ud075\uff9a\u534f\ud576\ud041\uff9b\u5353\ud575\ud07f\uff9d\u5356\ud563").intern(), -1);
            if (v == 0) {
                c.policyFlag = true;
            } else if (v == 1) {
                c.policyFlag = false;
            } else if (v == 2) {
                c.policyFlag = true;
            }
            // Each flag is true unless the field equals defaultValue. When the field is absent,
            // the fallback opt is used; its encoded literal differs in length from defaultValue's,
            // so an absent field yields true.
            c.primaryFlag = !defaultValue.equals(json.optString(decodeText("\u535b\ud576\ud06e\uffa0\u534d\ud567\ud075\uff9a\u534f\ud576\ud041\uff9c\u5355\ud568\ud078\uff96\u535d").intern(), opt));
            c.secondaryFlag = !defaultValue.equals(json.optString(decodeText("\u535b\ud576\ud06e\uffa0\u534d\ud567\ud075\uff9a\u534f\ud576\ud07b\uff9b\u5365\ud565\ud071\uff91\u535c\ud56f\ud079").intern(), opt));
            // Both a missing key and an explicit empty string end up as defaultValue, so mode is
            // never empty.
            String mode = json.optString(decodeText("\u535b\ud576\ud06e\uffa0\u534a\ud567\ud07d\uff94\u535b\ud561\ud07b\uffa0\u5359\ud569\ud070\uff99\u5353\ud561").intern(), defaultValue);
            if (mode.isEmpty()) {
                mode = defaultValue;
            }
            c.mode = mode;
            // Each list is null when its key is absent or not an array, and empty when the array
            // is empty.
            c.primaryList = optStringList(json, decodeText("\u535b\ud576\ud06e\uffa0\u534a\ud567\ud07d\uff94\u535b\ud561\ud07b\uffa0\u5356\ud56f\ud06d\uff8b").intern());
            c.secondaryList = optStringList(json, decodeText("\u535b\ud576\ud06e\uffa0\u5358\ud56a\ud07f\uff9c\u5351\ud56a\ud077\uff8c\u534e").intern());
        } catch (JSONException e) {
            StringBuilder sb2 = new StringBuilder(decodeText("\u534a\ud567\ud06c\uff8c\u535f\ud551\ud07f\uff94\u535f\ud545\ud071\uff91\u535c\ud56f\ud079\uffdf\u535f\ud57e\ud07d\uff9a\u534a\ud572\ud077\uff90\u5354\ud53c").intern());
            sb2.append(e.toString());
            Logger2.warn(tag, sb2.toString());
        }
        return c;
    }

    // Reverses the per-position character masking applied to the string literals above
    private static String decodeText(String s) {
        // Each character is XORed with a constant chosen by its index modulo 4, and every fourth
        // character is bitwise complemented. Position 4 reuses position 0's key, and the output
        // has the same length as the input.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    // The cast to char keeps only the low 16 bits. So 0x2533a acts as 0x533a here,
                    // and the two keys below act as 0xd506 and 0xd01e.
                    builder.append((char) (cs[i] ^ 0x2533a));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x569fd506));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x4543d01e));
                    break;
                default:
                    // The char is promoted to int before the complement and cast back to char,
                    // giving 0xFFFF minus the original value. A second application restores the
                    // original.
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
