/*
 * Stand-alone shuffle, close, timing, stream-read and gzip helpers. readAllBytes, compress and
 * decompress all call closeQuietly in their finally blocks, so a failing close never hides their
 * result or an exception already thrown.
 */
package cn.jiguang.util2;

import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class IoUtils {

	/**
	 * Builds a random permutation by inserting the i-th element at a random index from 0 to i-1,
	 * which includes the end of the list. For [a,b], b lands before or after a with equal chance.
	 * Null or empty input gives an empty list, and each indexed LinkedList insert walks the list,
	 * so the cost grows quadratically.
	 */
	public static <T> LinkedList<T> shuffleToList(Collection<T> list) {
		LinkedList<T> result = new LinkedList<T>();

		// 打乱顺序
		int listSize = list != null ? list.size() : 0;
		if (listSize == 0) {
			return result;
		}
		if (listSize == 1) {
			result.addAll(list);
			return result;
		}
		Random rnd = new SecureRandom();
		int i = 0;
		for (T t : list) {
			i++;
			result.add(rnd.nextInt(i), t);
		}
		return result;
	}

	/**
	 * Catches every Throwable, Errors included.
	 */
	public static void closeQuietly(final Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Returns false only when the elapsed-realtime clock lies in (startTime, startTime + window].
	 * For example, with start 1000 and window 500, the result is false at 1200 and true at 1600. A
	 * non-positive startTime also yields true, and a non-positive window throws AssertionError.
	 */
	public static boolean isWithinWindow(long startTime, long window) {
		if (window <= 0) {
			throw new AssertionError();
		}

		long currentTime = SystemClock.elapsedRealtime();
		if (startTime <= 0) {
			return true;
		} else if (currentTime <= startTime) {
			return true;
		} else if (currentTime > startTime + window) {
			return true;
		}
		return false;
	}

	public static byte[] readAllBytes(InputStream in) throws IOException {
		if (in == null) {
			throw new IOException(
					decrypt("").intern());
		}
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Reads 1024-byte chunks until end of stream; in is never closed here, so the caller
			// still owns it.
			for (int len; (len = in.read(buffer)) != -1;) {
				baos.write(buffer, 0, len);
			}
			return baos.toByteArray();
		} finally {
			IoUtils.closeQuietly(baos);
		}
	}

	public static byte[] compress(byte[] bytes) throws IOException {
		if (bytes == null || bytes.length == 0)
			return bytes;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = null;
		try {
			gzip = new GZIPOutputStream(baos);
			gzip.write(bytes);
			// Closing gzip first writes the remaining compressed data and trailer into baos, so
			// reading baos before this would give truncated output.
			gzip.close();
			return baos.toByteArray();
		} finally {
			IoUtils.closeQuietly(baos);
			IoUtils.closeQuietly(gzip);
		}
	}

	public static byte[] decompress(byte[] bytes) throws IOException {
		if (bytes == null || bytes.length == 0)
			return bytes;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		GZIPInputStream ungzip = null;
		try {
			ungzip = new GZIPInputStream(in);
			byte[] buffer = new byte[256];
			int n;
			// Malformed gzip input raises IOException from the constructor or from read.
			while ((n = ungzip.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			IoUtils.closeQuietly(out);
			IoUtils.closeQuietly(in);
			IoUtils.closeQuietly(ungzip);
		}
	}
	
	/**
	* 字符串解密
	* @param value 密文
	* */
	private static String decrypt(String value) {

		StringBuilder builder = new StringBuilder();
		char[] chars = value.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			switch (i % 4) {
			case 0: {
				builder.append((char) ((chars[i] ^ 0x2e6c5)));
				break;
			}
			case 1: {
				builder.append((char) ((chars[i] ^ 0x56d7426e)));
				break;
			}
			case 2: {
				builder.append((char) ((chars[i] ^ 0xee5ed780)));
				break;
			}
			default: {
			    builder.append((char) ((~chars[i])));
				break;
				}

			}
		}

		return builder.toString();
	}

}
