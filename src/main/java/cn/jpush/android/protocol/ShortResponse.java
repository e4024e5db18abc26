/*
 * Reads a single big-endian 16-bit result code from the response body during construction.
 */
package cn.jpush.android.protocol;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushResponse;

import java.nio.ByteBuffer;

public class ShortResponse extends JPushResponse {
	private int code;
	public ShortResponse(int cmd, long rid, long requestId, ByteBuffer body) {
		super(cmd, rid, requestId, body);
		parseBody();
	}
	
	public ShortResponse(JPushResponse base) {
		this(base.getCmd(), base.getRid(), base.rquestId, base.getBody());
	}
	
	/**
	 * 获取执行的结果码
	 */
	public int getCode() { return code; }

	@Override
	protected void parseBody() {
		try {
			// The short is sign-extended, so bytes FF FF give -1. With fewer than two bytes left,
			// the underflow is caught and logged and code stays 0.
			code = body.getShort();
		} catch (Throwable e) {
			String msg = decode("").intern() + e.getMessage();
			Logger.ww(decode("").intern(), msg);
		}
	}
	@Override
	public String toString() { return decode("").intern() + code; }

	/**
	 * 按字符位置循环异或解码字符串
	 */
	private static String decode(String src) {
		StringBuilder dest = new StringBuilder();
		int key[] = { 0x2EF14, 0x56D82F47, 0x13B17CE1 };
		for (int i = 0; i < src.length(); i++) {
			int slot = i % 4;
			int value = src.charAt(i);
			if (slot == 3) value = ~value; else value ^= key[slot];
			dest.append((char) value);
		}
		return dest.toString();
	}
}
