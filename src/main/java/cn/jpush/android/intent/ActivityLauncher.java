/*
 * Turns a raw push content string into a PushPayload and routes it either to a notification action
 * or to an activity launch. The entry point is dispatch: it checks the context, the content and
 * the parsed message id, then stamps the platform byte. When local is true it goes through
 * sendOrLaunch, which launches an activity for rich pushes; otherwise it goes through
 * deliverMessage. Non-rich local delivery reports code 1000 and the other path reports 1018;
 * rejected input only logs a warning.
 */
package cn.jpush.android.intent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.cache.PushPayload;
import cn.jpush.android.channel.NotificationCompat;
import cn.jpush.android.helper.ErrorReporter;
import cn.jpush.android.helper.Logger;

public class ActivityLauncher {

	public static PushPayload createRecord(Context context, String pushContent,
			String appKey) {
		return PushPayload.parseWithContext(context, pushContent, appKey);
	}

	private static void launchActivity(Context context, PushPayload payload) {
		// A richType of 2 selects the pop-window intent and any other value the plain push intent;
		// a null intent means nothing is started.
		Intent launchIntent = 2 == payload.richType ? NotificationCompat
				.createPopWinIntent(context,
						decodeText("").intern(),
						payload) : NotificationCompat.createPushIntent(
				context,
				decodeText("").intern(),
				payload);
		if (launchIntent != null) {

			// The application context is not an Activity, so Android requires
			// FLAG_ACTIVITY_NEW_TASK here or startActivity throws.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(launchIntent);
		}
	}

	private static void deliverMessage(Context context, PushPayload payload,
			String appKey, int notificationId) {
		Logger.v(decodeText("").intern(), decodeText("").intern());
		// The id is stored on the payload before dispatching so the notification action can read
		// it from there.
		payload.notificationId = notificationId;
		NotificationCompat.dispatchNotificationAction(context,
				decodeText("").intern(), payload,null);
		ErrorReporter.report(payload.msgId, appKey, payload.platform, 1018, context);
	}

	public static void dispatch(Context context, String pushContent,
			String appKey, int notificationId, byte platform, boolean local) {
		final String TAG = decodeText("").intern();
		String message;
		if (context == null) {
			message = decodeText("").intern();
		} else if (TextUtils.isEmpty(pushContent)) {
			message = decodeText("").intern();
		} else {
			Logger.v(TAG, decodeText("").intern() +  pushContent);
			PushPayload payload = createRecord(context, pushContent, appKey);
			Logger.v(TAG, decodeText("").intern() + payload);
			if (payload == null) {
				message = decodeText("").intern();
			} else if (TextUtils.isEmpty(payload.msgId)) {
				message = decodeText("").intern();
			} else {
				// Whatever platform the parser produced is overwritten by the caller's byte, which
				// both report calls then send.
				payload.platform = platform;
				if (local) {
					sendOrLaunch(context, payload, appKey, notificationId);
				} else {
					deliverMessage(context, payload, appKey, notificationId);
				}
				// Returning here skips the warning below, which runs only when a rejection branch
				// has set message.
				return;
			}
		}
		Logger.ww(TAG, message);
	}

	private static void sendOrLaunch(Context context, PushPayload payload,
			String appKey, int notificationId) {
		Logger.v(decodeText("").intern(), decodeText("").intern());
		payload.notificationId = notificationId;
		// Rich pushes skip the notification action and send no report; only the activity launch
		// happens.
		if (!payload.isRichPush){
			NotificationCompat.dispatchNotificationAction(context,
					decodeText("").intern(), payload,null);
			ErrorReporter.report(payload.msgId, appKey, payload.platform, 1000, context);
		} else {
			launchActivity(context, payload);
		}
	}

	// Decodes an obfuscated string literal.
	private static String decodeText(String encoded) {
		StringBuilder sb = new StringBuilder();
		char[] chars = encoded.toCharArray();
		// Each char is XORed with one of three keys picked by position modulo 4 and cast back to
		// 16 bits, while every fourth char is complemented; empty input yields an empty string.
		for (int i = 0; i < chars.length; i++) {
			switch (i % 4) {
				case 0:
					sb.append((char)(chars[i]^0x4c7fe));
					break;
				case 1:
					sb.append((char)(chars[i]^0x59d19c3c));
					break;
				case 2:
					sb.append((char)(chars[i]^0x7b05da9a));
					break;
				default:
					sb.append((char)~chars[i]);
					break;
			}
		}
		return sb.toString();
	}
}
