/*
 * Provides symmetric encryption and decryption with a key and IV, RSA public-key encryption of
 * strings, a digit-keyed numeric encoder and a 24-bit random number. The string and long entry
 * points build key and IV strings and pass them to aesCrypt, which turns them into JCA specs and
 * runs the cipher. Results travel as Base64 with the NO_WRAP flag (2), so there are no line
 * breaks. Algorithm, transformation, charset and format names come from xorDecode at call time
 * rather than from literals. Both cipher methods lock on the class, so concurrent callers run one
 * at a time.
 */
package cn.jiguang.device;

import android.util.Base64;

import cn.jiguang.log.Logger2;
import cn.jiguang.util2.NetUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherUtils {

    /**
     * The mask keeps only the low 24 bits, so the result is always in 0..16777215, even when
     * Math.abs returns a negative number.
     */
    public static int randomInt24() {
        return Math.abs(new SecureRandom().nextInt()) & 0xffffff;
    }

    /**
     * Derives a number from value with a multiplier and modulus picked by its last digit, prefixes
     * it and hashes the text through NetUtils. For example, 12 ends in 2, giving 12*23 + 12%15 =
     * 276 + 12 = 288.
     */
    public static String encodeLong(long value) {
        long scaled;
        long modulus;
        // multiplier and modulus are chosen by the last decimal digit
        switch ((int) (value % 10)) {
            case 1:
                scaled = value * 5;
                modulus = 88;
                break;
            case 2:
                scaled = value * 23;
                modulus = 15;
                break;
            case 3:
                scaled = value * 3;
                modulus = 73;
                break;
            case 4:
                scaled = 13 * value;
                modulus = 96;
                break;
            case 5:
                scaled = value * 17;
                modulus = 49;
                break;
            case 6:
                scaled = value * 7;
                modulus = 68;
                break;
            case 7:
                scaled = value * 31;
                modulus = 39;
                break;
            case 8:
                scaled = value * 29;
                modulus = 41;
                break;
            case 9:
                scaled = value * 37;
                modulus = 91;
                break;
            default:
                scaled = value * 8;
                modulus = 74;
                break;
        }
        return NetUtils.hashHexOfChars(new StringBuilder(xorDecode("").intern()).append(scaled + (value % modulus)).toString());
    }

    public static String encryptWithKey(String text, String publicKey) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Encrypts with the parsed public key, then Base64-encodes the ciphertext without wraps
        // before turning it into a String.
        return new String(Base64.encode(rsaEncrypt(text, parseRsaPublicKey(publicKey)), 2), xorDecode("").intern());
    }

    /**
     * Uses the same decoded string as both key and IV; any failure is logged and turned into an
     * empty result instead of an exception.
     */
    public static String encryptString(String text) {
        String key = xorDecode("").intern();
        try {
            byte[] bytes = text.getBytes();
            return encryptToBase64(bytes, key, key);
        } catch (Exception e) {
            Logger2.warn("", xorDecode("").intern());
            return "";
        }
    }

    public static String encryptToBase64(byte[] data, String key, String iv) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return Base64.encodeToString(aesCrypt(data, key, iv, true), 2);
    }

    /**
     * The remainder keeps at most 15 decimal digits before formatting; a negative input stays
     * negative.
     */
    private static String formatLongKey(long value) {
        return String.format(Locale.ENGLISH, xorDecode("").intern(), new Object[]{Long.valueOf(value % 1000000000000000L)});
    }

    /**
     * The key comes from seed and the IV from its bitwise complement, so the two differ; for
     * example, seed 5 gives key input 5 and IV input -6.
     */
    public static String encryptWithLongKey(byte[] data, long seed) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return encryptToBase64(data, formatLongKey(seed), formatLongKey(~seed));
    }

    /**
     * Mirrors encryptString with the same key and IV, so it can only reverse values encrypted that
     * way; errors give an empty string.
     */
    public static String decryptString(String text) {
        String key = xorDecode("").intern();
        try {
            return new String(decryptToBytes(text, key, key));
        } catch (Exception e) {
            Logger2.warn("", xorDecode("").intern());
            return "";
        }
    }

    /**
     * Expects Base64 X.509 key bytes; any failure, including bad Base64, yields null rather than
     * an exception.
     */
    private static RSAPublicKey parseRsaPublicKey(String encodedKey) {
        try {
            return (RSAPublicKey) KeyFactory.getInstance(xorDecode("").intern()).generatePublic(new X509EncodedKeySpec(Base64.decode(encodedKey, 2)));
        } catch (Throwable t) {
            return null;
        }
    }

    public static byte[] decryptToBytes(String base64Data, String key, String iv) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return aesCrypt(Base64.decode(base64Data, 2), key, iv, false);
    }

    private static synchronized byte[] rsaEncrypt(String text, RSAPublicKey publicKey) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] result;
        synchronized (CipherUtils.class) {
            Cipher instance = Cipher.getInstance(xorDecode("").intern());
            // Mode 1 is Cipher.ENCRYPT_MODE.
            instance.init(1, publicKey);
            result = instance.doFinal(text.getBytes());
        }
        return result;
    }

    /**
     * Returns null at once when key is null; otherwise encrypt selects mode 1 (ENCRYPT_MODE) or 2
     * (DECRYPT_MODE).
     */
    public static synchronized byte[] aesCrypt(byte[] data, String key, String iv, boolean encrypt) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] byteArray;
        synchronized (CipherUtils.class) {
            if (key == null) {
                byteArray = null;
            } else {
                String charsetName = xorDecode("").intern();
                // key bytes are assembled from the two halves of the key string
                byte[] keyBytes = new byte[key.length()];
                // The split point is key.length()/2 in chars; a 16-char key gives two 8-char
                // halves, each encoded and then copied back to back.
                byte[] firstHalf = key.substring(0, key.length() / 2).getBytes(charsetName);
                byte[] secondHalf = key.substring(key.length() / 2).getBytes(charsetName);
                System.arraycopy(firstHalf, 0, keyBytes, 0, firstHalf.length);
                System.arraycopy(secondHalf, 0, keyBytes, firstHalf.length, secondHalf.length);
                SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, xorDecode("").intern());
                IvParameterSpec ivSpec = newIvSpec(iv.getBytes(xorDecode("").intern()));
                Cipher instance = Cipher.getInstance(xorDecode("").intern());
                instance.init(encrypt ? 1 : 2, secretKeySpec, ivSpec);
                byteArray = instance.doFinal(data);
            }
        }
        return byteArray;
    }

    /**
     * Each char is XORed with a constant chosen by its position modulo 4, keeping only the low 16
     * bits, while every fourth char is bitwise complemented instead.
     */
    private static String xorDecode(String encoded) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = encoded.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x3da0b));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x5854b0ca));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x1d82376b));
                    break;
                default:
                    sb.append((char) ~charArray[i]);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Builds the spec through the byte[] constructor found by reflection; on failure it prints the
     * trace and returns null, which then goes into Cipher.init.
     */
    private static IvParameterSpec newIvSpec(byte[] ivBytes) {
        try {
            return (IvParameterSpec) IvParameterSpec.class.getConstructor(new Class[]{byte[].class}).newInstance(new Object[]{ivBytes});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
