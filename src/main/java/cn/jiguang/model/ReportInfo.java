/*
 * Carries a report record as public counters, codes and text fields, and toString gives a one-line
 * dump of all nine fields. The fields have no validation, and unset ones keep Java's defaults of
 * zero and null.
 */
package cn.jiguang.model;

public final class ReportInfo {
	public long timestamp;
	public int status;
	public int retryCount;
	public int priority;
	public int state;
	public int errorCode;
	public String name;
	public String version;
	public String details;

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder(decodeString("").intern());
		sb.append(timestamp);
		// Integer fields are appended without quotes, while name, version and details below each
		// get a trailing quote, so the output layout depends on this order.
		sb.append(decodeString("").intern()).append(status);
		sb.append(decodeString("").intern()).append(retryCount);
		sb.append(decodeString("").intern()).append(priority);
		sb.append(decodeString("").intern()).append(state);
		sb.append(decodeString("").intern()).append(errorCode);
		sb.append(decodeString("").intern()).append(name).append('\'');
		sb.append(decodeString("").intern()).append(version).append('\'');
		sb.append(decodeString("").intern()).append(details).append('\'');
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Uses the same positional scheme as the other model classes but with its own keys, so a
	 * five-char input applies the slot-0 key to chars 0 and 4.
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
					resultStringBuilder.append((char) (aCharArray ^ 0x33e83));
					break;
				case 1:
					resultStringBuilder.append((char) (aCharArray ^ 0x581c5a23));
					break;
				case 2:
					resultStringBuilder.append((char) (aCharArray ^ 0x1c07e43c));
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
