/*
 * Calls public methods by name through java.lang.reflect. Both entry points first check that the
 * number of arguments equals the number of parameter types, treating a null array as zero.
 * invokeStatic declares its failures as checked exceptions, while invokeMethod rethrows any
 * failure unchanged, without declaring it, through sneakyThrow.
 */
package cn.jpush.android.io;

import java.lang.reflect.Method;

public class ReflectUtils {
    /**
     * getMethod finds only public methods, including inherited ones; cls is passed as the
     * receiver, which Method.invoke ignores for static methods.
     */
    public static Object invokeStatic(Class<?> cls, String str, Object[] objArr, Class[] clsArr)
            throws Exception {
        checkNotNull(cls);
        checkArgCount(clsArr, objArr);
        return cls.getMethod(str, clsArr).invoke(cls, objArr);
    }

    public static Object invokeMethod(
            Object obj, String str, Class[] parameterTypes, Object[] args) {
        try {
            if ((args != null ? args.length : 0)
                    != (parameterTypes != null ? parameterTypes.length : 0)) {
                throw new IllegalArgumentException(decodeString("").intern());
            }
            Method method = obj.getClass().getMethod(str, parameterTypes);
            // Accessibility is turned on only for the call and restored afterwards, even when
            // invoke throws, because the exception is held until the flag is reset.
            boolean isAccessible = method.isAccessible();
            if (!isAccessible) {
                method.setAccessible(true);
            }
            Exception e = null;
            Object obj2 = null;
            try {
                obj2 = method.invoke(obj, args);
            } catch (Exception e2) {
                e = e2;
            }
            if (!isAccessible) {
                method.setAccessible(false);
            }
            if (e != null) {
                throw e;
            }
            return obj2;
        } catch (Throwable th) {
            // Any failure, including a NullPointerException for a null obj or
            // NoSuchMethodException, reaches the caller as the original throwable.
            throw sneakyThrow(th);
        }
    }

    private static void checkNotNull(Object obj) throws Exception {
        if (obj == null) {
            throw new Exception(decodeString("").intern());
        }
    }

    /**
     * A null array counts as zero entries, so null and an empty array are treated the same.
     */
    private static void checkArgCount(Class<?>[] clsArr, Object[] objArr) throws Exception {
        int i;
        int length = objArr != null ? objArr.length : 0;
        if (clsArr != null) {
            i = clsArr.length;
        } else {
            i = 0;
        }
        if (length != i) {
            throw new Exception(decodeString("").intern());
        }
    }

    private static String decodeString(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x25f8b));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x56a13922));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x46eb0a1a));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
