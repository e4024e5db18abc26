/*
 * Class loader for plugin code that searches the plugin first and the host's loader second. Its
 * DexClassLoader parent is the loader of DexClassLoader itself, not the app's loader, so the app's
 * classes are reached only through the fallback in loadClass.
 */
package cn.jpush.android.plugin;

import android.util.Log;

import dalvik.system.DexClassLoader;

public class PluginClassLoader extends DexClassLoader {
	private ClassLoader parentLoader;

	public PluginClassLoader(final String dexPath, final String optimizedDirectory, final String librarySearchPath,
			final ClassLoader parent) {
		// 以DexClassLoader的类加载器作为父加载器
		super(dexPath, optimizedDirectory, librarySearchPath, DexClassLoader.class.getClassLoader());
		this.parentLoader = parent;
		Log.d(decode("").intern(), decode("").intern());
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
				newstring.append((char) (charArray[i] ^ 0x48439));
				break;
			case 1:
				newstring.append((char) (charArray[i] ^ 0x588e7f85));
				break;
			case 2:
				newstring.append((char) (charArray[i] ^ 0xeda2855f));
				break;
			default:
				newstring.append((char) ~charArray[i]);
				break;
			}
		}	
		return newstring.toString();
	}

	// 先通过子孩子找，如果没找到再discovery 父母
	@Override
	public Class<?> loadClass(final String className) throws ClassNotFoundException {
		try {
			// super.loadClass checks the parent given to the superclass first and then the
			// plugin's dex path.
			return super.loadClass(className);
		} catch (ClassNotFoundException e) {
			try {
				return parentLoader.loadClass(className);
			} catch (Throwable t) {}
		}
		// Errors from the fallback loader are swallowed, so every miss ends in this exception
		// carrying the class name.
		throw new ClassNotFoundException(decode("").intern() + className);
	}
}
