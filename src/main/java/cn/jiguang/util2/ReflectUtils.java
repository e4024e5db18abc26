/*
 * Calls public methods by name through reflection, either on a class for static methods or on an
 * object for instance methods. Both paths first reject a null target and a mismatch between
 * argument count and parameter type count. They then resolve the method with getMethod, which also
 * finds inherited public methods. invokeStatic rethrows any failure unchecked through rethrow,
 * while invokeInstance declares Exception and lets it propagate.
 */
package cn.jiguang.util2;

import java.lang.reflect.Method;

public final class ReflectUtils {

    /**
     * Passes the class as the receiver, which Method.invoke ignores for static methods. Exceptions
     * thrown by the target method arrive wrapped in InvocationTargetException.
     */
    public static Object invokeStatic(Class<?> object, String methodName, Object[] methodIn,
            Class[] mParameterTypes) {
        Object object1;
        try {
            checkNotNull(object);
            checkArgs(mParameterTypes, methodIn);
            Class<?> c = object;
            Method m = c.getMethod(methodName, mParameterTypes);
            object1 = m.invoke(object, methodIn);
        } catch (Throwable th) {
            throw rethrow(th);
        }
        return object1;
    }

    public static Object invokeInstance(Object object, String methodName, Object[] methodIn,
            Class[] mParameterTypes) throws Exception {
        checkNotNull(object);
        checkArgs(mParameterTypes, methodIn);
        Class<?> c = object.getClass();
        Method m = c.getMethod(methodName, mParameterTypes);
        return m.invoke(object, methodIn);
    }

    private static void checkNotNull(Object object) throws Exception {
        if (object == null) {
            throw new Exception(decode("").intern());
        }
    }

    /**
     * Treats a null array as length zero, so (null, new Object[0]) passes but (new
     * Class[]{int.class}, null) throws. Null for both arrays therefore lets a no-argument method
     * be called.
     */
    private static void checkArgs(Class<?>[] mParameterTypes, Object[] methodIn) throws Exception {
        final int pl = methodIn != null ? methodIn.length : 0;
        final int tl = mParameterTypes != null ? mParameterTypes.length : 0;
        if (pl != tl) {
            throw new Exception(decode("").intern());
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }

    private static String decode(String src) {
        StringBuilder sb = new StringBuilder();
        final char[] charArray = src.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ (int) 0x2d701));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ (int) 0x56cbe4c4));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ (int) 0xe2324b4d));
                    break;
                default:
                    sb.append((char) (~charArray[i]));
            }
        }
        return sb.toString();
    }
}
