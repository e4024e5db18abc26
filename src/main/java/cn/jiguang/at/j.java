package cn.jiguang.at;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

final class j implements Runnable {
    private Context b_2;
    private String c_2;
    private Bundle d_2;
    final h a_3;

    public j(h host, Context context, String action, Bundle extras) {
        this.a_3 = host;
        this.b_2 = context;
        this.c_2 = action;
        this.d_2 = extras;
    }

    // Decodes an obfuscated literal: each char is XOR-ed or inverted depending on its position.
    private static String _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ(String input) {
        StringBuilder builder = new StringBuilder();
        char[] chars = input.toCharArray();
        int length = chars.length;

        for (int i = 0; i < length; ++i) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 329095));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 1508008786));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ -713665943));
                    break;
                default:
                    builder.append((char) (~chars[i]));
            }
        }

        return builder.toString();
    }

    @Override
    public final void run() {
        String action = _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern();
        String tag = _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern();
        String logTag = _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern();
        try {
            if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                if (this.a_3.a_3 == null) {
                    this.a_3.h();
                }
                return;
            }
            String separator2 = _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern();
            String separator1 = _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern();
            String targetIdKey = _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern();
            String commandCodeKey = _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern();
            String serviceTypeKey = _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern();
            String dataKey = _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern();
            String extraAction = _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern();
            String packetIdKey = _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern();
            if (this.c_2.equals(action) || this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()) || this.c_2.equals(extraAction)) {
                if (this.a_3.a_3 == null) {
                    cn.jiguang.an.d.b(logTag, _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern());
                    this.a_3.h();
                } else if (this.a_3.a_3.c() != null) {
                    byte[] byteArray = this.d_2.getByteArray(dataKey);
                    int serviceType = this.d_2.getInt(serviceTypeKey, -1);
                    int commandCode = this.d_2.getInt(commandCodeKey, -1);
                    long packetId = this.d_2.getLong(packetIdKey, -1L);
                    String targetId = this.d_2.getString(targetIdKey);
                    cn.jiguang.an.d.b(logTag, new StringBuilder(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(serviceType).append(separator1).append(commandCode).append(separator2).append(packetId).append(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(byteArray.length).toString());
                    if (serviceType >= 0 && commandCode >= 0 && packetId >= 0) {
                        if (this.c_2.equals(action)) {
                            n.a().a(this.b_2, packetId, serviceType, commandCode, byteArray, targetId);
                            return;
                        }
                        long extra;
                        if (this.c_2.equals(extraAction)) {
                            extra = this.d_2.getLong(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern(), 0L);
                            if (extra == 0L) {
                                cn.jiguang.an.d.f(logTag, _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern());
                                return;
                            }
                        } else {
                            extra = 0L;
                        }
                        byte[] packet = cn.jiguang.av.b.a(this.b_2, serviceType, commandCode, packetId, byteArray, extra);
                        h.a().c().c().a(packet);
                        return;
                    }
                }
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                if (this.d_2 != null) {
                    byte[] byteArray = this.d_2.getByteArray(dataKey);
                    int serviceType = this.d_2.getInt(serviceTypeKey, -1);
                    int commandCode = this.d_2.getInt(commandCodeKey, -1);
                    long packetId = this.d_2.getLong(packetIdKey, -1L);
                    String targetId = this.d_2.getString(targetIdKey);
                    long extra = this.d_2.getLong(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern());
                    cn.jiguang.an.d.b(logTag, new StringBuilder(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(serviceType).append(separator1).append(commandCode).append(separator2).append(packetId).append(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(byteArray.length).toString());
                    if (serviceType >= 0 && commandCode >= 0 && packetId >= 0 && !TextUtils.isEmpty(targetId)) {
                        n.a().a(this.b_2, packetId, serviceType, commandCode, byteArray, targetId, extra);
                    }
                }
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                h.access$6400(this.a_3);
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                cn.jiguang.an.d.c(logTag, new StringBuilder(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(cn.jiguang.d.a.b(this.b_2)).toString());
                b.a().a(this.b_2, 0, 0, cn.jiguang.d.a.b(this.b_2));
                d.a(this.b_2, _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern(), null);
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                h.access$7000(this.a_3);
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                h.access$3600(this.a_3, this.b_2);
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                h.access$6200(this.a_3, this.b_2);
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                f.a().a(this.b_2, false);
                this.a_3.a(this.d_2);
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                cn.jiguang.an.d.c(logTag, _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern());
                if (this.d_2 != null) {
                    int code = this.d_2.getInt(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern(), 0);
                    this.a_3.c_2 = code;
                    Context appContext = this.b_2;
                    String errCodeFail = cn.jiguang.ay.c.a(code);
                    cn.jiguang.an.d.i(tag, new StringBuilder(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(code).toString());
                    if (!TextUtils.isEmpty(errCodeFail)) {
                        cn.jiguang.an.d.g(tag, new StringBuilder(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(errCodeFail).toString());
                    }
                    b.a().a(appContext, 0, code, errCodeFail);
                    String appKey = cn.jiguang.am.a.a(appContext);
                    switch (code) {
                        case 11:
                            return;
                        case 1005:
                            cn.jiguang.f.a.a(appContext, new StringBuilder(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(appContext.getPackageName()).append(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(appKey).append(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).toString(), -1);
                            return;
                        case 1006:
                            cn.jiguang.f.a.a(appContext, new StringBuilder(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(appContext.getPackageName()).append(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).toString(), -1);
                            return;
                        case 1007:
                            cn.jiguang.an.d.d(tag, _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern());
                            return;
                        case 1008:
                            cn.jiguang.f.a.a(appContext, new StringBuilder(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(appKey).append(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).toString(), -1);
                            return;
                        case 1009:
                            cn.jiguang.f.a.a(appContext, new StringBuilder(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(appKey).append(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).toString(), -1);
                            return;
                        case 1012:
                            cn.jiguang.ar.c.a(appContext);
                            return;
                        case 10001:
                            cn.jiguang.f.a.a(appContext, _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern(), -1);
                            return;
                        default:
                            cn.jiguang.an.d.d(tag, new StringBuilder(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(code).toString());
                            return;
                    }
                } else {
                    return;
                }
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                cn.jiguang.an.d.c(logTag, _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern());
                if (this.d_2 != null) {
                    int code = this.d_2.getInt(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern(), 0);
                    h.access$6100(this.a_3, code);
                    return;
                }
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                this.a_3.h();
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                this.a_3.b(this.d_2);
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                this.a_3.c(this.d_2);
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                h.access$7100(this.a_3);
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                h.access$7200(this.a_3);
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                if (this.d_2 != null) {
                    long packetId = this.d_2.getLong(packetIdKey, -1L);
                    if (packetId > 0) {
                        n.a().a(this.b_2, packetId);
                        return;
                    }
                    return;
                }
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                if (this.d_2 != null) {
                    long packetId = this.d_2.getLong(packetIdKey, -1L);
                    if (packetId > 0) {
                        n.a().a(packetId);
                        return;
                    }
                    return;
                }
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                this.a_3.e();
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                this.a_3.b();
                return;
            } else {
                return;
            }
        } catch (Throwable th) {
            cn.jiguang.an.d.g(logTag, new StringBuilder(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(th.getMessage()).toString());
        }
    }
}
