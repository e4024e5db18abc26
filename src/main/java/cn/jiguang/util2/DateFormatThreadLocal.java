/*
 * Gives each thread its own SimpleDateFormat for one fixed pattern, so a format is never shared
 * between threads; DateUtils caches one of these per pattern.
 */
package cn.jiguang.util2;

import java.text.SimpleDateFormat;
import java.util.Locale;

final class DateFormatThreadLocal extends ThreadLocal {
   private String pattern;

   DateFormatThreadLocal(String pattern) {
      this.pattern = pattern;
   }

   private static String decodeString(String str) {
      StringBuilder stringBuilder = new StringBuilder();
      char[] charArray = str.toCharArray();
      for (int i = 0; i < charArray.length; i++) {
         switch (i % 4) {
            case 0:
               stringBuilder.append(((char) (charArray[i] ^ 0x3fb20)));
               break;
            case 1:
               stringBuilder.append(((char) (charArray[i] ^ 0x5861ef69)));
               break;
            case 2:
               stringBuilder.append(((char) (charArray[i] ^ 0x50886ab6)));
               break;
            default:
               stringBuilder.append(((char) (~charArray[i])));
               break;
         }
      }
      return stringBuilder.toString();
   }

   /**
    * Called once per thread on its first get; Locale.ENGLISH keeps month and day names the same
    * whatever the device locale.
    */
   protected final Object initialValue() {
      return new SimpleDateFormat(this.pattern, Locale.ENGLISH);
   }
}
