package cn.jiguang.s;

import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 对一些 key
 * 做个base64
 */
public final class KeyUtils {

    public static List<String> list1 = new ArrayList<String>();

    public static List<String> list6 = new ArrayList<String>();

    public static List<String> list7 = new ArrayList<String>();

    public static List<String> list8 = new ArrayList<String>();

    public static List<String> list9 = new ArrayList<String>();

    /**
     * Concatenation of list9, list1, list7, list6 and list8 in that order; get does not read it.
     */
    public static List<String> all = new ArrayList<String>();


    static {
        String cap = deobfuscate("").intern();

        // With an empty payload all six lists stay empty, and get then returns "" for every call.
        if (!TextUtils.isEmpty(cap)) {
            cap = new String(Base64.decode(cap, Base64.NO_WRAP));

            String[] arr = cap.split(deobfuscate("").intern());

            // 遍历。然后不同分割符
            for (String str : arr) {
                // 按分割符拆分
                String[] tmp = str.split(deobfuscate("").intern());

                List<String> list;

                if (tmp[0].equals(deobfuscate("").intern())) {
                    list = list1;
                } else if (tmp[0].equals(deobfuscate("").intern())) {
                    list = list6;
                } else if (tmp[0].equals(deobfuscate("").intern())) {
                    list = list7;
                } else if (tmp[0].equals(deobfuscate("").intern())) {
                    list = list8;
                } else if (tmp[0].equals(deobfuscate("").intern())) {
                    list = list9;
                } else {
                    // Records with an unrecognised tag are skipped instead of failing the load.
                    continue;
                }
                list.addAll(Arrays.asList(tmp[1].split(deobfuscate("").intern())));
            }

            // 合并
            all.addAll(list9);
            all.addAll(list1);
            all.addAll(list7);
            all.addAll(list6);
            all.addAll(list8);
        }

    }

    /**
     * Group numbers map to lists as 0 list1, 1 list7, 2 list8, 3 list6, 4 list9. An unknown group,
     * or an arrIndex at or past that list's size, returns "". For example, get(1, 2) returns ""
     * when list7 has two entries.
     */
    public static String get(int index, int arrIndex){
        switch (index) {
            case 1:
                return arrIndex >= list7.size() ? "" : list7.get(arrIndex);
            case 2:
                return arrIndex >= list8.size() ? "" : list8.get(arrIndex);
            case 3:
                return arrIndex >= list6.size() ? "" : list6.get(arrIndex);
            case 4:
                return arrIndex >= list9.size() ? "" : list9.get(arrIndex);
            case 0:
                return arrIndex >= list1.size() ? "" : list1.get(arrIndex);
        }
        return "";
    }

    /**
     * 按位置循环使用不同的异或值 / 取反还原字符串
     */
    private static String deobfuscate(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            // Position modulo 4 picks the step: indexes 0 to 2 are XORed with their own constant,
            // index 3 is bit-inverted, and the cycle restarts at index 4. The char cast keeps only
            // the low 16 bits of each result.
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x45748));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x587fe0c6));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0xb8f58ca0));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~cs[i]);
                        break;
                    }
            }
        }
        return builder.toString();
    }
}
