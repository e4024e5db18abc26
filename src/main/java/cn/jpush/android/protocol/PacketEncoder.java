/*
 * Builds outgoing protocol packet bodies. Each static method fills a fresh PacketWriter with
 * fields in a fixed order and returns a copy of just the bytes written. Strings pass through
 * toBytes and are stored with a 2-byte big-endian length prefix, and no state is shared between
 * calls.
 */
package cn.jpush.android.protocol;

import android.text.TextUtils;

import cn.jpush.android.helper.Logger;

public class PacketEncoder {

	/**
	 * 编码包头：命令、rid 与请求 ID
	 * @param cmd 协议中的命令标识
	 * @param rid 单字节字段
	 * @param requestId 请求的ID
	 * @return 编码的字节数据
	 */
	public static byte[] encodeHeader(int cmd, byte rid, long requestId) {
		// The header is 11 bytes, big-endian: cmd 10, rid 1 and requestId 5 give 00 0A 01 00 00 00
		// 00 00 00 00 05.
		PacketWriter buffer = new PacketWriter(128);
		
		buffer.writeShort(cmd);
		buffer.writeByte(rid);
		buffer.writeLong(requestId);
		
		return buffer.toByteArray();
	}
	
	/**
	 * 编码两个固定字节加上带长度前缀的字符串
	 * @param text 要编码的字符串，可为 null
	 * @return 编码的字节数据
	 */
	public static byte[] encodeString(String text) {
		PacketWriter buffer = new PacketWriter(128);

		buffer.writeByte(7);
		buffer.writeByte(1);
		// A null text still writes a zero length, so the result is 07 01 00 00.
		buffer.writeLengthPrefixed(text == null ? new byte[0] : toBytes(text));

		return buffer.toByteArray();
	}
	
	public static byte[] encodeStringWithFlag(String text, byte flag) {
		PacketWriter bo = new PacketWriter(8192);
		
		// isEmpty is true for both null and the empty string, and the flag byte still follows,
		// giving 00 00 flag.
		if (TextUtils.isEmpty(text)) {
			bo.writeLengthPrefixed(new byte[0]);
		} else {
			bo.writeLengthPrefixed(toBytes(text));
		}

		bo.writeByte(flag);
		
		return bo.toByteArray();
	}
	
	public static byte[] encodeTwoStrings(String s1, int cmd, String s2) {
		PacketWriter bo = new PacketWriter(8192);
		
		// 只有命令 10 才写入第一个字符串
		if (cmd == 10) bo.writeLengthPrefixed(toBytes(s1));
			
		// When cmd is not 10, s1 is never touched, but s2 goes through toBytes on every path.
		bo.writeLengthPrefixed(toBytes(s2));

		return bo.toByteArray();
	}
	
	public static byte[] toBytes(String msg) {
		try {
			// If the named charset fails, the error is logged and the platform default charset is
			// used instead; a null msg throws NullPointerException from that fallback.
			return msg.getBytes(decode("").intern());
		} catch (Throwable e) {
			String loc2 = decode("").intern() + e.getMessage();
			Logger.ee(decode("").intern(), loc2);
			return msg.getBytes();
		}
	}
	
	/**
	 * 按字符位置循环异或解码字符串
	 */
	private static String decode(String src) {
		StringBuilder dest = new StringBuilder();
		int key[] = { 0x38A1D, 0x583820A8, 0xD969BFFE };
		for (int i = 0; i < src.length(); i++) {
			int slot = i % 4;
			int value = src.charAt(i);
			if (slot == 3) value = ~value; else value ^= key[slot];
			dest.append((char) value);
		}
		return dest.toString();
	}
}
