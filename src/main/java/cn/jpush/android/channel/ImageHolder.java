/*
 * Mutable holder that pairs a Bitmap with a caller-supplied tag, a size, an integer state and a
 * request code. Each accessor reads or writes exactly one field, with no validation or side
 * effects.
 */
package cn.jpush.android.channel;

import android.graphics.Bitmap;

public class ImageHolder {
    private static String decodeString(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0: {
                    builder.append((char) (cs[i] ^ 0x35674));
                    break;
                }
                case 1: {
                    builder.append((char) (cs[i] ^ 0x581f187a));
                    break;
                }
                case 2: {
                    builder.append((char) (cs[i] ^ 0x1f551020));
                    break;
                }
                default: {
                    builder.append((char) ~cs[i]);
                }
            }
        }
        return builder.toString();
    }
    /**
     * Any object. It is stored and returned by reference, not copied.
     */
    private Object tag;
    private int size;
    private Bitmap bitmap;
    /**
     * Starts at 0. setState accepts any int without checking it.
     */
    private int state = 0;

    /**
     * Defaults to 0 until setRequestCode is called.
     */
    private int requestCode;

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSize() {
        return size;
    }

    public int getState() {
        return state;
    }
}
