/*
 * Runnable that captures a context, a set, a JSON object and a file when it is built. When run, it
 * hands them to ReportUploader.reportData with a null final argument, so the upload can run off
 * the caller's thread.
 */
package cn.jiguang.cache;

import android.content.Context;

import java.io.File;
import java.util.Set;

import org.json.JSONObject;

final class JsonCacheTask implements Runnable {
	final Context context;
	final Set set;
	final JSONObject json;
	final File file;

	JsonCacheTask(final Context context, final Set set, final JSONObject json, final File file) {
		this.context = context;
		this.set = set;
		this.json = json;
		this.file = file;
	}

	@Override
	public final void run() {
		// Any Throwable from the upload is swallowed, so the executing thread is not ended by it
		// and failures leave no trace here.
		try {
			ReportUploader.reportData(context, set, json, file, null);
		} catch (Throwable ignored) {
		}
	}

	private static String decode(String value) {
		StringBuilder sbd = new StringBuilder();
		char[] chArr = value.toCharArray();
		int chArrL = chArr.length;
		for (int i = 0; i < chArrL; i++) {
			switch (i % 4) {
				case 0:
					sbd.append((char) (chArr[i] ^ 0x3f9a6));
					break;
				case 1:
					sbd.append((char) (chArr[i] ^ 0x5861e330));
					break;
				case 2:
					sbd.append((char) (chArr[i] ^ 0x50870991));
					break;
				default:
					sbd.append((char) (~chArr[i]));
					break;
			}
		}
		return sbd.toString();
	}
}
