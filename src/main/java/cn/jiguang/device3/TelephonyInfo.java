package cn.jiguang.device3;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jiguang.data.DeviceInfo;
import cn.jiguang.internal.JConstants;
import cn.jiguang.util.XorDecoder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class TelephonyInfo {

    // Last strategy that worked: 0 = not chosen yet, 1..4 = reflection variant
    private static int strategy = 0;
    public static final byte[] key = new byte[]{};

    private static int resolveMappedIndex(int index) {
        int result = index;
        try {
            Class<?> targetClass = Class.forName(decodeString("").intern());
            Method method = targetClass.getDeclaredMethod(decodeString("").intern(), Integer.TYPE);
            method.setAccessible(true);
            int[] values = (int[]) method.invoke((Object) null, index);
            if (values.length > 0) {
                result = values[0];
            }
        } catch (Throwable e) {
        }
        return result;
    }

    private static int getEntryCount(TelephonyManager manager) {
        int count = -1;
        try {
            Method method = manager.getClass().getMethod(decodeString("").intern());
            count = (Integer) method.invoke(manager);
        } catch (Throwable e) {
        }

        return count;
    }

    public static ArrayList<DeviceInfo> getTelephonyInfo(Context ctx) {
        if (JConstants.isAndroidQ(ctx, false, decodeString("").intern())) {
            return null;
        } else {
            ArrayList<DeviceInfo> result;
            if ((strategy == 0 || strategy == 1) && isMethodAvailable()) {
                strategy = 1;
                result = collectWithMethods(ctx);
            } else if ((strategy == 0 || strategy == 2) && hasEnabledFlagField(ctx)) {
                strategy = 2;
                result = collectByFieldIndexes(ctx);
            } else if ((strategy == 0 || strategy == 3) && hasServiceMethods(ctx)) {
                strategy = 3;
                result = collectForTwoSlots(ctx);
            } else if ((strategy == 0 || strategy == 4) && isSlotMethodAvailable(ctx)) {
                strategy = 4;
                result = collectBySubscriber(ctx);
            } else {
                strategy = 1;
                result = collectWithMethods(ctx);
            }

            return result;
        }
    }

    private static boolean isMethodAvailable() {
        boolean available = false;
        try {
            Method method = TelephonyManager.class.getMethod(decodeString("").intern());
            if (method != null) {
                available = true;
            }
        } catch (Throwable e) {
        }

        return available;
    }

    private static ArrayList<DeviceInfo> collectWithMethods(Context ctx) {
        ArrayList<DeviceInfo> list = new ArrayList<>();
        try {
            TelephonyManager manager = (TelephonyManager) ctx.getSystemService(decodeString("").intern());
            int count = getEntryCount(manager);
            if (count > 0) {
                try {
                    Method idMethod = manager.getClass().getDeclaredMethod(decodeString("").intern(), Integer.TYPE);
                    idMethod.setAccessible(true);
                    Method modelMethod = manager.getClass().getDeclaredMethod(decodeString("").intern(), Integer.TYPE);
                    modelMethod.setAccessible(true);
                    Method nameMethod = manager.getClass().getDeclaredMethod(XorDecoder.decodeToString(key), Integer.TYPE);
                    nameMethod.setAccessible(true);

                    for (int i = 0; i < count; ++i) {
                        int mappedIndex = resolveMappedIndex(i);
                        DeviceInfo info = new DeviceInfo();

                        try {
                            info.deviceId = DeviceInfo2.filterDeviceId((String) idMethod.invoke(manager, i));
                            info.deviceModel = (String) modelMethod.invoke(manager, mappedIndex);
                            info.deviceName = (String) nameMethod.invoke(manager, mappedIndex);
                        } catch (Throwable e) {
                        }

                        list.add(info);
                    }
                } catch (Throwable e) {
                    list.clear();
                }
            }
        } catch (Throwable e) {
            list.clear();
        }

        return list;
    }

    private static ArrayList<Integer> findMatchingFieldIndexes(TelephonyManager manager) {
        ArrayList<Integer> indexes = new ArrayList<>();
        try {
            Field[] fields = TelephonyManager.class.getDeclaredFields();
            int length = fields.length;
            int index = 0;

            for (int i = 0; i < length; ++i) {
                Field field = fields[i];
                field.setAccessible(true);
                String typeName = field.getType().getName();
                if (TextUtils.equals(typeName, decodeString("").intern()) && field.get(manager) != null) {
                    indexes.add(index);
                    ++index;
                }
            }
        } catch (Throwable e) {
            indexes.clear();
            indexes.add(0);
            indexes.add(1);
        }

        return indexes;
    }

    private static boolean hasEnabledFlagField(Context ctx) {
        try {
            TelephonyManager manager = (TelephonyManager) ctx.getSystemService(decodeString("").intern());
            findMatchingFieldIndexes(manager);
            Method firstMethod = TelephonyManager.class.getDeclaredMethod(decodeString("").intern(), Integer.TYPE);
            Method secondMethod = TelephonyManager.class.getDeclaredMethod(decodeString("").intern(), Integer.TYPE);
            Method thirdMethod = TelephonyManager.class.getDeclaredMethod(decodeString("").intern(), Integer.TYPE);
            Field flagField = TelephonyManager.class.getDeclaredField(decodeString("").intern());
            if (firstMethod != null && secondMethod != null && thirdMethod != null && flagField != null) {
                flagField.setAccessible(true);
                boolean enabled = (Boolean) flagField.get((Object) null);
                if (enabled) {
                    return true;
                }
            }
        } catch (Throwable e) {
        }

        return false;
    }

    private static ArrayList<DeviceInfo> collectByFieldIndexes(Context ctx) {
        ArrayList<DeviceInfo> list = new ArrayList<>();
        try {
            TelephonyManager manager = (TelephonyManager) ctx.getSystemService(decodeString("").intern());
            Method nameMethod = TelephonyManager.class.getDeclaredMethod(decodeString("").intern(), Integer.TYPE);
            Method idMethod = TelephonyManager.class.getDeclaredMethod(decodeString("").intern(), Integer.TYPE);
            Method modelMethod = TelephonyManager.class.getDeclaredMethod(decodeString("").intern(), Integer.TYPE);
            ArrayList<Integer> indexes = findMatchingFieldIndexes(manager);

            for (int i = 0; i < indexes.size(); ++i) {
                DeviceInfo info = new DeviceInfo();

                try {
                    int index = indexes.get(i);
                    info.deviceName = (String) nameMethod.invoke(manager, index);
                    info.deviceId = DeviceInfo2.filterDeviceId((String) idMethod.invoke(manager, index));
                    info.deviceModel = (String) modelMethod.invoke(manager, index);
                } catch (Throwable e) {
                }

                list.add(info);
            }
        } catch (Throwable e) {
            list = null;
        }

        return list;
    }

    private static boolean hasServiceMethods(Context ctx) {
        try {
            Class<?> serviceClass = Class.forName(decodeString("").intern());
            Object service = ctx.getSystemService(decodeString("").intern());
            Method idMethod = serviceClass.getMethod(decodeString("").intern(), Integer.TYPE);
            Method nameMethod = serviceClass.getMethod(decodeString("").intern(), Integer.TYPE);
            if (service != null && idMethod != null && nameMethod != null) {
                return true;
            }
        } catch (Throwable e) {
        }

        return false;
    }

    private static ArrayList<DeviceInfo> collectForTwoSlots(Context ctx) {
        ArrayList<DeviceInfo> list = new ArrayList<>();
        try {
            Class<?> serviceClass = Class.forName(decodeString("").intern());
            Object service = ctx.getSystemService(decodeString("").intern());
            Method idMethod = serviceClass.getMethod(decodeString("").intern(), Integer.TYPE);
            Method nameMethod = serviceClass.getMethod(decodeString("").intern(), Integer.TYPE);
            DeviceInfo first = new DeviceInfo();

            try {
                first.deviceId = DeviceInfo2.filterDeviceId((String) idMethod.invoke(service, 0));
                first.deviceName = (String) nameMethod.invoke(service, 0);
            } catch (Throwable e) {
            }

            list.add(first);
            DeviceInfo second = new DeviceInfo();

            try {
                second.deviceId = DeviceInfo2.filterDeviceId((String) idMethod.invoke(service, 1));
                second.deviceName = (String) nameMethod.invoke(service, 1);
            } catch (Throwable e) {
            }

            list.add(second);
        } catch (Throwable e) {
            list = null;
        }

        return list;
    }

    private static boolean isSlotMethodAvailable(Context ctx) {
        try {
            Class serviceNameClass = Class.forName(decodeString("").intern());
            Method method = serviceNameClass.getMethod(decodeString("").intern(), String.class, Integer.TYPE);
            Object baseName = decodeString("").intern();
            String serviceName = (String) method.invoke(serviceNameClass, baseName, 1);
            TelephonyManager manager = (TelephonyManager) ctx.getSystemService(serviceName);
            if (method != null && serviceName != null && manager != null) {
                return true;
            }
        } catch (Throwable e) {
        }

        return false;
    }

    private static ArrayList<DeviceInfo> collectBySubscriber(Context ctx) {
        String baseName = decodeString("").intern();
        ArrayList<DeviceInfo> list = new ArrayList<>();
        try {
            Class serviceNameClass = Class.forName(decodeString("").intern());
            Method method = serviceNameClass.getMethod(decodeString("").intern(), String.class, Integer.TYPE);
            String secondName = (String) method.invoke(serviceNameClass, baseName, 1);
            TelephonyManager secondManager = (TelephonyManager) ctx.getSystemService(secondName);
            TelephonyManager firstManager = (TelephonyManager) ctx.getSystemService(baseName);
            DeviceInfo first = new DeviceInfo();

            try {
                first.deviceName = firstManager.getSubscriberId();
                first.deviceId = firstManager.getDeviceId();
                first.deviceModel = firstManager.getSimSerialNumber();
            } catch (Throwable e) {
            }

            list.add(first);
            DeviceInfo second = new DeviceInfo();

            try {
                second.deviceName = secondManager.getSubscriberId();
                second.deviceId = secondManager.getDeviceId();
                second.deviceModel = secondManager.getSimSerialNumber();
            } catch (Throwable e) {
            }

            list.add(second);
        } catch (Throwable e) {
            list = null;
        }

        return list;
    }

    // Reverses the per-position XOR/complement applied to embedded strings
    private static String decodeString(String encoded) {
        StringBuilder builder = new StringBuilder();
        char[] chars = encoded.toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x42a3d));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5870f2ee));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x842c5a38));
                    break;
                default:
                    builder.append((char) (~chars[i]));
            }
        }

        return builder.toString();
    }
}
