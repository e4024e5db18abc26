/*
 * Shows a short toast with a stored message whenever run is called, for handing to a thread or
 * handler. The context and message are fixed at construction.
 */
package cn.jiguang.util2;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable {
   final String message;
   final Context context;

   ToastRunnable(Context context, String message) {
      this.context = context;
      this.message = message;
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
               stringBuilder.append(((char) (charArray[i] ^ 0x2df79)));
               break;
            case 1:
               stringBuilder.append(((char) (charArray[i] ^ 0x56ccd21a)));
               break;
            case 2:
               stringBuilder.append(((char) (charArray[i] ^ 0xe28744b2)));
               break;
            default:
               stringBuilder.append(((char) (~charArray[i])));
               break;
         }
      }
      return stringBuilder.toString();
   }

   /**
    * Toast.makeText needs a thread with a Looper; any Throwable, including that failure, is
    * swallowed so the calling thread keeps running and no toast appears.
    */
   public final void run() {
      try {
         Toast.makeText(this.context, this.message, Toast.LENGTH_SHORT).show();
      } catch (Throwable ignored) {
      }
   }
}
