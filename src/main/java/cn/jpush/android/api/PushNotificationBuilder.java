/*
 * Contract for turning a push into an Android Notification, either from a map of string extras or
 * from a Context plus a NotificationMessage, alongside a string that getDeveloperArg0 supplies.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;

import java.util.Map;

public interface PushNotificationBuilder {
    String getDeveloperArg0();

    Notification buildNotification(Map<String, String> extras);

    Notification buildNotification(Context context, NotificationMessage message);

   /**
    * Private interface method, callable only from inside this interface; it uses the same
    * index-mod-4 XOR decoding, with its own keys.
    */
   private static String decode(String source) {
      StringBuilder builder = new StringBuilder();
      char[] chars = source.toCharArray();
      for (int i = 0; i < chars.length; ++i) {
         switch (i % 4) {
            case 0:
               builder.append((char)(chars[i] ^ 0x2e510));
               break;
            case 1:
               builder.append((char)(chars[i] ^ 0x56cd5866));
               break;
            case 2:
               builder.append((char)(chars[i] ^ 0xe2b3b7c1));
               break;
            default:
               builder.append((char)(~chars[i]));
         }
      }

      return builder.toString();
   }
}
