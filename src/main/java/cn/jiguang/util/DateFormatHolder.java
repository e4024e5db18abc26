/*
 * Gives each thread its own SimpleDateFormat for one pattern, because that class is not safe to
 * share between threads; DateGzipUtils keeps one holder per pattern.
 */
package cn.jiguang.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

final class DateFormatHolder extends ThreadLocal {
    private String pattern;

    DateFormatHolder(String pattern) {
        this.pattern = pattern;
    }

    private static String decode(String encoded) {
        StringBuilder builder = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x46fac));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x588c316d));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xea7ed489));
                    break;
                default:
                    builder.append((char) (~chars[i]));
                    break;
            }
        }
        return builder.toString();
    }

    @Override
    protected final Object initialValue() {
        // Runs once per thread on that thread's first get; the English locale keeps month and day
        // names fixed whatever the default locale is.
        return new SimpleDateFormat(this.pattern, Locale.ENGLISH);
    }
}
