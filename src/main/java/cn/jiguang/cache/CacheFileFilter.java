/*
 * Filters directory entries for the cache code, accepting an entry only when its name is not 24
 * characters long and also differs from one decoded name.
 */
package cn.jiguang.cache;

import java.io.File;
import java.io.FileFilter;

final class CacheFileFilter implements FileFilter {
    /**
     * Reverses a four-position character mask: positions 0, 1 and 2 are XORed with fixed
     * constants, every fourth character is bit-inverted, and the cast keeps only the low 16 bits.
     */
    private static String decode(String original){
        StringBuilder decodeStr = new StringBuilder();
        char[] charArray = original.toCharArray();
        for(int i = 0; i < charArray.length; i++) {
            int k = i % 4;
            switch (k) {
                case 0: decodeStr.append((char)(charArray[i] ^ 0x436b1)); break;
                case 1: decodeStr.append((char)(charArray[i] ^ 0x5872a641)); break;
                case 2: decodeStr.append((char)(charArray[i] ^ 0x8717bbcf)); break;
                default: decodeStr.append((char)(~charArray[i]));
            }
        }
        return decodeStr.toString();
    }

    @Override
    public final boolean accept(File file2) {
        // Both tests must pass to accept, so any 24-character name is rejected whatever its text.
        if (file2.getName().length() != 24 && !file2.getName().equals(decode("").intern())) {
            return true;
        }
        return false;
    }
}
