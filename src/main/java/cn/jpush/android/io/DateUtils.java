/*
 * Provides per-thread SimpleDateFormat instances and two date helpers. getFormat keeps one
 * ThreadLocal per pattern in a concurrent map, so each thread builds and reuses its own formatter,
 * since SimpleDateFormat is not thread-safe. parseTime reads a string through such a cached format
 * and returns epoch milliseconds, or -1 on failure. isSameDay compares two millisecond timestamps
 * by era, year and day of year.
 */
package cn.jpush.android.io;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class DateUtils {
	private static final Object lock = new Object();
	private static ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>> formatCache = new ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>>();
	
	public static SimpleDateFormat getFormat(String pattern) {
		// The lock-free lookup serves the common case; the locked recheck ensures concurrent first
		// callers store and share a single ThreadLocal per pattern.
		ThreadLocal<SimpleDateFormat> ret = formatCache.get(pattern);
		if (ret == null) {
			synchronized(lock) {
				ret = formatCache.get(pattern);
				if (ret == null) {
					ret = new PatternThreadLocal(pattern);
					formatCache.put(pattern, ret);
				}
			}
		}
		// The first get on each thread calls initialValue, building that thread's formatter.
		return ret.get();
	}
	
	public static boolean isSameDay(long stime1,long stime2){
		final String PATTERN_DATETIME = decodeText("").intern();
		boolean ret = true;
        try {
			Calendar cal1 = Calendar.getInstance();
		    Calendar cal2 = Calendar.getInstance();
		    // These formatters are built per call in the default locale, unlike the cached ones,
		    // which use English.
		    SimpleDateFormat dateFormat1 = new SimpleDateFormat(PATTERN_DATETIME);
		    SimpleDateFormat dateFormat2 = new SimpleDateFormat(PATTERN_DATETIME);

			// Boxing lets DateFormat.format(Object) take the value as a Number of milliseconds.
			Long time1 = stime1;
			Long time2 = stime2;
			
		    String d1 =  dateFormat1.format(time1);
		    String d2 = dateFormat2.format(time2);
			
		    // Formatting and reparsing truncates each time to whatever fields the pattern keeps
		    // before the calendars are compared.
		    Date date1 = dateFormat1.parse(d1);
		    Date date2 = dateFormat2.parse(d2);
		    
		    cal1.setTime(date1);
		    cal2.setTime(date2);
		    // Era is compared as well, so equal year numbers in different eras still count as
		    // different days.
		    if(	cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
		    		cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
		    		cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)){
		            ret = true;
		        }else{
		            ret = false;
		        }
		} catch (Exception e) {
			// Any exception, including a failed parse, yields false rather than propagating.
			ret = false;
		}
		return ret;
	}
	
	public static long parseTime(String datetime) {
		// A null or empty input and an unparseable string both fall through to -1.
		if (!TextUtils.isEmpty(datetime)) {
			try {
				return getFormat(decodeText("").intern()).parse(datetime).getTime();
			} catch (ParseException e) {
			}
		}
		return -1;
	}
	
	// Decodes an obfuscated string literal.
	private static String decodeText(String encoded) {
		StringBuilder sb = new StringBuilder();
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Each char is XORed with one of three keys chosen by position modulo 4, and every
			// fourth char is complemented.
			switch (i % 4) {
				case 0:
					sb.append((char)(chars[i]^0x34fd8));
					break;
				case 1:
					sb.append((char)(chars[i]^0x581e89dc));
					break;
				case 2:
					sb.append((char)(chars[i]^0x1df6831f));
					break;
				default:
					sb.append((char)~chars[i]);
					break;
			}
		}
		return sb.toString();
	}
	
	/**
	 * Each thread's first get builds a formatter for the stored pattern; Locale.ENGLISH keeps
	 * month and day names independent of the device locale.
	 */
	private static class PatternThreadLocal extends ThreadLocal {
		
		private String pattern;
		
		PatternThreadLocal(String pattern) {
			this.pattern = pattern;
		}
		
		// Decodes an obfuscated string literal.
		private static String decodeText(String encoded) {
			StringBuilder sb = new StringBuilder();
			char[] chars = encoded.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				// Same position-modulo-4 scheme, with its own three XOR keys and a complement for
				// every fourth char.
				switch (i % 4) {
					case 0:
						sb.append((char)(chars[i]^0x2e0f4));
						break;
					case 1:
						sb.append((char)(chars[i]^0x56cce0df));
						break;
					case 2:
						sb.append((char)(chars[i]^0xe2890be4));
						break;
					default:
						sb.append((char)~chars[i]);
						break;
				}
			}
			return sb.toString();
		}
		
		protected SimpleDateFormat createFormat() {
			SimpleDateFormat r = new SimpleDateFormat(pattern, Locale.ENGLISH);
			return r;
		}
		
		@Override
		protected Object initialValue() {
			// Called once per thread by ThreadLocal.get, so every thread holds a separate
			// instance.
			return createFormat();
		}
	}
}
