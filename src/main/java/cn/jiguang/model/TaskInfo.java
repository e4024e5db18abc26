/*
 * Stores one task's timestamp, name, URL, type and content as public fields, and toString joins
 * them in that order, each behind a decoded prefix.
 */
package cn.jiguang.model;

public final class TaskInfo {
	public long timestamp;
	public String taskName;
	public String url;
	public int type;
	public String content;

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder(decodeString("").intern());
		sb.append(timestamp);
		// String fields get a trailing quote and the int type field does not, and null strings
		// print as null.
		sb.append(decodeString("").intern()).append(taskName).append('\'');
		sb.append(decodeString("").intern()).append(url).append('\'');
		sb.append(decodeString("").intern()).append(type);
		sb.append(decodeString("").intern()).append(content).append('\'');
		sb.append('}');
		return sb.toString();
	}
	/**
	 * Transforms each char by its index mod 4, so index 6 uses the slot-2 XOR key and index 7 is
	 * bitwise complemented.
	 */
	private static String decodeString(String encoded){
		int tempIndexAtStr0 = 0;
		int tempIndexAtStr1 = 0;
		char[] charArray = encoded.toCharArray();
		StringBuilder resultStringBuilder = new StringBuilder();
		for (char aCharArray : charArray) {
			tempIndexAtStr0 = tempIndexAtStr1 % 4;
			switch (tempIndexAtStr0) {
				case 0:
					resultStringBuilder.append((char) (aCharArray ^ 0x475da));
					break;
				case 1:
					resultStringBuilder.append((char) (aCharArray ^ 0x588d0aeb));
					break;
				case 2:
					resultStringBuilder.append((char) (aCharArray ^ 0xebefe3ba));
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
