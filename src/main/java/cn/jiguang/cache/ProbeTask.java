/*
 * Collects device info and an ordered set of candidate entries, then tries to upload the info to
 * each entry in turn until one upload succeeds. The set holds the saved entries first, then
 * DataReporter.getKeys(); the LinkedHashSet drops duplicates and keeps insertion order. Without a
 * network connection, nothing is attempted.
 */
package cn.jiguang.cache;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.LinkedHashSet;

import cn.jiguang.util2.DeviceUtils;
import cn.jiguang.log.Logger2;

final class ProbeTask implements Runnable {
	private final Context context;

	private ProbeTask(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		String TAG = decode("").intern();
		try {
			String info = DataReporter.collectInfo(context);
			LinkedHashSet<String> linkedHashSet = DataReporter.readSavedSet(context);
			linkedHashSet.addAll(DataReporter.getKeys());
			Logger2.debug(TAG, decode("").intern() + linkedHashSet.toString() + decode("").intern() + info);
			if (!DeviceUtils.isNetworkConnected(context)) {
				Logger2.warn(TAG, decode("").intern());
				return;
			}
			for (String s : linkedHashSet) {
				if (!TextUtils.isEmpty(s)) {
					// On API level 28 and above, entries that lack the required prefix are logged
					// and skipped instead of tried; empty entries are skipped at every level.
					if (Build.VERSION.SDK_INT >= 28 && !s.startsWith(decode("").intern())) {
						Logger2.warn(TAG, decode("").intern());
						continue;
					}
					// stop at the first entry that succeeds
					if (DataReporter.upload(context, s, info)) {
						break;
					}
				}
			}
		} catch (Throwable ignored) {
		}
	}

	/**
	 * The byte parameter is unused and only sets this package-visible constructor apart from the
	 * private one it delegates to.
	 */
	ProbeTask(Context context, byte c) {
		this(context);
	}

	private static String decode(String value) {
		StringBuilder sbd = new StringBuilder();
		char[] chArr = value.toCharArray();
		int chArrL = chArr.length;
		for (int i = 0; i < chArrL; i++) {
			switch (i % 4) {
				case 0:
					sbd.append((char) (chArr[i] ^ 0x5a47d));
					break;
				case 1:
					sbd.append((char) (chArr[i] ^ 0x5a1adb82));
					break;
				case 2:
					sbd.append((char) (chArr[i] ^ 0xd6fe3992));
					break;
				default:
					sbd.append((char) (~chArr[i]));
					break;
			}
		}
		return sbd.toString();
	}
}
