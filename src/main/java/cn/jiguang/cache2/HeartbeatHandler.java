/*
 * Logs a text built from the default heartbeat interval and then has the owning dispatcher stop
 * its heartbeat for the dispatcher's own context. The content of the message is ignored.
 */
package cn.jiguang.cache2;

import android.os.Message;

import cn.jiguang.scheduler.BaseHandler;
import cn.jiguang.internal.JConstants;
import cn.jiguang.log.Logger2;

final class HeartbeatHandler extends BaseHandler {
	final ReportDispatcher owner;

	HeartbeatHandler(ReportDispatcher reportDispatcher) {
		owner = reportDispatcher;
	}

	@Override
	public final void onMessage(Message message) {
		// The interval is multiplied by 1000 in int arithmetic before it is appended, so an
		// interval of 5 adds 5000 after the prefix.
		String text = decode("").intern() + JConstants.DEFAULT_HEARTBEAT_INTERVAL * 1000;
		Logger2.debug(decode("").intern(), text);
		owner.stopHeartbeat(owner.context);
	}

	/**
	 * Each char is XORed with a key chosen by its index mod 4, and every fourth char is
	 * bitwise-inverted. The char cast keeps only the low 16 bits of each key.
	 */
	private static String decode(String string) {
		StringBuilder stringBuilder = new StringBuilder();
		char[] charArray = string.toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			switch (i % 4) {
			case 0:
				stringBuilder.append((char) (charArray[i] ^ 0x341d2));
				break;
			case 1:
				stringBuilder.append((char) (charArray[i] ^ 0x581cc783));
				break;
			case 2:
				stringBuilder.append((char) (charArray[i] ^ 0x1c314201));
				break;
			default:
				stringBuilder.append((char) (~charArray[i]));
			}
		}
		return stringBuilder.toString();
	}

}
