/*
 * Routes log messages to JCoreManager.onEvent rather than writing through android.util.Log. Each
 * public method fixes an Android priority and a boolean flag, then calls logEvent, which packs
 * these with the message into one argument array.
 */
package cn.jiguang.log2;

import android.util.Log;

import cn.jiguang.api.JCoreManager;

public final class Logger2 {

	public static void debug(String tag, String msg) {
		logEvent(Log.DEBUG, true, tag, msg, null);
	}

	/**
	 * Uses the same priority as debug but passes false as the flag, and warnLocal does the same
	 * for WARN.
	 */
	public static void debugLocal(String tag, String msg) {
		logEvent(Log.DEBUG, false, tag, msg, null);
	}

	public static void info(String tag, String msg) {
		logEvent(Log.INFO, true, tag, msg, null);
	}

	public static void warn(String tag, String msg) {
		logEvent(Log.WARN, true, tag, msg, null);
	}

	public static void warnLocal(String tag, String msg) {
		logEvent(Log.WARN, false, tag, msg, null);
	}

	public static void error(String tag, String msg) {
		logEvent(Log.ERROR, true, tag, msg, null);
	}

	/**
	 * Builds a four-slot array in a fixed order that the receiver reads by index: priority, then
	 * the flag, then the message, then null. The tag is passed as its own argument, and 18 is
	 * passed as the event code.
	 */
	private static void logEvent(int priority, boolean upload, String tag, String msg, Throwable thr) {
		Object[] objs = new Object[4];
		objs[0] = priority;
		objs[1] = upload;
		objs[2] = msg;
		objs[3] = null;
		JCoreManager.onEvent(null, decodeString("").intern(), 18, tag, null, objs);
	}

	private static String decodeString(String encoded){
		int tempIndexAtStr0 = 0;
		int tempIndexAtStr1 = 0;
		char[] charArray = encoded.toCharArray();
		StringBuilder resultStringBuilder = new StringBuilder();
		for (char aCharArray : charArray) {
			tempIndexAtStr0 = tempIndexAtStr1 % 4;
			switch (tempIndexAtStr0) {
				case 0:
					resultStringBuilder.append((char) (aCharArray ^ 0x4682e));
					break;
				case 1:
					resultStringBuilder.append((char) (aCharArray ^ 0x5881c069));
					break;
				case 2:
					resultStringBuilder.append((char) (aCharArray ^ 0xbac7e9a5));
					break;
				case 3:
					resultStringBuilder.append((char) (~aCharArray));
					break;
			}
			tempIndexAtStr1++;
		}
		return resultStringBuilder.toString();
	}
}
