/*
 * Accumulates big-endian binary fields in a growable byte array, where position is both the count
 * of bytes written and the next write index. Every write first calls ensureCapacity and only then
 * stores bytes and advances position. Range checks on bytes and shorts only log a warning, and the
 * value is then masked to its low bits. toByteArray copies out the written prefix, so the writer
 * stays usable afterwards.
 */
package cn.jpush.android.protocol;

import cn.jpush.android.helper.Logger;

import java.math.BigInteger;

/**
 * 数据包写入器
 * 
 * 用于写入协议包的数据，将以二进制形式写入。
 *
 */
public class PacketWriter {
	
	/** 2的64次方 */
	private final static BigInteger TWO_POW_64 = new BigInteger("1").shiftLeft(64);

	/** 缓存中的数据 */
	private byte[] buffer;
	
	/** 写入位置指针 */
	private int position;
	
	/** 标记位置 */
	private int marker;
	
	/**
	 * 指定默认缓存区大小的构造函数
	 */
	public PacketWriter() { this(32); }
	
	/**
	 * 指定缓存区大小的构造函数
	 * 
	 * @param initSize 缓冲区初始大小
	 */
	public PacketWriter(int initSize) {
		// 初始化存储
		this.buffer = new byte[initSize];
		this.position = 0;
		this.marker = -1;
	}
	
	/**
	 * 检查输入的数字是不是在指定的范围内，超出时只记录警告。
	 */
	private void checkRange(long value, int bits) {
		// max is 2 to the power bits, e.g. 256 for a byte; writeByte(300) logs here and then
		// stores 300 & 0xFF = 44.
		long max = 1L << bits;
	    if (value < 0 || value > max) {
	    	String msg = value + decode("").intern() + bits + decode("").intern() + max;
	    	Logger.w(decode("").intern(), msg);
	    }
	}
	
	/**
	 *  确认缓冲区大小是不是足够放下，写入的期望长度。
	 *  
	 *  @param expectSize 期望大小
	 */
    private void ensureCapacity(int expectSize) {
    	byte[] buf = this.buffer;
    	int remain = buf.length - this.position;
    	if (remain >= expectSize) return;
    	
    	// Grows to double the length or to exactly what is needed, whichever is larger: length 4,
    	// position 3 and expectSize 20 give 23. The second choice also covers a zero-sized initial
    	// buffer, whose doubling stays 0.
    	int newSize = this.buffer.length * 2;
    	if (newSize < expectSize + this.position) newSize = expectSize + this.position;
    	
    	byte[] newBuf = new byte[newSize];
    	// Only the written bytes are copied; the rest of the new array stays zero.
    	System.arraycopy(this.buffer, 0, newBuf, 0, this.position);
    	
    	// 换成新的缓冲区
    	this.buffer = newBuf;
    }
	
	/**
	 * 写入 8位数字
	 */
	public void writeByte(int b) {
		// 取出字节的参数，检查边界
		checkRange(b, 8);

		// 确认缓冲区
		ensureCapacity(1);
		
		// 写入数值到缓冲区
		buffer[position++] = (byte)(b & 0xFF);
	}

	/**
	 * 写入 16位数
	 */
	public void writeShort(int x) {
		// 取出字节的参数，检查边界
		checkRange(x, 16);
		
		// 确保容量
		ensureCapacity(2);

		// 写入数值到缓冲区
		buffer[position++] = (byte)((x >>> 8) & 0xFF);
		// High byte first, so 0x1234 becomes 12 34. writeLengthPrefixed uses this for its length,
		// so an array over 65535 bytes only logs a warning and keeps the low 16 bits of the
		// length.
		buffer[position++] = (byte)(x & 0xFF);
	}

	/**
	 * 写入 64位数字
	 */
	public void writeLong(long x) {
		// 确保容量
		ensureCapacity(8);

		// 写入数值到缓冲区
		buffer[position++] = (byte)((x >>> 56) & 0xFF);
		// There is no range check: all 64 bits are written most significant first, so -1 becomes
		// eight FF bytes.
		buffer[position++] = (byte)((x >>> 48) & 0xFF);
		buffer[position++] = (byte)((x >>> 40) & 0xFF);
		buffer[position++] = (byte)((x >>> 32) & 0xFF);
		buffer[position++] = (byte)((x >>> 24) & 0xFF);
		buffer[position++] = (byte)((x >>> 16) & 0xFF);
		buffer[position++] = (byte)((x >>> 8) & 0xFF);
		buffer[position++] = (byte)(x & 0xFF);
	}

	/**
	 * 写入带长度前缀的字节数组
	 */
	public void writeLengthPrefixed(byte[] b) {
		// 获取长度，写入字节数组长度
		int len = b.length;
		
		// 写入长度
		writeShort(len);
		
		// 写入字节数组的内容
		writeRaw(b, 0, b.length);
	}

	/**
	 * 写入数据到缓冲区
	 * 
	 * @param b 数据源
	 * @param off 起始偏移
	 * @param len 长度
	 */
	public void writeRaw(byte[] b, int off, int len) {
		// 确认缓冲区长度
		ensureCapacity(len);

		// 写入数据到缓冲区
		System.arraycopy(b, off, this.buffer, this.position, len);
		// Advanced only after arraycopy succeeds; an off or len outside b throws
		// IndexOutOfBoundsException and leaves position unchanged.
		this.position += len;
	}

	/**
	 * 获取已写入内容的字节数组
	 */
	public byte[] toByteArray() {
		// A writer with nothing written returns a zero-length array.
		byte[] result = new byte[position];
		System.arraycopy(buffer, 0, result, 0, this.position);
		
		return result;
	}

	/**
	 * 按字符位置循环异或解码字符串
	 */
	private static String decode(String src) {
		StringBuilder dest = new StringBuilder();
		int key[] = { 0x61B0D, 0x5B76F8BA, 0x422308A5 };
		for (int i = 0; i < src.length(); i++) {
			int slot = i % 4;
			int value = src.charAt(i);
			if (slot == 3) value = ~value; else value ^= key[slot];
			dest.append((char) value);
		}
		return dest.toString();
	}
	
}
