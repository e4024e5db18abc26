/*
 * Writes one batch of queued lines to a dated file under LogFileCache.logBaseDir, then deletes
 * files in LogFileCache.logDir whose embedded date is expired. It is submitted through
 * TaskRegistry.execute2 by LogFileCache.submitBatch, and failures in either phase are logged
 * rather than thrown.
 */
package cn.jiguang.log;

import cn.jiguang.util2.DateUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

final class LogWriteTask implements Runnable
{
	final ArrayList logLines;

	LogWriteTask(ArrayList logs) {
		logLines = logs;
	}

	@Override
	public final void run()
	{
		String slash = decode("").intern();
		String dis = decode("").intern();
		String sp = decode("").intern();

		BufferedWriter bw = null;

		try 
		{
			String filePath = LogFileCache.logBaseDir + slash + DateUtils.formatDefault() + decode("").intern();

			File verfyFile = new File(filePath);

			verfyFile.getParentFile().mkdirs();

			// If the dated name is taken, numbered names from 2 are tried; after the name with 11
			// is built the loop stops and that path is used even if it exists.
			int i = 2;

			while (verfyFile.exists()) 
			{
				filePath = LogFileCache.logBaseDir + 
					slash + DateUtils.formatDefault() + decode("").intern() +  i +
					decode("").intern();

				verfyFile = new File(filePath);

				if (i > 10){
					Logger2.warn(sp, decode("").intern() );
					break;
				}
				i++;
			}	

			Logger2.verbose(sp, decode("").intern() + verfyFile.getName());

			if (!verfyFile.exists()) 
			{
				verfyFile.createNewFile();
			}

			// FileWriter opens without append, so an existing file at this path is overwritten.
			bw = new BufferedWriter(new FileWriter(filePath));	

			for (Object line: logLines) {
				bw.write((String) line + decode("").intern());	   
			}
		}catch (Throwable t)
		{
			Logger2.verboseWithThrowable(sp, decode("").intern(), t);
		} finally {
			try {
				LogFileCache.logQueue.clear();
				if (bw != null) {
					bw.close();	
				}
			} catch(Throwable t) { 
				Logger2.debugWithThrowable(sp, dis, t);
			}

		}

		// Delete old logs
		try {

			File lf = new File(LogFileCache.logDir);

			if( !lf.exists() )
				return;

			// The date is read from each name at offset subDir.length()+1 for the length of
			// DateUtils.defaultPattern; a shorter name throws and the outer catch ends the sweep.
			int b = LogFileCache.subDir.length()+1;
			int e = DateUtils.defaultPattern.length() + b;

			if( lf.listFiles() != null ) {

				for (File lf2: lf.listFiles()) {

					Date logDate = DateUtils.parseDate(lf2.getName().substring(b, e));

					if (DateUtils.isExpired(logDate, 2)) 
						lf2.delete();
				}
			}

		} catch (Throwable t2) {
			String msg = t2.getMessage();
			sp = LogFileCache.decode("").intern();
			Logger2.error(sp, msg);
		}
	}

	private static String decode(String s)
	{
		StringBuilder sb = new StringBuilder();

		char[] cs = s.toCharArray();

		for (int i = 0; i < cs.length; i++) {

			switch(i % 4)
			{
				case 0:
					sb.append((char)(cs[i] ^ 0x44386));
					break;	
				case 1:
					sb.append((char)(cs[i] ^ 0x58740e7d));
					break;	
				case 2:
					sb.append((char)(cs[i] ^ 0xac9ebe41));
					break;	
				default:
					sb.append((char)~cs[i]);
					break;	
			}
		}

        return sb.toString();
    }
}
