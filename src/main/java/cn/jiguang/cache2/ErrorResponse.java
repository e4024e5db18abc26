/*
 * Exception that carries a numeric error code beside its message. toString puts the code before
 * the localized message. Because the class does not override getLocalizedMessage, that is the
 * message passed to the constructor.
 */
package cn.jiguang.cache2;

public final class ErrorResponse extends Exception {

    /**
     * Fixed at construction and readable directly by callers, without parsing the message.
     */
    public final int code;

    public ErrorResponse(int code, String message) {
        super(message);
        this.code = code;
    }

    @Override
    public final String toString() {
        return decode("").intern() + this.code + decode("").intern() + this.getLocalizedMessage();
    }

    /**
     * Each char at index i is XORed with a constant chosen by i % 4, or complemented when i % 4 is
     * 3. Only the low 16 bits of each constant affect the result.
     */
    private static String decode(String text) {
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            switch (i % 4) {
            case 0:
                builder.append((char) (chars[i] ^ 0x46091));
                break;
            case 1:
                builder.append((char) (chars[i] ^ 0x5880d847));
                break;
            case 2:
                builder.append((char) (chars[i] ^ 0xba737056));
                break;
            default:
                builder.append((char) ~chars[i]);
            }
        }

        return builder.toString();
    }
}
