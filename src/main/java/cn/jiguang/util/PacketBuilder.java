/*
 * Builds binary request packets and hands out sequence numbers. buildPacket writes through
 * ByteWriter a zero short, the command as a long and, when data is given, a short length prefix
 * followed by the encoded bytes; nextSequence keeps an independent counter in a static field
 * shared by every caller in the process.
 */
package cn.jiguang.util;

import android.text.TextUtils;

import cn.jiguang.buffer.ByteWriter;
import cn.jiguang.util2.NetUtils;

public final class PacketBuilder {

    /**
     * Starts at 1 but is incremented before being returned, so the first nextSequence call returns
     * 2.
     */
    private static long sequence = 1;

    public static long nextSequence() {
        sequence += 1;
        // Wraps before reaching the int limit: from 2147483646 the increment gives 2147483647,
        // which resets to 1, so returned values always fit in an int.
        if (sequence >= Integer.MAX_VALUE) {
            sequence = 1;
        }
        return sequence;
    }

    public static byte[] buildPacket(long cmd, String data) {
        // 20 KiB is the starting capacity of the writer.
        ByteWriter byteWriter = new ByteWriter(1024 * 20);
        byteWriter.writeShort(0);
        byteWriter.writeLong(cmd);
        // Null or empty data yields a packet holding just the zero short and the command.
        if (data != null && !TextUtils.isEmpty(data)) {
            byte[] datas = NetUtils.toEncodedBytes(data);
            // The prefix counts encoded bytes, not string chars, since multi-byte characters
            // differ.
            byteWriter.writeShort(datas.length);
            byteWriter.writeBytes(datas, 0, datas.length);
        }
        return byteWriter.toByteArray();
    }

    private static  String decodeText(String str){
        StringBuilder result = new StringBuilder();
        char [] chars = str.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            switch (i % 4){
                case 0:{
                    result.append((char)(chars[i] ^ 0x573f0));
                    break;
                }
                case 1:{
                    result.append((char)(chars[i] ^ 0x5a0bcbf8));
                    break;
                }
                case 2:{
                    result.append((char)(chars[i] ^ 0xa230fe7e));
                    break;
                }
                default:{
                    result.append((char) ~chars[i]);
                    break;
                }
            }

        }
        return  result.toString();
    }
}
