/*
 * Runs two TCP request/reply exchanges over a Connection and provides helpers for a UDP exchange.
 * In the TCP exchanges, sendAppInfo registers and stores the host, port, key and config it
 * receives, and sendDeviceInfo logs in and stores the session id and interval it receives. Both
 * gather device and app values, take a sequence number from nextCounter, frame the body with
 * PacketBuilder, write it, wait for one reply and decode it with PacketCodec. The UDP path runs
 * encodeMessage (compress, encrypt, then buildPacket), then sendAndReceive, then decodeResponse,
 * which reverses the encryption and compression. nextCounter keeps one persisted counter that
 * every TCP request and getSessionId advance, and clearCache and resetSession wipe the stored
 * state.
 */
package cn.jiguang.connect;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.internal.JConstants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

import cn.jiguang.availability.AppIdentity;
import cn.jiguang.log.Logger2;
import cn.jiguang.bootstrap.TaskExecutor;
import cn.jiguang.cache2.ActionDispatcher;
import cn.jiguang.cache2.ErrorResponse;
import cn.jiguang.cache2.ExtraStore;
import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.deviceid.DeviceInfo;
import cn.jiguang.deviceid.ErrorMessages;
import cn.jiguang.device.CipherUtils;
import cn.jiguang.device.DeviceId;
import cn.jiguang.device2.DataReporter;
import cn.jiguang.buffer.ByteWriter;
import cn.jiguang.net2.Connection;
import cn.jiguang.util2.DeviceUtils;
import cn.jiguang.util2.DeviceUtils2;
import cn.jiguang.util2.IoUtils;
import cn.jiguang.util2.NetUtils;
import cn.jiguang.protocol.DispatchMessage;
import cn.jiguang.protocol.PacketBuilder;
import cn.jiguang.protocol.PacketCodec;
import cn.jiguang.protocol.QueryResponse;
import cn.jiguang.protocol.ReportResponse;

/**
 * 与服务器交互的数据包收发与解析（TCP/UDP）
 */
public final class PacketIo {

    /**
     * Returns -1 when framing, writing, reading or decoding fails or the reply has the wrong
     * command; otherwise it returns the server status, where 0 means the session and interval were
     * stored.
     */
    public static int sendDeviceInfo(Context context, Connection connection) {
        final String TAG = decodeText("\ub4bd\u49c9\u71ad\uff9a").intern();
        final String KEY = decodeText("\ub4a5\u49c1\u71b4").intern();

        // Timestamp, hashed token, app key, version and login byte are logged first and then
        // reused as packet fields, so any value read here is also the value that is sent.
        long timestamp = DataReporter.getLastTimestamp(context);
        String token = NetUtils.hashHexByTable(DataReporter.getProfileValue(context));
        // A null hash becomes an empty string so PacketBuilder never receives a null token.
        if (token == null) {
            token = "";
        }
        String appKey = AppIdentity.getAppKey(context);
        String version = ActionDispatcher.getLogVersions();
        byte lf = ActionDispatcher.getBeforeLoginByte(context);

        String msg = new StringBuilder(
                decodeText("\ub485\u49cf\u71a7\uff96\ub4a7\u4980\u71b7\uff96\ub4bd\u49c8\u71e0\uffd2\ub4e9\u49ca\u71b5\uff96\ub4ad\u499a").intern())
                .append(timestamp)
                .append(decodeText("\ub4e5\u4980\u71a1\uff8f\ub4b9\u49eb\u71a5\uff86\ub4f3").intern()).append(appKey)
                .append(decodeText("\ub4e5\u4980\u71b3\uff9b\ub4a2\u49f6\u71a5\uff8d\ub4ba\u49c9\u71af\uff91\ub4f3").intern()).append(version)
                .append(decodeText("\ub4e5\u4980\u71b0\uff93\ub4bc\u49c7\u71a9\uff91\ub499\u49cc\u71a1\uff8b\ub4af\u49cf\u71b2\uff92\ub49d\u49d9\u71b0\uff9a\ub4f3").intern()).append(lf)
                .toString();
        String tag = decodeText("\ub48a\u49cf\u71ae\uff91\ub4ac\u49c3\u71b4\uff96\ub4a7\u49c7\u7188\uff9a\ub4a5\u49d0\u71a5\uff8d").intern();
        Logger2.infoDirect(tag, msg);

        short ll = ActionDispatcher.getLoginFlags();
        int nt = DeviceUtils2.getNetworkTypeCode(context);
        String deviceId = DeviceId.getDeviceId(context);

        // The extra value is used only when it is a Bundle; any other result, including null,
        // leaves the JSON empty.
        Object obj = ExtraStore.invoke(context, decodeText("\ub4ae\u49c5\u71b4\uffa0\ub4a5\u49cf\u71a3\uffa0\ub4a0\u49ce\u71a6\uff90").intern(), null);
        JSONObject extra = new JSONObject();
        if (obj instanceof Bundle) {
            // Missing doubles default to 200.0 and a missing long to 0; any throw is swallowed and
            // keeps the entries already put.
            try {
                Bundle bundle = (Bundle) obj;
                extra.put(KEY, bundle.getDouble(KEY, 200.0d));
                extra.put(decodeText("\ub4a5\u49ce\u71a7").intern(), bundle.getDouble(decodeText("\ub4a5\u49cf\u71b4").intern(), 200.0d));
                extra.put(TAG, bundle.getLong(TAG));
            } catch (Throwable t) {
            }
        }
        // An empty object is sent as an empty string rather than as "{}", so the field is blank
        // when nothing was added.
        String extraText = extra.length() > 0 ? extra.toString() : "";

        String advId = null;
        // In internal builds the configured test value takes precedence, and the advertising id is
        // fetched only when that value is empty.
        if (JCoreManager.isInternal()) {
            advId = JConstants.testCountry;
        }
        if (TextUtils.isEmpty(advId)) {
            advId = DeviceUtils.getAdvertisingId(context);
        }
        // The id is passed through String.format and stripMatches; a null from stripMatches
        // becomes an empty string and any other result is uppercased.
        advId = NetUtils.stripMatches(String.format(Locale.ENGLISH, advId));

        if (advId == null) {
            advId = "";
        } else {
            advId = advId.toUpperCase();
        }
        String rid = DataReporter.getRegistrationId(context);
        Logger2.debug(tag,
                new StringBuilder(decodeText("\ub4a5\u49cf\u71a7\uff96\ub4a7\u4980\u71ed\uffdf\ub4a3\u49d5\u71a9\uff9b\ub4f3").intern())
                        .append(timestamp)
                        .append(decodeText("\ub4e5\u4980\u71a6\uff93\ub4a8\u49c7\u71fa").intern()).append(ll)
                        .append(decodeText("\ub4e9\u49ce\u71a5\uff8b\ub49d\u49d9\u71b0\uff9a\ub4f3").intern()).append(nt)
                        .append(decodeText("\ub4e9\u49c4\u71a5\uff89\ub4a0\u49c3\u71a5\uffb6\ub4ad\u499a").intern()).append(deviceId)
                        .append(decodeText("\ub4e9\u49cc\u71af\uff9c\ub480\u49ce\u71a6\uff90\ub4f3").intern()).append(extraText)
                        .append(decodeText("\ub4e9\u49c3\u71af\uff8a\ub4a7\u49d4\u71b2\uff86\ub48a\u49cf\u71a4\uff9a\ub4f3").intern()).append(advId)
                        .append(decodeText("\ub4e9\u49c1\u71a3\uff9c\ub4a6\u49d5\u71ae\uff8b\ub480\u49c4\u71fa").intern()).append(rid)
                        .append(decodeText("\ub4e5\u49d3\u71a4\uff94\ub4bf\u49c5\u71b2\uffc5").intern()).append(version)
                        .toString());

        // 构建数据包
        byte[] body = PacketBuilder.build(nextCounter(context), timestamp, token, appKey, version, ll, lf, nt, deviceId, extraText, advId, rid);
        // Masking with 0xff prints the login byte as an unsigned value, so -1 logs as "11111111"
        // rather than as thirty-two ones.
        Logger2.info(tag,
                new StringBuilder(decodeText("\ub4b9\u49cc\u71b5\uff98\ub4a0\u49ce\u7190\uff93\ub4a8\u49d4\u71a6\uff90\ub4bb\u49cd\u7194\uff86\ub4b9\u49c5\u71fa\uffcf\ub4ab").intern())
                .append(Integer.toBinaryString(lf & 0xff)).toString());

        byte[] packet = PacketBuilder.wrap(context, body);
        // A null or empty wrapped packet is never written and falls through to the final -1.
        if (packet != null && packet.length > 0) {
            // Any non-zero write result aborts before a read is attempted, so the caller never
            // waits for a reply to a packet that was not sent.
            int errorCode = connection.write(packet);
            if (errorCode != 0) {
                return -1;
            }
            // 获取返回的数据包
            ByteBuffer buffer;
            try {
                // Waits for a single reply, passing 20000 as the limit; an ErrorResponse from the
                // read is logged and turned into -1.
                buffer = connection.readPacket(20000);
            } catch (ErrorResponse e) {
                Logger2.warnDirect(tag,
                        new StringBuilder(decodeText("\ub485\u49cf\u71a7\uff96\ub4a7\u4980\u71a6\uff9e\ub4a0\u49cc\u71a5\uff9b\ub4e9\u498d\u71e0\uff8d\ub4ac\u49c3\u71b6\uffdf\ub4a4\u49d3\u71a7\uffdf\ub4af\u49c1\u71a9\uff93\ub4ac\u49c4\u71e0\uff88\ub4a0\u49d4\u71e0\uff9a\ub4bb\u49d2\u71af\uff8d\ub4f3").intern())
                                .append(e).toString());
                return -1;
            }

            // 解析返回数据包的内容
            Pair result = PacketCodec.decode(context, buffer.array(), "");
            // Only a decoded pair with both parts present and command 1 is treated as the login
            // reply; anything else is logged and yields -1.
            if (result != null && result.first != null && result.second != null && ((DispatchMessage) result.first).command == 1) {
                ReportResponse r = new ReportResponse((DispatchMessage) result.first, (ByteBuffer) result.second);
                Logger2.debug(tag, r.toString());
                int status = r.status;

                // 保存错误码
                CacheStore.commitItems(context,
                        new CacheKey<?>[]{CacheKey.loginErrorCode().setValue(Integer.valueOf(r.errorCode))}
                );

                if (status == 0) {
                    JConstants.tcpSessionId = r.sessionId;
                    // Widening to long before multiplying keeps large values from overflowing int;
                    // for example, 290 seconds becomes 290000.
                    long intl = ((long) r.timeoutSeconds) * 1000;
                    TaskExecutor.setInterval(context, intl);
                    TaskExecutor.saveErrorCode(context, r.errorCode);
                    Logger2.infoDirect(tag,
                            new StringBuilder(decodeText("\ub485\u49cf\u71a7\uff96\ub4a7\u4980\u71b3\uff8a\ub4aa\u49c3\u71a5\uff9a\ub4ad\u4980\u71ed\uffdf\ub4ba\u49c9\u71a4\uffc5").intern())
                                    .append(JConstants.tcpSessionId)
                                    .append(decodeText("\ub4e5\u4980\u71b3\uff9a\ub4bb\u49d6\u71a5\uff8d\ub49d\u49c9\u71ad\uff9a\ub4f2").intern())
                                    .append(intl).toString());
                } else {
                    Logger2.warnDirect(tag,
                            new StringBuilder(decodeText("\ub485\u49cf\u71a7\uff96\ub4a7\u4980\u71a6\uff9e\ub4a0\u49cc\u71a5\uff9b\ub4e9\u49d7\u71a9\uff8b\ub4a1\u4980\u71b3\uff9a\ub4bb\u49d6\u71a5\uff8d\ub4e9\u49c5\u71b2\uff8d\ub4a6\u49d2\u71e0\uffd2\ub4e9\u49c3\u71af\uff9b\ub4ac\u499a").intern())
                                    .append(ErrorMessages.getMessage(status)).toString());
                }
                // Non-zero statuses are returned unchanged after the warning, so callers can tell
                // server refusals from local failures (-1).
                return status;
            } else {
                Logger2.warnDirect(tag,
                        decodeText("\ub485\u49cf\u71a7\uff96\ub4a7\u4980\u71a6\uff9e\ub4a0\u49cc\u71a5\uff9b\ub4e9\u498d\u71e0\uff9c\ub4a8\u49ce\u71e7\uff8b\ub4e9\u49d0\u71a1\uff8d\ub4ba\u49c5\u71e0\uff9e\ub4e9\u49ec\u71af\uff98\ub4a0\u49ce\u71e0\uffad\ub4ac\u49d3\u71b0\uff90\ub4a7\u49d3\u71a5").intern());
            }
        }

        return -1;
    }

    /**
     * 清除缓存的连接配置
     */
    public static void clearCache(Context context) {
        // Every listed key is committed with a null value in a single batch, then the three
        // remaining entries in a second batch.
        CacheStore.commitItems(context,
                CacheKey.createEncryptedEmptyStringEntry().setValue(null),
                CacheKey.ruleKey("extras").setValue(null),
                CacheKey.createEncryptedBooleanStringEntry(false).setValue(null),
                CacheKey.createEncryptedBooleanStringEntry(true).setValue(null),
                CacheKey.ruleKey("device_id").setValue(null),
                CacheKey.rulesEnabled().setValue(null),
                CacheKey.createZeroLongEntry().setValue(null),
                CacheKey.ruleKey("session").setValue(null),
                CacheKey.ruleKey("force").setValue(null),
                CacheKey.ruleKey("limit").setValue(null),
                CacheKey.ruleKey("exclude").setValue(null)
        );

        CacheStore.commitItems(context,
                CacheKey.createEncryptedBooleanStringEntryC(true).setValue(null),
                CacheKey.createEncryptedBooleanStringEntryC(false).setValue(null),
                CacheKey.createEncryptedEmptyStringEntryN().setValue(null)
        );
    }

    /**
     * 打包 UDP 数据包
     */
    private static synchronized byte[] buildPacket(String v, int key, byte[] body, boolean bc, int time) {
        // The tag must be exactly two characters and the body non-empty; anything else throws
        // IllegalArgumentException before any bytes are written.
        if (TextUtils.isEmpty(v) || v.length() != 2 || body == null || body.length == 0) {
            throw new IllegalArgumentException(decodeText("\ub4af\u49cc\u71a1\uff98\ub4e9\u49cf\u71b2\uffdf\ub4ab\u49cf\u71a4\uff86\ub4e9\u49cc\u71a5\uff91\ub4ae\u49d4\u71a8\uffdf\ub4ac\u49d2\u71b2\uff90\ub4bb").intern());
        }

        // writer 记录数据包头
        ByteWriter writer = new ByteWriter(300);
        // 数据包总长度占位，稍后回填
        writer.writeInt(0);
        // 存放两字节标识
        writer.writeBytes(v.getBytes());
        // 存放 key
        writer.writeLong(key);
        // 存放 body 长度
        writer.writeInt(time);
        // 放主体内容
        writer.writeBytes(body);
        // 回填包长度
        writer.writeIntAt(writer.size(), 0);
        // 标记是否经过压缩处理
        writer.writeByteAt((byte) ((bc ? 1 : 0) | 0x10), 4);

        return writer.toByteArray();
    }

    /**
     * 处理 UDP 需要发送的文本并打包
     */
    public static byte[] encodeMessage(String t, String input) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Compression is attempted first, and the smaller of the two forms is the one that is
        // encrypted and framed.
        byte[] vals = NetUtils.toEncodedBytes(input);
        boolean bc = false;

        // 数据压缩
        try {
            byte[] vlens = IoUtils.compress(vals);
            // 如果压缩后的长度比原长度短，则认为有压缩
            if (vlens.length < vals.length) {
                vals = vlens;
                bc = true;
            }
        } catch (IOException e) {}
        int length = vals.length;

        // The random 24-bit value serves two purposes: it is written into the packet header, and
        // its encoded string form supplies both the AES key and the IV.
        int key = CipherUtils.randomInt24();
        String dstKey = CipherUtils.encodeLong(key);

        // vals 内容加密
        vals = CipherUtils.aesCrypt(vals, dstKey, dstKey.substring(0, 16), true);

        // 打包 UDP 数据格式
        return buildPacket(t, key, vals, bc, length);
    }

    /**
     * 发送并接收 UDP 数据包
     */
    public static byte[] sendAndReceive(DatagramSocket client, DatagramPacket out) throws IOException {
        // The 6000 ms socket timeout makes receive throw SocketTimeoutException, an IOException,
        // instead of blocking forever.
        client.setSoTimeout(6000);
        client.send(out);

        // Only 1024 bytes are reserved, so any longer datagram is truncated to this size by the
        // socket.
        byte[] buffer = new byte[1024];
        DatagramPacket in = new DatagramPacket(buffer, buffer.length);

        Logger2.debugDirect(decodeText("\ub48a\u49cf\u71ae\uff91\ub4ac\u49c3\u71b4\uff96\ub4a7\u49c7\u7188\uff9a\ub4a5\u49d0\u71a5\uff8d").intern(),
                decodeText("\ub4bc\u49c4\u71b0\uffdf\ub49b\u49c5\u71a3\uff9a\ub4a0\u49d6\u71a9\uff91\ub4ae\u498e\u71ee\uffd1").intern());
        client.receive(in);

        // Copies just the received length, so the caller gets exactly the datagram bytes and not
        // the unused tail of the buffer.
        byte[] buf = new byte[in.getLength()];
        System.arraycopy(in.getData(), 0, buf, 0, buf.length);

        return buf;
    }

    /**
     * 解密 UDP 数据包
     */
    public static byte[] decodeResponse(byte[] src) throws ErrorResponse {
        final String TAG = decodeText("\ub4ad\u49c5\u71a3\uff8d\ub4b0\u49d0\u71b4\uffdf\ub4bb\u49c5\u71b3\uff8f\ub4a6\u49ce\u71b3\uff9a\ub4e9\u49c5\u71b2\uff8d\ub4a6\u49d2").intern();
        // An empty or null input is rejected with code 4, the same code used for a malformed
        // header.
        if (src == null || src.length == 0) {
            throw new ErrorResponse(4, decodeText("\ub4bb\u49c5\u71b3\uff8f\ub4a6\u49ce\u71b3\uff9a\ub4e9\u49c9\u71b3\uffdf\ub4ac\u49cd\u71b0\uff8b\ub4b0\u4981").intern());
        }

        int flag = 0;
        long key = 0;
        byte[] body = null;

        // The layout read is two shorts, one int, one short and then the body, so the body starts
        // at offset 10; input shorter than that underflows and is reported as code 4.
        try {
            ByteBuffer reader = ByteBuffer.wrap(src);
            reader.getShort();
            reader.getShort();
            int or = reader.getInt();
            // 高 8 位为标志位，低 24 位为 key
            flag = or >>> 24;
            key = or & 0xffffff;
            reader.getShort();
            body = new byte[reader.remaining()];
            reader.get(body, 0, body.length);
        } catch (Throwable t) {
            throw new ErrorResponse(4, new StringBuilder(decodeText("\ub4b9\u49c1\u71b2\uff8c\ub4ac\u4980\u71a8\uff9a\ub4a8\u49c4\u71e0\uff9a\ub4bb\u49d2\u71af\uff8d\ub4f3").intern()).append(t.getMessage()).toString());
        }

        // A key of 0 means the body was not encrypted and is passed on as it stands.
        if (key != 0) {
            String dstKey = CipherUtils.encodeLong(key);
            // Decryption mirrors encodeMessage, using the same encoded key string and its first 16
            // characters as the IV; a null result or any exception becomes code 5.
            try {
                body = CipherUtils.aesCrypt(body, dstKey, dstKey.substring(0, 16), false);
                if (body == null) {
                    throw new ErrorResponse(5, TAG);
                }
            } catch (Exception e) {
                throw new ErrorResponse(5, TAG);
            }
        }

        // Only the low bit of the flag selects decompression; if decompression fails, the
        // decrypted but still compressed bytes are returned.
        if ((flag & 0x01) == 0x01) {
            try {
                body = IoUtils.decompress(body);
            } catch (IOException e) {}
        }

        return body;
    }

    /**
     * 发送设备及应用信息进行注册
     */
    public static int sendAppInfo(Context context, Connection connection) {
        // Blank identifiers are replaced with a placeholder, and every group is joined with the
        // same separator so that field positions stay fixed.
        String ip = cn.jiguang.deviceid.DeviceId.getDeviceId(context);
        String mac = DeviceInfo.get(context).macAddress;
        String format = decodeText("\ub4e9").intern();
        ip = orDefault(ip, format);
        String separator = decodeText("\ub4ed\u4984").intern();
        // The first group has four fields in order: device id, MAC, package name and app key.
        String body = ip + separator + orDefault(mac, format) + separator
                + context.getPackageName() + separator + AppIdentity.getAppKey(context);
        String header = DeviceInfo.get(context).versionName;
        String sdkVersions = ActionDispatcher.getSdkVersions();
        String logs = new StringBuilder(decodeText("\ub4bb\u49c5\u71a7\uffa9\ub4ac\u49d2\u71b3\uff96\ub4a6\u49ce\u71fa").intern()).append(sdkVersions).toString();
        String tag = decodeText("\ub48a\u49cf\u71ae\uff91\ub4ac\u49c3\u71b4\uff96\ub4a7\u49c7\u7188\uff9a\ub4a5\u49d0\u71a5\uff8d").intern();
        Logger2.debug(tag, logs);
        DeviceInfo deviceInfo = DeviceInfo.get(context);

        // The second group holds brand, model, OS version, carrier, cached id, SDK versions,
        // screen size and locale; screen size and locale are not given a default.
        String grf = orDefault(deviceInfo.deviceBrand, format) + separator + orDefault(deviceInfo.deviceModel, format) + separator
                + orDefault(deviceInfo.osVersion, format) + separator + orDefault(deviceInfo.carrier, format) + separator
                + orDefault(AppIdentity.loadCachedId(context), format) + separator + sdkVersions + separator
                + deviceInfo.screenSize + separator + deviceInfo.locale;

        String countryStr = DeviceInfo.get(context).region;
        // A region equal to the literal, compared case-insensitively, is replaced by the
        // placeholder, just like a blank region.
        if (decodeText("\ub4bc\u49ce\u71ab\uff91\ub4a6\u49d7\u71ae").intern().equalsIgnoreCase(countryStr)) {
            countryStr = format;
        }
        String uniqueImeiSerial = DeviceId.getDeviceId(context);
        // The id source read here is placed first in the third group, ahead of the device id it
        // describes.
        int uniqueTye = DeviceId.idSource;
        String mccmnc = DeviceInfo.get(context).networkName;
        String destntype = DeviceInfo.get(context).ssid;
        boolean reportAllowed = DataReporter.isReportAllowed(context);
        String appInfo = "";
        // This id is requested only when reporting is allowed; otherwise it is blank and becomes
        // the placeholder.
        String gaid = reportAllowed ? DeviceUtils.getUniqueId(context, "") : "";

        String googleDeviceInfo;
        String deviceFeature;
        String deviceExtraFeature;
        String extraInfo;

        Object obj = ExtraStore.invoke(context, decodeText("\ub4ae\u49c5\u71b4\uffa0\ub4a8\u49cc\u71ac\uffa0\ub4a0\u49c4\u71b3").intern(), null);
        // The five extra fields are filled only from a JSONObject; keys that are absent read as
        // empty and then become the placeholder.
        if (obj != null && obj instanceof JSONObject) {
            Logger2.debug(tag, new StringBuilder(decodeText("\ub4b9\u49c1\u71b2\uff8c\ub4ac\u4980\u71a9\uff9b\ub4ba\u499a").intern()).append(obj.toString()).toString());
            JSONObject extra = (JSONObject) obj;
            googleDeviceInfo = extra.optString(decodeText("\ub4bc\u49c4\u71a9\uff9b").intern(), "");
            deviceFeature = extra.optString(decodeText("\ub4a6\u49c1\u71a9\uff9b").intern(), "");
            deviceExtraFeature = extra.optString(decodeText("\ub4bf\u49c1\u71a9\uff9b").intern(), "");
            appInfo = extra.optString(decodeText("\ub4a8\u49c1\u71a9\uff9b").intern(), "");
            extraInfo = extra.optString(decodeText("\ub4ae\u49c1\u71a4\uff96\ub4ad").intern(), "");
        } else {
            googleDeviceInfo = "";
            deviceExtraFeature = "";
            deviceFeature = "";
            extraInfo = "";
        }

        // The third group has eleven fields: id source, device id, network name, SSID, unique id,
        // region and the five extra values.
        String regIDs = uniqueTye + separator + orDefault(uniqueImeiSerial, format) + separator + orDefault(mccmnc, format)
                + separator + orDefault(destntype, format) + separator + orDefault(gaid, format) + separator
                + orDefault(countryStr, format) + separator + orDefault(googleDeviceInfo, format) + separator
                + orDefault(deviceFeature, format) + separator + orDefault(deviceExtraFeature, format) + separator
                + orDefault(appInfo, format) + separator + orDefault(extraInfo, format);

        long ll = ActionDispatcher.getRegFlags();
        String rid = DataReporter.getRegistrationId(context);

        Logger2.debug(tag,
                new StringBuilder(decodeText("\ub49b\u49c5\u71a7\uff96\ub4ba\u49d4\u71a5\uff8d\ub4e9\u49d7\u71a9\uff8b\ub4a1\u499a\u71e0\uff94\ub4ac\u49d9\u71fa").intern())
                        .append(body)
                        .append(decodeText("\ub4e5\u4980\u71a1\uff8f\ub4a2\u49f6\u71a5\uff8d\ub4ba\u49c9\u71af\uff91\ub4f3").intern()).append(header)
                        .append(decodeText("\ub4e5\u4980\u71a3\uff93\ub4a0\u49c5\u71ae\uff8b\ub480\u49ce\u71a6\uff90\ub4f3").intern()).append(grf)
                        .append(decodeText("\ub4e5\u4980\u71a5\uff87\ub4bd\u49eb\u71a5\uff86\ub4f3").intern()).append(regIDs)
                        .append(decodeText("\ub4e5\u49d2\u71a5\uff98\ub4e9\u49c2\u71b5\uff8c\ub4a0\u49ce\u71a5\uff8c\ub4ba\u499a").intern()).append(ll)
                        .append(decodeText("\ub4e9\u49c1\u71a3\uff9c\ub4a6\u49d5\u71ae\uff8b\ub480\u49c4\u71fa").intern()).append(rid)
                        .toString());
        // 打包注册数据
        byte[] content = PacketBuilder.wrap(context, PacketBuilder.build(nextCounter(context), body, header, grf, regIDs, ll, rid));
        // A null wrapped packet means framing failed, so nothing is written and -1 is returned.
        if (content == null) {
            Logger2.warnDirect(tag, decodeText("\ub49b\u49c5\u71a7\uff96\ub4ba\u49d4\u71a5\uff8d\ub4e9\u49c6\u71a1\uff96\ub4a5\u49c5\u71a4\uffdf\ub4e4\u4980\u71a5\uff91\ub4aa\u49d2\u71b9\uff8b\ub4a6\u49d2\u71e0\uff8d\ub4ac\u49c7\u71e0\uff96\ub4a7\u49c6\u71af\uffdf\ub4af\u49c1\u71a9\uff93\ub4ac\u49c4").intern());
            return -1;
        }
        int errorCode = connection.write(content);
        if (errorCode != 0) {
            Logger2.warnDirect(tag, decodeText("\ub49b\u49c5\u71a7\uff96\ub4ba\u49d4\u71a5\uff8d\ub4e9\u49c6\u71a1\uff96\ub4a5\u49c5\u71a4\uffdf\ub4e4\u4980\u71b3\uff9a\ub4a7\u49c4\u71e0\uff8d\ub4ac\u49c7\u71e0\uff96\ub4a7\u49c6\u71af\uffdf\ub4af\u49c1\u71a9\uff93\ub4ac\u49c4").intern());
            return -1;
        }

        // 获取返回的数据包
        ByteBuffer buffer;
        try {
            // Uses the same single-read pattern and limit as sendDeviceInfo; a read error is
            // logged and returns -1.
            buffer = connection.readPacket(20000);
        } catch (ErrorResponse e) {
            Logger2.warnDirect(tag, new StringBuilder(decodeText("\ub49b\u49c5\u71a7\uff96\ub4ba\u49d4\u71a5\uff8d\ub4e9\u49c6\u71a1\uff96\ub4a5\u49c5\u71a4\uffdf\ub4e4\u4980\u71b2\uff9a\ub4aa\u49d6\u71e0\uff92\ub4ba\u49c7\u71e0\uff99\ub4a8\u49c9\u71ac\uff9a\ub4ad\u4980\u71b7\uff96\ub4bd\u49c8\u71e0\uff9a\ub4bb\u49d2\u71af\uff8d\ub4f3").intern()).append(e).toString());
            return -1;
        }

        // 解析返回数据包的内容
        Pair pair = PacketCodec.decode(context, buffer.array(), "");
        // Only a decoded pair with both parts present and command 0 is accepted as the
        // registration reply.
        if (pair != null && pair.first != null && pair.second != null && ((DispatchMessage) pair.first).command == 0) {
            QueryResponse response = new QueryResponse((DispatchMessage) pair.first, (ByteBuffer) pair.second);
            Logger2.debug(tag, new StringBuilder(decodeText("\ub4bb\u49c5\u71a7\uff96\ub4ba\u49d4\u71a5\uff8d\ub4e9\u49d2\u71a5\uff8c\ub4b9\u49cf\u71ae\uff8c\ub4ac\u499a").intern()).append(response).toString());
            int status = response.status;

            // 保存错误码
            CacheStore.commitItems(context, new CacheKey<?>[]{CacheKey.registerStatusCode().setValue(Integer.valueOf(status))});

            if (0 == status) {
                long port = response.sessionId;
                String sessionKey = response.key;
                String host = response.host;
                String config = response.config;
                Logger2.infoDirect(tag, new StringBuilder(decodeText("\ub49b\u49c5\u71a7\uff96\ub4ba\u49d4\u71a5\uff8d\ub4e9\u49d3\u71b5\uff9c\ub4aa\u49c5\u71a5\uff9b\ub4e9\u498d\u71e0\uff95\ub4bc\u49c9\u71a4\uffc5").intern()).append(port)
                        .append(decodeText("\ub4e5\u4980\u71b2\uff9a\ub4ae\u49c9\u71b3\uff8b\ub4bb\u49c1\u71b4\uff96\ub4a6\u49ce\u7189\uff9b\ub4f3").intern()).append(host)
                        .append(decodeText("\ub4e5\u4980\u71a4\uff9a\ub4bf\u49c9\u71a3\uff9a\ub480\u49c4\u71fa").intern()).append(config).toString());
                // Even with status 0, a blank host or a port of 0 returns -1 and saves nothing.
                if (NetUtils.isBlank(host) || 0 == port) {
                    Logger2.errorDirect(tag, decodeText("\ub49c\u49ce\u71a5\uff87\ub4b9\u49c5\u71a3\uff8b\ub4ac\u49c4\u71fa\uffdf\ub4bb\u49c5\u71a7\uff96\ub4ba\u49d4\u71b2\uff9e\ub4bd\u49c9\u71af\uff91\ub480\u49c4\u71ef\uff95\ub4bc\u49c9\u71a4\uffdf\ub4ba\u49c8\u71af\uff8a\ub4a5\u49c4\u71e0\uff91\ub4a6\u49d4\u71e0\uff9d\ub4ac\u4980\u71a5\uff92\ub4b9\u49d4\u71b9\uffd1\ub4e9").intern());
                    return -1;
                }
                // The config is saved before the connection info; both are written only after the
                // host and port check passes.
                TaskExecutor.saveConfig(context, config);
                TaskExecutor.saveConnectInfo(context, port, sessionKey, host);
            }
            // Non-zero statuses are returned without saving any connection data.
            return status;
        } else {
            Logger2.warnDirect(tag, decodeText("\ub49b\u49c5\u71a7\uff96\ub4ba\u49d4\u71a5\uff8d\ub4e9\u49c6\u71a1\uff96\ub4a5\u49c5\u71a4\uffdf\ub4e4\u4980\u71a3\uff9e\ub4a7\u4987\u71b4\uffdf\ub4b9\u49c1\u71b2\uff8c\ub4ac\u4980\u71a1\uffdf\ub49b\u49c5\u71a7\uff96\ub4ba\u49d4\u71a5\uff8d\ub4e9\u49f2\u71a5\uff8c\ub4b9\u49cf\u71ae\uff8c\ub4ac").intern());
        }
        return -1;
    }

    /**
     * 心跳包使用的下一个序号
     */
    public static Long getSessionId(Context context) {
        // Each call advances the shared persisted counter, so it takes a number that no TCP
        // request will reuse until the counter wraps.
        return nextCounter(context);
    }

    /**
     * 清除注册所得的会话，下次连接重新注册
     */
    public static void resetSession(Context context) {
        // Delegates the whole reset to TaskExecutor; nothing in this class clears the counter.
        TaskExecutor.reset(context);
    }

    /**
     * 计算 UDP 数据包序号
     */
    public static synchronized long nextCounter(Context context) {
        // A stored value of -1 means no sequence exists yet, so the sequence starts at a random
        // value from 0 to 9999.
        long index = CacheStore.getValue(context, CacheKey.packetSequence()).longValue();
        if (index == -1) {
            index = Math.abs(new Random().nextInt(10000));
        }
        // Even values step by 1 and odd values by 2, so every result is odd and below 10000; for
        // example, 42 gives 43, 43 gives 45, and 9999 gives 1.
        long result = (index + (index % 2 == 0 ? 1 : 2)) % 10000;
        // 保存序列号
        CacheStore.commitItems(context, new CacheKey<?>[]{CacheKey.packetSequence().setValue(Long.valueOf(result))});
        return result;
    }

    /**
     * Returns the value unless NetUtils.isBlank reports it blank, in which case the fallback is
     * returned, which keeps empty fields from shifting the joined positions.
     */
    private static String orDefault(String value, String fallback) {
        if (!NetUtils.isBlank(value)) {
            return value;
        }
        return fallback;
    }

    /**
     * Transforms each character according to its position modulo 4: the first three positions are
     * XORed with constants, and the fourth is bitwise complemented.
     */
    private static String decodeText(String deFormat) {
        StringBuilder deBuilder = new StringBuilder();
        for (int de = 0; de < deFormat.toCharArray().length; de++) {
            switch (de % 4) {
                case 0:
                    // The char cast keeps only the low 16 bits of each constant, so the masks that
                    // take effect are 0xb4c9, 0x49a0 and 0x71c0.
                    deBuilder.append((char) (deFormat.toCharArray()[de] ^ 0x0002b4c9));
                    break;
                case 1:
                    deBuilder.append((char) (deFormat.toCharArray()[de] ^ 0x56be49a0));
                    break;
                case 2:
                    deBuilder.append((char) (deFormat.toCharArray()[de] ^ 0xaf0e71c0));
                    break;
                default:
                    // Complement, like XOR, undoes itself, so applying the same mapping twice
                    // gives back the input.
                    deBuilder.append((char) ~deFormat.toCharArray()[de]);
                    break;
            }
        }
        return deBuilder.toString();
    }

}
