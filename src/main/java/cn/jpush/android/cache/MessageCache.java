/*
 * Filters repeated messages with two bounded stores: an in-memory queue of up to 200 entries and a
 * JSON array file of up to 50 in the app's files directory. On its first call, addEntry seeds the
 * queue from the file through loadEntries. It then reports a duplicate when the queue already
 * holds an equal entry. Otherwise it appends the entry to the queue and rewrites the file by
 * loading it, trimming the oldest item and calling saveEntries. When loadEntries cannot read or
 * parse the file, it removes the file through deleteFile.
 */
package cn.jpush.android.cache;

import android.content.Context;

import cn.jpush.android.helper.Logger;
import cn.jiguang.util2.IoUtils;
import cn.jpush.android.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;

/**
 * 缓存消息，用来作为消息重复过滤的逻辑
 * 
 */
public class MessageCache
{

	/**
	 * 内存队列缓存，用来过滤短时间内的消息重复
	 */
	public static Queue<CacheEntry> entryQueue;
	
	/**
	 * 删除cache文件
	 * 
	 * @param fileName 缓存文件名
	 */
	public static synchronized void deleteFile(Context context, String fileName)
	{
		// Without a context there is no files directory to resolve, so the method logs and returns
		// without touching anything.
		if (context == null)
		{
			Logger.w(decode("\ud608\u3c92\ufe9c\uffae\ud630\u3c84\ufe8e\uff9a\ud610\u3c95\ufe92\uff93\ud636").intern(),
					decode("\ud630\u3c8f\ufe9e\uff87\ud626\u3c84\ufe8b\uff8b\ud620\u3c85\ufedb\uffd3\ud665\u3c82\ufe94\uff91\ud631\u3c84\ufe83\uff8b\ud665\u3c88\ufe88\uffdf\ud62b\u3c94\ufe97\uff93").intern());
			return;
		}
		
		File filesDir = context.getFilesDir();

		if (filesDir == null)
		{
			Logger.w(decode("\ud608\u3c92\ufe9c\uffae\ud630\u3c84\ufe8e\uff9a\ud610\u3c95\ufe92\uff93\ud636").intern(),
					decode("\ud626\u3c80\ufe95\uffd8\ud631\u3cc1\ufe9c\uff9a\ud631\u3cc1\ufe9d\uff96\ud629\u3c84\ufe88\uffdf\ud621\u3c88\ufe89").intern());
			return;
		}
		
		File cacheFile = new File(filesDir, fileName);
		
		// A missing file is not treated as an error, and the result of delete is ignored.
		if (cacheFile.exists())
		{
			cacheFile.delete();
		}
	}

	/**
	 * 将消息队列真正地保存到文件缓存中
	 * 
	 * @param fileName 缓存文件名
	 * @param entries 实际的消息缓存
	 */
	public static synchronized void saveEntries(Context context,  String fileName, ArrayList<CacheEntry> entries)
	{
		Logger.v(decode("\ud608\u3c92\ufe9c\uffae\ud630\u3c84\ufe8e\uff9a\ud610\u3c95\ufe92\uff93\ud636").intern(),
				decode("\ud604\u3c82\ufe8f\uff96\ud62a\u3c8f\ufedb\uffd2\ud665\u3c92\ufe9a\uff89\ud620\u3cae\ufe99\uff95\ud620\u3c82\ufe8f\uff8c").intern());

		if (context == null)
		{
			Logger.w(decode("\ud608\u3c92\ufe9c\uffae\ud630\u3c84\ufe8e\uff9a\ud610\u3c95\ufe92\uff93\ud636").intern(),
					decode("\ud630\u3c8f\ufe9e\uff87\ud626\u3c84\ufe8b\uff8b\ud620\u3c85\ufedb\uffd3\ud665\u3c82\ufe94\uff91\ud631\u3c84\ufe83\uff8b\ud665\u3c88\ufe88\uffdf\ud62b\u3c94\ufe97\uff93").intern());
			return;
		}

		if (entries == null)
		{
			Logger.w(decode("\ud608\u3c92\ufe9c\uffae\ud630\u3c84\ufe8e\uff9a\ud610\u3c95\ufe92\uff93\ud636").intern(),
					decode("\ud628\u3cae\ufe99\uff95\ud620\u3c82\ufe8f\uffb3\ud62c\u3c92\ufe8f\uffdf\ud62c\u3c92\ufedb\uff91\ud630\u3c8d\ufe97").intern());
			return;
		}

		// The array is rebuilt from entries and overwrites the file, so the file holds exactly the
		// list passed in. Any failure, including a null element in entries, is caught and logged.
		try
		{
			File file = new File(context.getFilesDir(), fileName);
			JSONArray array = new JSONArray();		// 对象序列
			for (int i = 0; i < entries.size(); i++)
			{
				array.put(entries.get(i).toJson());
			}
			// getBytes uses the platform default charset, which is also what new String uses in
			// loadEntries.
			FileUtils.writeBytes(file.getAbsolutePath(), array.toString().getBytes());		// 写入文件
		}
		catch (Throwable exception)	// 未知异常
		{
			Logger.ww(decode("\ud608\u3c92\ufe9c\uffae\ud630\u3c84\ufe8e\uff9a\ud610\u3c95\ufe92\uff93\ud636").intern(),
					decode("\ud636\u3c80\ufe8d\uff9a\ud665\u3cae\ufe99\uff95\ud620\u3c82\ufe8f\uff8c\ud665\u3cc1\ufe9e\uff8d\ud637\u3c8e\ufe89\uffc5").intern() + exception.getMessage());		// 打印错误信息
		}
	}
	
	
	
	/**
	 * 添加一个消息缓存
	 * 
	 * @param context 上下文
	 * @param entry 消息缓存实体
	 * @return 已在队列中时返回true
	 */
	public static boolean addEntry(Context context, CacheEntry entry)
	{
		String fileName = decode("\ud628\u3c92\ufe9c\uffa0\ud634\u3c94\ufe9e\uff8a\ud620\u3cbe\ufe8d\uffcc\ud670\u3cd1").intern();

		String TAG = decode("\ud608\u3c92\ufe9c\uffae\ud630\u3c84\ufe8e\uff9a\ud610\u3c95\ufe92\uff93\ud636").intern();
		// 初始化队列
		if (entryQueue == null)
		{
			entryQueue = new ConcurrentLinkedQueue<CacheEntry>();
			ArrayList<CacheEntry> initEntries;
			try
			{
				initEntries = loadEntries(context, fileName);
				// 转成静态队列
				if (initEntries != null && !initEntries.isEmpty()) 
				{
					// 队列初始化
					for (CacheEntry item : initEntries)
					{
						entryQueue.offer(item);
					}
				}
			}
			catch (Exception e1)
			{
				Logger.ww(TAG, decode("\ud62c\u3c8f\ufe92\uff8b\ud665\u3c8d\ufe9a\uff8c\ud631\u3cac\ufe88\uff98\ud614\u3c94\ufe9e\uff8a\ud620\u3cc1\ufe9d\uff9e\ud62c\u3c8d\ufe9e\uff9b\ud67f").intern() + e1.getMessage());
			}
		}
		
		if (context == null)
		{
			Logger.ww(TAG, decode("\ud666\u3c94\ufe95\uff9a\ud63d\u3c82\ufe9e\uff8f\ud631\u3c84\ufe9f\uffdf\ud668\u3cc1\ufe98\uff90\ud62b\u3c95\ufe9e\uff87\ud631\u3cc1\ufe8c\uff9e\ud636\u3cc1\ufe95\uff8a\ud629\u3c8d").intern());
			return false;
		}
		
		if (entry == null)
		{
			Logger.ww(TAG, decode("\ud666\u3c94\ufe95\uff9a\ud63d\u3c82\ufe9e\uff8f\ud631\u3c84\ufe9f\uffdf\ud668\u3cc1\ufe9e\uff91\ud631\u3c88\ufe8f\uff86\ud60e\u3c84\ufe82\uffdf\ud632\u3c80\ufe88\uffdf\ud62b\u3c94\ufe97\uff93").intern());
			return false;
		}		
		
		// 已添加到队列中
		if (entryQueue.contains(entry))
		{
			Logger.e(TAG, decode("\ud601\u3c94\ufe8b\uff93\ud62c\u3c82\ufe9a\uff8b\ud620\u3c85\ufedb\uff92\ud636\u3c86\ufed5\uffdf\ud602\u3c88\ufe8d\uff9a\ud665\u3c94\ufe8b\uffdf\ud635\u3c93\ufe94\uff9c\ud620\u3c92\ufe88\uff96\ud62b\u3c86\ufedb\uffd2\ud665").intern() + entry);
			return true;
		}
		
		// 保持队列最大200条
		if (entryQueue.size() >= 200)
		{
			entryQueue.poll();
		}
		entryQueue.offer(entry);
		
		// 同时写入缓存文件，最多保留50条
		ArrayList<CacheEntry> entries;
		// The file is reloaded on every add and trimmed on its own count. With 50 entries stored,
		// index 0 (the oldest) is removed and the new entry is appended, which leaves 50.
		try
		{
			entries = loadEntries(context, fileName);
			
			if (entries == null)
			{
				entries = new ArrayList<CacheEntry>();
			}
			
			if (entries.size() >= 50)
			{
				entries.remove(0);
			}
			entries.add(entry);
	        saveEntries(context, fileName, entries);
		}
		catch (Exception e)
		{
			Logger.ww(TAG, decode("\ud628\u3c92\ufe9c\uffdf\ud636\u3c80\ufe8d\uff9a\ud665\u3c88\ufe95\uffdf\ud636\u3c91\ufedb\uff99\ud624\u3c88\ufe97\uff9a\ud621\u3cdb").intern() + e.getMessage());
		}
		
		// false covers both a newly added entry and the null-argument cases above; only a hit in
		// the queue returns true.
		return false;
	}
	
	

	/**
	 * 载入缓存队列
	 * 
	 * @param fileName 缓存文件名
	 * @return 缓存列表，context为空时返回null
	 */
	public static synchronized ArrayList<CacheEntry> loadEntries(Context context, String fileName)
	{
		// This is the only path that returns null; every other path returns a list, which is empty
		// when the file does not exist.
		if (context == null)
		{
			Logger.w(decode("\ud608\u3c92\ufe9c\uffae\ud630\u3c84\ufe8e\uff9a\ud610\u3c95\ufe92\uff93\ud636").intern(),
					decode("\ud630\u3c8f\ufe9e\uff87\ud626\u3c84\ufe8b\uff8b\ud620\u3c85\ufedb\uffd3\ud665\u3c82\ufe94\uff91\ud631\u3c84\ufe83\uff8b\ud665\u3c88\ufe88\uffdf\ud62b\u3c94\ufe97\uff93").intern());
			return null;
		}
		
		ArrayList<CacheEntry> entries = new ArrayList<CacheEntry>();
		FileInputStream input = null;
		File file;
		
		try
		{
			file = new File(context.getFilesDir(), fileName);
			if (!file.exists()) return entries;
			
			input = new FileInputStream(file);
			String text = new String(IoUtils.readAllBytes(input));
			
			JSONArray array = new JSONArray(text);
			
			for (int i = 0; i < array.length(); i++)
			{
				entries.add(CacheEntry.fromJson(array.getJSONObject(i)));
			}
		}
		catch (Throwable exception)
		{
			Logger.w(decode("\ud608\u3c92\ufe9c\uffae\ud630\u3c84\ufe8e\uff9a\ud610\u3c95\ufe92\uff93\ud636").intern(),
					decode("\ud629\u3c8e\ufe9a\uff9b\ud665\u3c8e\ufe99\uff95\ud620\u3c82\ufe8f\uff8c\ud665\u3c84\ufe89\uff8d\ud62a\u3c93\ufec1").intern() + exception.getMessage());
			deleteFile(context, fileName);
		}
		finally
		{
			IoUtils.closeQuietly(input);
		}
		
		return entries;
	}
	
	// 解码混淆字符串
	private static String decode(String value) {
		StringBuilder sb = new StringBuilder();
		char[] chars = value.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			switch (index % 4) {
				case 0:
					sb.append((char) (chars[index] ^ 0x3d645));
					break;
				case 1:
					sb.append((char) (chars[index] ^ 0x58543ce1));
					break;
				case 2:
					sb.append((char) (chars[index] ^ 0x1d57fefb));
					break;
				default:
					sb.append((char) (~chars[index]));
			}
		}
		return sb.toString();
	}
	
}
