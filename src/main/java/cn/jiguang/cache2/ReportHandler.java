/*
 * Turns numeric message codes into events sent through the owning broadcaster with its application
 * context. Codes 1004 and 1005 send an event whose bundle holds one boolean flag, true or false.
 * Codes 1006, 1007, 1011 and 1022 send events with no bundle. Code 2000 asks the shared
 * ReportCenter to dispatch its actions. Null messages and any other code are ignored.
 */
package cn.jiguang.cache2;

import android.os.Bundle;
import android.os.Message;

import cn.jiguang.scheduler.BaseHandler;

final class ReportHandler extends BaseHandler {

	final ActionBroadcaster owner;

	ReportHandler(ActionBroadcaster reportBroadcast) {
		owner = reportBroadcast;
	}

	@Override
	public final void onMessage(Message message) {
		// Guards against a null message, which would otherwise throw when what is read.
		if (message != null) {
			switch (message.what) {
			case 1004: {
				String action = decode("").intern();
				String key = decode("").intern();
				Bundle bundle = new Bundle();
				// The same key is set to true here and to false for 1005, so receivers can tell
				// the two codes apart only by this value.
				bundle.putBoolean(key, true);
				owner.dispatchEvent(owner.appContext, action, bundle);
				break;
			}
			case 1005: {
                String action = decode("").intern();
				String key = decode("").intern();
				Bundle bundle = new Bundle();
				bundle.putBoolean(key, false);
				owner.dispatchEvent(owner.appContext, action, bundle);
				break;
			}
			// Both codes fall into one branch and send the same action.
			case 1006:
			case 1007: {
                String action = decode("").intern();
				owner.dispatchEvent(owner.appContext, action, null);
				break;
			}
			case 1011: {
                String action = decode("").intern();
				owner.dispatchEvent(owner.appContext, action, null);
				break;
			}
			case 1022: {
                String action = decode("").intern();
				owner.dispatchEvent(owner.appContext, action, null);
				break;
			}
			case 2000: {
				// This is the only case that goes through the ReportCenter singleton instead of
				// the owner's dispatchEvent.
				ReportCenter.getInstance().dispatchActions(owner.appContext);
				break;
			}
			default:
			}
		}
	}

	private static String decode(final String string) {
		final StringBuilder stringBuilder = new StringBuilder();
		final char[] charArray = string.toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			switch (i % 4) {
			case 0:
				stringBuilder.append((char) (charArray[i] ^ 0x34c54));
				break;
			case 1:
				stringBuilder.append((char) (charArray[i] ^ 0x581e193e));
				break;
			case 2:
				stringBuilder.append((char) (charArray[i] ^ 0x1dccb820));
				break;
			default:
				stringBuilder.append((char) (~charArray[i]));
			}
		}
		return stringBuilder.toString();
	}
}
