/*
 * Implements java.io.FileFilter, so it can be passed to File.listFiles to select entries by name
 * alone. Directories and regular files are treated alike, and nothing about an entry beyond its
 * name is read.
 */
package cn.jiguang.device3;

import java.io.File;
import java.io.FileFilter;

final class PrefixedDigitFileFilter implements FileFilter {

    // Decodes an obfuscated string literal.
    private static String decodeString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x43c39));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x587329de));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0x874d543a));
                    break;
                default:
                    result.append((char) (~chars[i]));
                    break;
            }
        }
        return result.toString();
    }

    // Accepts files whose name has the expected prefix followed only by digits from index 3 on.
    @Override
    public final boolean accept(File file) {
        String name = file.getName();
        if (name.startsWith(decodeString("").intern())) {
            // The scan starts at index 3 whatever the prefix length is; a name of three characters
            // or fewer has nothing to scan and is accepted as soon as the prefix matches.
            for (int i = 3; i < name.length(); i++) {
                if (name.charAt(i) < '0' || name.charAt(i) > '9') {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
