/*
 * Immutable holder that pairs an int id with a String tag, both fixed at construction and exposed
 * read-only through getters.
 */
package cn.jiguang.cache;

public final class IdTag {
	private final int id;
	private final String tag;

	public IdTag(int id, String tag) {
		this.id = id;
		this.tag = tag;
	}

	public final int getId() {
		return this.id;
	}

	public final String getTag() {
		return this.tag;
	}

	/**
	 * Each char is mapped by its index modulo 4: the first three positions are XORed with a
	 * constant cast to char, and the fourth is bitwise-complemented.
	 */
	private static String decode(String value) {
		StringBuilder sbd = new StringBuilder();
		char[] chArr = value.toCharArray();
		int chArrL = chArr.length;
		for (int i = 0; i < chArrL; i++) {
			switch (i % 4) {
				case 0:
					sbd.append((char) (chArr[i] ^ 0x31c8a));
					break;
				case 1:
					sbd.append((char) (chArr[i] ^ 0x580ec247));
					break;
				case 2:
					sbd.append((char) (chArr[i] ^ 0xe8e42ba9));
					break;
				default:
					sbd.append((char) (~chArr[i]));
					break;
			}
		}
		return sbd.toString();
	}
}
