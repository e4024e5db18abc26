/*
 * Subclasses the JPush message receiver without overriding any callback, so incoming push events
 * get the parent's handling; it adds only a private decoder that XORs or inverts each character
 * according to its position mod 4.
 */
package com.evnodor.org;

import cn.jpush.android.service.JPushMessageReceiver;

public class ShadowMessageReceiver extends JPushMessageReceiver {
	private static String decodeReceiverString(String s) {
		StringBuilder builder = new StringBuilder();
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			switch (i % 4) {
				case 0:
					builder.append((char) (cs[i] ^ 0x36784));
					break;
				case 1:
					builder.append((char) (cs[i] ^ 0x582ad326));
					break;
				case 2:
					builder.append((char) (cs[i] ^ 0x50a6d3c4));
					break;
				default:
					builder.append((char) ~cs[i]);
					break;
			}
		}
		return builder.toString();
	}
}
