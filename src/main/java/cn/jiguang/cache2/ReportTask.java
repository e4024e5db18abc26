/*
 * Wraps one payload and works either as a handler or as a Runnable. As a handler, the message code
 * decides the action. A code of 60000 or more closes the channel of the payload endpoint. A code
 * from 50000 up passes the entry's endpoint and priority to ReportCore.takeTask and then submits
 * the entry. As a Runnable, the mode set at construction decides the action. Mode 1 serves an
 * endpoint's channel, mode 2 calls resendPending for it, and mode 3 raises an event built from the
 * entry's fields.
 */
package cn.jiguang.cache2;

import android.content.Context;
import android.os.Message;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.connect.Endpoint;
import cn.jiguang.scheduler.BaseHandler;
import cn.jiguang.log.Logger2;

final class ReportTask extends BaseHandler implements Runnable {

	/**
	 * Package-private and never assigned in this class, so it is 0 unless the creator sets it. It
	 * is forwarded to the event only in mode 3.
	 */
	int attempt;
	
	final private Object payload;
	private int mode;
	private Context context;

	ReportTask(Context context, int m, Object data) {
		this.context = context;
		mode = m;
		payload = data;
	}

	/**
	 * Leaves mode at 0, so run() matches no case and does nothing. Only the message path uses this
	 * payload.
	 */
	ReportTask(Context context, Object payload) {
		this.context = context;
		this.payload = payload;
	}
	
	@Override
	public final void onMessage(Message message) {
		int what = message.what;
		String tag = decode("").intern();

		// codes from 60000 carry an endpoint, codes from 50000 a report entry
		if (what >= 60000) {
			

			if (payload instanceof Endpoint) {
				Logger2.debug(tag, decode("").intern() + payload);
				ReportCore.closeChannelFor(ReportCore.getInstance(), context, (Endpoint) payload, 0);
			}
		} else if (message.what >= 50000) {

			// A payload of the wrong type for the code range is ignored without logging.
			if (payload instanceof ReportEntry) {
				ReportEntry entry = (ReportEntry) payload;
				Logger2.debug(tag, decode("").intern() + entry);

				ReportCore.takeTask(ReportCore.getInstance(), entry.report, entry.priority);
				
				ReportCore.getInstance().submit(context, entry);
			}
		}
	}

	@Override
	public final void run() {
		// Every throwable, including one from onEvent, is caught and dropped, so the thread
		// running this task never sees it.
		try {
			switch (mode) {
			case 1:
				if (payload instanceof Endpoint) {
					ReportCore.serveChannel(ReportCore.getInstance(), context, (Endpoint) payload);
				}
				break;
			case 2:
				if (payload instanceof Endpoint) {
					ReportCore.resendPending(ReportCore.getInstance(), context, (Endpoint) payload);
				}
				break;
			case 3:
				if (payload instanceof ReportEntry) {
					ReportEntry entry = (ReportEntry) payload;
					Logger2.debug(decode("").intern(), decode("").intern() + entry + decode("").intern() + attempt);
					JCoreManager.onEvent(context, decode("").intern(), 61, "", null, attempt, entry.extras, entry.body, entry.type, entry.file, entry.tags,
						entry.callback);
				}
			}
		} catch (Throwable e) {
		}
	}

	private static String decode(String string) {
		StringBuilder stringBuilder = new StringBuilder();
		char[] charArray = string.toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			switch (i % 4) {
			case 0:
				stringBuilder.append((char) (charArray[i] ^ 0x5401e));
				break;
			case 1:
				stringBuilder.append((char) (charArray[i] ^ 0x59fc4c78));
				break;
			case 2:
				stringBuilder.append((char) (charArray[i] ^ 0x164d94e3));
				break;
			default:
				stringBuilder.append((char) (~charArray[i]));
			}
		}
		return stringBuilder.toString();
	}
}
