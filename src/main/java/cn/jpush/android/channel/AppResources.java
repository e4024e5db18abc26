/*
 * Finds the resource id of the app's icon: it first asks the app's Resources for an identifier by
 * name and type in the app's own package. When that yields 0, it falls back to the icon recorded
 * in the package's ApplicationInfo.
 */
package cn.jpush.android.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import cn.jpush.android.helper.Logger;

public class AppResources {

	public static int getAppIconResId(Context context) {
		int resId = 0;
		String TAG = decode("").intern();
		Resources resources = context.getResources();
		String PackageName = context.getPackageName();

		resId = resources.getIdentifier(decode("").intern(), decode("").intern(),
				PackageName);
		// getIdentifier returns 0 when nothing matches, and only then is the PackageManager
		// consulted.
		if (resId == 0) {
			try {
				PackageManager manager = context.getPackageManager();
				ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), 0);
				resId = info.icon;
				Logger.i(TAG, decode("").intern());
			} catch (Throwable e) {
				// Any failure here is logged, and the method returns the 0 from the failed lookup.
				Logger.ee(TAG, decode("").intern(), e);
			}
		}

		return resId;
	}
	
	/**
	 * 解码混淆的字符串
	 */
	private static String decode(String string) {
		StringBuilder newstring = new StringBuilder();		
		char[] charArray = string.toCharArray();

		// Each char is changed by its position modulo 4: positions 0 to 2 are XORed with a fixed
		// mask cut to 16 bits by the char cast, and position 3 is bitwise complemented, so output
		// length equals input length.
		for(int i = 0; i < charArray.length; i ++){
			switch (i%4) {
			case 0:
				newstring.append((char) (charArray[i] ^ 0x2a6b7));
				break;
			case 1:
				newstring.append((char) (charArray[i] ^ 0x56bc8726));
				break;
			case 2:
				newstring.append((char) (charArray[i] ^ 0xac17680d));
				break;
			default:
				newstring.append((char) ~charArray[i]);
				break;
			}
		}	
		return newstring.toString();
	}
}
