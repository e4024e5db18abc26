/*
 * Checks tag sets, single tags, aliases and mobile numbers, returning 0 on success or a
 * JPushInterface.ErrorCode value on failure (isValidTag returns a boolean instead). Each check
 * first applies size or byte-length limits, then matches against a regex whose text comes from
 * decode at call time. The static patterns are compiled once when the class loads.
 */
package cn.jpush.android.io;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import java.util.Set;
import java.util.regex.Pattern;

public class TagAliasChecker {

    public static final Pattern prefixPattern = Pattern.compile(decode("").intern());
    public static final Pattern tagPattern = Pattern.compile(decode("").intern());
    public static final Pattern suffixPattern = Pattern.compile(decode("").intern());
    /**
     * Concatenating a Pattern uses its toString, which is its source regex, so the prefix and
     * suffix expressions are embedded between the decoded pieces.
     */
    public static final Pattern combinedPattern = Pattern.compile(decode("").intern() + prefixPattern + decode("").intern() + suffixPattern + decode("").intern());
    public static final Pattern aliasPattern = Pattern.compile(decode("").intern());
    public static final Pattern mobilePattern = Pattern.compile(decode("").intern());

    /**
     * 校验标签（Set 版本）
     * @return 0 表示通过；否则返回 JPushInterface.ErrorCode
     */
    public static int validateTags(Set<String> set) {
        // A null or empty set passes with 0.
        if (set != null && !set.isEmpty()) {
            // The count is checked before any element, so 1001 tags give TOO_MANY_TAGS even if
            // every tag is valid.
            if (set.size() > 1000) {
                return JPushInterface.ErrorCode.TOO_MANY_TAGS;
            }
            // The first failing tag decides the error code, in the set's iteration order.
            for (String s : set) {
                if (s == null) {
                    return JPushInterface.ErrorCode.INVALID_TAGS;
                }
                // The limit counts bytes in the default charset, which is UTF-8 on Android, so 14
                // three-byte characters make 42 bytes and fail.
                if (s.getBytes().length > 40) {
                    return JPushInterface.ErrorCode.TOO_LONG_TAGS;
                }
                if (!Pattern.compile(decode("").intern()).matcher(s).matches()) {
                    return JPushInterface.ErrorCode.INVALID_TAGS;
                }
            }
        }
        return 0;
    }

    /**
     * 判断标签是否合法
     */
    public static boolean isValidTag(String tag) {
        if (tag == null) {
            return false;
        }
        return Pattern.compile(decode("").intern()).matcher(tag).matches();
    }

    /**
     * 校验别名
     */
    public static int validateAlias(String str) {
        // A null or empty alias passes with 0.
        if (str != null && !TextUtils.isEmpty(str)) {
            if (str.getBytes().length > 40) {
                return JPushInterface.ErrorCode.TOO_LONG_ALIAS;
            }
            if (!Pattern.compile(decode("").intern()).matcher(str).matches()) {
                return JPushInterface.ErrorCode.INVALID_ALIAS;
            }
        }
        return 0;
    }

    /**
     * 校验手机号
     */
    public static int validateMobile(String str) {
        // A null or empty number is accepted.
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        if (!Pattern.compile(decode("").intern()).matcher(str).matches()) {
            return JPushInterface.ErrorCode.ERROR_CODE_INVALID_MOBILENUMBER;
        }
        return 0;
    }

    /**
     * 运行时解密字符串：按下标 mod 4 对每个字符做不同的异或/取反
     */
    private static String decode(String s) {
        StringBuilder sb = new StringBuilder();
        char[] cArr = s.toCharArray();
        for (int i = 0; i < cArr.length; i++) {
            switch (i % 4) {
                // Each XOR result is cast to char, keeping only its low 16 bits, and index i uses
                // key i % 4, so index 5 uses the second key.
                case 0 -> sb.append((char) (cArr[i] ^ 0x30fab));
                case 1 -> sb.append((char) (cArr[i] ^ 0x580d59ec));
                case 2 -> sb.append((char) (cArr[i] ^ 0xe7329c84));
                // XOR with -1 flips every bit of the character.
                default -> sb.append((char) (cArr[i] ^ -1));
            }
        }
        return sb.toString();
    }
}
