/*
 * Extends the AndroidX FileProvider without overriding anything, so file sharing behaves as in the
 * parent; the only addition is a private decoder that XORs or inverts each character according to
 * its position mod 4.
 */
package com.evnodor.org;

import androidx.core.content.FileProvider;

public class ShadowFileProvider extends FileProvider {
	private static String decodeProviderString(String s) {
		StringBuilder builder = new StringBuilder();
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			switch (i % 4) {
				case 0:
					builder.append((char) (cs[i] ^ 0x358de));
					break;
				case 1:
					builder.append((char) (cs[i] ^ 0x581f7dfc));
					break;
				case 2:
					builder.append((char) (cs[i] ^ 0x1f73f924));
					break;
				default:
					builder.append((char) ~cs[i]);
					break;
			}
		}
		return builder.toString();
	}
}
