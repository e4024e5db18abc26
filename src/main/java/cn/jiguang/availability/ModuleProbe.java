/*
 * Records once, in a lazily created shared instance, whether each of eight classes can be loaded
 * on the classpath, and exposes the first two results. The first getInstance call runs the
 * constructor, which calls every probe in turn and stores each answer in its own boolean field.
 * Every probe builds a log tag and message prefix by passing an encoded literal through decode,
 * also decodes the class name it tries with Class.forName, and reports through Logger2.verbose.
 * After construction the flags are only read, so the getters need no locking.
 */
package cn.jiguang.availability;

import cn.jiguang.log.Logger2;

public final class ModuleProbe {
    /**
     * Declared volatile so that a thread seeing a non-null reference also sees the flags the
     * constructor wrote, which the unlocked first check in getInstance depends on.
     */
    private static volatile ModuleProbe instance;
    private static final Object LOCK = new Object();
    /**
     * All eight flags start false and are assigned only in the constructor, so a probe that never
     * sets its flag to true leaves it false.
     */
    private boolean available1 = false;
    private boolean available2 = false;
    private boolean available3 = false;
    private boolean available4 = false;
    private boolean available5 = false;
    private boolean available6 = false;
    private boolean available7 = false;
    private boolean available8 = false;

    // Each probe checks whether an optional class can be loaded on the classpath.
    private ModuleProbe() {
        // Probes run in numeric order, 1 to 8, whatever their order of declaration below, so log
        // lines appear in that order on the first getInstance call.
        available1 = probeClass1();
        available2 = probeClass2();
        available3 = probeClass3();
        available4 = probeClass4();
        available5 = probeClass5();
        available6 = probeClass6();
        available7 = probeClass7();
        available8 = probeClass8();
    }

    public static ModuleProbe getInstance() {
        // This unlocked check lets every call after the first return without taking the lock.
        if (instance == null) {
            synchronized (LOCK) {
                // Checked again under the lock so that two threads that both saw null do not each
                // build an instance and run the probes twice.
                if (instance == null) {
                    instance = new ModuleProbe();
                }
            }
        }
        return instance;
    }

    /**
     * Every probe follows the same steps: decode a message prefix and a tag, try to load one class
     * by name, and return whether that succeeded. All eight use the same tag literal, so their log
     * lines share one tag.
     */
    private static boolean probeClass1() {
        String str = decode("\uc319\u720d\u2ef5\uff93\uc305\u7219\u2ecc\uff91\uc33a\u720e\u2ed0\uff8c\uc318\u722d\u2ee1\uffb4\uc34a").intern();
        String str2 = decode("\uc33a\u723d\u2ec9\uff96\uc315\u7210\u2ed1\uff8c\uc338\u721b\u2ec9\uff8f\uc315\u720c").intern();
        boolean z = false;
        try {
            // Class.forName with only a name also initializes the class it finds. Only
            // ClassNotFoundException is caught, so an error from that class's static initializer
            // propagates out of the constructor and getInstance, leaving instance null so a later
            // call probes again.
            Class.forName(decode("\uc313\u7210\u2e8b\uff95\uc300\u720b\u2ed6\uff97\uc35e\u721f\u2ecb\uff9b\uc302\u7211\u2ecc\uff9b\uc35e\u721f\u2ed5\uff96\uc35e\u7234\u2ef5\uff8a\uc303\u7216\u2eec\uff91\uc304\u721b\u2ed7\uff99\uc311\u721d\u2ec0").intern());
            // Reached only when the load returned without throwing.
            z = true;
        } catch (ClassNotFoundException e) {
            // On failure the exception message is logged here and the false result is logged again
            // below, so a missing class gives two log lines and a present one gives one.
            Logger2.verbose(str2, new StringBuilder(str).append(e.getMessage()).toString());
        }
        Logger2.verbose(str2, new StringBuilder(str).append(z).toString());
        return z;
    }

    /**
     * Like probeClass1, but with its own message prefix and class name.
     */
    private static boolean probeClass2() {
        String str = decode("\uc319\u720d\u2ef5\uff93\uc305\u7219\u2ecc\uff91\uc33a\u7233\u2ec0\uff8c\uc303\u721f\u2ec2\uff9a\uc323\u723a\u2eee\uffc5").intern();
        String str2 = decode("\uc33a\u723d\u2ec9\uff96\uc315\u7210\u2ed1\uff8c\uc338\u721b\u2ec9\uff8f\uc315\u720c").intern();
        boolean z = false;
        try {
            Class.forName(decode("\uc313\u7210\u2e8b\uff95\uc300\u720b\u2ed6\uff97\uc35e\u7217\u2ec8\uffd1\uc311\u7210\u2ec1\uff8d\uc31f\u7217\u2ec1\uffd1\uc311\u720e\u2ecc\uffd1\uc33a\u7233\u2ec0\uff8c\uc303\u721f\u2ec2\uff9a\uc333\u7212\u2ecc\uff9a\uc31e\u720a").intern());
            z = true;
        } catch (ClassNotFoundException e) {
            Logger2.verbose(str2, new StringBuilder(str).append(e.getMessage()).toString());
        }
        Logger2.verbose(str2, new StringBuilder(str).append(z).toString());
        return z;
    }

    /**
     * Same load-and-log steps as the other probes, with its own prefix and class name.
     */
    private static boolean probeClass3() {
        String str = decode("\uc319\u720d\u2ef5\uff93\uc305\u7219\u2ecc\uff91\uc33a\u721f\u2ecb\uff9e\uc31c\u7207\u2ed1\uff96\uc313\u720d\u2ef6\uffbb\uc33b\u7244").intern();
        String str2 = decode("\uc33a\u723d\u2ec9\uff96\uc315\u7210\u2ed1\uff8c\uc338\u721b\u2ec9\uff8f\uc315\u720c").intern();
        boolean z = false;
        try {
            Class.forName(decode("\uc313\u7210\u2e8b\uff95\uc319\u7219\u2ed0\uff9e\uc31e\u7219\u2e8b\uff9e\uc31e\u721f\u2ec9\uff86\uc304\u7217\u2ec6\uff8c\uc35e\u721f\u2ecb\uff9b\uc302\u7211\u2ecc\uff9b\uc35e\u721f\u2ed5\uff96\uc35e\u7234\u2ee4\uff91\uc311\u7212\u2edc\uff8b\uc319\u721d\u2ed6\uffb6\uc31e\u720a\u2ec0\uff8d\uc316\u721f\u2ec6\uff9a").intern());
            z = true;
        } catch (ClassNotFoundException e) {
            Logger2.verbose(str2, new StringBuilder(str).append(e.getMessage()).toString());
        }
        Logger2.verbose(str2, new StringBuilder(str).append(z).toString());
        return z;
    }

    /**
     * Same load-and-log steps as the other probes, with its own prefix and class name.
     */
    private static boolean probeClass4() {
        String str = decode("\uc319\u720d\u2ef5\uff93\uc305\u7219\u2ecc\uff91\uc33a\u720d\u2ecd\uff9e\uc302\u721b\u2ef6\uffbb\uc33b\u7244").intern();
        String str2 = decode("\uc33a\u723d\u2ec9\uff96\uc315\u7210\u2ed1\uff8c\uc338\u721b\u2ec9\uff8f\uc315\u720c").intern();
        boolean z = false;
        try {
            Class.forName(decode("\uc313\u7210\u2e8b\uff95\uc319\u7219\u2ed0\uff9e\uc31e\u7219\u2e8b\uff8c\uc318\u721f\u2ed7\uff9a\uc35e\u721f\u2ecb\uff9b\uc302\u7211\u2ecc\uff9b\uc35e\u721f\u2ed5\uff96\uc35e\u7234\u2ef6\uff97\uc311\u720c\u2ec0\uffb6\uc31e\u720a\u2ec0\uff8d\uc316\u721f\u2ec6\uff9a").intern());
            z = true;
        } catch (ClassNotFoundException e) {
            Logger2.verbose(str2, new StringBuilder(str).append(e.getMessage()).toString());
        }
        Logger2.verbose(str2, new StringBuilder(str).append(z).toString());
        return z;
    }

    /**
     * Same load-and-log steps as the other probes, with its own prefix and class name.
     */
    private static boolean probeClass5() {
        String str = decode("\uc319\u720d\u2ef5\uff93\uc305\u7219\u2ecc\uff91\uc33a\u722d\u2ed6\uff8f\uc323\u723a\u2eee\uffc5").intern();
        String str2 = decode("\uc33a\u723d\u2ec9\uff96\uc315\u7210\u2ed1\uff8c\uc338\u721b\u2ec9\uff8f\uc315\u720c").intern();
        boolean z = false;
        try {
            Class.forName(decode("\uc313\u7210\u2e8b\uff95\uc319\u7219\u2ed0\uff9e\uc31e\u7219\u2e8b\uff9e\uc314\u720d\u2ec1\uff94\uc35e\u721f\u2ed5\uff96\uc35e\u7234\u2ef6\uffac\uc320\u7237\u2ecb\uff8b\uc315\u720c\u2ec3\uff9e\uc313\u721b").intern());
            z = true;
        } catch (ClassNotFoundException e) {
            Logger2.verbose(str2, new StringBuilder(str).append(e.getMessage()).toString());
        }
        Logger2.verbose(str2, new StringBuilder(str).append(z).toString());
        return z;
    }

    /**
     * Declared before probeClass6, but the constructor still calls it seventh, after probeClass6.
     */
    private static boolean probeClass7() {
        String str = decode("\uc319\u720d\u2ef5\uff93\uc305\u7219\u2ecc\uff91\uc33a\u723d\u2eca\uff92\uc31d\u7211\u2ecb\uffac\uc334\u7235\u2e9f").intern();
        String str2 = decode("\uc33a\u723d\u2ec9\uff96\uc315\u7210\u2ed1\uff8c\uc338\u721b\u2ec9\uff8f\uc315\u720c").intern();
        boolean z = false;
        try {
            Class.forName(decode("\uc313\u7210\u2e8b\uff95\uc319\u7219\u2ed0\uff9e\uc31e\u7219\u2e8b\uff97\uc35e\u721f").intern());
            z = true;
        } catch (ClassNotFoundException e) {
            Logger2.verbose(str2, new StringBuilder(str).append(e.getMessage()).toString());
        }
        Logger2.verbose(str2, new StringBuilder(str).append(z).toString());
        return z;
    }

    /**
     * Same load-and-log steps as the other probes, with its own prefix and class name.
     */
    private static boolean probeClass6() {
        String str = decode("\uc319\u720d\u2ef5\uff93\uc305\u7219\u2ecc\uff91\uc33a\u7228\u2ec0\uff8d\uc319\u7218\u2ecc\uff9c\uc311\u720a\u2ecc\uff90\uc31e\u722d\u2ee1\uffb4\uc34a").intern();
        String str2 = decode("\uc33a\u723d\u2ec9\uff96\uc315\u7210\u2ed1\uff8c\uc338\u721b\u2ec9\uff8f\uc315\u720c").intern();
        boolean z = false;
        try {
            Class.forName(decode("\uc313\u7210\u2e8b\uff95\uc319\u7219\u2ed0\uff9e\uc31e\u7219\u2e8b\uff89\uc315\u720c\u2ecc\uff99\uc309\u720d\u2ec1\uff94\uc35e\u721f\u2ed5\uff96\uc35e\u7234\u2ef3\uff9a\uc302\u7217\u2ec3\uff96\uc313\u721f\u2ed1\uff96\uc31f\u7210\u2eec\uff91\uc304\u721b\u2ed7\uff99\uc311\u721d\u2ec0").intern());
            z = true;
        } catch (ClassNotFoundException e) {
            Logger2.verbose(str2, new StringBuilder(str).append(e.getMessage()).toString());
        }
        Logger2.verbose(str2, new StringBuilder(str).append(z).toString());
        return z;
    }

    /**
     * Last probe the constructor calls; same load-and-log steps as the others.
     */
    private static boolean probeClass8() {
        String str = decode("\uc319\u720d\u2ef5\uff93\uc305\u7219\u2ecc\uff91\uc33a\u7233\u2ee9\uff96\uc31e\u7215\u2ef6\uffbb\uc33b\u7244").intern();
        String str2 = decode("\uc33a\u723d\u2ec9\uff96\uc315\u7210\u2ed1\uff8c\uc338\u721b\u2ec9\uff8f\uc315\u720c").intern();
        boolean z = false;
        try {
            Class.forName(decode("\uc313\u7210\u2e8b\uff95\uc319\u7219\u2ed0\uff9e\uc31e\u7219\u2e8b\uff95\uc31d\u7212\u2ecc\uff91\uc31b\u720d\u2ec1\uff94\uc35e\u721d\u2eca\uff8d\uc315\u7250\u2eef\uffb2\uc31c\u7217\u2ecb\uff94\uc339\u7210\u2ed1\uff9a\uc302\u7218\u2ec4\uff9c\uc315\u7237\u2ec8\uff8f\uc31c").intern());
            z = true;
        } catch (ClassNotFoundException e) {
            Logger2.verbose(str2, new StringBuilder(str).append(e.getMessage()).toString());
        }
        Logger2.verbose(str2, new StringBuilder(str).append(z).toString());
        return z;
    }

    // Decodes an obfuscated string by XOR-ing each char with a key chosen by its position.
    private static String decode(String str) {
        // The output has one char per input char, so an empty input gives an empty string.
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            // The key cycles every four positions: indexes 0, 4, 8 use the first key, 1, 5, 9 the
            // second, and so on.
            switch (i % 4) {
                case 0:
                    // The cast to char keeps only the low 16 bits of the XOR, so only the low 16
                    // bits of each key have any effect.
                    sb.append((char) (charArray[i] ^ 0x3c370));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x5848727e));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0xfda2ea5));
                    break;
                default:
                    // XOR with 65535 flips all 16 bits; for example, 0x0041 at index 3 becomes
                    // 0xFFBE. Because XOR undoes itself, running decode on its own output gives
                    // back the input.
                    sb.append((char) (charArray[i] ^ 65535));
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Returns the stored result of probeClass2 without probing again.
     */
    public final boolean getAvailable2() {
        return this.available2;
    }

    /**
     * Returns the stored result of probeClass1 without probing again.
     */
    public final boolean getAvailable1() {
        return this.available1;
    }

    /**
     * True when at least one of the first two classes loaded. Both operands are plain field reads,
     * so the short-circuit order has no side effect.
     */
    public final boolean isEitherAvailable() {
        return this.available2 || this.available1;
    }
}
