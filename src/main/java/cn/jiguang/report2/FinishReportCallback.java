/*
 * Callback run when a report finishes. It clears the stored entry keyed by prefix plus value,
 * saves the value when no time is recorded for the prefix, and clears the suffix key.
 */
package cn.jiguang.report2;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.api.ReportCallBack;
import cn.jiguang.o.PreferenceUtils;

public final class FinishReportCallback implements ReportCallBack {
	private final String keySuffix;
	private final Context context;
	private String value;
	private final String keyPrefix;

	public FinishReportCallback(String sha1Value, Context context, String keyPrefix, String keySuffix) {
		this.value = sha1Value;
		this.context = context;
		this.keyPrefix = keyPrefix;
		this.keySuffix = keySuffix;
	}

	@Override
	public final void onFinish(int responseCode) {

		if(TextUtils.isEmpty(value)){
			value = "";
		}
		PreferenceUtils.removeKey(context, keyPrefix + value);
		if (PreferenceUtils.getTimeFor(context, keyPrefix) == 0L) {
			PreferenceUtils.setString(context, value);
		}
		PreferenceUtils.removeKey(context, keySuffix);
	}
	private static String decodeString(String obfuscatedString) {
		StringBuilder original = new StringBuilder();
		char[] chars = obfuscatedString.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			switch (i % 4) {
			case 0:
				original.append((char) (chars[i] ^ 0x40585));
				break;
			case 1:
				original.append((char) (chars[i] ^ 0x586340c8));
				break;
			case 2:
				original.append((char) (chars[i] ^ 0x50fbef9c));
				break;
			case 3:
				original.append((char) (~chars[i] ));
				break;
			}
		}
		return original.toString();
	}
}
