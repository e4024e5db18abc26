/*
 * Builds, validates and sends tag and alias requests for the push service, and reports each result
 * back to the host app as a broadcast. runAction packs a request into a Bundle under a fresh task
 * id and passes it to a service action through JCoreHelper. handleServiceAction later unpacks that
 * Bundle, checks the stop switch, a sliding-window rate limit and any pending operation, and
 * builds JSON with one of three builders chosen by action type. sendActionRequest then encodes and
 * sends the JSON. Any validation failure is broadcast with an error code and the same task id, and
 * the builder returns null so nothing is sent; sendReceiverBroadcast handles the server's reply.
 * recentCalls is the only mutable static state, and every caller shares it.
 */
package cn.jpush.android.tagalias;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.CallBackParams;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.cache2.PushSwitch;
import cn.jpush.android.helper.IdGenerator;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.io.TagAliasChecker;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.protocol.PacketEncoder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagAliasHandler
{
    /**
     * Millisecond timestamps of accepted calls, oldest at the head; checkRateLimit is the only
     * code that reads or changes it, and keeps at most ten entries.
     */
    private static ConcurrentLinkedQueue<Long> recentCalls = new ConcurrentLinkedQueue<>();

    // Returns 0 when allowed, 1 when more than 10 calls happened within 10 seconds, 2 when the clock went backwards.
    private static int checkRateLimit(long currentTime)
    {
        // The window is checked only once ten timestamps are held; with fewer, the call is
        // recorded and allowed. Example: with ten entries, a call 9000 ms after the oldest gives
        // timeDiff 9000, which is within 10000, so it returns 1 and is not recorded.
        if (recentCalls.size() >= 10)
        {
            long timeDiff = currentTime - recentCalls.element();
            // A negative difference means the clock is now earlier than the oldest recorded call;
            // the history is wiped so the window starts empty, and this call is not recorded.
            if (timeDiff < 0L)
            {
                recentCalls.clear();
                return 2;
            }
            if (timeDiff <= 10000L)
            {
                return 1;
            }
            // The oldest call is more than 10 s old, so the head is trimmed to nine entries and
            // the offer below brings the count back to ten; the window slides by one call.
            while (recentCalls.size() >= 10)
            {
                recentCalls.poll();
            }
        }

        recentCalls.offer(currentTime);
        return 0;
    }

    /**
     * Parses a server reply and broadcasts its result, returning the task id used, or -1 if
     * anything throws. For actionType 0 the task id is read from the reply itself; for other types
     * the caller's defaultTaskId is used.
     */
    public static long sendReceiverBroadcast(Context context, String responseJson, int actionType, long defaultTaskId) {
        String logTag = decodeString("").intern();
        Logger.d(logTag, decodeString("").intern());
        try {
            JSONObject responseObject = new JSONObject(responseJson);
            // A reply with no error-code field is reported as UNKNOWN_ERROR rather than a default
            // of 0.
            int errorCode = responseObject.optInt(decodeString("").intern(), JPushInterface.ErrorCode.UNKNOWN_ERROR);
            long taskId = (actionType == 0) ? responseObject.optLong(decodeString("").intern()) : defaultTaskId;

            Intent broadcastIntent = new Intent();
            if (actionType == 0) {
                broadcastIntent.setAction(decodeString("").intern());
            } else {
                // For tag and alias replies the intent is aimed at the app's configured receiver
                // class when one is set; otherwise the plain intent is kept and only the package
                // limits delivery.
                String receiverClass = JPushConstants.getMessageReceiverClass(context);
                if (!TextUtils.isEmpty(receiverClass)) {
                    broadcastIntent = new Intent(context, Class.forName(receiverClass));
                }
                broadcastIntent.setAction(decodeString("").intern());
                // Marks tag results with 1 and any other non-zero type with 2, the same mapping
                // sendResultBroadcast uses.
                broadcastIntent.putExtra(decodeString("").intern(), (actionType == 1) ? 1 : 2);
            }

            broadcastIntent.addCategory(context.getPackageName());
            broadcastIntent.putExtra(decodeString("").intern(), actionType);
            // Category and package are both the host app's package, so the broadcast stays within
            // that app.
            broadcastIntent.setPackage(context.getPackageName());
            broadcastIntent.putExtra(decodeString("").intern(), errorCode);
            broadcastIntent.putExtra(decodeString("").intern(), taskId);
            // ActionRequestManager receives the task id, error code and parsed reply, and may
            // replace the intent or return null; on null nothing is broadcast, but the task id is
            // still returned.
            broadcastIntent = ActionRequestManager.getInstance().handleServerResponse(context, taskId, errorCode, responseObject, broadcastIntent);
            if (broadcastIntent != null) {
                context.sendBroadcast(broadcastIntent);
            }
            return taskId;
        } catch (Throwable t) {
            // Reached on a parse error, an unloadable receiver class or any other failure; the raw
            // reply is logged and the method returns -1.
            Logger.w(logTag, decodeString("").intern() + responseJson);
            return -1L;
        }
    }

    /**
     * Builds the body of an alias request, returning null after broadcasting an error when the
     * type is unsupported, the alias is empty or invalid, or building throws. Only protocol types
     * 2, 3 and 5 get past isSupportedType, and the alias is checked and added only for type 2, so
     * types 3 and 5 send the base JSON alone.
     */
    protected static String buildAliasJson(Context context, String alias, long taskId, int actionType)
    {
        String logTag = decodeString("").intern();
        // 0 means continue; 1 means checkAliasValid already broadcast an error; 2 means an
        // empty-alias error was broadcast here. Any non-zero value returns null.
        int flag = 0;

        if (!isSupportedType(actionType))
        {
            Logger.e(logTag, decodeString("").intern());
            sendResultBroadcast(context, 2, JPushInterface.ErrorCode.UNKNOWN_ERROR, taskId);
            return null;
        }

        try
        {
            JSONObject jsonObject = buildBaseJson(actionType);
            if (isAliasErrorCode(2, actionType))
            {
                if (TextUtils.isEmpty(alias))
                {
                    Logger.ee(logTag, decodeString("").intern());
                    // Result type 2 marks the broadcast as an alias result.
                    sendResultBroadcast(context, 2, JPushInterface.ErrorCode.NULL_TAGANDALIAS, taskId);

                    flag = 2;
                }
                else if (!checkAliasValid(context, 2, alias, taskId))
                {
                    flag = 1;
                }
                else
                {
                    jsonObject.put(decodeString("").intern(), alias);
                }
            }

            if (flag != 0)
            {
                return null;
            }

            String resultJson = jsonObject.toString();
            Logger.d(logTag, decodeString("").intern() + resultJson);

            // An empty serialization is only logged and returns null without any broadcast.
            if (!TextUtils.isEmpty(resultJson))
            {
                return resultJson;
            }

            Logger.d(logTag, decodeString("").intern());
            return null;
        }
        catch (Throwable t)
        {
            Logger.w(logTag, decodeString("").intern() + t);
        }

        // Reached only after an exception, and reports UNKNOWN_ERROR as an alias result.
        sendResultBroadcast(context, 2, JPushInterface.ErrorCode.UNKNOWN_ERROR, taskId);
        return null;
    }

    /**
     * Builds the body of a tag request for protocol type actionType, rejecting type 0 up front.
     * For types 1, 2, 3 and 6 the tags are required: they are deduplicated into a set, validated,
     * joined and length-checked. Type 6 sends the joined string, while the other types send a JSON
     * array. Type 5 adds a sequence value instead of tags.
     */
    protected static String buildTagJson(Context context, List<String> tags, long taskId, int actionType, int mobileNumber, int sequence)
    {
        String logTag = decodeString("").intern();

        if (actionType == 0)
        {
            Logger.e(logTag, decodeString("").intern());
            sendResultBroadcast(context, 1, JPushInterface.ErrorCode.UNKNOWN_ERROR, taskId);
            return null;
        }

        try
        {
            JSONObject jsonObject = buildBaseJson(actionType);
            String joinedTags = null;

            if (isTagErrorCode(1, actionType))
            {
                if ((tags == null) || (tags.isEmpty()))
                {
                    Logger.ee(logTag, decodeString("").intern());
                    sendResultBroadcast(context, 1, JPushInterface.ErrorCode.NULL_TAGANDALIAS, taskId);

                    return null;
                }

                // Validation and the length check run on this deduplicated set, while the JSON
                // array below is filled from the original list.
                Set<String> tagSet = new HashSet<>(tags);
                if (!checkTagsValid(context, 1, tagSet, taskId))
                {
                    return null;
                }

                joinedTags = joinTags(tagSet);
                // Because result type 1 is non-zero, checkAliasLength applies the 5000-byte limit
                // here.
                if (!checkAliasLength(context, joinedTags, taskId, 1))
                {
                    return null;
                }
                Object tagsParam = joinedTags;
                if (actionType != 6)
                {
                    JSONArray tagsArray = new JSONArray();
                    tagsParam = tagsArray;
                    Iterator iterator = tags.iterator();
                    while (iterator.hasNext())
                    {
                        String tag = (String)iterator.next();
                        tagsArray.put(tag);
                    }
                }
                else if (TextUtils.isEmpty(joinedTags))
                {
                    // joinTags returns null when no tag passes isValidTag, and TextUtils.isEmpty
                    // treats null as empty, so that case is reported as NULL_TAGANDALIAS.
                    Logger.ee(logTag, decodeString("").intern());
                    sendResultBroadcast(context, 1, JPushInterface.ErrorCode.NULL_TAGANDALIAS, taskId);

                    return null;
                }

                jsonObject.put(decodeString("").intern(), tagsParam);
            }

            if (actionType == 5)
            {
                // handleServiceAction always passes -1, so its type 5 requests always carry 1.
                jsonObject.put(decodeString("").intern(), sequence == -1 ? 1 : sequence);
            }

            String resultJson = jsonObject.toString();
            Logger.d(logTag, decodeString("").intern() + resultJson);

            if (!TextUtils.isEmpty(resultJson))
            {
                return resultJson;
            }
            Logger.d(logTag, decodeString("").intern());
            return null;
        }
        catch (Throwable t)
        {
            Logger.w(logTag, decodeString("").intern() + t);
        }

        sendResultBroadcast(context, 1, JPushInterface.ErrorCode.UNKNOWN_ERROR, taskId);
        return null;
    }

    /**
     * Builds the combined request used for action type 0, where either tags or alias may be null,
     * but not both. The alias is checked first, then the tag set, then the joined tags against the
     * 7000-byte limit that result type 0 selects. Every error is broadcast with type 0.
     */
    private static String buildTagAliasJson(Context context, List<String> tags, String alias, long taskId)
    {
        HashSet<String> tagSet = null;
        if (tags != null)
        {
            tagSet = new HashSet<>(tags);
        }

        if ((alias != null) && (!checkAliasValid(context, 0, alias, taskId)))
        {
            return null;
        }

        if ((tagSet != null) && (!checkTagsValid(context, 0, tagSet, taskId)))
        {
            return null;
        }

        // joinTags(null) returns null, so joinedTags is null only when no tag list was given; an
        // empty list yields an empty string and still counts as present.
        String joinedTags = joinTags(tagSet);
        if (!checkAliasLength(context, joinedTags, taskId, 0))
        {
            return null;
        }

        String logTag = decodeString("").intern();
        if ((joinedTags == null) && (alias == null))
        {
            Logger.ee(logTag, decodeString("").intern());
            sendResultBroadcast(context, 0, JPushInterface.ErrorCode.NULL_TAGANDALIAS, taskId);

            return null;
        }
        Logger.dd(logTag, decodeString("").intern() + alias + decodeString("").intern() + joinedTags);
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(decodeString("").intern(), decodeString("").intern());

            if (alias != null)
            {
                jsonObject.put(decodeString("").intern(), alias);
            }

            // The tags entry is written whenever a list was given, so an empty list is sent as an
            // empty joined string.
            if (tagSet != null)
            {
                jsonObject.put(decodeString("").intern(), joinedTags);
            }

            String resultJson = jsonObject.toString();
            Logger.d(logTag, decodeString("").intern() + resultJson);

            if (!TextUtils.isEmpty(resultJson))
            {
                return resultJson;
            }

            Logger.d(logTag, decodeString("").intern());
        }
        catch (Throwable t)
        {
            Logger.w(logTag, decodeString("").intern() + t);
            sendResultBroadcast(context, 0, JPushInterface.ErrorCode.UNKNOWN_ERROR, taskId);
        }

        // Reached after an empty serialization or an exception; only the exception path broadcasts
        // an error.
        return null;
    }

    /**
     * Returns a new set of the tags that pass isValidTag, in the input's iteration order and
     * capped at 1000. Null input returns null, and an empty set is returned as the same instance.
     */
    public static Set<String> filterValidTags(Set<String> tags)
    {
        if (tags == null)
        {
            return null;
        }

        if (tags.isEmpty())
        {
            return tags;
        }

        int validCount = 0;
        Set<String> validTags = new LinkedHashSet<>();

        for (String tag : tags)
        {
            if ((TextUtils.isEmpty(tag)) || (!TagAliasChecker.isValidTag(tag)))
            {
                Logger.ee(decodeString("").intern(), decodeString("").intern() + tag);

            }
            else
            {
                validTags.add(tag);

                validCount++;
                // Stops right after the 1000th valid tag is added; the remaining tags are neither
                // checked nor logged.
                if (validCount >= 1000)
                {
                    Logger.ww(decodeString("").intern(), decodeString("").intern());
                    break;
                }
            }
        }

        return validTags;
    }

    private static JSONObject buildBaseJson(int actionType)
            throws JSONException
    {
        // Common header for tag and alias bodies: one fixed key/value pair plus the action name
        // from getActionName, which is null for types outside 1 to 6.
        JSONObject baseJson = new JSONObject();
        baseJson.put(decodeString("").intern(), decodeString("").intern());
        String actionName = getActionName(actionType);
        baseJson.put(decodeString("").intern(), actionName);
        return baseJson;
    }

    /**
     * Reports a locally decided result without a server round trip. Type 0 uses a plain broadcast;
     * other types are addressed to the receiver class and carry 1 for tags or 2 otherwise. Any
     * failure, such as a receiver class that cannot be loaded, is only logged, so the app then
     * gets no result.
     */
    public static void sendResultBroadcast(Context context, int actionType, int resultCode, long taskId)
    {
        try
        {
            Intent resultIntent = new Intent();
            resultIntent.addCategory(context.getPackageName());
            resultIntent.setPackage(context.getPackageName());
            if (actionType == 0)
            {
                resultIntent.setAction(decodeString("").intern());
            }
            else
            {
                resultIntent.setAction(decodeString("").intern());
                String receiverClass = JPushConstants.getMessageReceiverClass(context);
                resultIntent.setClass(context, Class.forName(receiverClass));
                resultIntent.putExtra(decodeString("").intern(), (actionType == 1) ? 1 : 2);
            }

            resultIntent.putExtra(decodeString("").intern(), resultCode);
            resultIntent.putExtra(decodeString("").intern(), taskId);
            context.sendBroadcast(resultIntent);
        }
        catch (Throwable t)
        {
            String errorMessage = decodeString("").intern() + t.getMessage();
            Logger.ww(decodeString("").intern(), errorMessage);
        }
    }

    protected static void sendActionRequest(Context context, int actionType, long taskId, String requestJson)
    {
        String logMessage = decodeString("").intern() + requestJson;
        String logTag = decodeString("").intern();
        Logger.dd(logTag, logMessage);

        if (requestJson != null)
        {
            // Maps the action type to a service command and priority: 0 gives 10 with priority 4,
            // 1 gives 28 with priority 1, and any other type gives 29 with priority 1.
            int serviceAction = 10;
            int priority = 4;
            if (actionType == 0)
            {
                serviceAction = 10;
                priority = 4;
            }
            else if (actionType == 1)
            {
                serviceAction = 28;
                priority = 1;
            }
            else
            {
                serviceAction = 29;
                priority = 1;
            }

            // The packet carries the app key, the command number and the JSON body.
            byte[] encodedData = PacketEncoder.encodeTwoStrings(cn.jpush.android.helper.JCoreHelper.getAppKey(context), serviceAction, requestJson);
            String attachmentKey = decodeString("").intern();
            // Sent with the task id and a 20000 ms timeout, so the reply can be matched to this
            // task.
            cn.jpush.android.helper.JCoreHelper.sendRequest(context, attachmentKey, serviceAction, priority, taskId, 20000L, encodedData);
        }
        else
        {
            // A null body is only logged; every builder that returns null has already broadcast
            // its own error, so nothing else is reported here.
            Logger.w(logTag, decodeString("").intern());
        }
    }

    /**
     * Runs the Bundle that runAction produced, in this order: parse the types, check the stop
     * switch, the rate limit and cache availability, build the JSON, check for a pending
     * operation, then send. Every early exit broadcasts an error with the task id.
     */
    public static void handleServiceAction(Context context, Bundle requestBundle)
    {
        String logTag = decodeString("").intern();
        String aliasKey = decodeString("").intern();
        String alias = requestBundle.getString(aliasKey);
        ArrayList<String> tagList = requestBundle.getStringArrayList(decodeString("").intern());
        long taskId = requestBundle.getLong(decodeString("").intern(), 0L);

        int actionType = 0;
        try
        {
            // If the value is missing or not numeric, an error is broadcast but actionType stays 0
            // and processing continues.
            actionType = Integer.parseInt(requestBundle.getString(decodeString("").intern()));
        }
        catch (Throwable t)
        {
            Logger.w(logTag, decodeString("").intern() + t);
            sendResultBroadcast(context, 0, JPushInterface.ErrorCode.UNKNOWN_ERROR, taskId);
        }

        int protoType = 0;
        try
        {
            // On failure protoType stays 0, which buildTagJson and buildAliasJson both reject with
            // their own error broadcast.
            protoType = Integer.parseInt(requestBundle.getString(decodeString("").intern()));
        }
        catch (Throwable t)
        {
            Logger.w(logTag, decodeString("").intern() + t);
            sendResultBroadcast(context, actionType, JPushInterface.ErrorCode.UNKNOWN_ERROR, taskId);
        }

        if (PushSwitch.isPushStopped(context))
        {
            sendResultBroadcast(context, actionType, JPushInterface.ErrorCode.PUSH_STOPED, taskId);
            return;
        }
        // The rate check comes after the stop switch, so calls made while push is stopped do not
        // use up the window.
        int rateCheckResult = checkRateLimit(System.currentTimeMillis());
        if (rateCheckResult != 0)
        {
            int errorCode = JPushInterface.ErrorCode.INCORRECT_TIME;
            String errorMessage = decodeString("").intern();
            // Result 2, a clock that went backwards, keeps INCORRECT_TIME; result 1 means too many
            // calls in the window.
            if (rateCheckResult == 1)
            {
                errorCode = JPushInterface.ErrorCode.INVOKE_TOO_SOON;
                errorMessage = decodeString("").intern();
            }
            Logger.w(logTag, errorMessage);
            sendResultBroadcast(context, actionType, errorCode, taskId);
            return;
        }

        // Checked before any JSON is built, so a rejected call leaves no pending record.
        if (ActionRequestManager.getInstance().failIfCacheUnavailable(context, actionType, taskId))
        {
            sendResultBroadcast(context, actionType, JPushInterface.ErrorCode.ERROR_CODE_SERVER_UNAVAILABLE, taskId);
            return;
        }

        String requestJson = null;
        if (actionType == 0)
        {
            Logger.d(logTag, decodeString("").intern());
            requestJson = buildTagAliasJson(context, tagList, alias, taskId);
        }
        else if (actionType == 1)
        {
            requestJson = buildTagJson(context, tagList, taskId, protoType, -1, -1);
        }
        else if (actionType == 2)
        {
            requestJson = buildAliasJson(context, alias, taskId, protoType);
        }

        // Only tag (1) and alias (2) operations are tracked as pending. If one of the same type is
        // still pending, the new request is rejected with the matching *_OPERATORING code and is
        // not sent.
        if ((requestJson != null) && ((actionType == 1) || (actionType == 2)))
        {
            if (!ActionRequestManager.getInstance().hasNoPendingOfType(actionType))
            {
                // The alias Bundle key is reused as the operation label in the log; tags get their
                // own label.
                String operationType = aliasKey;
                if (actionType == 1)
                {
                    operationType = decodeString("").intern();
                }
                Logger.w(logTag, operationType + decodeString("").intern());
                int errorCode = JPushInterface.ErrorCode.ERROR_CODE_ALIAS_OPERATORING;
                if (actionType == 1)
                {
                    errorCode = JPushInterface.ErrorCode.ERROR_CODE_TAG_OPERATORING;
                }
                sendResultBroadcast(context, actionType, errorCode, taskId);
                return;
            }

            // Recorded before sending, so a second call of the same type is turned away until
            // ActionRequestManager clears this one.
            ActionRequestManager.getInstance().addPendingAction(actionType, protoType, taskId, tagList, alias);
        }

        // Also reached with a null body, including unknown action types, in which case
        // sendActionRequest only logs.
        sendActionRequest(context, actionType, taskId, requestJson);
    }

    public static void runAction(Context context, String action, Set<String> tags, CallBackParams callbackParams)
    {
        // Client entry point: each call gets a new task id, and the callback is stored under it
        // using the context as passed, before the switch to the application context.
        long taskId = IdGenerator.nextId();

        if (callbackParams != null)
        {
            CallBackManager.getInstance().addCallback(context, Long.valueOf(taskId), callbackParams);
        }

        if (!(context instanceof Application))
        {
            context = context.getApplicationContext();
        }

        if ((callbackParams != null) && (callbackParams.protoType == 0))
        {
            // The callback receiver is registered only for protocol type 0.
            CallBackManager.getInstance().registerReceiver(context);
        }

        Bundle requestBundle = new Bundle();
        requestBundle.putString(decodeString("").intern(), action);

        ArrayList<String> tagList = null;
        if (tags != null)
        {
            tagList = new ArrayList<>(tags);
        }
        requestBundle.putStringArrayList(decodeString("").intern(), tagList);

        requestBundle.putLong(decodeString("").intern(), taskId);

        // Numbers travel as strings because handleServiceAction reads them back with
        // Integer.parseInt; missing callback params give "0".
        String protoTypeStr = ((callbackParams != null) ? callbackParams.protoType : 0) + "";
        requestBundle.putString(decodeString("").intern(), protoTypeStr);

        String actionStr = ((callbackParams != null) ? callbackParams.action : 0) + "";
        requestBundle.putString(decodeString("").intern(), actionStr);

        JCoreHelper.runActionWithService(context, decodeString("").intern(), decodeString("").intern(), requestBundle);
    }

    private static boolean isTagErrorCode(int type, int code)
    {
        // buildTagJson always passes 1, so this reduces to a check on the code: types 1, 2, 3 and
        // 6 need tags, while types 4 and 5 skip them.
        return (type == 1) && (
                (code == 1) || (code == 2) || (code == 3) || (code == 6));
    }

    private static boolean checkAliasValid(Context context, int type, String alias, long taskId)
    {
        // A non-zero validator result is broadcast as the error code itself, and the method
        // returns false.
        int validationResult = TagAliasChecker.validateAlias(alias);
        if (validationResult != 0)
        {
            String logMessage = decodeString("").intern() + alias + decodeString("").intern();
            Logger.dd(decodeString("").intern(), logMessage);
            sendResultBroadcast(context, type, validationResult, taskId);
            return false;
        }
        return true;
    }

    private static boolean checkTagsValid(Context context, int type, Set<String> tags, long taskId)
    {
        // As for aliases, the validator's non-zero result becomes the broadcast error code.
        int validationResult = TagAliasChecker.validateTags(tags);
        if (validationResult != 0)
        {
            Logger.dd(decodeString("").intern(), decodeString("").intern());
            sendResultBroadcast(context, type, validationResult, taskId);
            return false;
        }
        return true;
    }

    private static boolean isLengthValid(String content, boolean isTagOrAlias)
    {
        int byteLength = 0;
        if (!TextUtils.isEmpty(content))
        {
            // Counts bytes in Android's default charset, UTF-8, so multi-byte characters weigh
            // more. Example: 2000 characters of 3 bytes each make 6000 bytes, which fails the 5000
            // limit but passes 7000. Empty or null content counts as 0 and passes.
            byteLength += content.getBytes().length;
        }
        String logMessage = decodeString("").intern() + byteLength;
        Logger.v(decodeString("").intern(), logMessage);
        int maxLength = isTagOrAlias ? 5000 : 7000;
        return byteLength <= maxLength;
    }

    private static String getActionName(int actionType)
    {
        // Types 1 to 6 each map to a fixed name; any other type gives null.
        switch (actionType)
        {
            case 1:
                return decodeString("").intern();
            case 2:
                return decodeString("").intern();
            case 3:
                return decodeString("").intern();
            case 5:
                return decodeString("").intern();
            case 4:
                return decodeString("").intern();
            case 6:
                return decodeString("").intern();
        }
        return null;
    }

    public static String joinTags(Set<String> tags)
    {
        // Joins valid tags with a separator string in set iteration order, stopping after 1000.
        // Null gives null and an empty set gives an empty string; a non-empty set with no valid
        // tag also gives null. Example: 1200 valid tags give a string of the first 1000.
        if (tags == null)
        {
            return null;
        }
        if (tags.isEmpty())
        {
            return "";
        }

        int validCount = 0;
        String result = null;

        for (String tag : tags)
        {
            if ((TextUtils.isEmpty(tag)) || (!TagAliasChecker.isValidTag(tag)))
            {
                String errorMessage = decodeString("").intern() + tag;
                Logger.ee(decodeString("").intern(), errorMessage);
            }
            else
            {
                if (result != null)
                {
                    result = result + decodeString("").intern() + tag;
                }
                else
                {
                    result = tag;
                }

                ++validCount;
                if (validCount >= 1000)
                {
                    break;
                }
            }
        }

        return result;
    }

    private static boolean isAliasErrorCode(int type, int code)
    {
        // buildAliasJson always passes 2, so this is true only for code 2.
        return (type == 2) && (code == 2);
    }

    private static boolean checkAliasLength(Context context, String aliasOrTag, long taskId, int type)
    {
        // Null input passes. Otherwise every match of a regex is removed before the byte count,
        // and the limit is 7000 for type 0 and 5000 for other types. Example: a type 1 tag string
        // of 5200 bytes broadcasts TOO_LONG_TAGALIAS and returns false.
        if (aliasOrTag != null)
        {
            aliasOrTag = aliasOrTag.replaceAll(decodeString("").intern(), "");
            if (!isLengthValid(aliasOrTag, type != 0))
            {
                sendResultBroadcast(context, type, JPushInterface.ErrorCode.TOO_LONG_TAGALIAS, taskId);
                int maxLength = type != 0 ? 5000 : 7000;
                String errorMessage = decodeString("").intern() + maxLength + decodeString("").intern();
                Logger.ww(decodeString("").intern(), errorMessage);
                return false;
            }
        }
        return true;
    }

    private static boolean isSupportedType(int actionType)
    {
        boolean isSupported = false;
        // Only protocol types 2, 3 and 5 are accepted for alias requests.
        if ((actionType == 2) || (actionType == 3) || (actionType == 5))
        {
            isSupported = true;
        }

        return isSupported;
    }

    // Reverses the per-position character masking applied to embedded strings.
    private static String decodeString(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] encodedChars = encoded.toCharArray();

        // Index mod 4 picks the operation: XOR with one of three constants for positions 0 to 2,
        // and bitwise NOT for position 3. The cast to char keeps only the low 16 bits, so the
        // constants' higher bits have no effect.
        for (int i = 0; i < encodedChars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (encodedChars[i] ^ 0x35738));
                    break;
                case 1:
                    decoded.append((char) (encodedChars[i] ^ 0x581f1fe3));
                    break;
                case 2:
                    decoded.append((char) (encodedChars[i] ^ 0x1f55f505));
                    break;
                case 3:
                default:
                    decoded.append((char) ~encodedChars[i]);
                    break;
            }
        }

        return decoded.toString();
    }

}
