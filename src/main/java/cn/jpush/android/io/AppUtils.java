/*
 * Static Android helpers for a push library: comparing version strings, finding manifest
 * components, sending broadcasts to the app's own receivers, setting up WebViews, checking
 * permissions, network and storage, launching the app, and checking that required activities and a
 * receiver class are declared. Most methods catch Throwable, log it, and return a fallback value
 * instead of throwing. Some helpers build on others: broadcastToReceivers filters targets through
 * getReceiverNames, hashString formats through bytesToHex, launchActivity reaches getLaunchIntent,
 * checkPushComponents relies on isActivityRegistered and hasActivityForAction, and
 * setWebViewDataSuffix reads getProcessName. The only shared state is two lazily filled static
 * caches for the app label and the process name.
 */
package cn.jpush.android.io;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.service.JNotifyActivity;
import cn.jpush.android.ui.PopWinActivity;
import cn.jpush.android.ui.PushActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AppUtils {

	/**
	 * Cache for getAppName. While it stays empty, each call retries the lookup, so a failed lookup
	 * is not remembered.
	 */
	private static String appName = "";
	/**
	 * Cache for getProcessName. It is null until a running process with this pid is found, and is
	 * then returned on every later call.
	 */
	private static String processName;

	/**
	 * Returns -1, 0 or 1 from a segment-by-segment numeric comparison. If any segment is not a
	 * number, it falls back to String.compareTo, which can return any int. A null version1 throws
	 * before the try block is reached.
	 */
	public static int compareVersion(String version1, String version2) {
		String s = decodeString("").intern();
		if (version1.equals(version2)) {
			return 0;
		}
		try {
			String[] split1 = version1.split(s);
			String[] split2 = version2.split(s);

			// Pads the shorter array with null entries, which the loop reads as 0. For example,
			// "1.2" against "1.2.0" compares 1=1, 2=2, then 0=0, so the result is 0.
			if (split1.length > split2.length) {
				split2 = Arrays.copyOf(split2, split1.length);
			} else if (split1.length < split2.length) {
				split1 = Arrays.copyOf(split1, split2.length);
			}

			for (int i = 0; i < split1.length; i++) {
				// A non-numeric segment makes parseLong throw NumberFormatException, which leads
				// to the lexicographic fallback below.
				long num1 = TextUtils.isEmpty(split1[i]) ? 0L : Long.parseLong(split1[i]);
				long num2 = TextUtils.isEmpty(split2[i]) ? 0L : Long.parseLong(split2[i]);
				long difference = num1 - num2;

				if (difference > 0) {
					return 1;
				}
				if (difference < 0) {
					return -1;
				}
			}
			return 0;
		} catch (Throwable e) {
			//防止crash
		}

		// Reached only after an exception, for example with segments such as "1a".
		return version1.compareTo(version2);
	}

	/**
	 * Returns the first component declared for packageName whose class is componentClass or a
	 * subclass of it. Returns null for null or empty arguments, a package that is not installed,
	 * an unsupported class kind, or no match.
	 */
	public static ComponentInfo findComponentInfo(Context context, String packageName, Class<?> componentClass) {
		String tag = decodeString("").intern();

		if (context == null || TextUtils.isEmpty(packageName) || componentClass == null) {
			Logger.w(tag, decodeString("")
					.intern() + context + decodeString("")
					.intern() + packageName + decodeString("")
					.intern() + componentClass);

			return null;
		}

		try {
			int mask = 0;

			// Picks the PackageManager flag from the kind of component. A class that is none of
			// the four kinds leaves mask at 0, the switch takes its default branch, and the method
			// returns null.
			if (Service.class.isAssignableFrom(componentClass)) {
				mask = PackageManager.GET_SERVICES;
			} else if (BroadcastReceiver.class.isAssignableFrom(componentClass)) {
				mask = PackageManager.GET_RECEIVERS;
			} else if (Activity.class.isAssignableFrom(componentClass)) {
				mask = PackageManager.GET_ACTIVITIES;
			} else if (ContentProvider.class.isAssignableFrom(componentClass)) {
				mask = PackageManager.GET_PROVIDERS;
			}

			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, mask);

			ComponentInfo[] componentInfos = null;

			switch (mask) {
				case PackageManager.GET_ACTIVITIES:
					componentInfos = packageInfo.activities;
					break;
				case PackageManager.GET_RECEIVERS:
					componentInfos = packageInfo.receivers;
					break;
				case PackageManager.GET_SERVICES:
					componentInfos = packageInfo.services;
					break;
				case PackageManager.GET_PROVIDERS:
					componentInfos = packageInfo.providers;
					break;
				default:
					break;
			}

			if (componentInfos == null) {
				return null;
			}

			for (ComponentInfo componentInfo : componentInfos) {
				try {
					// Loads each declared class by name. Passing a base class such as
					// Service.class therefore matches the first declared service. A class that
					// fails to load is skipped without ending the search.
					if (componentClass.isAssignableFrom(Class.forName(componentInfo.name))) {
						return componentInfo;
					}
				} catch (Throwable e) {
					//防护
				}
			}
		} catch (Throwable e) {
			Logger.ww(tag, decodeString("")
					.intern() + e.getMessage());
		}

		return null;
	}

	/**
	 * Produces two lowercase-or-uppercase-as-the-table-gives characters per byte, high nibble
	 * first, so a 16-byte digest gives 32 characters. A null array gives an empty string.
	 */
	public static String bytesToHex(byte[] bytes) {
		if (bytes == null) {
			return "";
		}

		StringBuffer buffer = new StringBuffer(bytes.length * 2);
		for (byte b : bytes) {
			appendHexByte(buffer, b);
		}
		return buffer.toString();
	}

	/**
	 * Acts only for two specific actions and ignores every other action silently. Each receiver
	 * that passes the permission filter in getReceiverNames gets its own explicit copy of the
	 * intent, addressed within the caller's package.
	 */
	public static void broadcastToReceivers(Context context, Intent intent, String permission) {
		if (intent == null) {
			return;
		}

		String action = intent.getAction();

		if (decodeString("")
				.intern().equals(action) || decodeString("")
				.intern().equals(action)) {

			List<String> receivers = getReceiverNames(context, intent, permission);
			String tag = decodeString("")
					.intern();

			if (receivers == null || receivers.isEmpty()) {
				Logger.ww(tag, decodeString("")
						.intern() + intent.getAction());
				return;
			}

			for (String className : receivers) {
				try {
					// Clones the intent so that setComponent does not change the caller's intent
					// or the copies meant for other receivers. The try inside the loop lets the
					// remaining receivers still get the broadcast if one send fails.
					Intent broadcastIntent = (Intent) intent.clone();
					broadcastIntent.setComponent(new ComponentName(context.getPackageName(), className));

					if (TextUtils.isEmpty(permission)) {
						context.sendBroadcast(broadcastIntent);
					} else {
						context.sendBroadcast(broadcastIntent, permission);
					}
				} catch (Exception e) {
					Logger.ww(tag, decodeString("")
							.intern() + e.getMessage() + decodeString("")
							.intern() + intent.getAction());
				}
			}
		}
	}

	/**
	 * Adds the app's package name as a category, so only activities that declare that category
	 * match. Any exception, including a null context, makes the method return true.
	 */
	public static boolean hasActivityForAction(Context context, String action) {
		try {
			PackageManager packageManager = context.getPackageManager();
			Intent intent = new Intent(action);
			intent.addCategory(context.getPackageName());

			List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
			return !activities.isEmpty();
		} catch (Throwable e) {
			String tag = decodeString("")
					.intern();
			Logger.dd(tag, decodeString("")
					.intern() + e.getMessage());
		}

		return true;
	}

	/**
	 * Sets up wide-viewport, DOM-storage and JavaScript-enabled pages with zoom. The cache is
	 * bypassed and form data and passwords are not saved.
	 */
	public static void configureWebSettings(WebSettings settings) {
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName(decodeString("")
				.intern());

		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Hides the on-screen zoom buttons while pinch zoom stays on. The API level check is
			// needed because this setter first appears in API 11.
			settings.setDisplayZoomControls(false);
		}

		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
	}

	/**
	 * On API 11 and later, removes three named JavaScript interfaces from the WebView. On API 21
	 * and later, it blocks mixed HTTP content on HTTPS pages. Errors are logged, not thrown.
	 */
	public static void secureWebView(WebView webView) {
		try {
			if (Build.VERSION.SDK_INT >= 11) {
				webView.removeJavascriptInterface(decodeString("")
						.intern());
				webView.removeJavascriptInterface(decodeString("")
						.intern());
				webView.removeJavascriptInterface(decodeString("")
						.intern());
			}

			if (Build.VERSION.SDK_INT >= 21) {
				webView.getSettings()
						.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			}
		} catch (Throwable e) {
			Logger.e(decodeString("")
					.intern(), decodeString("")
					.intern() + e);
		}
	}

	/**
	 * Looks up each nibble in a 16-character table. The & 0x0f keeps the index in 0..15 even for
	 * negative bytes: for example, -1 shifts to all one-bits and masks to 15 for both characters.
	 */
	private static void appendHexByte(StringBuffer sb, byte data) {
		String HexString = decodeString("")
				.intern();

		sb.append(HexString.charAt((data >> 4) & 0x0f));
		sb.append(HexString.charAt(data & 0x0f));
	}

	/**
	 * Returns false both when the storage state does not match and when reading it throws. Both
	 * cases log the not-mounted message.
	 */
	public static boolean isExternalStorageMounted() {
		String tag = decodeString("")
				.intern();
		boolean mounted = false;

		try {
			mounted = Environment.getExternalStorageState()
					.equals(decodeString("")
							.intern());
		} catch (Throwable e) {
			Logger.w(tag, decodeString("")
					.intern() + e);
		}

		if (!mounted) {
			Logger.d(tag, decodeString("")
					.intern());
		}

		return mounted;
	}

	/**
	 * True only when there is an active network and it reports itself connected. A null context or
	 * any other exception gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(decodeString("")
							.intern());
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			return (networkInfo != null && networkInfo.isConnected());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Builds an explicit intent for the class, so the query finds a match only if this app's
	 * manifest declares that activity. Errors give false.
	 */
	public static boolean isActivityRegistered(Context context, Class<?> activityClass) {
		try {
			PackageManager packageManager = context.getPackageManager();
			Intent intent = new Intent(context, activityClass);
			List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

			return !activities.isEmpty();
		} catch (Throwable e) {
			String tag = decodeString("")
					.intern();
			Logger.dd(tag, decodeString("")
					.intern() + e.getMessage());
			return false;
		}
	}

	/**
	 * Below API 23, returns true because permissions are granted at install time. On API 23 and
	 * later, an app targeting a lower level is checked through app ops. For example, on a device
	 * at 23 with a target of 22, a permission with no app op counts as granted, and any other
	 * permission is granted only if the op is MODE_ALLOWED. Apps targeting 23 or later use
	 * checkSelfPermission. Exceptions give false.
	 */
	public static boolean hasPermission(Context context, String permission) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {

					String op = AppOpsManager.permissionToOp(permission);

					return op == null ||
							((AppOpsManager) context.getSystemService(decodeString("")
									.intern())).noteProxyOpNoThrow(op, context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
				} else {

					return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
				}
			} else {

				return true;
			}
		} catch (Throwable e) {
			String tag = decodeString("")
					.intern();
			Logger.w(tag, decodeString("")
					.intern() + e.getMessage());
		}

		return false;
	}

	/**
	 * Never returns null. If an exception occurs partway through, the method returns whatever
	 * names it has collected so far.
	 */
	public static List<String> getReceiverNames(Context context, Intent intent, String permission) {
		List<String> receivers = new ArrayList<String>();

		try {
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> resolves = packageManager.queryBroadcastReceivers(intent, 0);
			PackageManager packageManagerRes = context.getPackageManager();

			for (ResolveInfo resolve : resolves) {
				if (resolve.activityInfo == null) {
					continue;
				}

				String name = resolve.activityInfo.name;
				if (TextUtils.isEmpty(name)) {
					continue;
				}

				boolean hasPermission = true;
				if (!TextUtils.isEmpty(permission)) {
					// When a permission is given, keeps only receivers whose own package holds it.
					// With no permission, every named receiver is kept.
					int checkResult = packageManagerRes.checkPermission(permission, resolve.activityInfo.packageName);
					if (checkResult != PackageManager.PERMISSION_GRANTED) {
						hasPermission = false;
					}
				}

				if (hasPermission) {
					receivers.add(name);
				}
			}
		} catch (Throwable e) {

		}

		return receivers;
	}

	/**
	 * Trims the input first, so leading or trailing whitespace alone never fails the check.
	 * matches requires the whole trimmed string to fit the pattern. Null or empty input returns
	 * false without logging.
	 */
	public static boolean isValid(String value) {
		if (TextUtils.isEmpty(value)) {
			return false;
		}

		String trimmed = value.trim();
		String regex = decodeString("")
				.intern();
		boolean valid = trimmed.matches(regex);

		if (!valid) {
			String tag = decodeString("")
					.intern();
			Logger.w(tag, decodeString("")
					.intern() + trimmed);
		}

		return valid;
	}

	/** A name made unique to this app, such as an intent action: the app's package, a dot, then the name. */
	public static String buildQualifiedName(Context context, String name) {
		// A null name is concatenated as the text "null".
		return context.getPackageName() + "." + name;
	}

	/**
	 * Returns the cached label when one is present. Otherwise it reads the label from the
	 * package's ApplicationInfo. On failure it returns the unchanged, still-empty cache.
	 */
	public static String getAppName(Context context) {

		if (!TextUtils.isEmpty(appName)) {
			return appName;
		}

		try {
			final PackageManager pm = context.getPackageManager();
			final ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
			appName = context.getPackageManager()
					.getApplicationLabel(ai).toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return appName;
	}

	/**
	 * Returns null for null or empty input, or if the digest algorithm is unavailable. Otherwise
	 * it returns the digest as hex through bytesToHex.
	 */
	public static String hashString(String input) {
		if (input == null || "".equals(input))
			return null;

		try {
			String algorithm = decodeString("").intern();
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			// getBytes without arguments uses the platform default charset, so the hash depends on
			// that charset for non-ASCII text.
			digest.update(input.getBytes());
			return bytesToHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/**
	 * On Android 9 and later, gives each process other than the main one its own WebView data
	 * directory suffix. A process whose name equals the package name keeps the default directory.
	 */
	public static void setWebViewDataSuffix(Context context) {
		String tag = decodeString("")
				.intern();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				// This local variable shadows the static cache. getProcessName fills that cache as
				// a side effect.
				String processName = getProcessName(context);

				String packageName = context.getPackageName();

				if (processName != null && packageName != null && !packageName.equals(processName)) {
					// setDataDirectorySuffix throws if a WebView has already been used in this
					// process. The catch block logs that error.
					WebView.setDataDirectorySuffix(processName);
					Logger.d(tag, decodeString("")
							.intern() + processName);
				}
			}
		} catch (Throwable e) {
			//防护
			Logger.e(tag, decodeString("")
					.intern() + e);
		}
	}

	/**
	 * Looks for this process's pid among the running processes and caches the name when found. If
	 * no entry matches, or the process list is null, the method returns null and the lookup runs
	 * again on the next call.
	 */
	public static String getProcessName(Context context) {

		if (!TextUtils.isEmpty(processName)) {
			return processName;
		}

		try {
			Context applicationContext = JPushConstants.getAppContext(context);

			ActivityManager manager = null;

			if (applicationContext != null) {
				manager = ((ActivityManager) applicationContext.getSystemService(decodeString("")
						.intern()));
			}

			if (manager != null) {
				final int pid = android.os.Process.myPid();

				final Iterator<ActivityManager.RunningAppProcessInfo> iterator = manager.getRunningAppProcesses()
						.iterator();

				while (iterator.hasNext()) {

					ActivityManager.RunningAppProcessInfo runningAppProcessInfo = iterator.next();

					if (runningAppProcessInfo.pid == pid) {

						processName = runningAppProcessInfo.processName;
						break;
					}
				}
			}
		} catch (Throwable e) {
			String tag = decodeString("")
					.intern();
			Logger.ww(tag, decodeString("")
					.intern() + e.getMessage());
		}

		return processName;
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed. That
	 * exception, like any other, leads to false.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}

		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packageName, 0);
			return packageInfo != null;
		} catch (Throwable e) {
			//防护
		}

		return false;
	}

	/**
	 * If the key is non-empty, it is attached as a string extra under a fixed name. No launch
	 * intent, or a failed start, means the call does nothing beyond logging.
	 */
	public static void launchActivityWithExtra(Context context, String key) {
		try {
			Intent launchIntent = getLaunchIntent(context);

			if (launchIntent != null) {
				if (!TextUtils.isEmpty(key)) {
					launchIntent.putExtra(decodeString("")
							.intern(), key);
				}

				context.startActivity(launchIntent);
			}
		} catch (Throwable e) {
			String tag = decodeString("")
					.intern();
			Logger.dd(tag, decodeString("")
					.intern() + e.getMessage());
		}
	}

	public static void launchActivity(Context context) {
		launchActivityWithExtra(context, null);
	}

	/**
	 * Returns null when the package name is empty, when the package has no launcher activity, or
	 * when context access throws.
	 */
	public static Intent getLaunchIntent(Context context) {
		String tag = decodeString("")
				.intern();
		Intent intent = null;

		try {
			PackageManager packageManager = context.getPackageManager();
			String packageName = context.getApplicationContext()
					.getPackageName();

			if (TextUtils.isEmpty(packageName)) {
				Logger.ww(tag, decodeString("")
						.intern());
				return intent;
			}

			intent = packageManager.getLaunchIntentForPackage(packageName);

			if (intent == null) {
				Logger.ww(tag, decodeString("")
						.intern());
				return null;
			}

			// NEW_TASK is needed to start an activity from a context that is not an activity. On
			// API 11 and later, CLEAR_TASK also clears the existing task so the launcher activity
			// starts fresh.
			intent.addFlags(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
					Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK :
					Intent.FLAG_ACTIVITY_NEW_TASK);
		} catch (Throwable e) {
			Logger.w(tag, decodeString("")
					.intern() + e.getMessage());
		}

		return intent;
	}

	/**
	 * Checks are run in order, and the first required one that fails logs an error and returns
	 * false. A missing PopWinActivity only logs warnings. Because hasActivityForAction returns
	 * true on exceptions, that step passes when its query fails.
	 */
	public static boolean checkPushComponents(Context context) {
		String tag = decodeString("")
				.intern();

		Logger.dd(tag, decodeString("")
				.intern());

		if (!isActivityRegistered(context, PushActivity.class)) {
			Logger.ee(tag, decodeString("")
					.intern() + PushActivity.class.getCanonicalName());

			return false;
		}

		if (!isActivityRegistered(context, PopWinActivity.class)) {

			Logger.ww(tag, decodeString("")
					.intern() + PopWinActivity.class.getCanonicalName());
			Logger.ww(tag, decodeString("")
					.intern());
		}

		if (!hasActivityForAction(context, decodeString("")
				.intern())) {
			Logger.ee(tag, decodeString("")
					.intern());

			return false;
		}

		if (!isActivityRegistered(context, JNotifyActivity.class)) {

			Logger.ee(tag, decodeString("")
					.intern() + JNotifyActivity.class.getCanonicalName());

			return false;
		}

		// The last requirement is that a message receiver class name is configured for this
		// context.
		if (TextUtils.isEmpty(JPushConstants.getMessageReceiverClass(context))) {

			Logger.ee(tag, decodeString("")
					.intern());

			return false;
		}

		return true;
	}

	/**
	 * Only the process whose name equals the package name is considered, so secondary processes
	 * never count. A null process list gives false.
	 */
	public static boolean isAppInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(decodeString("")
				.intern());

		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes == null) return false;

		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(context.getPackageName())
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}

	// Restores an obfuscated string constant by undoing a per-position character mask.
	private static String decodeString(String encoded) {
		StringBuilder sb = new StringBuilder();
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Each output character depends only on the input character at the same index and on
			// the index mod 4. Positions 0 to 2 are XORed with a mask, and the cast keeps only the
			// mask's low 16 bits. Position 3 is complemented. Output length always equals input
			// length.
			switch (i % 4) {
				case 0:
					sb.append((char) (chars[i] ^ 0x2e79e));
					break;
				case 1:
					sb.append((char) (chars[i] ^ 0x56d74a2b));
					break;
				case 2:
					sb.append((char) (chars[i] ^ 0xee5fc001));
					break;
				default:
					sb.append((char) (~chars[i]));
			}
		}
		return sb.toString();
	}
}
