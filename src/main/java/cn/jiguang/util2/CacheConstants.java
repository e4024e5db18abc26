/*
 * Provides FileFilter instances that accept a file by kind (regular file or directory) and,
 * optionally, by comparing its name with a stored string. Two shared constants filter by kind
 * alone, and equalsName builds a directory filter that needs an exact name match. accept applies
 * the kind checks first and then the name test chosen by matchMode. A null or empty name skips the
 * name test, so anything that passed the kind checks is accepted.
 */
package cn.jiguang.util2;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;

public final class CacheConstants implements FileFilter {

    /**
     * Accepts only regular files, with no name test because name is null.
     */
    public static final CacheConstants FILE_ONLY = new CacheConstants(true, false);

    public static final CacheConstants DIR_ONLY = new CacheConstants(false, true);

    /**
     * Mode 3 is an exact match, so equalsName("logs") accepts a directory named "logs" but not one
     * named "logs2", and not a regular file named "logs".
     */
    public static CacheConstants equalsName(String fileName) {
        return new CacheConstants(false, true, fileName, 3);
    }

    private final boolean requireFile;

    private final boolean requireDir;

    private final String name;

    /**
     * Selects the name test in accept: 1 is prefix, 2 is suffix, 3 is exact and 4 is substring.
     * Any other value rejects every file once a non-empty name is set.
     */
    private final int matchMode;

    // The boolean arguments are ignored: name-matching filters always accept directories only.
    public CacheConstants(boolean requireFile, boolean requireDir, String name, int matchMode) {
        this.name = name;
        this.matchMode = matchMode;
        this.requireFile = false;
        this.requireDir = true;
    }

    private CacheConstants(boolean requireFile, boolean requireDir) {
        this.requireFile = requireFile;
        this.requireDir = requireDir;
        this.name = null;
        this.matchMode = 0;
    }

    /**
     * Rebuilds the string one character at a time, choosing the transformation by index modulo 4.
     * Positions 0 to 2 are XORed with one of three constants, and position 3 is bitwise
     * complemented.
     */
    private static String decode(String src) {
        StringBuilder sb = new StringBuilder();
        final char[] charArray = src.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ (int) 0x3a066));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ (int) 0x583acfb9));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ (int) 0xdcabe112));
                    break;
                default:
                    sb.append((char) (~charArray[i]));
            }
        }
        return sb.toString();
    }

    @Override
    public final boolean accept(File file) {
        if (requireFile && !file.isFile()) {
            return false;
        }
        if (requireDir && !file.isDirectory()) {
            return false;
        }
        // A null or empty name means kind-only filtering, so FILE_ONLY and DIR_ONLY never reach
        // the matchMode switch.
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        switch (matchMode) {
            case 1:
                return file.getName().startsWith(name);
            case 2:
                return file.getName().endsWith(name);
            case 3:
                return file.getName().equals(name);
            case 4:
                return file.getName().contains(name);
            default:
                return false;
        }
    }
}
