/*
 * Holds the socket server settings as static state: two ordered address maps, four token lookups,
 * and override fields that the connect code reads. Each token getter first checks a test value,
 * used only when JCoreManager reports a test environment and the value is non-empty. For the first
 * two tokens it then checks a value cached in CacheStore, and otherwise falls back to a built-in
 * default. applyServerConfig writes that cache by parsing a JSON string and committing any
 * non-empty tokens, so later getPrimaryToken and getSecondaryToken calls return them.
 */
package cn.jiguang.config;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.log.Logger2;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Socket连接服务器配置
 */
public final class ServerConfig {

    public static String relayHost;
    public static int relayPort;

    // 非空时覆盖连接所使用的地址和端口
    public static String host;
    /**
     * When greater than zero, ConnectTask replaces the chosen endpoint's port with this value;
     * zero or a negative value leaves the endpoint's port alone.
     */
    public static int port;

    /**
     * 默认的第一组地址
     */
    private static final LinkedHashMap<String, Integer> defaultPrimaryAddresses = new LinkedHashMap<String, Integer>();

    static {
        // LinkedHashMap keeps insertion order, so callers iterating these entries see them in the
        // order they are put here; every entry uses port 19000.
        defaultPrimaryAddresses.put(decode("").intern(), 19000);
        defaultPrimaryAddresses.put(decode("").intern(), 19000);
        defaultPrimaryAddresses.put(decode("").intern(), 19000);
    }

    public static String getPrimaryToken(Context context) {
        if (JCoreManager.isTestEnv() && !TextUtils.isEmpty(testPrimaryToken)) {
            return testPrimaryToken;
        }

        // This cache entry is filled by applyServerConfig; an empty or absent entry falls through
        // to the built-in default below.
        String cachedPrimaryToken = CacheStore.getValue(context, CacheKey.primaryKey());
        if (!TextUtils.isEmpty(cachedPrimaryToken)) {
            return cachedPrimaryToken;
        }

        return decode("").intern();
    }

    /**
     * Returns the shared static map itself, so a caller that modifies it changes the addresses for
     * every later caller.
     */
    public static LinkedHashMap<String, Integer> getPrimaryAddresses() {
        if (JCoreManager.isTestEnv() && !testPrimaryAddresses.isEmpty()) {
            return testPrimaryAddresses;
        }

        return defaultPrimaryAddresses;
    }

    public static void applyServerConfig(Context context, String serverConfig) {
        if (TextUtils.isEmpty(serverConfig)) {
            Logger2.warn(decode("").intern(), decode("").intern());
            return;
        }

        Logger2.debug(decode("").intern(), decode("").intern() + serverConfig);

        try {
            // For a key missing from the JSON, optString gives an empty string, which the isEmpty
            // checks skip, so an absent token never clears a cached one. Any parse or commit
            // failure is swallowed; if it happens after the secondary commit, that token stays
            // saved.
            JSONObject jsonObject = new JSONObject(serverConfig);
            String secondaryToken = jsonObject.optString(decode("").intern());
            Logger2.debug(decode("").intern(), decode("").intern() + secondaryToken);
            if (!TextUtils.isEmpty(secondaryToken)) {
                CacheStore.commitItems(context, new CacheKey<?>[]{CacheKey.secondaryKey().setValue(secondaryToken)});
            }

            String primaryToken = jsonObject.optString(decode("").intern());
            Logger2.debug(decode("").intern(), decode("").intern() + primaryToken);
            if (!TextUtils.isEmpty(primaryToken)) {
                CacheStore.commitItems(context, new CacheKey<?>[]{CacheKey.primaryKey().setValue(primaryToken)});
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 默认的第二组地址
     */
    private static final LinkedHashMap<String, Integer> defaultSecondaryAddresses = new LinkedHashMap<String, Integer>();

    static {
        defaultSecondaryAddresses.put(decode("").intern(), 19000);
        defaultSecondaryAddresses.put(decode("").intern(), 19000);
        defaultSecondaryAddresses.put(decode("").intern(), 19000);
    }

    public static String getSecondaryToken(Context context) {
        if (JCoreManager.isTestEnv() && !TextUtils.isEmpty(testSecondaryToken)) {
            return testSecondaryToken;
        }

        String cachedSecondaryToken = CacheStore.getValue(context, CacheKey.secondaryKey());
        if (!TextUtils.isEmpty(cachedSecondaryToken)) {
            return cachedSecondaryToken;
        }

        return decode("").intern();
    }

    public static LinkedHashMap<String, Integer> getSecondaryAddresses() {
        if (JCoreManager.isTestEnv() && !testSecondaryAddresses.isEmpty()) {
            return testSecondaryAddresses;
        }

        return defaultSecondaryAddresses;
    }

    /**
     * Unlike the first two tokens, this one has no cache step: outside the test override, the
     * default is returned directly.
     */
    public static String getTertiaryToken() {
        if (JCoreManager.isTestEnv() && !TextUtils.isEmpty(testTertiaryToken)) {
            return testTertiaryToken;
        }

        return decode("").intern();
    }

    public static String getQuaternaryToken() {
        if (JCoreManager.isTestEnv() && !TextUtils.isEmpty(testQuaternaryToken)) {
            return testQuaternaryToken;
        }

        return "";
    }

    // 测试使用的地址
    private static final LinkedHashMap<String, Integer> testPrimaryAddresses = new LinkedHashMap<String, Integer>();
    private static final LinkedHashMap<String, Integer> testSecondaryAddresses = new LinkedHashMap<String, Integer>();
    private static String testPrimaryToken = "";
    private static String testSecondaryToken = "";
    private static String testTertiaryToken = "";
    private static String testQuaternaryToken = "";

    /**
     * Each character at position i is XORed with one of three keys chosen by i % 4 and cast back
     * to char, which keeps only the low 16 bits; every fourth character is bitwise complemented
     * instead.
     */
    private static String decode(String value) {
        StringBuilder result = new StringBuilder();
        int x;
        char[] charArr = value.toCharArray();
        for (int i = 0; i < charArr.length; i++) {
            switch (i % 4) {
                case 0:
                    x = 0x22eb2;
                    result.append((char) (charArr[i] ^ x));
                    break;
                case 1:
                    x = 0x56922604;
                    result.append((char) (charArr[i] ^ x));
                    break;
                case 2:
                    x = 0x1213d278;
                    result.append((char) (charArr[i] ^ x));
                    break;
                default:
                    result.append((char) (~charArr[i]));
            }
        }
        return result.toString();
    }
}
