/*
 * Deprecated callback that receives a result code together with an alias string and a set of tags.
 */
package cn.jpush.android.api;

import java.util.Set;

@Deprecated
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);

   /**
    * XORs each char with one of three keys chosen by index mod 4 and complements every fourth
    * char; only each key's low 16 bits take effect after the char cast.
    */
   private static String decode(String source) {
      StringBuilder builder = new StringBuilder();
      char[] chars = source.toCharArray();
      for (int i = 0; i < chars.length; ++i) {
         switch (i % 4) {
            case 0:
               builder.append((char)(chars[i] ^ 0x41df7));
               break;
            case 1:
               builder.append((char)(chars[i] ^ 0x586605c7));
               break;
            case 2:
               builder.append((char)(chars[i] ^ 0x782998aa));
               break;
            default:
               builder.append((char)(~chars[i]));
         }
      }

      return builder.toString();
   }
}
