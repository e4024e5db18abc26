/*
 * Holds the fields of one sync report, tied to the SyncManager passed at construction, and renders
 * them as text in toString. The fields other than owner are package-private and not final, so
 * other code in the package sets them directly.
 */
package cn.jiguang.sync;

final class ReportEntry {
   final SyncManager owner;
   String key;
   long startTime;
   String url;
   String path;
   int code;
   long size;
   /**
    * Starts at -1 from the constructor until other code assigns it.
    */
   int status;

   ReportEntry(SyncManager manager) {
      this.owner = manager;
      this.status = -1;
   }

   /**
    * Transforms each char by position: index mod 4 selects an XOR constant, or a bitwise NOT for
    * every fourth char.
    */
   private static String decodeString(String str) {
      StringBuilder stringBuilder = new StringBuilder();
      char[] charArray = str.toCharArray();
      for (int i = 0; i < charArray.length; i++) {
         switch (i % 4) {
            case 0:
               stringBuilder.append(((char) (charArray[i] ^ 0x4f04d)));
               break;
            case 1:
               stringBuilder.append(((char) (charArray[i] ^ 0x59dfbf3d)));
               break;
            case 2:
               stringBuilder.append(((char) (charArray[i] ^ 0xae5fc491)));
               break;
            default:
               stringBuilder.append(((char) (~charArray[i])));
               break;
         }
      }
      return stringBuilder.toString();
   }

   /**
    * Appends status, key, startTime, url, path, code and size in that order, with an apostrophe
    * after key, url and path and a closing brace at the end; null fields print as "null".
    */
   public final String toString() {
      return new StringBuilder(decodeString("").intern()).append(this.status)
            .append(decodeString("").intern()).append(this.key).append('\'').append(decodeString("").intern()).append(this.startTime)
            .append(decodeString("").intern()).append(this.url).append('\'').append(decodeString("").intern()).append(this.path)
            .append('\'').append(decodeString("").intern()).append(this.code).append(decodeString("").intern()).append(this.size).append('}').toString();
   }
}
