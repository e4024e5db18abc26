/*
 * Bridges Java callers to a native library: the first static block loads the library when the
 * class initializes, and the second builds the single shared instance that getInstance returns.
 * isEnabled asks the native method c about a tid. dispatch sends calls through ProtocolHandler
 * together with the static mContext, which must be set before any dispatch.
 */
package cn.jiguang.dy;

import android.content.Context;

import cn.jiguang.log.Logger2;

public class Protocol {
   public static final String soName = "jcore226";
   static  {
      // Throwable is caught so a failed load is logged instead of aborting class initialization; a
      // later call to c would then throw UnsatisfiedLinkError.
      try {
         System.loadLibrary(decodeString("").intern());
      } catch (Throwable e) {
         Logger2.error(decodeString("").intern(), decodeString("").intern() + e);
      }
   }
   public static Context mContext;
   private static final String TAG = "Protocol";

   public Protocol() {
   }

   public native boolean c(int tid);


   public static Protocol getInstance() {
      return instance;
   }

   public static Object dispatch(int tid, int cmd, Object data) {
      return ProtocolHandler.handle(mContext, tid, cmd, data);
   }

   public static boolean isEnabled(int tid) {
      return getInstance().c(tid);
   }

   /**
    * Maps each char by its position: index mod 4 picks one of three XOR constants, or a bitwise
    * NOT for every fourth char, and the cast to char keeps only the low 16 bits.
    */
   private static String decodeString(String str) {
      StringBuilder stringBuilder = new StringBuilder();
      char[] charArray = str.toCharArray();
      for (int i = 0; i < charArray.length; i++) {
         switch (i % 4) {
            case 0:
               stringBuilder.append(((char) (charArray[i] ^ 0x1aa0d)));
               break;
            case 1:
               stringBuilder.append(((char) (charArray[i] ^ 0x565c82b9)));
               break;
            case 2:
               stringBuilder.append(((char) (charArray[i] ^ 0xf00fdf3c)));
               break;
            default:
               stringBuilder.append(((char) (~charArray[i])));
               break;
         }
      }
      return stringBuilder.toString();
   }

   static  {
      // Runs after the first static block; the later declaration of instance has no initializer,
      // so it does not reset this value.
      instance = new Protocol();
   }

   private static Protocol instance;
}
