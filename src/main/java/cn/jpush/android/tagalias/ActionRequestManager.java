/*
 * Tracks tag and alias requests sent to the push server, keyed by message id, and turns the
 * server's replies into result intents. addPendingAction records a request. handleServerResponse
 * takes the entry out of the map, may re-send it once on code 1, and on code 0 merges paged data
 * and re-sends until sendCount reaches maxSends before filling intent extras. sendAction builds
 * the request JSON through TagAliasHandler, sends it and puts the action back in the map so the
 * next reply can find it. All callers share one singleton and its concurrent map.
 */
package cn.jpush.android.tagalias;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.cache2.PushSwitch;
import cn.jpush.android.helper.Logger;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionRequestManager {

    /**
     * Volatile is needed for the double-checked locking in getInstance, so a thread reading a
     * non-null value also sees a fully constructed manager.
     */
    private static volatile ActionRequestManager instance;

    private static final Object instanceLock = new Object();
    /**
     * Entries are removed as soon as a reply for their msgId arrives, and sendAction puts them
     * back when it re-sends, so an entry is present only while a request is in flight.
     */
    private ConcurrentHashMap<Long, ActionRequestManager.PendingAction> pendingActions = new ConcurrentHashMap<>();

    /**
     * When one response field equals a fixed marker, merges the reply into the action. For action
     * type 1 it appends every string of a JSON array to idList; for other types it overwrites
     * payload. It returns the same action, or null only when the action is null.
     */
    private PendingAction applyResponseJson(JSONObject response, PendingAction action) {
        String tag = decodeString("").intern();
        Logger.d(tag, decodeString("").intern() + response + decodeString("").intern() + action);
        if (action == null) {
            Logger.w(tag, decodeString("").intern());
            return null;
        } else {
            if (TextUtils.equals(response.optString(decodeString("").intern()), decodeString("").intern())) {
                if (action.actionType == 1) {
                    try {
                        JSONArray array = response.optJSONArray(decodeString("").intern());
                        // A missing or empty array leaves idList unchanged.
                        if (array == null || array.length() == 0) {
                            return action;
                        }

                        // Strings are gathered in a local list first, so if getString throws
                        // partway the catch skips addAll and idList gets nothing from this page.
                        ArrayList list = new ArrayList();

                        for(int i = 0; i < array.length(); ++i) {
                            String item = array.getString(i);
                            list.add(item);
                        }

                        if (list.size() > 0) {
                            // Appends rather than replaces, so ids from successive pages
                            // accumulate; duplicates are not filtered.
                            action.idList.addAll(list);
                        }
                    } catch (Throwable e) {
                        Logger.e(tag, decodeString("").intern() + e);
                    }
                } else {
                    String payload = response.optString(decodeString("").intern());
                    if (payload != null) {
                        action.payload = payload;
                    }
                }
            }

            return action;
        }
    }

    public static ActionRequestManager getInstance() {
        if (instance == null) {
            synchronized(instanceLock) {
                if (instance == null) {
                    instance = new ActionRequestManager();
                }
            }
        }

        return instance;
    }

    /**
     * Re-sends only on reply code 1, and only when resendCount is 0. Incrementing resendCount
     * first means a second code-1 reply for the same action falls through to error handling.
     * Returns true when an expired-cache broadcast went out or sendAction succeeded.
     */
    private boolean retryOnFirstAttempt(Context context, int code, ActionRequestManager.PendingAction action) {
        String tag = decodeString("").intern();
        Logger.d(tag, decodeString("").intern() + code + decodeString("").intern() + action);
        if (code == 1 && action.resendCount == 0) {
            ++action.resendCount;
            if (this.failIfCacheUnavailable(context, action.actionType, action.msgId)) {
                return true;
            } else {
                return this.sendAction(context, action);
            }
        } else {
            return false;
        }
    }

    /**
     * Returns true while sendCount is below maxSends. Both default to -1, so an action that never
     * received paging counters gives -1 < -1, which is false and stops any follow-up.
     */
    private boolean shouldRetry(Context context, PendingAction action) {
        String tag = decodeString("").intern();
        String message;
        if (action == null) {
            message = decodeString("").intern();
        } else {
            Logger.d(tag, decodeString("").intern() + action);
            if (action.sendCount < action.maxSends) {
                return true;
            }

            message = decodeString("").intern();
        }

        Logger.d(tag, message);
        return false;
    }

    /**
     * Builds the tag request (id list plus paging counters) for type 1 or the alias request
     * (payload) for type 2. Any other type, a null action or a null request returns false, and
     * nothing is sent.
     */
    private boolean sendAction(Context context, PendingAction action) {
        String tag = decodeString("").intern();
        Logger.d(tag, decodeString("").intern() + action);
        if (action == null) {
            Logger.w(tag, decodeString("").intern());
            return false;
        } else {
            String request;
            if (action.actionType == 1) {
                request = TagAliasHandler.buildTagJson(context, action.idList, action.msgId, action.msgType, action.maxSends, action.sendCount);
            } else {
                if (action.actionType != 2) {
                    Logger.d(tag, decodeString("").intern());
                    return false;
                }

                request = TagAliasHandler.buildAliasJson(context, action.payload, action.msgId, action.actionType);
            }

            if (request != null) {
                String message;
                // resendCount is reset on every code-0 reply, so this cap counts sends since the
                // last successful reply. Past 200 the action is dropped with a TOO_BUSY broadcast,
                // yet true is still returned so callers treat it as handled.
                if (action.resendCount > 200) {
                    this.pendingActions.remove(action.msgId);
                    TagAliasHandler.sendResultBroadcast(context, action.actionType, JPushInterface.ErrorCode.ERROR_CODE_TOO_BUSY, action.msgId);
                    message = decodeString("").intern();
                } else {
                    TagAliasHandler.sendActionRequest(context, action.actionType, action.msgId, request);
                    ++action.resendCount;
                    // Re-inserted after sending because handleServerResponse removed it on arrival
                    // of the previous reply.
                    this.pendingActions.put(action.msgId, action);
                    message = decodeString("").intern();
                }

                Logger.d(tag, message);
                return true;
            } else {
                return false;
            }
        }
    }

    // Decodes an obfuscated string literal.
    private static String decodeString(String encoded) {
        // Each character is transformed according to its index modulo 4: XORed with one of three
        // constants or, at every fourth position, bitwise complemented. The cast back to char
        // keeps the low 16 bits.
        StringBuilder builder = new StringBuilder();
        char[] chars = encoded.toCharArray();

        for(int i = 0; i < chars.length; ++i) {
            switch(i % 4) {
                case 0:
                    builder.append((char)(chars[i] ^ 0x553e9));
                    break;
                case 1:
                    builder.append((char)(chars[i] ^ 0x59fe95b4));
                    break;
                case 2:
                    builder.append((char)(chars[i] ^ 0x1848dbc3));
                    break;
                default:
                    builder.append((char)(~chars[i]));
            }
        }

        return builder.toString();
    }

    /**
     * Type 0 passes the server code through unchanged. Other types translate it to public error
     * codes. For example, code 2 becomes ERROR_CODE_TOO_BUSY, 100 becomes
     * ERROR_CODE_SERVER_UNAVAILABLE, and an unlisted code such as 9 is returned as is.
     */
    public int mapResultCode(int actionType, int code) {
        if (actionType == 0) {
            return code;
        } else {
            switch(code) {
                case 0:
                    return code;
                case 1:
                case 2:
                    return JPushInterface.ErrorCode.ERROR_CODE_TOO_BUSY;
                case 3:
                    return JPushInterface.ErrorCode.ERROR_CODE_BLACKLIST;
                case 4:
                    return JPushInterface.ErrorCode.ERROR_CODE_INVALIDUSER;
                case 5:
                    return JPushInterface.ErrorCode.ERROR_CODE_INVALIDREQ;
                case 6:
                    return JPushInterface.ErrorCode.ERROR_CODE_TOO_MANY_TAGS;
                case 7:
                case 8:
                    return JPushInterface.ErrorCode.ERROR_CODE_GET_FAILED;
                default:
                    return code;
                case 100:
                    return JPushInterface.ErrorCode.ERROR_CODE_SERVER_UNAVAILABLE;
            }
        }
    }

    /**
     * Returns 0 both when the removed action had type 0 and when nothing was pending for msgId.
     */
    public int removePendingType(long msgId) {
        String tag = decodeString("").intern();
        Logger.d(tag, decodeString("").intern() + msgId);
        PendingAction action = this.pendingActions.remove(msgId);
        Logger.d(tag, decodeString("").intern() + action);
        return action != null ? action.actionType : 0;
    }

    /**
     * Returns null when a follow-up request was sent or a result broadcast was already issued.
     * Otherwise it returns the given intent, with extras added when a final result is known.
     */
    public Intent handleServerResponse(Context context, long msgId, int code, JSONObject response, Intent intent) {
        String tag = decodeString("").intern();
        Logger.d(tag, decodeString("").intern() + msgId + decodeString("").intern() + code + decodeString("").intern() + intent);
        PendingAction action = this.pendingActions.get(msgId);
        Logger.d(tag, decodeString("").intern() + action);
        // Removed before any check, so a reply with a null body or for an unknown id also discards
        // the entry.
        this.pendingActions.remove(msgId);
        if (response == null) {
            Logger.w(tag, decodeString("").intern());
            return intent;
        } else if (action == null) {
            Logger.w(tag, decodeString("").intern());
            return intent;
        } else if (this.retryOnFirstAttempt(context, code, action)) {
            String message = decodeString("").intern();
            Logger.d(tag, message);
            return null;
        } else {
            if (code != 0) {
                // Code 100 stores a positive time limit from the reply through
                // PushSwitch.saveTimeLimit; a missing field gives -1 and nothing is saved.
                if (code == 100) {
                    long timeLimit = response.optLong(decodeString("").intern(), -1L);
                    Logger.ww(tag, decodeString("").intern() + timeLimit + decodeString("").intern());
                    if (timeLimit > 0L) {
                        PushSwitch.saveTimeLimit(context, timeLimit);
                    }
                }

                int resultCode = this.mapResultCode(action.actionType, code);
                intent.putExtra(decodeString("").intern(), resultCode);
                Logger.d(tag, decodeString("").intern() + resultCode);
                return intent;
            } else {
                // Reset so the 200-send cap and the one-time code-1 retry apply afresh after each
                // successful reply.
                action.resendCount = 0;
                // For msgType 5 the reply supplies the paging counters, overwriting them each
                // time. A missing field yields -1, which makes shouldRetry stop.
                if (action.msgType == 5) {
                    action.maxSends = response.optInt(decodeString("").intern(), -1);
                    action.sendCount = response.optInt(decodeString("").intern(), -1);
                    this.applyResponseJson(response, action);
                }

                // Example: a reply setting maxSends 3 and sendCount 1 passes, so sendCount becomes
                // 2 and the next request carries it. A reply with sendCount 3 fails the check, and
                // the intent is filled instead.
                if (this.shouldRetry(context, action)) {
                    ++action.sendCount;
                    Logger.d(tag, decodeString("").intern() + action.sendCount + decodeString("").intern() + action.maxSends);
                    // On an expired cache the error is already broadcast and the action, removed
                    // above, is dropped.
                    if (this.failIfCacheUnavailable(context, action.actionType, action.msgId)) {
                        return null;
                    }

                    // If sending fails, control falls through and the intent is filled with
                    // whatever was gathered so far.
                    if (this.sendAction(context, action)) {
                        String message = decodeString("").intern();
                        Logger.d(tag, message);
                        return null;
                    }
                }

                // Paged results go into the intent as the accumulated idList (type 1, only when
                // non-empty) or the payload string (type 2).
                if (action.msgType == 5) {
                    String key;
                    if (action.actionType == 1) {
                        if (action.idList.size() > 0) {
                            key = decodeString("").intern();
                            ArrayList<String> idList = action.idList;
                            intent.putStringArrayListExtra(key, idList);
                        }
                    } else if (action.actionType == 2 && action.payload != null) {
                        key = decodeString("").intern();
                        String payload = action.payload;
                        intent.putExtra(key, payload);
                    }
                } else if (action.msgType == 6) {
                    if (action.actionType == 1) {
                        String key = decodeString("").intern();
                        // The same key is used to read the boolean from the reply and to store it,
                        // defaulting to false when absent.
                        intent.putExtra(key, response.optBoolean(key, false));
                    } else {
                        Logger.w(tag, decodeString("").intern());
                    }
                }

                return intent;
            }
        }
    }

    /**
     * A new action with an existing msgId replaces the earlier entry.
     */
    public void addPendingAction(int actionType, int msgType, long msgId, ArrayList<String> idList, String payload) {
        ActionRequestManager.PendingAction action = new ActionRequestManager.PendingAction(actionType, msgType, msgId, idList, payload);
        Logger.d(decodeString("").intern(), decodeString("").intern() + action);
        this.pendingActions.put(msgId, action);
    }

    /**
     * Returns false as soon as any pending action has the given type. Iterating a
     * ConcurrentHashMap does not throw on concurrent changes, so the answer may miss entries added
     * meanwhile.
     */
    public boolean hasNoPendingOfType(int actionType) {
        ConcurrentHashMap<Long, ActionRequestManager.PendingAction> actions = this.pendingActions;
        if (actions != null && !actions.isEmpty()) {
            for (Map.Entry<Long, ActionRequestManager.PendingAction> entry : this.pendingActions.entrySet()) {
                ActionRequestManager.PendingAction action = entry.getValue();
                if (action != null && action.actionType == actionType) {
                    return false;
                }
            }
        }

        return true;
    }

    protected boolean failIfCacheUnavailable(Context context, int actionType, long msgId) {
        // Only types 1 and 2 are checked. When PushSwitch reports expiry, SERVER_UNAVAILABLE is
        // broadcast and true tells the caller to stop.
        if ((actionType == 1 || actionType == 2) && PushSwitch.isExpired(context)) {
            Logger.w(decodeString("").intern(), decodeString("").intern());
            TagAliasHandler.sendResultBroadcast(context, actionType, JPushInterface.ErrorCode.ERROR_CODE_SERVER_UNAVAILABLE, msgId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Mutable state for one request. maxSends and sendCount stay -1 until a msgType 5 reply sets
     * them, and resendCount counts sends since the last code-0 reply.
     */
    private class PendingAction {
        public int actionType;
        public int msgType;
        public long msgId;
        public ArrayList<String> idList;
        public String payload;
        public int maxSends = -1;
        public int sendCount = -1;
        public int resendCount = 0;
        public int initialized = 0;

        // Decodes an obfuscated string literal.
        private static String decodeString(String encoded) {
            StringBuilder builder = new StringBuilder();
            char[] chars = encoded.toCharArray();

            for(int i = 0; i < chars.length; ++i) {
                switch(i % 4) {
                    case 0:
                        builder.append((char)(chars[i] ^ 0x470c0));
                        break;
                    case 1:
                        builder.append((char)(chars[i] ^ 0x588c8b2e));
                        break;
                    case 2:
                        builder.append((char)(chars[i] ^ 0xebc44b5c));
                        break;
                    default:
                        builder.append((char)(~chars[i]));
                }
            }

            return builder.toString();
        }

        public PendingAction(int actionType, int msgType, long msgId, ArrayList<String> idList, String payload) {
            this.actionType = actionType;
            this.msgType = msgType;
            this.msgId = msgId;
            this.idList = idList;
            // Type 1 always gets a non-null idList, so addAll in applyResponseJson and the size
            // check in handleServerResponse work without null checks.
            if (actionType == 1 && this.idList == null) {
                this.idList = new ArrayList<String>();
            }

            this.payload = payload;
            this.initialized = 1;
        }

        @Override
        public String toString() {
            // Lists every counter, for the debug log lines that print an action.
            return decodeString("").intern() + this.actionType + decodeString("").intern() + this.msgType + decodeString("").intern() + this.msgId + decodeString("").intern() + this.idList + decodeString("").intern() + this.payload + "" + decodeString("").intern() + this.maxSends + decodeString("").intern() + this.sendCount + decodeString("").intern() + this.resendCount + "";
        }
    }
}
