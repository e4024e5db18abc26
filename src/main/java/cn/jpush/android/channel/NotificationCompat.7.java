package cn.jpush.android.channel;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.io.AppUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

// Badge, settings-navigation and intent-launching helpers for notifications.
public class NotificationCompat {

	private static boolean setAppBadgeCount(Context context, int count) {

		boolean result = false;

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Bundle localBundle = new Bundle();
				localBundle.putString(decryptString("\uafc9\u29e1\u84d5\uff94\uafd8\u29e7\u84d3").intern(), context.getPackageName());
				localBundle.putString(decryptString("\uafda\u29ec\u84d7\uff8c\uafca").intern(), getLaunchActivityName(context));
				localBundle.putInt(decryptString("\uafdb\u29e1\u84d2\uff98\uafdc\u29ee\u84c3\uff92\uafdb\u29e5\u84c4").intern(), count);
				context.getContentResolver().call(Uri.parse(decryptString("\uafda\u29ef\u84d8\uff8b\uafdc\u29ee\u84c2\uffc5\uaf96\u29af\u84d5\uff90\uafd4\u29ae\u84de\uff8a\uafd8\u29f7\u84d3\uff96\uaf97\u29e1\u84d8\uff9b\uafcb\u29ef\u84df\uff9b\uaf97\u29ec\u84d7\uff8a\uafd7\u29e3\u84de\uff9a\uafcb\u29ae\u84c5\uff9a\uafcd\u29f4\u84df\uff91\uafde\u29f3\u8499\uff9d\uafd8\u29e4\u84d1\uff9a\uaf96")
						.intern()), decryptString("\uafda\u29e8\u84d7\uff91\uafde\u29e5\u84e9\uff9d\uafd8\u29e4\u84d1\uff9a").intern(), null, localBundle);
				result = true;
			}
		} catch (Exception e) {
			String message = decryptString("\uafdc\u29ba\u8496").intern() + e;
			Logger.e(decryptString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern(), message);
		}

		return result;
	}

	public static int getNotificationEnabledState(Context context) {

		final String TAG = decryptString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();
		StringBuilder sb = new StringBuilder();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				NotificationManager manager = (NotificationManager) context.getSystemService(decryptString("\uafd7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91").intern());
				if (manager != null) {

					boolean notification = manager.areNotificationsEnabled();
					Logger.d(TAG, decryptString("\uafdf\u29f2\u84d9\uff92\uaf99\u29ce\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7\u29cd\u84d7\uff91\uafd8\u29e7\u84d3\uff8d\uaf99\u29e5\u84d8\uff9e\uafdb\u29ec\u84d3\uffc2").intern() + notification);
					return notification ? 1 : 0;
				}
				return -1;
			} catch (Throwable t) {
				sb.append(decryptString("\uafd0\u29f3\u84f8\uff90\uafcd\u29e9\u84d0\uff96\uafda\u29e1\u84c2\uff96\uafd6\u29ee\u84f3\uff91\uafd8\u29e2\u84da\uff9a\uafdd\u29a0\u84d3\uffc5").intern()).append(t);
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				AppOpsManager appOps = (AppOpsManager) context.getSystemService(decryptString("\uafd8\u29f0\u84c6\uff90\uafc9\u29f3").intern());
				ApplicationInfo appInfo = context.getApplicationInfo();
				String pkg = context.getApplicationContext().getPackageName();
				int uid = appInfo.uid;
				Class<?> appOpsClazz = Class.forName(AppOpsManager.class.getName());
				Method checkOp = appOpsClazz.getMethod(decryptString("\uafda\u29e8\u84d3\uff9c\uafd2\u29cf\u84c6\uffb1\uafd6\u29d4\u84de\uff8d\uafd6\u29f7").intern(), int.class, int.class, String.class);
				Field field = appOpsClazz.getDeclaredField(decryptString("\uaff6\u29d0\u84e9\uffaf\uaff6\u29d3\u84e2\uffa0\uaff7\u29cf\u84e2\uffb6\uafff\u29c9\u84f5\uffbe\uafed\u29c9\u84f9\uffb1").intern());
				int value = ((Integer) field.get(Integer.class)).intValue();
				Object result = checkOp.invoke(appOps, value, uid, pkg);
				boolean ret = ((Integer) result).intValue() == AppOpsManager.MODE_ALLOWED;
				Logger.d(TAG, decryptString("\uafdf\u29f2\u84d9\uff92\uaf99\u29c1\u84c6\uff8f\uaff6\u29f0\u84c5\uffb2\uafd8\u29ee\u84d7\uff98\uafdc\u29f2\u8496\uff9a\uafd7\u29e1\u84d4\uff93\uafdc\u29bd").intern() + ret);
				return ret ? 1 : 0;
			} catch (Throwable t) {
				sb.append(decryptString("\uafd8\u29f0\u84c6\uffb0\uafc9\u29f3\u8496\uff9c\uafd1\u29e5\u84d5\uff94\uaf99\u29e5\u848c").intern()).append(t);
			}
		} else {
			Logger.d(TAG, decryptString("\uafdb\u29e5\u84da\uff90\uafce\u29a0\u8487\uffc6\uaf99\u29f2\u84d3\uff8b\uafcc\u29f2\u84d8\uffdf\uafcd\u29f2\u84c3\uff9a").intern());
			return 1;
		}
		Logger.w(TAG, sb.toString());
		return -1;
	}

	public static synchronized Bitmap getAppIcon(Context context, String packageName) {

		try {
			PackageManager pm = context.getApplicationContext().getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			BitmapDrawable icon = (BitmapDrawable) pm.getApplicationIcon(info);
			return icon.getBitmap();
		} catch (Throwable e) {
			Logger.w(decryptString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern(),
					decryptString("\uafde\u29e5\u84c2\uffab\uafd8\u29f2\u84d1\uff9a\uafcd\u29c1\u84c6\uff8f\uaffb\u29e9\u84c2\uff92\uafd8\u29f0\u8496\uff99\uafd8\u29e9\u84da\uff9a\uafdd\u29ba").intern() + e.getMessage());
			return null;
		}
	}

	private static String getDeepLinkTarget(Context context, String deepLinkUri) {

		if (!TextUtils.isEmpty(deepLinkUri)) {
			if (deepLinkUri.startsWith(decryptString("\uafd1\u29f4\u84c2\uff8f\uaf83\u29af\u8499").intern())
					|| deepLinkUri.startsWith(decryptString("\uafd1\u29f4\u84c2\uff8f\uafca\u29ba\u8499\uffd0").intern())) {
				boolean mounted = AppUtils.isExternalStorageMounted();
				String tag = decryptString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();
				if (!mounted) {
					Logger.ww(tag, decryptString("\uafea\u29c4\u84f5\uff9e\uafcb\u29e4\u8496\uff96\uafca\u29a0\u84d8\uff90\uafcd\u29a0\u84db\uff90\uafcc\u29ee\u84c2\uff9a\uafdd\u29ac\u84d8\uff9a\uafdc\u29e4\u8496\uff91\uafd6\u29f4\u8496\uff9b\uafd6\u29f7\u84d8\uff93\uafd6\u29e1\u84d2\uffdf\uafc9\u29e9\u84d5").intern());
				} else {
					String cachedFilePath = getCachedFilePath(context, deepLinkUri);
					if (!TextUtils.isEmpty(cachedFilePath)) {
						return cachedFilePath;
					}
					Logger.ww(tag, decryptString("\uaffe\u29e5\u84c2\uffdf\uafd7\u29e5\u84c2\uff88\uafd6\u29f2\u84dd\uffdf\uafc9\u29e9\u84d5\uff8b\uafcc\u29f2\u84d3\uffdf\uafdf\u29e1\u84df\uff93\uafdc\u29e4\u8498").intern());
				}
			}
		}

		return null;
	}

	public static boolean openNotificationSettings(Context context) {

		try {
			Intent intent = new Intent();
			intent.setAction(decryptString("\uafd8\u29ee\u84d2\uff8d\uafd6\u29e9\u84d2\uffd1\uafca\u29e5\u84c2\uff8b\uafd0\u29ee\u84d1\uff8c\uaf97\u29c1\u84e6\uffaf\uafe6\u29ce\u84f9\uffab\uaff0\u29c6\u84ff\uffbc\uaff8\u29d4\u84ff\uffb0\uaff7\u29df\u84e5\uffba\uafed\u29d4\u84ff\uffb1\uaffe\u29d3").intern());

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				intent.putExtra(decryptString("\uafd8\u29ee\u84d2\uff8d\uafd6\u29e9\u84d2\uffd1\uafc9\u29f2\u84d9\uff89\uafd0\u29e4\u84d3\uff8d\uaf97\u29e5\u84ce\uff8b\uafcb\u29e1\u8498\uffbe\uafe9\u29d0\u84e9\uffaf\uaff8\u29c3\u84fd\uffbe\uaffe\u29c5").intern(), context.getPackageName());
				intent.putExtra(decryptString("\uafd8\u29ee\u84d2\uff8d\uafd6\u29e9\u84d2\uffd1\uafc9\u29f2\u84d9\uff89\uafd0\u29e4\u84d3\uff8d\uaf97\u29e5\u84ce\uff8b\uafcb\u29e1\u8498\uffbc\uaff1\u29c1\u84f8\uffb1\uaffc\u29cc\u84e9\uffb6\uaffd").intern(), context.getApplicationInfo().uid);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				intent.putExtra(decryptString("\uafd8\u29f0\u84c6\uffa0\uafc9\u29e1\u84d5\uff94\uafd8\u29e7\u84d3").intern(), context.getPackageName());
				intent.putExtra(decryptString("\uafd8\u29f0\u84c6\uffa0\uafcc\u29e9\u84d2").intern(), context.getApplicationInfo().uid);
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return false;
	}

	public static boolean openAppDetailsSettings(Context context) {

		try {
			Intent intent = new Intent();
			intent.setAction(decryptString("\uafd8\u29ee\u84d2\uff8d\uafd6\u29e9\u84d2\uffd1\uafca\u29e5\u84c2\uff8b\uafd0\u29ee\u84d1\uff8c\uaf97\u29c1\u84e6\uffaf\uaff5\u29c9\u84f5\uffbe\uafed\u29c9\u84f9\uffb1\uafe6\u29c4\u84f3\uffab\uaff8\u29c9\u84fa\uffac\uafe6\u29d3\u84f3\uffab\uafed\u29c9\u84f8\uffb8\uafea").intern());
			Uri uri = Uri.fromParts(decryptString("\uafc9\u29e1\u84d5\uff94\uafd8\u29e7\u84d3").intern(), context.getPackageName(), null);
			intent.setData(uri);
			context.startActivity(intent);

			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	private static boolean startIntentUri(Context context, String intentUri) {

		final String TAG = decryptString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();
		if (TextUtils.isEmpty(intentUri)) {
			Logger.d(TAG, decryptString("\uafd5\u29e9\u84d8\uff94\uaf99\u29f5\u84c4\uff96\uaf99\u29e9\u84c5\uffdf\uafdc\u29ed\u84c6\uff8b\uafc0").intern());
			return false;
		}

		boolean success = false;
		try {
			if (intentUri.startsWith(decryptString("\uafd1\u29f4\u84c2\uff8f").intern())) {
				success = openUri(context, intentUri);
			} else {
				Intent intent = Intent.parseUri(intentUri, 0);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				success = true;
			}
		} catch (Throwable e) {
			Logger.d(TAG, decryptString("\uafe2\u29e8\u84d7\uff91\uafdd\u29ec\u84d3\uffac\uafea\u29d0\u84eb\uffdf\uafca\u29f4\u84d7\uff8d\uafcd\u29a0\u84d0\uff9e\uafd0\u29ec\u8496\uff8a\uafcb\u29e9\u8496\uff9a\uafcb\u29f2\u84d9\uff8d\uaf83").intern()
					+ e.getMessage());
		}

		return success;
	}

	private static String getLauncherActivityName(Context context) {

		String result = null;

		try {
			PackageManager pm = context.getPackageManager();
			Intent intent = new Intent(decryptString("\uafd8\u29ee\u84d2\uff8d\uafd6\u29e9\u84d2\uffd1\uafd0\u29ee\u84c2\uff9a\uafd7\u29f4\u8498\uff9e\uafda\u29f4\u84df\uff90\uafd7\u29ae\u84fb\uffbe\uaff0\u29ce").intern());
			intent.setPackage(context.getPackageName());
			intent.addCategory(decryptString("\uafd8\u29ee\u84d2\uff8d\uafd6\u29e9\u84d2\uffd1\uafd0\u29ee\u84c2\uff9a\uafd7\u29f4\u8498\uff9c\uafd8\u29f4\u84d3\uff98\uafd6\u29f2\u84cf\uffd1\uaff5\u29c1\u84e3\uffb1\uaffa\u29c8\u84f3\uffad").intern());
			// Prefer the default activity, fall back to any match.
			ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (info == null) {
				info = pm.resolveActivity(intent, 0);
			}
			if (info != null) {
				result = info.activityInfo.name;
			}
		} catch (Throwable e) {
		}

		return result;
	}

}
