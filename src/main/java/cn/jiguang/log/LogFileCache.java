/*
 * Turns log messages into timestamped lines, collects them in a shared static queue, and at 500
 * lines hands that batch to a background LogWriteTask if the app holds the checked permission.
 * Each line of a multi-line message becomes its own entry with the same timestamp, level and head.
 */
package cn.jiguang.log;

import android.os.Environment;
import android.util.Log;

import cn.jiguang.executor.TaskRegistry;
import cn.jiguang.internal.JConstants;
import cn.jiguang.util2.DeviceUtils;
import cn.jiguang.util2.NetUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class LogFileCache
{

	static String subDir = "";

	/**
	 * Built once at class load from the external storage root and subDir; logBaseDir nests subDir
	 * again below it.
	 */
	static String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + 
		subDir + File.separator;
	static String logBaseDir = logDir + subDir;

    private static final SimpleDateFormat dateFormat = 
		new SimpleDateFormat(decode("").intern(), Locale.ENGLISH);

	/**
	 * Lines waiting for the next batch; the list is replaced when a batch is taken, so the writer
	 * keeps its own list.
	 */
	static ArrayList<String> logQueue = new ArrayList<String>();

	private static boolean DISABLE_LOG = false;

	private static boolean hasAuth = false;

	public static void writeLog(String logLevel, String loghead, String logcontent, Throwable t)
	{
		String dot = decode("").intern();	
		String sp = decode("").intern();

		try {
			// A null or blank head falls back to sp.
			loghead = (loghead == null || loghead.trim().equals("") )? sp : loghead;

			// Format log content
			if (logcontent == null)
			{
				return;
			}

			String timestamp = dateFormat.format(new Date());
			StringReader swr = new StringReader(logcontent);
			BufferedReader br = new BufferedReader(swr, 256);
			String bline;

			loghead = decode("").intern()
				+ loghead 
				+ decode("").intern()
				;
			// NetUtils.padString gets width 24 here and width 5 for the level below, fixing the
			// column widths of each line.
			loghead = NetUtils.padString(loghead, 24);

			try {

				while ( (bline = br.readLine()) != null ) 
				{
					String logLine = timestamp + dot + 
						NetUtils.padString(logLevel, 5) + dot + loghead + dot + bline;

					if( !LogFileCache.DISABLE_LOG )
					{
						try 
						{
							logQueue.add(logLine);
							// At exactly 500 lines the queue is swapped for a new list; the
							// permission result is kept in hasAuth, and if it is granted the old
							// list is submitted, otherwise those 500 lines are dropped.
							if (logQueue.size() == 500)
							{
								ArrayList<String> logs = logQueue;
								logQueue = new ArrayList<String>();
								if( (LogFileCache.hasAuth = DeviceUtils.hasPermission(JConstants.mApplicationContext, decode("").intern() )) )
								{
									Logger2.verbose(sp, decode("").intern());
									submitBatch(logs);
								} else {
									Logger2.verbose(sp, decode("").intern());
								}
							}
						}catch (ArrayIndexOutOfBoundsException e){	
							// On this exception the queued lines are discarded and collection
							// starts over.
							logQueue = new ArrayList<String>();	
						} catch (Throwable t1){
							t1.printStackTrace();
						}
					}
				}	
			} catch (IOException e) {
				Logger2.error(sp, e.getMessage());
			}	
		} catch( Throwable ex ) {
			Log.w(sp, decode("").intern() + ex.getMessage());			
		}
	}

	private static void submitBatch(ArrayList<String> logs)
	{
		try
		{

			// Permission is checked again here; with no application context the check is skipped
			// and the batch is submitted anyway.
			if( JConstants.mApplicationContext != null && 
				!DeviceUtils.hasPermission(JConstants.mApplicationContext, decode("").intern()) )
			{
				Logger2.warn(decode("").intern(), decode("").intern() );
				return;
			}
			else {
				TaskRegistry.execute2(decode("").intern(), new LogWriteTask(logs));	
				return;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}	
	}


	static String decode(String s)
	{
		StringBuilder sb = new StringBuilder();

		char[] cs = s.toCharArray();

		for (int i = 0; i < cs.length; i++) {

			switch(i % 4)
			{
				case 0:
					sb.append((char)(cs[i] ^ 0x46c04));
					break;	
				case 1:
					sb.append((char)(cs[i] ^ 0x58823201));
					break;	
				case 2:
					sb.append((char)(cs[i] ^ 0xbc19aa56));
					break;	
				default:
					sb.append((char)~cs[i]);
					break;	
			}
		}

        return sb.toString();
    }
}
