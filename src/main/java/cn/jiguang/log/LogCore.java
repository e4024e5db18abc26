/*
 * Filters a log call by build flags and level, prints what passes to logcat, then hands the same
 * message with a level label to LogFileCache.writeLog for batching to disk.
 */
package cn.jiguang.log;

import android.util.Log;

import cn.jiguang.internal.JConstants;

public final class LogCore
{
	public static void print(String memo, String clsName, boolean debug, int logType, String msg)
	{
		try
		{
			// Outside debug mode only WARN and above pass; for example DEBUG (3) is below WARN (5)
			// and returns here.
			if( (!JConstants.DEBUG_MODE && logType < Log.WARN) )
				return;

			// Calls flagged debug need ERROR or higher unless internal use is on.
			if( !JConstants.INTERNAL_USE && debug && logType < Log.ERROR )
				return;

			if( logType < Log.VERBOSE ){
				return;
			}
		} catch (Throwable t) {
			return;
		}

		// Print to logcat, then hand the message to the log file cache.
		String dot = decode("").intern();
		String trap = decode("").intern();
		String banner = decode("").intern();
		String logLvl;

		try 
		{
			switch(logType) 
			{
				case Log.ERROR: 
					Log.e(banner + memo, trap + clsName + dot + msg);

					logLvl = decode("").intern();
					break;

				case Log.INFO: 
					Log.i(banner + memo, trap + clsName + dot + msg);

					logLvl = decode("").intern();
					break;

				case Log.DEBUG: 
					Log.d(banner + memo, trap + clsName + dot + msg);

					logLvl = decode("").intern();
					break;

				case Log.WARN:
					Log.w(banner + memo, trap + clsName + dot + msg);

					logLvl = decode("").intern();
					break;

				case Log.VERBOSE: 
					Log.v(banner + memo, trap + clsName + dot + msg);

					logLvl = decode("").intern();
					break;

				// Unknown levels return before logLvl is set, so nothing reaches the file cache.
				default:
					return;
			}	
			LogFileCache.writeLog(logLvl, clsName, msg, null);
		} catch (Throwable t) 
		{
		}	
	}

	private static String decode(String s)
	{
		StringBuilder sb = new StringBuilder();

		char[] cs = s.toCharArray();

		for (int i = 0; i < cs.length; i++) {

			// Each char is XORed with a mask that cycles every four positions, the fourth being a
			// bitwise complement; the char cast keeps only the low 16 bits.
			switch(i % 4)
			{
				case 0:
					sb.append((char)(cs[i] ^ 0x1fbc2));
					break;	
				case 1:
					sb.append((char)(cs[i] ^ 0x5678d3bf));
					break;	
				case 2:
					sb.append((char)(cs[i] ^ 0xad9ea877));
					break;	
				default:
					sb.append((char)~cs[i]);
					break;	
			}
		}

        return sb.toString();
    }
}
