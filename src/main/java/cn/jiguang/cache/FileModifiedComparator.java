/*
 * Orders File objects newest first by last-modified time: compare returns 1 when the first file is
 * older, -1 when it is newer, and 0 when the times are equal. Because the Comparator is raw,
 * arguments are cast to File, and a non-File argument throws ClassCastException.
 */
package cn.jiguang.cache;

import java.io.File;
import java.util.Comparator;

final class FileModifiedComparator implements Comparator {
    private static String decode(String original){
        StringBuilder decodeStr = new StringBuilder();
        char[] charArray = original.toCharArray();
        for(int i = 0; i < charArray.length; i++) {
            int k = i % 4;
            switch (k) {
                case 0: decodeStr.append((char)(charArray[i] ^ 0x3a476)); break;
                case 1: decodeStr.append((char)(charArray[i] ^ 0x583b471f)); break;
                case 2: decodeStr.append((char)(charArray[i] ^ 0xdcd63da5)); break;
                default: decodeStr.append((char)(~charArray[i]));
            }
        }
        return decodeStr.toString();
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        File file = (File) obj;
        File file2 = (File) obj2;
        // Only the sign of the long difference is used, so no int truncation occurs. For example,
        // times 1000 and 2000 give -1000, which returns 1, so the 2000 file sorts first.
        long lastModified = file.lastModified() - file2.lastModified();
        if (lastModified < 0) {
            return 1;
        }
        if (lastModified == 0) {
            return 0;
        }
        return -1;
    }
}
