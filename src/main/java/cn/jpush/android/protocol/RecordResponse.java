/*
 * Reads a response body as a 1-byte type, an 8-byte sequence and a string with a 2-byte length
 * prefix. Parsing runs in the constructor right after super stores the body, so the getters are
 * filled once the object exists.
 */
package cn.jpush.android.protocol;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushResponse;

import java.nio.ByteBuffer;

public class RecordResponse extends JPushResponse {
	int type;
	long sequence;
	String text;
	public RecordResponse(int cmd, long rid, long requestId, ByteBuffer body) {
		super(cmd, rid, requestId, body);
		parseBody();
	}

	public RecordResponse(JPushResponse base) {
		this(base.getCmd(), base.getRid(), base.rquestId, base.getBody());
	}

	public int getType() {
		return type;
	}

	public long getSequence() {
		return sequence;
	}

	public String getText() {
		return text;
	}

	@Override
	protected void parseBody() {
		try {
			// get() yields a signed byte, so type ranges from -128 to 127.
			type = body.get();
			sequence = body.getLong();

			// Signed read: a prefix of 0x8000 or more makes size negative and the allocation
			// throws. Any failure is logged and leaves later fields at their defaults, e.g. text
			// stays null after a short body.
			int size = (int) body.getShort();
			byte[] b = new byte[size];
			body.get(b);
			text = new String(b, decode("").intern());
		} catch (Throwable e) {
			Logger.ww(decode("").intern(), decode("").intern());
		}
	}

	@Override
	public String toString() {
		return decode("").intern() + type +
			decode("").intern() + sequence +
			decode("").intern() + text +
			decode("").intern() + super.toString();
	}
	
	/**
	 * 按字符位置循环异或解码字符串
	 */
	private static String decode(String src) {
		StringBuilder dest = new StringBuilder();
		int key[] = { 0x2723D, 0x56AD030E, 0x7716ADFD };
		for (int i = 0; i < src.length(); i++) {
			int slot = i % 4;
			int value = src.charAt(i);
			if (slot == 3) value = ~value; else value ^= key[slot];
			dest.append((char) value);
		}
		return dest.toString();
	}
}
