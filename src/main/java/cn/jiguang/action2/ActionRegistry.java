/*
 * Keeps static tables that map a type key to an ActionDispatcher, a JAction and a JActionExtra.
 * registerAction and registerActionExtra follow one flow. The first registration of a type creates
 * a dispatcher and reports the type to JCoreManager under ActionDispatcher's class name. The named
 * class is then built by reflection and stored if it has the expected interface. getAction and
 * getActionExtra read the tables back and return null for unknown types.
 */
package cn.jiguang.action2;

import android.text.TextUtils;

import cn.jiguang.api.JAction;
import cn.jiguang.api.JActionExtra;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.log.Logger2;

import java.util.HashMap;

public final class ActionRegistry {


    /**
     * One dispatcher per type key, created by whichever register method sees the type first, so
     * JCoreManager is told about each type once.
     */
    public static HashMap<String, ActionDispatcher> receivers = new HashMap<>();

    /**
     * Read without the lock in getInstance; volatile makes the double-checked creation publish a
     * fully built object.
     */
    private static volatile ActionRegistry instance;

    public static JAction getAction(String className) {
        if (actions.containsKey(className)) {
            return actions.get(className);
        }
        return null;
    }

    public static HashMap<String, JAction> actions = new HashMap<>();

    public static JActionExtra getActionExtra(String className) {
        if (actionExtras.containsKey(className)) {
            return actionExtras.get(className);
        }
        return null;
    }

    public static ActionRegistry getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ActionRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * An empty className returns before anything is recorded, so the type gets no dispatcher
     * either. A type that already has an action keeps it, even when a different className is
     * passed.
     */
    public static void registerAction(String type, String className) {

        Logger2.verbose(decodeString("").intern(), new StringBuilder(decodeString("").intern()).append(type).append(decodeString("").intern()).append(className).toString());
        if (TextUtils.isEmpty(className)) {
            return;
        }
        if (!receivers.containsKey(type)) {
            ActionDispatcher dispatcher = new ActionDispatcher();
            JCoreManager.addDispatchAction(type, ActionDispatcher.class.getCanonicalName());
            receivers.put(type, dispatcher);
        }
        if (!actions.containsKey(type)) {
            try {
                Class<?> cls = Class.forName(className);
                // Needs a no-argument constructor. Any failure, such as a missing class or a
                // throwing constructor, is logged and leaves the slot empty, so a later call can
                // try again.
                Object obj = cls.newInstance();
                if (obj instanceof JAction) {
                    actions.put(type, (JAction) obj);
                }
            } catch (Throwable e) {
                Logger2.info(decodeString("").intern(), new StringBuilder(decodeString("").intern()).append(className).append(decodeString("").intern()).append(e).toString());
            }
        }
    }

    /**
     * Static fields are set up before any static method runs, so lock exists before getInstance
     * first uses it.
     */
    private static final Object lock = new Object();

    private ActionRegistry() {
    }

    public static HashMap<String, JActionExtra> actionExtras = new HashMap<>();

    public static void registerActionExtra(String type, String className) {
        Logger2.verbose(decodeString("").intern(), new StringBuilder(decodeString("").intern()).append(type).append(decodeString("").intern()).append(className).toString());
        if (TextUtils.isEmpty(className)) {
            return;
        }
        if (!receivers.containsKey(type)) {
            ActionDispatcher dispatcher = new ActionDispatcher();
            JCoreManager.addDispatchAction(type, ActionDispatcher.class.getCanonicalName());
            receivers.put(type, dispatcher);
        }
        if (!actionExtras.containsKey(type)) {
            try {
                Class<?> cls = Class.forName(className);
                Object obj = cls.newInstance();
                if (obj instanceof JActionExtra) {
                    actionExtras.put(type, (JActionExtra) obj);
                }
            } catch (Throwable e) {
                Logger2.info(decodeString("").intern(), new StringBuilder(decodeString("").intern()).append(className).append(decodeString("").intern()).append(e).toString());
            }
        }

    }

    // 解码混淆过的字符串常量
    private static String decodeString(String cipherText) {
        // Each char is transformed by its index modulo 4: positions 0 to 2 are XORed with a fixed
        // constant and cut to 16 bits, and position 3 is bitwise complemented, so the output is as
        // long as the input.
        StringBuilder sb = new StringBuilder();
        char[] chars = cipherText.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x44208));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x5873ffa0));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x87960497));
                    break;
                default:
                    sb.append((char) (~chars[i]));
            }
        }
        return sb.toString();
    }
}
