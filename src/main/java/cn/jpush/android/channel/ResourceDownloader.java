/*
 * Downloads a list of resources and writes each one into a module-specific directory, either a
 * general one or a pictures one. downloadResources builds each URL from the base URL unless the
 * entry already starts with a set prefix, fetches the bytes and derives the target path. It then
 * checks with isInsideDir that the path stays within the directory before writing. The result
 * tells whether every entry was stored.
 */
package cn.jpush.android.channel;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.helper.ErrorReporter;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.net.UrlFetcher;
import cn.jpush.android.io.AppUtils;
import cn.jpush.android.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 该类用来下载各种资源
 * 
 */
public class ResourceDownloader {

	/**
	 * 下载资源
	 * 
	 * @param isPicture
	 *            是否是下载图片
	 */
	public static boolean downloadResources(ArrayList<String> resources,
			Context context, String baseUrl, String module, boolean isPicture) {
		String message = decode("").intern() + baseUrl;
		String TAG = decode("").intern();
		Logger.v(TAG, message);
		boolean valid = AppUtils.isValid(baseUrl);
		boolean success = true;
		// When the base URL is invalid, the context is null, the list is empty or the module is
		// empty, nothing is downloaded and true is returned.
		if (valid && context != null && resources.size() > 0
				&& !TextUtils.isEmpty(module)) {

			for (String res : resources) {
				String url;
				if (res != null && !res.startsWith(decode("").intern()) ) {
					url = baseUrl + res;
				} else {
					url = res;
				}

				byte[] data = UrlFetcher.fetchBytes(url, 5, 5000L);
				if (data != null) {
					try {
						// Entries that were used as full URLs are replaced by
						// FileUtils.getFileName of the entry before being joined to the directory.
						if (res.startsWith(decode("").intern())) {
							res = FileUtils.getFileName(res);
						}
						String filePath = null;
						String dirPath = null;
						if (!isPicture) {
							dirPath = FileUtils
									.getDirPath(context,
											module);
						} else {
							dirPath = FileUtils.getPicturesDirPath(
									context, module);
						}
						filePath = dirPath + res;

						if (!isInsideDir(dirPath, filePath)) {
							success = false;
							continue;
						}

						FileUtils.writeBytes(filePath, data);
						Logger.v(TAG, decode("")
								.intern()
								+ filePath);
						// A written file skips the failure flag below. A null fetch reports status
						// 1020, and an exception or an out-of-directory path also sets success to
						// false, while the loop goes on with the remaining entries.
						continue;
					} catch (Exception e) {
						Logger.ww(
								TAG,
								decode("")
										.intern(), e);
					}
				} else {
					ErrorReporter.reportStatus(module,
							1020, null, context);
				}
				success = false;
			}
		}
		return success;
	}

	private static boolean isInsideDir(String dirPath, String filePath) throws IOException {
		// Both paths are canonicalized, so ".." segments and symbolic links are resolved. The
		// trailing separator stops siblings from matching: with base /a/b, target /a/bc/x fails
		// the prefix /a/b/, while /a/b/x passes.
		String base = new File(dirPath == null ? "" : dirPath).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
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
				newstring.append((char) (charArray[i] ^ 0x38a91));
				break;
			case 1:
				newstring.append((char) (charArray[i] ^ 0x58387378));
				break;
			case 2:
				newstring.append((char) (charArray[i] ^ 0xd9866ae1));
				break;
			default:
				newstring.append((char) ~charArray[i]);
				break;
			}
		}	
		return newstring.toString();
	}
}
