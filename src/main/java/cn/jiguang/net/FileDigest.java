package cn.jiguang.net;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FileDigest {

    /**
     * The empty string means failure, so callers test for it rather than catching an exception;
     * the file name and result are logged on both paths.
     */
    public static String digestFile(String filename) {
        InputStream in = null;
        String digestHex = "";
        try {
            in = new FileInputStream(filename);
            MessageDigest digest = MessageDigest.getInstance(deobfuscate("").intern());
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 only at end of stream, and passing len makes a short final chunk
            // update only the bytes actually read.
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            in.close();
            digestHex = toHex(digest.digest());
        } catch (Exception ex) {
            // in is still null when the FileInputStream constructor itself threw, so the stream is
            // closed only if it was opened.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                }
            }
            ex.printStackTrace();
            digestHex = "";
        }
        String logMsg = filename + deobfuscate("").intern() + digestHex;
        String logTag = deobfuscate("").intern();
        cn.jiguang.log.Logger2.debug(logTag, logMsg);
        return digestHex;
    }

    /**
     * Maps a nibble value 0 to 15 to its uppercase hex digit.
     */
    private static final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    private static String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++) {
            // The 0xf0 mask drops sign extension before the unsigned shift, so byte -1 (0xFF)
            // indexes 15 twice and yields "FF", and 0x3A yields "3A".
            sb.append(hexDigits[(buffer[i] & 0xf0) >>> 4]);
            sb.append(hexDigits[buffer[i] & 0xf]);
        }
        return sb.toString();
    }

    // Decodes an obfuscated string constant.
    private static String deobfuscate(String source) {
        // Same position-based XOR scheme as the other helpers, but with its own keys.
        StringBuilder sb = new StringBuilder();
        char[] chars = source.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x2db2d));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x56cc59fa));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xe25c91eb));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }

}
