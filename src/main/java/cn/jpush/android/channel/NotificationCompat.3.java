package cn.jpush.android.channel;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import cn.jpush.android.cache.PushPayload;
import cn.jpush.android.helper.DeviceCompat;
import cn.jpush.android.helper.ErrorReporter;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.NotificationTheme;
import cn.jpush.android.local.JPushConstants;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.json.JSONObject;

public class NotificationCompat {

	/**
	 * Builds the notification's RemoteViews from the app's layout resources. The return value
	 * takes several shapes: null when a required resource id is missing, Integer 1 when no
	 * large-icon image could be set, Integer 2 when style 1 has no usable small icon, and a
	 * RemoteViews otherwise.
	 */
	private static Object createNotificationView(Context context,
                                                 PushPayload payload, ImageHolder bigIcon, ImageHolder smallIcon) {
        if (Build.VERSION.SDK_INT >= 11) {
            NotificationTheme.init(JPushConstants.mApplicationContext);
        }
		// From here on, every lookup uses the application context, so resources resolve against
		// the host app's package.
		context = JPushConstants.getAppContext(context);

		Resources res = context.getResources();

		int layoutId = res.getIdentifier(
				decode("\uafc9\u29f5\u84c5\uff97\uafe6\u29ee\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7").intern(),
				decode("\uafd5\u29e1\u84cf\uff90\uafcc\u29f4").intern(), context.getPackageName());
		String resType = decode("\uafd0\u29e4").intern();
		int rootViewId = res.getIdentifier(
				decode("\uafc9\u29f5\u84c5\uff97\uafe6\u29f2\u84d9\uff90\uafcd\u29df\u84c0\uff96\uafdc\u29f7").intern(),
				resType, context.getPackageName());
		// Zero selects the built-in layout. Any other value picks a custom layout whose name and
		// view ids carry this number.
		int localAndSmallIcon = DeviceCompat.getLayoutStyle();
		int builtInLayoutId = res.getIdentifier(
				decode("\uafc9\u29f5\u84c5\uff97\uafe6\u29ee\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7\u29df\u84c5\uff8b\uafc0\u29ec\u84d3\uffa0\uafdd\u29e5\u84d0\uff9e\uafcc\u29ec\u84c2").intern(),
				resType, context.getPackageName());
		String tag = decode("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();
		int customLayoutId = 0;
		if (localAndSmallIcon != 0) {
			customLayoutId = context
					.getResources()
					.getIdentifier(
							decode("\uafc9\u29f5\u84c5\uff97\uafe6\u29ee\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7\u29df\u84c5\uff8b\uafc0\u29ec\u84d3\uffa0")
									.intern()
									+ localAndSmallIcon,
							resType, context.getPackageName());

			// getIdentifier returns 0 when the name does not exist. A style number with no
			// matching layout therefore yields no view at all, rather than falling back to the
			// built-in one.
			if (customLayoutId <= 0) {
				Logger.ww(tag,
						decode("\uafd7\u29ef\u84c2\uffdf\uafdf\u29ef\u84c3\uff91\uafdd\u29a0\u84c6\uff8a\uafca\u29e8\u84e9\uff91\uafd6\u29f4\u84df\uff99\uafd0\u29e3\u84d7\uff8b\uafd0\u29ef\u84d8\uffa0\uafca\u29f4\u84cf\uff93\uafdc\u29df")
								.intern()
								+ localAndSmallIcon
								+ decode("\uaf99\u29e9\u84d8\uffdf\uafd5\u29e1\u84cf\uff90\uafcc\u29f4").intern());
				return null;
			}
		}

		// For a non-zero style, this infix is placed between the prefix and each child id name.
		// Each style's layout therefore needs its own set of title, content, small icon and date
		// ids.
		String localSuffix = "";
		if (localAndSmallIcon != 0) {
			localSuffix = decode("\uafca\u29f4\u84cf\uff93\uafdc\u29df").intern()
					+ localAndSmallIcon + decode("\uafe6").intern();
		}

		String idPrefix = decode("\uafc9\u29f5\u84c5\uff97\uafe6\u29ee\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7\u29df").intern();
		int builtInTitleId = context
				.getResources()
				.getIdentifier(
						idPrefix + localSuffix
								+ decode("\uafcd\u29e9\u84c2\uff93\uafdc").intern(),
						resType, context.getPackageName());
		int builtInSummaryId = context
				.getResources()
				.getIdentifier(
						idPrefix + localSuffix
								+ decode("\uafda\u29ef\u84d8\uff8b\uafdc\u29ee\u84c2").intern(),
						resType, context.getPackageName());
		String title = "";
		int builtInSmallIconId = context
				.getResources()
				.getIdentifier(
						idPrefix + localSuffix
								+ decode("\uafdb\u29e9\u84d1\uffa0\uafd0\u29e3\u84d9\uff91").intern(),
						resType, context.getPackageName());
		int builtInDateId = context
				.getResources()
				.getIdentifier(
						idPrefix + localSuffix
								+ decode("\uafdd\u29e1\u84c2\uff9a").intern(),
						resType, context.getPackageName());
		int builtInBigSummaryId = context.getResources().getIdentifier(
				decode("\uafc9\u29f5\u84c5\uff97\uafe6\u29ee\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7\u29df\u84d5\uff90\uafd7\u29f4\u84d3\uff91\uafcd\u29df\u84d9\uff91\uafdc\u29df\u84da\uff96\uafd7\u29e5").intern(),
				resType, context.getPackageName());
		int builtInBigTitleId = context.getResources().getIdentifier(
				decode("\uafc9\u29f5\u84c5\uff97\uafe6\u29ee\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7\u29df\u84c5\uff8a\uafdb\u29df\u84c2\uff96\uafcd\u29ec\u84d3").intern(),
				resType, context.getPackageName());
		int builtInExtraTextId = context.getResources().getIdentifier(
				decode("\uafc9\u29f5\u84c5\uff97\uafe6\u29ee\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7\u29df\u84d2\uff90\uafcd").intern(),
				resType, context.getPackageName());
		int builtInLargeIconId = context.getResources().getIdentifier(
				decode("\uafc9\u29f5\u84c5\uff97\uafe6\u29ee\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7\u29df\u84c5\uff92\uafd8\u29ec\u84da\uffa0\uafd0\u29e3\u84d9\uff91").intern(),
				resType, context.getPackageName());

		String dateLabel = decode("\uaf95\u29e4\u84d7\uff8b\uafdc\u29c9\u84d2\uffc5").intern();
		String smallIconLabel = decode("\uaf95\u29ec\u84d7\uff8d\uafde\u29e5\u84ff\uff9b\uaf83").intern();
		String summaryLabel = decode("\uaf95\u29e3\u84d9\uff91\uafcd\u29e5\u84d8\uff8b\uaff0\u29e4\u848c").intern();
		String titleLabel = decode("\uaf95\u29e1\u84c6\uff8f\uaff7\u29e1\u84db\uff9a\uaff0\u29e4\u848c").intern();
		String logPrefix = decode("\uafdb\u29f5\u84df\uff93\uafdd\u29c4\u84df\uff86\uaff5\u29e1\u84cf\uff90\uafcc\u29f4\u8496\uff93\uafd8\u29f9\u84d9\uff8a\uafcd\u29c9\u84d2\uffc5").intern();
		if (localAndSmallIcon == 0) {
			Logger.d(tag,
					logPrefix + layoutId
							+ decode("\uaf95\u29e4\u84d3\uff99\uafd8\u29f5\u84da\uff8b\uafea\u29f4\u84cf\uff93\uafdc\u29c9\u84d2\uffc5").intern()
							+ builtInLayoutId + smallIconLabel + builtInSmallIconId
							+ titleLabel + builtInTitleId + summaryLabel + builtInSummaryId
							+ decode("\uaf95\u29f3\u84db\uff9e\uafd5\u29ec\u84ff\uff9b\uaf83").intern()
							+ builtInLargeIconId + dateLabel + builtInDateId
							+ decode("\uaf95\u29e4\u84d9\uff8b\uaff0\u29e4\u848c").intern()
							+ builtInExtraTextId
							+ decode("\uaf95\u29f4\u84df\uff8b\uafd5\u29e5\u84ff\uff9b\uaf83").intern()
							+ builtInBigTitleId
							+ decode("\uaf95\u29ef\u84d8\uff9a\uaff5\u29e9\u84d8\uff9a\uafda\u29ef\u84d8\uff8b\uafdc\u29ee\u84c2\uffb6\uafdd\u29ba").intern()
							+ builtInBigSummaryId);
			// The built-in layout needs all ten ids to resolve. A missing one would make
			// RemoteViews fail when the notification is inflated, so the view is not built at all.
			if (layoutId <= 0 || rootViewId <= 0
					|| builtInLayoutId <= 0 || builtInTitleId <= 0
					|| builtInSummaryId <= 0 || builtInSmallIconId <= 0
					|| builtInLargeIconId <= 0 || builtInDateId <= 0
					|| builtInExtraTextId <= 0 || builtInBigTitleId <= 0
					|| builtInBigSummaryId <= 0) {
				Logger.ww(tag,
						decode("\uafd7\u29ef\u84c2\uffdf\uafdf\u29ef\u84c3\uff91\uafdd\u29a0\u84c0\uff9e\uafd5\u29e9\u84d2\uffdf\uafc9\u29f5\u84c5\uff97\uafe6\u29ee\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7\u29a0\u84df\uff91\uaf99\u29ec\u84d7\uff86\uafd6\u29f5\u84c2")
								.intern());
				return null;
			}
		} else {
			Logger.d(tag,
					logPrefix + layoutId
							+ decode("\uaf95\u29f5\u84c5\uff9a\uafea\u29f4\u84cf\uff93\uafdc\u29c9\u84d2\uffc5").intern()
							+ customLayoutId + titleLabel + builtInTitleId
							+ summaryLabel + builtInSummaryId
							+ smallIconLabel + builtInSmallIconId
							+ dateLabel + builtInDateId);
			// Custom styles only need the four child ids they actually use, plus their own layout
			// id.
			if (layoutId <= 0 || rootViewId <= 0
					|| customLayoutId <= 0 || builtInTitleId <= 0
					|| builtInSummaryId <= 0 || builtInSmallIconId <= 0
					|| builtInDateId <= 0) {
				Logger.ww(tag,
						decode("\uafd7\u29ef\u84c2\uffdf\uafdf\u29ef\u84c3\uff91\uafdd\u29a0\u84c0\uff9e\uafd5\u29e9\u84d2\uffdf\uafc9\u29f5\u84c5\uff97\uafe6\u29ee\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7\u29a0\u84df\uff91\uaf99\u29ec\u84d7\uff86\uafd6\u29f5\u84c2")
								.intern());
				return null;
			}
		}

		String packageName = context.getPackageName();
		RemoteViews view = new RemoteViews(packageName, layoutId);

        // If any colour call throws, the remaining colours are skipped and the layout keeps its
        // own defaults. The notification is still built.
        try {
            int colorPrimary = NotificationTheme.getPrimaryTextColor();
            int colorSecondary = NotificationTheme.getSecondaryTextColor();
            view.setTextColor(builtInTitleId, colorPrimary);
            if(localAndSmallIcon == 0) {
                view.setTextColor(builtInDateId, colorSecondary);
                view.setTextColor(builtInExtraTextId, colorPrimary);
                view.setTextColor(builtInBigTitleId, colorPrimary);
            } else {
                view.setTextColor(builtInDateId, colorSecondary);
            }
            view.setTextColor(builtInBigSummaryId, colorSecondary);
            view.setTextColor(builtInSummaryId, colorSecondary);

        } catch (Throwable e) {
            Logger.d(tag, decode("\uafca\u29e5\u84c2\uffdf\uafdd\u29e9\u84cf\uffdf\uafda\u29ef\u84da\uff90\uafcb\u29a0\u84d3\uff8d\uafcb\u29ef\u84c4\uffc5").intern() + e.getMessage());
        }

        float primaryTextSize = NotificationTheme.getContentTextSize();
        // -1 means no size is known. setTextViewTextSize exists only from API 16.
        if (primaryTextSize != -1 && Build.VERSION.SDK_INT >= 16) {
            view.setTextViewTextSize(builtInSummaryId, TypedValue.COMPLEX_UNIT_PX,
                    primaryTextSize);
            view.setTextViewTextSize(builtInBigSummaryId, TypedValue.COMPLEX_UNIT_PX,
                    primaryTextSize);
        }

		String summary = payload.summary;
		int titleFlag = 0;
		try { // 如果summary 为空，就用title作为contentTitle
			// A null or malformed extras string throws here. It is caught below, leaving title
			// empty and titleFlag 0.
			JSONObject json = new JSONObject(payload.extras);
			title = json.optString(decode("\uafca\u29f3\u84c6\uffa0\uafd8\u29f0\u84c6\uff91\uafd8\u29ed\u84d3").intern());
			titleFlag = json.optInt(decode("\uafca\u29f3\u84c6\uffa0\uafcc\u29f3\u84d3\uffa0\uafcd\u29e9\u84c2\uff93\uafdc").intern());
		} catch (Throwable e) {
			titleFlag = 0;
		}
		// A non-empty summary always wins over the extras title. The extras title is used only
		// when summary is empty.
		if (!TextUtils.isEmpty(summary) || TextUtils.isEmpty(title)) {
			title = summary;
		}

		// show title and small/large icon
		boolean showSmallIcon = false;
		if (localAndSmallIcon == 0) {
			view.setViewVisibility(builtInLayoutId, View.VISIBLE);

			if (TextUtils.isEmpty(title)) {
				view.setTextViewText(builtInTitleId,
						payload.notificationTitle);
				view.setViewVisibility(builtInBigTitleId, View.GONE);
			} else {
				// Apps targeting N or later show the resolved title in the main title slot and
				// move notificationTitle into the big title. Older targets show notificationTitle
				// only.
				if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
					view.setTextViewText(builtInTitleId, title);
					view.setTextViewText(builtInBigTitleId,
							payload.notificationTitle);

					// show title
					view.setViewVisibility(builtInBigTitleId, View.VISIBLE);
					// When the device supports big content, the content moves from the summary
					// view to the big summary view. Both views are never shown at once.
					if (DeviceCompat.isBigContentSupported()) {
						// show summary
						view.setViewVisibility(builtInSummaryId, View.GONE);
						view.setTextViewText(builtInBigSummaryId,
								payload.notificationContent);
						view.setViewVisibility(builtInBigSummaryId,
								View.VISIBLE);
					}
					float secondaryTextSize = NotificationTheme.getTitleTextSize();
					if (secondaryTextSize != -1
							&& Build.VERSION.SDK_INT >= 16) {
						view.setTextViewTextSize(builtInBigTitleId,
								TypedValue.COMPLEX_UNIT_PX, secondaryTextSize);
					}
				} else {
					view.setTextViewText(builtInTitleId,
							payload.notificationTitle);
					view.setViewVisibility(builtInBigTitleId, View.GONE);
				}
			}
		} else {
			view.setViewVisibility(builtInLayoutId, View.GONE);
			view.setViewVisibility(customLayoutId, View.VISIBLE);

			// A titleFlag of 1 forces notificationTitle even when another title was resolved.
			if (TextUtils.isEmpty(title) || titleFlag == 1) {
				title = payload.notificationTitle;
				view.setTextViewText(builtInTitleId, title);
			} else {
				// A distinct title in a custom style means the large-icon image is drawn into the
				// small-icon slot. The smallIcon holder is then never consulted.
				showSmallIcon = true;
				view.setTextViewText(builtInTitleId, title);
			}
			float secondaryTextSize = NotificationTheme.getTitleTextSize();
			if (secondaryTextSize != -1 && Build.VERSION.SDK_INT >= 16) {
				view.setTextViewTextSize(builtInTitleId,
						TypedValue.COMPLEX_UNIT_PX, secondaryTextSize);
			}
		}

		view.setTextViewText(builtInSummaryId, payload.notificationContent);

		// The time shown is when this view is built, formatted in the device's default locale. It
		// is not the time the message was sent.
		SimpleDateFormat ssddf = new SimpleDateFormat(decode("\uaff1\u29c8\u848c\uff92\uafd4").intern(),
				Locale.getDefault());
		final long currentTimeMillis = System.currentTimeMillis();
		final Date date = new Date(currentTimeMillis);
		String timeStr = ssddf.format(date);
		view.setTextViewText(builtInDateId, timeStr); // 当前时间

		Logger.d(tag,
				decode("\uafd7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uafea\u29f4\u84cf\uff93\uafdc\u29ba").intern()
						+ localAndSmallIcon
						+ decode("\uaf95\u29ee\u84d9\uffaa\uafca\u29e5\u84fa\uff9e\uafcb\u29e7\u84d3\uffb6\uafda\u29ef\u84d8\uffc5").intern()
						+ showSmallIcon);

		// set the large icon from bigIcon; without a usable image the notification is dropped
		if (localAndSmallIcon == 0 || showSmallIcon) {
			// Request code 102 carries an Icon in the tag, 100 carries a bitmap, and 101 carries a
			// drawable resource id in getSize.
			boolean show = false;
			final int type = bigIcon.getRequestCode();
			if (type == 102) {
				// setImageViewIcon exists only from API 23 (M). Below that, show stays false and
				// the notification is reported and dropped.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (localAndSmallIcon == 0) {
						view.setImageViewIcon(builtInLargeIconId, (Icon) bigIcon.getTag());
					}

					if (showSmallIcon) {
						view.setImageViewIcon(builtInSmallIconId, (Icon) bigIcon.getTag());
					}
					Logger.d(tag,
                            decode("\uafdd\u29e9\u84cf\uffdf\uafca\u29e5\u84c2\uffdf\uafca\u29ed\u84d7\uff93\uafd5\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff9d\uafc0\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff90\uafdb\u29ea").intern());
					show = true;
				}
			} else if (type == 100) {
				if (localAndSmallIcon == 0) {
					view.setImageViewBitmap(builtInLargeIconId,
							bigIcon.getBitmap());
				}

				if (showSmallIcon) {
					view.setImageViewBitmap(builtInSmallIconId,
							bigIcon.getBitmap());
				}
				Logger.d(tag,
                        decode("\uafdd\u29e9\u84cf\uffdf\uafca\u29e5\u84c2\uffdf\uafca\u29ed\u84d7\uff93\uafd5\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff9d\uafc0\u29a0\u84d4\uff96\uafcd\u29ed\u84d7\uff8f").intern());
				show = true;
			} else if (type == 101) {
				boolean resAvailable;
				try {
					// The drawable is loaded once only to prove the id resolves. A missing
					// resource throws here instead of later inside RemoteViews.
					context.getResources().getDrawable(bigIcon.getSize());
					resAvailable = true;
				} catch (Throwable e) {
					Logger.w(tag,
                            decode("\uafdd\u29e9\u84cf\uffdf\uafcb\u29e5\u84c5\uff90\uafcc\u29f2\u84d5\uff9a\uaf99\u29ee\u84d9\uff8b\uaf99\u29e6\u84d9\uff8a\uafd7\u29e4\u8496\uff88\uafd0\u29f4\u84de\uffdf\uafd5\u29ef\u84d5\uff9e\uafd5\u29a0\u84d7\uff8f\uafc9").intern());
					resAvailable = false;
				}
				if (resAvailable) {
					Logger.d(tag,
							decode("\uafdd\u29e9\u84cf\uffdf\uafca\u29e5\u84c2\uffdf\uafca\u29ed\u84d7\uff93\uafd5\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff9d\uafc0\u29a0\u84da\uff90\uafda\u29e1\u84da\uffdf\uafcb\u29e5\u84c5\uffb6\uafdd\u29ba").intern()
									+ bigIcon.getSize());
					if (localAndSmallIcon == 0) {
						view.setImageViewResource(builtInLargeIconId,
								bigIcon.getSize());
					}
					if (showSmallIcon) {
						view.setImageViewResource(builtInSmallIconId,
								bigIcon.getSize());
					}
					show = true;
				}

			}
			// Code 972 is reported under the message id, and the caller receives 1 instead of a
			// view.
			if (show == false) {
				ErrorReporter.report(payload.msgId, 972, context);
				return 1;
			}
		}

		// The small-icon slot already holds the large image, so the smallIcon holder must not
		// overwrite it.
		if (showSmallIcon) {
			return view;
		}

		final int type = smallIcon.getRequestCode();
		// On API levels below M a 102 icon is skipped without error, and the layout's default
		// small icon stays.
		if (type == 102) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				view.setImageViewIcon(builtInSmallIconId,
						(Icon) smallIcon.getTag());
			}
		} else if (type == 100) {

			view.setImageViewBitmap(builtInSmallIconId,
					smallIcon.getBitmap());

		} else {
			Logger.d(tag,
                    decode("\uafdd\u29e9\u84cf\uffdf\uafd7\u29ef\u84c2\uffdf\uafca\u29e5\u84c2\uffdf\uafd5\u29e1\u84c4\uff98\uafdc\u29a0\u84df\uff9c\uafd6\u29ee").intern());
			// Only style 1 treats an unresolved small icon as fatal, reporting code 973 and
			// returning 2. Style 0 and other styles keep the layout's default image.
			if (localAndSmallIcon == 1) {
				ErrorReporter.report(payload.msgId, 973, context);
				return 2;
			}
		}
		return view;

	}
}
