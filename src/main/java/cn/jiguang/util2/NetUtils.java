/*
 * Static helpers for string checks (IPv4/IPv6 shape, blank text, case-insensitive prefix, tag and
 * separator rules), message-digest hex encoding and charset byte conversion. Every literal they
 * use, whether a pattern, separator, algorithm name, charset or log text, comes from decode at the
 * point of use. The only shared state is a pattern and a date format built once when the class
 * loads. hashHexOfString encodes its input and passes the bytes to hashHexOfBytes; the other
 * methods stand alone.
 */
package cn.jiguang.util2;

import android.text.TextUtils;

import cn.jiguang.log.Logger2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NetUtils {
        /**
         * Compiled once when the class loads and reused by every isValidTag call.
         */
        private static Pattern validPattern = Pattern.compile(decode("").intern());
        /**
         * Locale.ENGLISH keeps month and day names fixed whatever the device locale is.
         */
        private static SimpleDateFormat dateFormat = new SimpleDateFormat(decode("").intern(), Locale.ENGLISH);

        /**
         * Appends the decoded pad unit once for each missing character, so "ab" with padLength 5
         * gets three appends. A null str throws NullPointerException.
         */
        public static String padString(String str, int padLength) {
            int charsToPad = padLength - str.length();
            if (charsToPad <= 0){
                return str;
            }

            for (int i = 0; i < charsToPad; i++) {
                str += decode("").intern();
            }
            return str;
        }

        /**
         * Digests the bytes and writes each digest byte as hex. On any Throwable it logs and
         * returns "".
         */
        public static String hashHexOfBytes(byte[] data) {
            String result = "";
            try{
                final MessageDigest messageDigest = MessageDigest.getInstance(decode("").intern());
                final byte[] digest = messageDigest.digest(data);
                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < digest.length; i++) {
                    // Masking turns the signed byte into 0..255. Without it, byte -1 would print
                    // as "ffffffff" instead of "ff".
                    int c = digest[i] & 0xff;
                    // Integer.toHexString gives a single digit below 16 (10 gives "a"), so a
                    // prefix is added first to keep two characters per byte.
                    if (c < 16){
                        hexString.append(decode("").intern());
                    }
                    hexString.append(Integer.toHexString(c));
                }
                result = hexString.toString();
            } catch (Throwable t){
                Logger2.debug(decode("").intern(), decode("").intern());
            }
            return result;
        }

        public static boolean isIpv4Address(String host) {
            return host != null && host.matches("(\\d{1,3}\\.){3}\\d{1,3}");
        }

        public static boolean isIpv6Address(String host) {
            return host != null && host.indexOf(':') >= 0 && host.matches("[0-9a-fA-F:.]+");
        }

        public static boolean matches(String text, String regex) {
            // String.matches must cover the whole text. An invalid regex throws
            // PatternSyntaxException.
            return text != null && regex != null && text.matches(regex);
        }

        public static boolean isBlank(String str) {
            if (str == null || str.length() == 0){
                return true;
            }
            // trim drops characters up to U+0020, so "\t  " counts as blank.
            return str.trim().length() == 0;
        }

        /**
         * Compares character by character, trying lowercase only when the raw characters differ,
         * so "HTTPs" starts with "http". An empty prefix gives true, and a null argument throws.
         */
        public static boolean startsWithIgnoreCase(String str, String prefix) {
            int s = 0;
            int s1 = 0;
            // The offsets s and s1 are zero, so this is just a length check that guards charAt.
            if (str.length() < prefix.length() + s){
                return false;
            }
            for (int i = 0; i < prefix.length(); i++) {
                char c = str.charAt(i + s);
                char p = prefix.charAt(i + s1);
                if (c == p){
                    continue;
                }
                if (Character.toLowerCase(c) != Character.toLowerCase(p)){
                    return false;
                }
            }
            return true;
        }

        public static String stripMatches(String in) {
            String regex;
            // Blank or null input returns "" before any regex is compiled.
            if (isBlank(in)){
                return "";
            }
            regex = decode("").intern();
            // Compiled again on every call; every match is removed.
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(in);
            return matcher.replaceAll("");
        }

        /**
         * Returns the raw digest, or null if anything throws, including a null s.
         */
        public static byte[] hashBytesOfChars(String s) {
            byte[] result = null;
            try{
                final char[] chars = s.toCharArray();
                byte[] bytes = new byte[chars.length];
                for (int i = 0; i < chars.length; i++) {
                    bytes[i] = (byte) chars[i];
                }
                result = MessageDigest.getInstance(decode("").intern()).digest(bytes);
            } catch (Exception e){
                result = null;
            }

            return result;
        }

        /**
         * Narrows chars to bytes like hashBytesOfChars and formats hex like hashHexOfBytes.
         * Exceptions give "" without logging.
         */
        public static String hashHexOfChars(String s) {
            String result = "";
            final MessageDigest messageDigest;
            try{
                messageDigest = MessageDigest.getInstance(decode("").intern());
                final char[] chars = s.toCharArray();
                byte[] bytes = new byte[chars.length];
                for (int i = 0; i < chars.length; i++) {
                    bytes[i] = (byte) chars[i];
                }
                final byte[] digest = messageDigest.digest(bytes);
                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < digest.length; i++) {
                    int c = digest[i] & 0xff;
                    if (c < 16){
                        hexString.append(decode("").intern());
                    }
                    hexString.append(Integer.toHexString(c));
                }
                result = hexString.toString();
            } catch (Exception e){
                result = "";
            }

            return result;
        }

        public static String hashHexOfEncoded(String s) {
            String result = "";
            final MessageDigest messageDigest;
            try{
                messageDigest = MessageDigest.getInstance(decode("").intern());
                // getBytes with a charset name throws UnsupportedEncodingException for an unknown
                // name. That case is caught below, logged, and gives "".
                final byte[] digest = messageDigest.digest(s.getBytes(decode("").intern()));
                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < digest.length; i++) {
                    int c = digest[i] & 0xff;
                    if (c < 16){
                        hexString.append(decode("").intern());
                    }
                    hexString.append(Integer.toHexString(c));
                }
                result = hexString.toString();
            } catch (Throwable t){
                Logger2.debug(decode("").intern(), decode("").intern());
            }

            return result;
        }

        /**
         * Null or empty is invalid, and so is a tag holding the separator more than once. With
         * exactly one separator, only the text before it must match validPattern; without one, the
         * whole tag must.
         */
        public static boolean isValidTag(String tag) {
            if (TextUtils.isEmpty(tag)){
                return false;
            }
            String separator = decode("").intern();
            int separatorIndex = tag.indexOf(separator);
            if (separatorIndex >= 0){
                if (separatorIndex != tag.lastIndexOf(separator)){
                    return false;
                }else{
                    tag = tag.substring(0, separatorIndex);
                }
            }
            return validPattern.matcher(tag).matches();
        }

        /**
         * True only when the first and last separator indexes differ, which means two or more
         * occurrences.
         */
        public static boolean hasDuplicateSeparator(String str) {
            if (TextUtils.isEmpty(str)){
                return false;
            }
            String separator = decode("").intern();
            int separatorIndex = str.indexOf(separator);
            if (separatorIndex == -1){
                return false;
            }
            return str.lastIndexOf(separator) != separatorIndex;
        }

        /**
         * The whole key must match. If compiling or matching throws, the method returns true, not
         * false.
         */
        public static boolean isPatternMatch(String key) {
            if (TextUtils.isEmpty(key)){
                return false;
            }
            try{
                String reg = decode("").intern();
                return Pattern.compile(reg).matcher(key).matches();
            } catch (Throwable t){
                return true;
            }
        }

        /**
         * Same structure as isPatternMatch, with its own decoded regex and the same true result on
         * failure.
         */
        public static boolean isPatternMatchSafe(String key) {
            if (TextUtils.isEmpty(key)){
                return false;
            }
            try{
                String reg = decode("").intern();
                return Pattern.compile(reg).matcher(key).matches();
            } catch (Throwable t){
                return true;
            }
        }

        /**
         * Empty input gives a zero-length array. If the named charset fails, it logs and falls
         * back to the platform default charset.
         */
        public static byte[] toEncodedBytes(String src) {
            if (TextUtils.isEmpty(src)){
                return new byte[0];
            }
            try{
                return src.getBytes(decode("").intern());
            } catch (Throwable t){
                Logger2.errorDirect(decode("").intern(), decode("").intern() + t.getMessage());
                return src.getBytes();
            }
        }

        /**
         * Returns null for null or empty input and for an unknown algorithm. Input bytes use the
         * platform default charset, unlike hashHexOfString.
         */
        public static String hashHexByTable(String str) {
            String alg = decode("").intern();
            if (str == null || "".equals(str)){
                return null;
            }
            try{
                MessageDigest md = MessageDigest.getInstance(alg);
                md.update(str.getBytes());
                byte[] b = md.digest();
                if (b == null){
                    return "";
                }
                String digits = decode("").intern();
                StringBuffer hexString = new StringBuffer(b.length * 2);
                for (int i = 0; i < b.length; i++) {
                    // Masking is needed because >> sign-extends. For byte 0xA7 (-89), -89>>4 is
                    // -6, and -6&0x0f is 10. The low nibble is 7, so characters 10 and 7 of the
                    // digits table are appended.
                    hexString.append(digits.charAt((b[i] >> 4) & 0x0f));
                    hexString.append(digits.charAt(b[i] & 0x0f));
                }
                return hexString.toString();
            } catch (NoSuchAlgorithmException e){
                return null;
            }
        }

        /**
         * Null or empty input comes back as is. If encoding fails it prints the stack trace and
         * also returns the input unchanged, so callers cannot tell that result from a hash.
         */
        public static String hashHexOfString(String str) {
            if (TextUtils.isEmpty(str)){
                return str;
            }
            try{
                byte[] keyBytes = str.getBytes(decode("").intern());
                return hashHexOfBytes(keyBytes);
            } catch (Throwable th){
                th.printStackTrace();
            }
            return str;
        }

    // Undoes the per-position character masking of embedded strings.
    private static String decode(String str){
        StringBuilder builder = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Position modulo 4 picks the mask. Positions 0 to 2 XOR with a constant, and position
            // 3 takes the bitwise complement. The char cast keeps only the low 16 bits of each
            // result. Empty input gives an empty string.
            switch (i % 4){
                case 0:{
                    builder.append((char) (chars[i] ^ 0x35360));
                    break;
                }
                case 1:{
                    builder.append((char) (chars[i] ^ 0x581eabbe));
                    break;
                }
                case 2:{
                    builder.append((char) (chars[i] ^ 0x1f2c083a));
                    break;
                }
                default:{
                    builder.append((char) (~chars[i]));
                    break;
                }
            }
        }
        return builder.toString();
    }

}
