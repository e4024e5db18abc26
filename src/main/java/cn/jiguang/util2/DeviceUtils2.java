/*
 * Classifies the device's active connection into labels and numeric codes. getNetworkType reads
 * the active NetworkInfo from ConnectivityManager and sorts a mobile subtype into generation
 * buckets. getNetworkTypeCode and getNetworkTypeForSlot build on that label, and
 * getNetworkTypeForSlot falls back to a reflective TelephonyManager call when the label is empty.
 * getNetworkOperator separately reads the operator string from TelephonyManager. Every label,
 * service name and log text is produced at run time by the private decrypt and interned before
 * use.
 */
package cn.jiguang.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jiguang.log.Logger2;

public final class DeviceUtils2 {

	/**
	 * 获得网络类型
	 * 
	 * @param context 上下文对象
	 * @return  网络类型代码，无法识别时为 0
	 */
	public static int getNetworkTypeCode(Context context) {
		int ret = 0;
		String networkType = getNetworkType(context);
		// Candidates are tested in order, so the first match decides the code, 1 through 5; an
		// empty label or no match leaves 0.
		if (!TextUtils.isEmpty(networkType)) {
			// String.intern()：intern()函数作用是是在执行时，如果发现对象池中没有等价对象，才会将当前对象加入到对象池中，否则将返回池中的对象
			if (decrypt("").intern().equals(networkType)) {
				ret = 1;
			} else if (decrypt("").intern().equals(networkType)) {
				ret = 2;
			} else if (decrypt("").intern().equals(networkType)) {
				ret = 3;
			} else if (decrypt("").intern().equals(networkType)) {
				ret = 4;
			} else if (decrypt("").intern().equals(networkType)) {
				ret = 5;
			}
		}
		return ret;
	}

	/**
	 * 获取网络类型
	 * 
	 * @param context 上下文对象
	 * @param slot 传给反射调用的 int 参数
	 * 
	 * @return 网络类型
	 */
	public static String getNetworkTypeForSlot(Context context, int slot) {
		String ret = getNetworkType(context);
		String tag = decrypt("").intern();
		Logger2.verbose(tag
				, decrypt("").intern() + ret);

		// defaultType is the fallback both for a reflective result of 0 and for any path that
		// leaves ret empty.
		String defaultType = decrypt("").intern();
		if (TextUtils.isEmpty(ret)) {
			try {
				Class<TelephonyManager> clazz = TelephonyManager.class;
				Class<?>[] parameterTypes = { int.class };
				Object[] parameters = { slot };
				Object object = ReflectUtils.invokeStatic(clazz,
						decrypt("").intern(), parameters, parameterTypes);
				// A null result makes this unboxing throw, and the catch swallows that along with
				// any reflection failure. ret then stays empty and the check below substitutes
				// defaultType; values other than 0 to 3 also leave ret unchanged.
				int networkType = ((Integer) object).intValue();
				if (networkType == 0) {
					ret = defaultType;
				} else if (networkType == 1) {
					ret = decrypt("").intern();
				} else if (networkType == 2) {
					ret = decrypt("").intern();
				} else if (networkType == 3) {
					ret = decrypt("").intern();
				}
				Logger2.debug(tag
						, decrypt("").intern() + ret);
			} catch (Exception e) {
			}
		}

		if (TextUtils.isEmpty(ret)) {
			ret = defaultType;
		}
		return ret;
	}

	/**
	 * 获取网络提供商
	 */
	public static String getNetworkOperator(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(decrypt("").intern());
		String simOperator = "";
		// Any failure, including a null service, is caught here and leaves the empty string as the
		// result.
		try {
			simOperator = telephonyManager.getNetworkOperator();
		} catch (Exception e) {
		}
		return simOperator;
	}

	/**
	 * 获取网络类型
	 */
	public static String getNetworkType(Context context) {
		String networkType = decrypt("").intern();
		int subType;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(decrypt("").intern());
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// No active network, a connection that is neither Wi-Fi nor mobile, an exception or an
			// unlisted subtype all return the initial networkType value.
			if (null == networkInfo) {
				return networkType;
			}
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return decrypt("").intern();
			}
			if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
				return networkType;
			}
			subType = networkInfo.getSubtype();
			Logger2.verbose(decrypt("").intern()
					, decrypt("").intern() + subType);
		} catch (Exception e) {
			e.printStackTrace();
			return networkType;
		}

		String networkType_4G = decrypt("").intern();
		String networkType_3G = decrypt("").intern();
		String networkType_2G = decrypt("").intern();
		// For example, NETWORK_TYPE_LTE maps to networkType_4G, GSM to networkType_2G and TD_SCDMA
		// to networkType_3G. IWLAN and 19 share the 4G bucket, and 20 gets a label of its own.
		switch (subType) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return networkType_2G;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return networkType_3G;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return networkType_4G;
		case TelephonyManager.NETWORK_TYPE_GSM:
			return networkType_2G;
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return networkType_3G;
		case TelephonyManager.NETWORK_TYPE_IWLAN:
		case 19: // LTE_CA，未公开常量
			return networkType_4G;
		case 20: // NETWORK_TYPE_NR
			try {
				return decrypt("").intern();
			} catch (Exception e) {
				e.printStackTrace();
				return networkType;
			}
		default:
			return networkType;
		}
	}
	
	/**
	* 字符串解密
	* @param value 密文
	* */
	private static String decrypt(String value) {

		// Each char is transformed by its index modulo 4: positions 0 to 2 are XORed with their
		// own constant, and position 3 is bitwise complemented. The char cast keeps only the low
		// 16 bits, so index 5 uses the second constant, and the output length equals the input
		// length.
		StringBuilder builder = new StringBuilder();
		char[] chars = value.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			switch (i % 4) {
			case 0: {
				builder.append((char) ((chars[i] ^ 0x5b126)));
				break;
			}
			case 1: {
				builder.append((char) ((chars[i] ^ 0x5a261dde)));
				break;
			}
			case 2: {
				builder.append((char) ((chars[i] ^ 0x6fd5c41)));
				break;
			}
			default: {
			    builder.append((char) ((~chars[i])));
				break;
				}

			}
		}

		return builder.toString();
	}
}
