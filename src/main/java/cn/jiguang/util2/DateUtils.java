package cn.jiguang.util2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import cn.jiguang.log.Logger2;

public final class DateUtils {
   private static final Object lock = new Object();
   private static ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>> formatters =
         new ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>>();
   public static String defaultPattern = decodeString("").intern();

   public static String formatNow() {
      return getFormat(decodeString("").intern()).format(new Date());
   }

   public static String formatTime(long timeMillis) {
      return getFormat(decodeString("").intern()).format(new Date(timeMillis));
   }

   /**
    * Double-checked: the first lookup avoids the lock once a pattern is cached, and the recheck
    * inside the lock stops two threads from each installing a ThreadLocal for the same pattern.
    */
   public static SimpleDateFormat getFormat(String pattern) {
      ThreadLocal<SimpleDateFormat> threadLocal = formatters.get(pattern);
      if (threadLocal == null) {
         synchronized (lock) {
            threadLocal = formatters.get(pattern);
            if (threadLocal == null) {
               threadLocal = new DateFormatThreadLocal(pattern);
               formatters.put(pattern, threadLocal);
            }
         }
      }
      return threadLocal.get();
   }

   /**
    * Returns false for a null date; otherwise true when the date falls before the current time
    * moved back two days with roll, which changes the day of year without carrying into the year.
    */
   public static boolean isExpired(Date date, int field) {
      if (date == null) {
         return false;
      }
      Calendar now = Calendar.getInstance();
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(date.getTime());
      now.roll(Calendar.DAY_OF_YEAR, -2);
      return now.after(calendar);
   }

   public static String formatDefault() {
      return getFormat(DateUtils.defaultPattern).format(new Date());
   }

   public static Date parseDate(String str) {
      SimpleDateFormat format = getFormat(defaultPattern);
      try {
         // A ParseException is logged with the input string and leads to a null result.
         return format.parse(str);
      } catch (ParseException e) {
         Logger2.debugWithThrowable(decodeString("").intern(), decodeString("").intern() + str, e);
      }
      return null;
   }

   /**
    * Transforms each char by position: index mod 4 picks an XOR constant, or a bitwise NOT for
    * every fourth char.
    */
   private static String decodeString(String str) {
      StringBuilder stringBuilder = new StringBuilder();
      char[] charArray = str.toCharArray();
      for (int i = 0; i < charArray.length; i++) {
         switch (i % 4) {
            case 0:
               stringBuilder.append(((char) (charArray[i] ^ 0x48b6d)));
               break;
            case 1:
               stringBuilder.append(((char) (charArray[i] ^ 0x588f63cc)));
               break;
            case 2:
               stringBuilder.append(((char) (charArray[i] ^ 0xedf68a86)));
               break;
            default:
               stringBuilder.append(((char) (~charArray[i])));
               break;
         }
      }
      return stringBuilder.toString();
   }
}
