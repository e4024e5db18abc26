/*
 * Parses a reply holding a length-prefixed string, preceded by a 16-bit status only when cmd is
 * 10. Parsing runs during construction.
 */
package cn.jpush.android.protocol;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushResponse;

import java.nio.ByteBuffer;

public class StringResponse extends JPushResponse {
	int status;
	String message;
	public StringResponse(int cmd, long rid, long requestId, ByteBuffer body) {
		super(cmd, rid, requestId, body);
		parseBody();
	}
	
	public StringResponse(JPushResponse base) {
		this(base.getCmd(), base.getRid(), base.rquestId, base.getBody());
	}
	
	/**
	 * 获取解析出的字符串内容，状态码大于0时为 null。
	 */
	public String getMessage() { return message; }
	
	@Override
	protected void parseBody() {
		String loc1 = decode("").intern();
		try {
			// 只有命令 10 带有状态码
			if (cmd == 10) status = body.getShort();
			// For other commands status stays 0, so the string is always read. A positive status
			// logs an error and leaves message null, while a zero or negative one falls through to
			// the string.
			if (status > 0) {
				Logger.e(loc1, decode("").intern() + status);
				return;
			}
					
			// The length is a signed short, so 00 03 followed by three bytes yields a 3-byte
			// array; a negative length makes the allocation throw, and the catch logs it.
			byte[] b = new byte[body.getShort()];
			body.get(b);
			message = new String(b, decode("").intern());
		} catch (Throwable e) {
			Logger.ww(loc1, decode("").intern() + e.getMessage());
		}
	}

	@Override
	public String toString() {
		return decode("").intern() + message + decode("").intern() + super.toString();
	}
	
	/**
	 * 按字符位置循环异或解码字符串
	 */
	private static String decode(String src) {
		StringBuilder dest = new StringBuilder();
		int key[] = { 0x3503E, 0x581E8DB4, 0x1DF6F744 };
		for (int i = 0; i < src.length(); i++) {
			int slot = i % 4;
			int value = src.charAt(i);
			if (slot == 3) value = ~value; else value ^= key[slot];
			dest.append((char) value);
		}
		return dest.toString();
	}
}
