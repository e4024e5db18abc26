/*
 * Wraps a context, action and bundle in a Runnable that later hands them to
 * SdkBootstrap.handleAction, so the work runs wherever the Runnable is scheduled.
 */
package cn.jiguang.availability;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.bootstrap.SdkBootstrap;

final class ServiceCommandTask implements Runnable {
	
	final ServiceRouter owner;
	
	private String action;
	private Bundle bundle;
	private Context context;

	public ServiceCommandTask(ServiceRouter owner, Context context, String action, Bundle bundle) {
		this.owner = owner;
		this.action = action;
		this.bundle = bundle;
		this.context = context;
	}

	// 按位置异或还原字符串
	private static String decode(String s) {
		StringBuilder builder = new StringBuilder();
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			// Each character is transformed by its index modulo 4: the first three positions are
			// XORed with different constants and the fourth is bitwise complemented, and the char
			// cast keeps only the low 16 bits of each result.
			switch (i % 4) {
				case 0:
					builder.append((char) (cs[i] ^ 0x4c97c));
					break;
				case 1:
					builder.append((char) (cs[i] ^ 0x59d1ab04));
					break;
				case 2:
					builder.append((char) (cs[i] ^ 0x7b113025));
					break;
				default:
					builder.append((char) ~cs[i]);
					break;
			}
		}
		return builder.toString();
	}

	@Override
	public final void run() {
		try {
			SdkBootstrap.handleAction(context, action, bundle);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}

}
