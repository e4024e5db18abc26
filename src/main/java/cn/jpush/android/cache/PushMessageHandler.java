/*
 * Routes push records that arrive over the connection to the app. parseRawData acknowledges each
 * record, then splits off the leading appid and appkey lines and checks the appkey. It then passes
 * message types to handleMessage and tag/alias results to TagAliasHandler. handleMessage checks
 * the package, builds a PushPayload, drops entries that MessageCache or the expiry check reject,
 * and then sends the message to PushServiceManager or to dispatchMessage. dispatchMessage uses the
 * bits of extraId to decide between the receiver delivery in deliverToReceiver and a notification.
 */
package cn.jpush.android.cache;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.cache2.PushSwitch;
import cn.jpush.android.channel.NotificationHelper;
import cn.jpush.android.dispatch.PushMessage;
import cn.jpush.android.dispatch.PushServiceManager;
import cn.jpush.android.helper.ErrorReporter;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.io.AppUtils;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.protocol.PacketEncoder;
import cn.jpush.android.protocol.RecordResponse;
import cn.jpush.android.tagalias.TagAliasHandler;

import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 消息处理器
 *
 * 解析原始的消息 在必要的时候 处理ack回复和提交receipt
 *
 */
public class PushMessageHandler {

    /**
     * 解析来自极光自定义的消息
     */
    public static CustomMessage parseCustomMessage(Intent intent) {
        // Stays null if reading the extras or parsing the JSON throws, so callers must handle a
        // null result.
        CustomMessage message = null;

        try {
            final String msg = intent.getStringExtra( decodeString("").intern());
            final String msgId = intent.getStringExtra( decodeString("").intern());
            JSONObject jsonObject = new JSONObject(msg);
            message = new CustomMessage();
            message.messageId = msgId;
            message.appId = intent.getStringExtra( decodeString("").intern());
            message.senderId = intent.getStringExtra( decodeString("").intern());

            // optString with an empty default turns absent JSON fields into empty strings rather
            // than null.
            message.message = jsonObject.optString( decodeString("").intern(), "");
            message.contentType = jsonObject.optString( decodeString("").intern(), "");
            message.title = jsonObject.optString( decodeString("").intern(), "");
            message.extra = jsonObject.optString( decodeString("").intern(), "");

        } catch (Throwable e) {
            Logger.w( decodeString("").intern(),  decodeString("").intern() + e.getMessage());
        }

        return message;
    }

    /**
     * 生成通知信息
     * @param rp 消息内容
     */
    private static PushMessage parseNotification(PushPayload rp) {
        try {
            // Any parse failure is swallowed and null is returned, which sends handleMessage down
            // its dispatchMessage path.
            JSONObject itemJSonObject = new JSONObject(rp.rawJson);

            JSONObject aps = itemJSonObject.optJSONObject( decodeString("").intern());

            // A null result means the nested object could not be turned into a PushMessage.
            PushMessage message = PushMessage.parseFromJson(aps);
            if (message == null) {
                return null;
            } else {
                //缓存json
                message.richPush = rp;
                return message;
            }
        } catch (Throwable e) {
        }

        return null;
    }

    /**
     * 发送ack回执
     * @param type 当前消息的协议类型
     * @param riid 当前消息的record id
     */
    private static void sendAck(Context context, int type, long reserved, long riid) {
        // The ack header carries the record's type and sequence, and riid is passed separately to
        // sendData.
        byte[] ack = PacketEncoder.encodeHeader(0, (byte) type, reserved);

        JCoreHelper.sendData(context,  decodeString("").intern(), 4, 2, riid, ack);
    }

    /**
     * 处理tcp透传消息
     * @param version 消息协议类型
     * @param json 消息数据内容
     * @param appid 应用包名
     * @param appkey 应用key
     * @param uniqueId 消息的uniqueid
     */
    public static void handleMessage(Context context, int version, String json, String appid, String appkey, long uniqueId, byte platform) {
        String tag = decodeString("").intern();
        // Messages addressed to another package are logged and dropped before any parsing.
        if (!appid.equals(context.getPackageName())) {
            Logger.e(tag,  decodeString("").intern() + appid +  decodeString("").intern() + context.getPackageName());
            return;
        }
        Logger.d(tag,  decodeString("").intern() + uniqueId);
        //1. 从原始数据生成PushPayload
        PushPayload rp = PushPayload.fromRawPayload(json, appid, appkey, uniqueId);
        // A null payload means the raw JSON could not be turned into a PushPayload, so nothing is
        // dispatched.
        if (rp == null) {
            return;
        }

        //2. 缓存检查
        if (MessageCache.addEntry(context, rp.toBuilder())) {
            // A true result from the cache stops processing here; only a false result lets the
            // payload go on.
            return;
        }

        //3.判断是否是过期消息
        if (NotificationHelper.cancelExpiredNotification(context, rp)) return; // drop
        // The platform is set before the branch, so both dispatch paths see it.
        rp.platform = platform;
        //4. 契约通知转换，如果是来自契约消息的则在dispatchMessage中直接操作，否则会进入else
        PushMessage pushMessage = parseNotification(rp);
        // Only a converted message with a non-empty msgId goes to PushServiceManager; everything
        // else takes the raw payload route.
        if (pushMessage != null && !TextUtils.isEmpty(pushMessage.msgId)) {
            //触发转换后的通知dispatch
            PushServiceManager.getInstance(context).dispatchMessage(pushMessage);
        } else {
            dispatchMessage(context, rp);
        }

    }

    public static void parseRawData(Context context, RecordResponse message) {
        // The ack is sent before any validation, so records rejected below are still acknowledged.
        sendAck(context, message.getType(), message.getSequence(), message.getRid());

        long reserved = message.getSequence();
        int type = message.getType();
        String msgData = message.getText();

        String info =  decodeString("").intern() + type
                +  decodeString("").intern() + reserved;

        String tag = decodeString("").intern();

        Logger.d(tag, info);

        Logger.v(tag,  decodeString("").intern() + msgData);
        Logger.d(tag,  decodeString("").intern() + msgData.getBytes().length);

        // The text is expected to hold the appid on the first line, the appkey on the second, and
        // the payload after that.
        LineNumberReader ln = new LineNumberReader(new StringReader(msgData));

        try {
            String appid = ln.readLine();
            String appkey = ln.readLine();

            if (appid == null) {
                Logger.e(tag,  decodeString("").intern());
                return;
            }
            if (appkey == null) {
                Logger.e(tag,  decodeString("").intern());
                return;
            }

            // The 2 counts one newline after each header line. For example, appid "com.a" (5) and
            // appkey "k123" (4) give cur = 11, so the payload starts at index 11.
            int cur = appid.length() + appkey.length() + 2;
            // The body must be at least two characters long. With cur = 11, a length of 13 passes
            // and a length of 12 returns.
            if (msgData.length() > cur + 1) {
                msgData = msgData.substring(cur);
            } else {
                Logger.d(tag,  decodeString("").intern());
                return;
            }

            // The appkey from the record must match the app's configured key.
            if (!appkey.equals(JCoreHelper.getAppKey(context))) {
                Logger.e(tag,  decodeString("").intern() + appkey +  decodeString("").intern() + JCoreHelper.getAppKey(context));
                return;
            }

            Logger.v(tag,  decodeString("").intern() + appid +  decodeString("").intern() + appkey +  decodeString("").intern() + msgData);

            // The record's sequence becomes the payload's uniqueId, and platform 0 marks this
            // path. Any type not listed here is only logged.
            if (type == 0 || type == 2 || type == 100 || type == 101) {
                handleMessage(context, type, msgData, appid, appkey, reserved, (byte) 0);
            } else if (type == 20) {
                TagAliasHandler.sendReceiverBroadcast(context, msgData, 0, -1L);
            } else {
                Logger.ww(tag,  decodeString("").intern());
            }

        } catch (Throwable e) {
            // Exceptions from reading the lines or from the handlers are logged and not rethrown.
            Logger.e(tag,  decodeString("").intern(), e);
        }
    }


    // ///////////////////////////////////////////////////////////
    /**
     * 消息分发 分两路：自定义消息通过接收器或广播传递，通知则直接展示
     */
    public static void dispatchMessage(Context context, PushPayload message) {
        // This logs the incoming extraId, which is overwritten just below.
        String notificationIdDebug = decodeString("").intern() + message.extraId;
        String tag = decodeString("").intern();

        Logger.d(tag, notificationIdDebug);

        // extraId is rebuilt from ring and showType. If ring is false, it is 2 (receiver only). If
        // ring is true and showType is 4, it is 3 (receiver and notification). If ring is true
        // with any other showType, it is 1 (notification only).
        message.extraId =  (message.ring ?
                ( (message.showType == 4) ? 3 : 1): 2);

        if ((message.extraId & 2) != 0) {
            Logger.d(tag,  decodeString("").intern());
            // Receiver delivery is skipped when both ext1 and ext4 are empty.
            if (TextUtils.isEmpty(message.ext1) && TextUtils.isEmpty(message.ext4)) {
                Logger.ww(tag,  decodeString("").intern());
            } else {
                deliverToReceiver(context, message);
            }
        }

        if ((message.extraId & 1) != 0) {
            Logger.d(tag,  decodeString("").intern());

            // The notification branch runs only when hasPositiveInt is false; otherwise it just
            // logs.
            if (!PushSwitch.hasPositiveInt(context)) {

                // fillFields runs before the time check, so the payload is filled even if it is
                // then dropped.
                message.fillFields(context);

                // Outside the allowed time the method reports action 986 and returns. Receiver
                // delivery has already happened by this point.
                if (!NotificationHelper.isWithinPushTime(context)) { // out of time
                    ErrorReporter.reportAction(message.msgId, 986, context);
                    Logger.ii(tag,  decodeString("").intern());
                    return;
                }

                NotificationHelper.showNotification(context, message);
            } else {
                Logger.i(tag,  decodeString("").intern());
            }
        }

    }

    /**
     * 传递给程序内部的广播
     */
    public static void deliverToReceiver(Context context, PushPayload message) {
        String action =  decodeString("").intern();
        String tag =  decodeString("").intern();

        try {
            // If a receiver class is configured, an explicit intent targets that class. If not, a
            // package-restricted broadcast with a permission is sent.
            String custom_receiver = JPushConstants.getMessageReceiverClass(context);

            if (!TextUtils.isEmpty(custom_receiver)) {

                Class factory = Class.forName(custom_receiver);

                Intent customIntent = new Intent(context, factory);
                customIntent.setAction(AppUtils.buildQualifiedName(context,  decodeString("").intern()));

                customIntent.putExtra( decodeString("").intern(), message.rawJson);
                customIntent.putExtra( decodeString("").intern(), message.msgId);
                customIntent.putExtra( decodeString("").intern(), message.appId);
                customIntent.putExtra( decodeString("").intern(), message.appkey);

                // A registered PushMessageReceiver gets the message directly, rebuilt from the
                // intent by parseCustomMessage. Without one, the intent is broadcast.
                if (JPushConstants.getPushMessageReceiver(context) != null) {
                    JPushConstants.getPushMessageReceiver(context).onMessage(context, parseCustomMessage(customIntent));
                } else {
                    context.sendBroadcast(customIntent);
                }

            } else {
                Logger.dd(tag,  decodeString("").intern());

                Intent receiverIntent = new Intent( decodeString("").intern());
                receiverIntent.putExtra( decodeString("").intern(), message.appkey);
                receiverIntent.putExtra( decodeString("").intern(), message.ext1);
                receiverIntent.putExtra( decodeString("").intern(), message.ext2);
                receiverIntent.putExtra( decodeString("").intern(), message.ext3);
                receiverIntent.putExtra( decodeString("").intern(), message.ext4);
                receiverIntent.putExtra( decodeString("").intern(), message.msgId);

                // The appId becomes the category, and setPackage limits the broadcast to this app.
                // The permission string is built by formatting action with the appId.
                receiverIntent.addCategory(message.appId);
                receiverIntent.setPackage(context.getPackageName());
                context.sendBroadcast(receiverIntent, String.format(Locale.ENGLISH, action, message.appId));

                Logger.i(tag,  decodeString("").intern()
                        + String.format(Locale.ENGLISH, action, message.appId));
            }

            // Action 1018 is reported after either branch. It includes the platform when that is
            // nonzero, and it is skipped if an exception was thrown earlier.
            if (message.platform != 0) {
                ErrorReporter.reportActionWithPlatform(message.msgId, "", message.platform, 1018, context);
            } else {
                ErrorReporter.reportAction(message.msgId, 1018, context);
            }

        } catch (Throwable e) {
            Logger.e(tag,  decodeString("").intern() + e.getMessage());
        }

    }

    /**
     * Each character is XORed with one of three keys, chosen by its index mod 4, and every fourth
     * character is bitwise complemented. The char cast keeps the low 16 bits, so the output has
     * the same length as the input, one character for each. Index 4 reuses the key of index 0.
     */
    private static String decodeString(String content) {
        StringBuilder sb = new StringBuilder();
        char[] array = content.toCharArray();
        for (int i = 0; i < array.length; i++) {
            switch (i % 4) {
                case 0: sb.append((char) (array[i]^0x0003E61E)); break;
                case 1: sb.append((char) (array[i]^0x5856118A)); break;
                case 2: sb.append((char) (array[i]^0x42FEC8DB)); break;
                default: sb.append((char) (~array[i])); break;
            }
        }
        return sb.toString();
    }

}
