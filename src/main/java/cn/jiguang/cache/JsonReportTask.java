/*
 * When run, converts the held data with ReportUploader.asReportArray. If that yields an array, its
 * report ids are collected and passed with the array to saveAndReport. Otherwise a debug message
 * that embeds the raw data is logged. All errors are swallowed.
 */
package cn.jiguang.cache;

import android.content.Context;

import java.util.Set;

import org.json.JSONArray;

import cn.jiguang.log.Logger2;

final class JsonReportTask implements Runnable {

	final Object data;
	final Context context;

	JsonReportTask(Object data, Context context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public final void run() {
		try {
			JSONArray jArray;
			jArray = ReportUploader.asReportArray(data);
			// A null result means the data could not be turned into a report array, so nothing is
			// saved or sent for it.
			if (jArray != null) {
				Set<String> keys = ReportUploader.collectReportIds(jArray);
				ReportUploader.saveAndReport(context, jArray, keys);
			} else {
				Logger2.debug(decode("").intern(), decode("").intern() + data + decode("").intern());
			}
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
					sbd.append((char) (chArr[i] ^ 0x5349c));
					break;
				case 1:
					sbd.append((char) (chArr[i] ^ 0x59faf285));
					break;
				case 2:
					sbd.append((char) (chArr[i] ^ 0x14a7a8ec));
					break;
				default:
					sbd.append((char) (~chArr[i]));
					break;
			}
		}
		return sbd.toString();
	}
}
