/*
 * Holds one location fix as public mutable fields and renders it as text. toString writes each
 * field in declaration order after a decoded prefix and ends with a closing brace.
 */
package cn.jiguang.model;

public final class LocationInfo {
	public long timestamp;
	public String provider;
	public double accuracy;
	public double latitude;
	public double longitude;
	public double altitude;
	public double speed;

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder(decodeString("").intern());
		sb.append(timestamp);
		// The provider is followed by a closing quote, and a null provider prints as null because
		// StringBuilder appends that word for null references.
		sb.append(decodeString("").intern()).append(provider).append('\'');
		sb.append(decodeString("").intern()).append(accuracy);
		sb.append(decodeString("").intern()).append(latitude);
		sb.append(decodeString("").intern()).append(longitude);
		sb.append(decodeString("").intern()).append(altitude);
		sb.append(decodeString("").intern()).append(speed);
		sb.append('}');
		return sb.toString();
	}
	/**
	 * Maps each char by its position mod 4, using three XOR keys for slots 0 to 2 and a bitwise
	 * complement for slot 3, then casts the result back to char.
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
					resultStringBuilder.append((char) (aCharArray ^ 0x4b522));
					break;
				case 1:
					resultStringBuilder.append((char) (aCharArray ^ 0x59c5d1bd));
					break;
				case 2:
					resultStringBuilder.append((char) (aCharArray ^ 0x6d8809d4));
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
