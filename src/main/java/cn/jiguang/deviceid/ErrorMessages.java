/*
 * Maps a login reply status code to a log text; unlisted codes give "status " and the number, e.g.
 * "status 7".
 */
package cn.jiguang.deviceid;

/**
 * 登录应答状态码的说明文字（用于日志）
 */
public final class ErrorMessages {

    public static String getMessage(int code) {
        switch (code) {
            case 0:
                return "ok";
            case 108:
                return "108: unknown juid, register again";
            default:
                return "status " + code;
        }
    }
}
