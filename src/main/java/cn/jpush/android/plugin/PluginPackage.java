/*
 * Loads a plugin APK described by dynamic data from JCoreHelper and gives the host access to its
 * classes and static int fields. loadPlugin reads a path, an output directory and a library path
 * from the returned map and passes them to createPlugin. createPlugin builds a Resources over the
 * APK and a PluginClassLoader that falls back to the host's class loader. getStaticInt and
 * loadClass use that loader, need it set first, and report failures through logs and a 0 or null
 * result.
 */
package cn.jpush.android.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class PluginPackage {
	private Resources resources;

	private ClassLoader classLoader;

	// 插件包名
	private String packageName;

	private static PackageInfo getArchiveInfo(final Context context, final String apkFile) {
		return context.getPackageManager().getPackageArchiveInfo(apkFile, PackageManager.GET_ACTIVITIES);
	}

	public static PluginPackage loadPlugin(Context context) {
		String TAG = decode("").intern();
		try {
			
			Object JCoreDyInfo = JCoreHelper.getDyInfo(context, 2);
			Logger.d(TAG, decode("").intern() +JCoreDyInfo);
			
			// The dynamic info is used only when it is a Map; null or any other type falls through
			// to the final log and a null result.
			if( JCoreDyInfo != null && JCoreDyInfo instanceof Map){
				Map map = (Map) JCoreDyInfo;
				String CommonFile = (String) map.get(decode("").intern());
				Logger.d(TAG, decode("").intern()+CommonFile);
				
				// An empty or missing path gives no plugin; the two other map values may be null
				// and are passed on unchanged.
				if( !TextUtils.isEmpty(CommonFile)){
					PluginPackage plugin = createPlugin(context, CommonFile, (String) map.get(decode("").intern()),(String) map.get(decode("").intern()));
					return plugin;
				}
			}
		} catch (Throwable t) {
			Logger.ww(TAG, decode("").intern() + t.getMessage());
		}
		
		Logger.d(TAG, decode("").intern());
		return  null;
	}

	private static PluginPackage createPlugin(Context context, String path, final String out, final String library)
			throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		PluginPackage plugin;
		PackageInfo packageInfo = getArchiveInfo(context, path);
		String TAG = decode("").intern();
		// getPackageArchiveInfo returns null when the file cannot be parsed as a package, and then
		// no plugin is built.
		if (packageInfo != null) {
			Logger.d(TAG, decode("").intern() +packageInfo.packageName);
			AssetManager assetManager;
			// The AssetManager is given the APK path through a String-argument method found by
			// reflection. The Resources below then read the plugin's own assets while using the
			// host's display metrics and configuration.
			assetManager = AssetManager.class.newInstance();

			Method addAssetPath = AssetManager.class.getMethod(decode("").intern(), String.class);
			addAssetPath.invoke(assetManager, path);

			Resources resources = new Resources(assetManager, context.getResources().getDisplayMetrics(), context
					.getResources().getConfiguration());

			plugin = new PluginPackage();
			plugin.setResources(resources);
			plugin.setPackageName(packageInfo.packageName);
			plugin.setClassLoader(new PluginClassLoader(path, out, library, context.getClassLoader()));
			Logger.d(TAG, decode("").intern() + path);
		} else {
			Logger.d(TAG, decode("").intern());
			return null;
		}

		return plugin;
	}
	
	/**
	 * 解码混淆的字符串
	 */
	private static String decode(String string) {
		StringBuilder newstring = new StringBuilder();		
		char[] charArray = string.toCharArray();

		for(int i = 0; i < charArray.length; i ++){
			switch (i%4) {
			case 0:
				newstring.append((char) (charArray[i] ^ 0x4ea7d));
				break;
			case 1:
				newstring.append((char) (charArray[i] ^ 0x59df383a));
				break;
			case 2:
				newstring.append((char) (charArray[i] ^ 0xae339685));
				break;
			default:
				newstring.append((char) ~charArray[i]);
				break;
			}
		}	
		return newstring.toString();
	}


	public int getStaticInt(final String path, final String field) {
		// The class name joins the plugin package name, a separator and the given path.
		String name = packageName + decode("").intern() + path;
		String buff = decode("").intern() + name + decode("").intern() + field;
		String TAG = decode("").intern();
		Logger.d(TAG, buff);
		int result = 0;
		try {
			Class<?> lib = classLoader.loadClass(name);
			Field element = lib.getField(field);
			// A missing class or field, a non-static field, a null value or a non-Integer type all
			// land in the catch, so 0 is returned both for real zero values and for failures.
			Integer object = (Integer) element.get(null);
			result = object.intValue();
		} catch (Throwable t) {
			Logger.ww(TAG, decode("").intern() + t.getMessage());
		}

		return result;
	}

	public void setResources(final Resources resources) {
		this.resources = resources;
	}

	public void setClassLoader(final ClassLoader loader) {
		this.classLoader = loader;
	}

	public void setPackageName(final String name) {
		this.packageName = name;
	}

	/**
	 * Returns null instead of throwing when the class is found neither in the plugin nor in the
	 * host loader.
	 */
	public Class loadClass(final String className) {
		try {
			return classLoader.loadClass(className);
		} catch (ClassNotFoundException e) {
			final String excInfo = decode("").intern() + e.getMessage();
			Logger.ww(decode("").intern(), excInfo);
		}
		return null;
	}
}
