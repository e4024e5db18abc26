package cn.jiguang.device;

/** The report server's public key (Base64), kept hidden like the SDK's other strings. */
public final class Base64Strings {

    private static final String publicKey = "";

    public static String decodeString() {
        return publicKey;
    }
}
