package cn.jpush.android.channel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import cn.jpush.android.cache.PushPayload;
import cn.jpush.android.helper.ErrorReporter;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.io.DateUtils;
import cn.jpush.android.io.FileUtils;
import cn.jpush.android.net.UrlFetcher;

/**
 * 通知相关的工具方法
 */
public class NotificationCompat {

    /**
     * 打开uri，并返回是否成功
     * @param context 上下文
     * @param uri uri
     * @return 是否成功
     */
    private static boolean openUri(Context context, String uri) {
        String um = decodeString("").intern();
        if (TextUtils.isEmpty(uri)) {
            Logger.d(um, decodeString("").intern());
            return false;
        }
        boolean suc = true;
        try {
            Intent i = new Intent();
            String pushAction = decodeString("");
            i.setAction(pushAction.intern());
            i.setData(Uri.parse(uri));
            String nn = decodeString("");
            String nm = decodeString("");
            i.setClassName(nn.intern(), nm.intern());
            context.startActivity(i);
        } catch (Throwable e) {
            Logger.d(um, decodeString("").intern());
            try {
                Intent i = Intent.parseUri(uri, 0);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setComponent(null);
                i.setSelector(null);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } catch (Throwable t) {
                Logger.d(um, decodeString("").intern() + t.getMessage());
                suc = false;
            }
        }
        return suc;
    }

    /**
     * 获取应用第一个activity的类名（用于无返回栈的activity）
     * @param context 上下文
     * @return 第一个activity的类名
     */
    private static String getLaunchActivityName(Context context) {
        try {
            PackageManager pkgManager = context.getPackageManager();
            Intent launchIntent = pkgManager.getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent != null && launchIntent.getComponent() != null) {
                return launchIntent.getComponent().getClassName();
            }
            return getLauncherActivityName(context);
        } catch (Throwable t) {
            return getLauncherActivityName(context);
        }
    }

    /**
     * 把消息中的资源地址替换成本地地址，并显示通知
     * @param context 上下文
     * @param msg 一条消息
     */
    private static void prepareNotification(Context context, PushPayload msg) {
        String um = decodeString("").intern();

        String msgId = msg.messageId;
        String messageUrl = msg.contentUrl;

	    String msgContent = "";
	    boolean downSuc;
	    if (!TextUtils.isEmpty(messageUrl)) {
		    msgContent = UrlFetcher.fetchText(messageUrl, 5, 5000L);
		    downSuc = !TextUtils.isEmpty(msgContent);
	    } else {
		    Logger.w(um, decodeString("").intern());
		    downSuc = false;
	    }

	    String mfp = FileUtils.getPicturesDirPath(context, msgId);
        if (downSuc) {
	        String hf = decodeString("");
	        String mf = mfp + msgId + hf.intern();

	        String urlRoot = messageUrl.substring(0, messageUrl.lastIndexOf(decodeString("").intern()) + 1);
	        // 有需要缓存的资源时，先下载资源
	        if (!msg.resources.isEmpty()) {
		        boolean resourceSuc = ResourceDownloader.downloadResources(
				        msg.resources, context, urlRoot, msgId, true);
		        // 下载资源失败
		        if (!resourceSuc) {
			        Logger.d(um, decodeString("").intern());
			        ErrorReporter.reportStatus(msgId, 1014, context);
			        showNotification(context, msg);
			        return;
		        }
		        Logger.d(um, decodeString("").intern());

		        String ai = decodeString("");

                // 替换html资源地址
		        msgContent = msgContent.replaceAll(ai.intern() + urlRoot, ai.intern() + mfp);
		        downSuc = FileUtils.saveText(mf, msgContent);

		        // 无法缓存html
		        if (!downSuc) {
			        ErrorReporter.reportStatus(msgId, 1014, context);
			        return;
		        }
		        String qs = decodeString("");
		        msg.displayUrl = qs.intern() + mf;
                // 缓存成功
		        ErrorReporter.reportStatus(msgId, 995, context);
	        } else {
		        msg.displayUrl = msg.contentUrl;
	        }
            // 显示通知
	        showNotification(context, msg);
        } else { // 下载html文件失败
	        Logger.w(um, decodeString("").intern());
	        ErrorReporter.reportStatus(msgId, 1014, context);
	        ErrorReporter.reportStatus(msgId, 1021, null, context);
        }
    }

    /**
     * 替换消息中内置的图片地址为本地地址
     * @param context 上下文
     * @param message 一条消息
     */
    private static void resolveImagePath(Context context, PushPayload message) {
	    String bigPicPath = message.bigPicturePath;  // 大图地址
	    message.bigPicturePath = "";
	    // 3 为大图样式
	    if (message.notificationStyle == 3 && !TextUtils.isEmpty(bigPicPath)) {
		    String http = decodeString("");
		    String um = decodeString("").intern();
		    String iter = decodeString("");
		    if (bigPicPath.startsWith(http.intern()) || bigPicPath.startsWith(iter.intern())) {
			    String localPath = downloadVerifiedFile(
					    context, bigPicPath, message.messageId);
			    if (!TextUtils.isEmpty(localPath)) {
				    message.bigPicturePath = localPath;
				    return;
			    } else {
				    Logger.ww(um, decodeString("").intern());
			    }
		    } else {
			    String localPath = FileUtils.getExternalFilePath(context, bigPicPath);
			    if (!TextUtils.isEmpty(localPath)) {
				    message.bigPicturePath = localPath;
				    return;
			    } else {
				    Logger.ww(um, decodeString("").intern());
			    }
		    }
	    }
    }

    private static String decodeString(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x3afb9));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x58462980));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xe8e184b6));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

	static class NotificationTask implements Runnable {

		private Context context;
		private PushPayload message;

		public NotificationTask(Context context, PushPayload message) {
			this.context = context;
			this.message = message;
		}

		public static void processAndDisplay(Context context, PushPayload message) {
			resolveImagePath(context, message);
			if(message.messageType == 0 || message.messageType == 4) {
				ErrorReporter.reportStatus(message.messageId, 995, context);
				showNotification(context, message);
			} else {
				prepareNotification(context, message);
			}
		}

		private static String decodeString(String s) {
			StringBuilder builder = new StringBuilder();
			char[] cs = s.toCharArray();
			for (int i = 0; i < cs.length; i++) {
				switch (i % 4) {
					case 0:
						builder.append((char) (cs[i] ^ 0x3f193));
						break;
					case 1:
						builder.append((char) (cs[i] ^ 0x58576b5b));
						break;
					case 2:
						builder.append((char) (cs[i] ^ 0x44a505bc));
						break;
					default:
						builder.append((char) ~cs[i]);
						break;
				}
			}
			return builder.toString();
		}

		@Override
		public void run() {
			String um = decodeString("").intern();

			try {
				long startTime = DateUtils.parseTime(message.showStartTime);
				long endTime = DateUtils.parseTime(message.showEndTime);
				if (startTime > 0 && startTime == endTime) {
					Logger.ww(um, decodeString("").intern());
					return;
				}

				long cur = System.currentTimeMillis();
				if (endTime > 0) {
					if (endTime < startTime) {
						Logger.e(um, decodeString("").intern());
						return;
					} else if (endTime < cur) {
						Logger.w(um, message.messageId + decodeString("").intern());
						ErrorReporter.reportStatus(message.messageId, 1034, context);
						return;
					}
				}

				if (startTime < cur) {
					processAndDisplay(context, message);
					if (endTime > 0) {
						AlarmScheduler.Alarm message1 = new AlarmScheduler.Alarm(endTime, getNotificationId(message));
						AlarmScheduler.getInstance().registerAlarm(context, message1);
					}
				} else {
					AlarmScheduler.Alarm message1 = new AlarmScheduler.Alarm(startTime, message);
					AlarmScheduler.getInstance().registerAlarm(context, message1);
					ErrorReporter.reportStatus(message.messageId, 1035, context);
				}
			} catch (Throwable e) {
				Logger.w(um, decodeString("").intern() + e.getMessage());
			}
		}

	}

}
