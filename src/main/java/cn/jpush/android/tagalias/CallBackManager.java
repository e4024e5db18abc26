/*
 * Keeps a process-wide table of pending tag and alias requests keyed by sequence number and hands
 * each reply to the matching request. Each entry is removed before its result is delivered, so a
 * repeated reply or a later timeout finds nothing. A request enters through addCallback, which
 * first expires stale entries. Replies arrive as broadcasts to the receiver set up by
 * registerReceiver, and onBroadcast and handleResponse route them by action to dispatchResult or
 * dispatchIntentResult; these fill tags, alias or a check flag from the intent and call
 * invokeCallback. parseResponse consumes the entry and returns a JPushMessage instead of calling
 * back. After each reply, unregisterIfIdle drops the receiver once the table is empty, so
 * registerReceiver must run again before more replies can arrive.
 */
package cn.jpush.android.tagalias;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.jpush.android.api.CallBackParams;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.service.TagAliasReceiver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 别名标签回调管理器（单例模式）
 * 负责管理 SDK 操作的回调参数，处理超时、结果分发和注册/反注册广播接收器。
 */
public class CallBackManager {
    // 存储回调参数的线程安全哈希表，Key 为操作序列号（sequence）
    private ConcurrentHashMap<Long, CallBackParams> callbacks = new ConcurrentHashMap<>();

    // 标记广播接收器是否已注册，线程安全的原子布尔值
    private AtomicBoolean registered = new AtomicBoolean(false);

    // 全局唯一实例，使用 volatile 和双重检查锁
    private static volatile CallBackManager sInstance = null;
    // 单例的线程同步锁
    private static final Object sLock = new Object();
    // 缓存的广播接收器实例
    private TagAliasReceiver receiver;

    // 私有构造函数，防止外部实例化
    private CallBackManager() {
    }

    /**
     * 获取单例实例。
     */
    public static CallBackManager getInstance() {
        // The unlocked check skips the lock once the instance exists. The second check inside the
        // lock stops two threads that both saw null from building two instances. Because sInstance
        // is volatile, other threads see a fully built object.
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new CallBackManager();
                }
            }
        }
        return sInstance;
    }

    // --- 内部核心逻辑私有方法 ---

    /**
     * 从参数中获取第一个标签（用于 CHECK TAG 操作的结果）。
     */
    private String getFirstTag(CallBackParams params) {
        // The same literal is used in every method, so all logging here shares one tag.
        String TAG = decodeString("\u257d\u0119\u6444\uffbe\u2545\u0111\u6442\uff8c\u2566\u0108\u6446\uff8d\u2548\u010c\u644c\uff8d").intern();
        if (params == null) {
            Logger.w(TAG, decodeString("\u254a\u0119\u644f\uff93\u256b\u0119\u6440\uff94\u2509\u010f\u6442\uff8c\u2509\u0116\u6456\uff93\u2545").intern());
            return null;
        }

        try {
            // toArray()[0] gives the first element in the collection's iteration order. When tags
            // was rebuilt from a reply it is a HashSet, so this need not be the first tag of the
            // incoming list. Null or empty tags return null, and so does any exception from the
            // cast, which is logged and swallowed.
            if (params.tags != null && params.tags.size() > 0) {
                return (String) params.tags.toArray()[0];
            }
        } catch (Throwable t) {
            Logger.d(TAG, decodeString("\u254e\u011d\u6457\uffdf\u2546\u010a\u644a\uff98\u2540\u0116\u6403\uff9c\u2541\u011d\u6440\uff94\u2509\u010c\u6442\uff98\u2509\u011e\u6442\uff96\u2545\u011d\u6447\uffd3\u2509\u011d\u6451\uff8d\u2546\u010a\u6419").intern() + t);
        }
        return null;
    }

    /**
     * 处理基于错误码和序列号的结果分发。
     *
     * @param context   上下文
     * @param errorCode 错误码（可能是 TIMEOUT）
     * @param sequence  序列号
     */
    private void dispatchResult(Context context, int errorCode, long sequence) {
        String TAG = decodeString("\u257d\u0119\u6444\uffbe\u2545\u0111\u6442\uff8c\u2566\u0108\u6446\uff8d\u2548\u010c\u644c\uff8d").intern();
        // A TIMEOUT code gets its own message that includes the sequence; every other code shares
        // one fixed message.
        Logger.v(TAG, errorCode == JPushInterface.ErrorCode.TIMEOUT ? (decodeString("\u2548\u011b\u6457\uff96\u2546\u0116\u6403\uffd2\u2509\u0117\u644d\uffab\u2540\u0115\u6446\uff90\u255c\u010c\u6403\uff8d\u2540\u011c\u6419").intern() + sequence) : (decodeString("\u2548\u011b\u6457\uff96\u2546\u0116\u6403\uffd2\u2509\u0117\u644d\uffdf\u255a\u011d\u644d\uff9b\u2509\u011c\u6442\uff8b\u2548\u0158\u644c\uff89\u254c\u010a\u6403\uff93\u2540\u0115\u644a\uff8b").intern()));

        // Null means the sequence was never added, or another path has already consumed or expired
        // it. The reply is then only logged, so a second reply for the same sequence fires no
        // second callback.
        CallBackParams params = getParams(sequence);
        if (params == null) {
            Logger.w(TAG, decodeString("\u255d\u0119\u6444\uff9e\u2545\u0111\u6442\uff8c\u2509\u011b\u6442\uff93\u2545\u011a\u6442\uff9c\u2542\u0158\u644a\uff8c\u2509\u0116\u6456\uff93\u2545\u0143\u6403\uff8d\u2540\u011c\u641e").intern() + sequence);
            return;
        }
        // Removing before invoking means code run by the callback that looks this sequence up will
        // no longer find it.
        removeParams(sequence); // 从缓存中移除对应的回调参数
        // Only the error code comes from the reply here; alias and tags are whatever params held
        // when added, and the check flag is fixed at false.
        invokeCallback(context, params, errorCode, false); // 调用回调
    }

    /**
     * 处理基于 Intent 携带的详细结果分发逻辑。
     *
     * @param context   上下文
     * @param errorCode 错误码
     * @param sequence  序列号
     * @param intent    接收到的广播 Intent，可能携带标签、别名或检查结果
     */
    private void dispatchIntentResult(Context context, int errorCode, long sequence, Intent intent) {
        String TAG = decodeString("\u257d\u0119\u6444\uffbe\u2545\u0111\u6442\uff8c\u2566\u0108\u6446\uff8d\u2548\u010c\u644c\uff8d").intern();
        Logger.v(TAG, decodeString("\u257a\u011d\u6457\uffbe\u2545\u0111\u6442\uff8c\u2568\u0116\u6447\uffab\u2548\u011f\u6450\uffdf\u254f\u0111\u644d\uff96\u255a\u0110\u6403\uffc5\u2509\u011d\u6451\uff8d\u2546\u010a\u6460\uff90\u254d\u011d\u6419").intern() + errorCode + decodeString("\u2509\u010a\u644a\uff9b\u2513").intern() + sequence);

        // Follows the same missing-entry rule as dispatchResult.
        CallBackParams params = getParams(sequence);
        if (params == null) {
            Logger.w(TAG, decodeString("\u255d\u0119\u6444\uff9e\u2545\u0111\u6442\uff8c\u2509\u011b\u6442\uff93\u2545\u011a\u6442\uff9c\u2542\u0158\u644a\uff8c\u2509\u0116\u6456\uff93\u2545\u0143\u6403\uff8d\u2540\u011c\u641e").intern() + sequence);
            return;
        }
        // getInstance() is this same singleton, so this is removeParams on this table.
        getInstance().removeParams(sequence);

        boolean result = false;
        try {
            // Unlike parseResponse, extras are read whenever an intent is present, whatever the
            // errorCode. Action 5 overwrites tags or alias, action 6 reads the check flag, and any
            // other action leaves params as it was.
            if (intent != null && params.action == 5) { // action 为 5：从 Intent 读取标签或别名
                if (params.protoType == 1) {
                    // 从 Intent 中提取 ArrayList 形式的标签
                    ArrayList<String> tags = intent.getStringArrayListExtra(decodeString("\u255d\u0119\u6444\uff8c").intern());
                    if (tags != null) {
                        // Copying into a HashSet drops duplicates and order, so ["a","a","b"]
                        // becomes the two-element set {a, b}. If the list extra is absent, the
                        // tags from when the request was added are kept.
                        params.tags = new HashSet<>(tags);
                        Logger.d(TAG, decodeString("\u2548\u0114\u644f\uffdf\u255d\u0119\u6444\uff8c\u2509\u010f\u6442\uff8c\u2509\u0114\u644c\uff9e\u254d\u011d\u6447\uffd3\u2509\u010e\u6442\uff93\u255c\u011d\u6419").intern() + params.tags);
                    }
                } else if (params.protoType == 2) {
                    // 从 Intent 中提取 String 形式的别名
                    params.alias = intent.getStringExtra(decodeString("\u2548\u0114\u644a\uff9e\u255a").intern());
                    Logger.d(TAG, decodeString("\u2548\u0114\u644a\uff9e\u255a\u0158\u6454\uff9e\u255a\u0158\u644f\uff90\u2548\u011c\u6446\uff9b\u2505\u0158\u6455\uff9e\u2545\u010d\u6446\uffc5").intern() + params.tags);
                }
            } else if (intent != null && params.action == 6) { // CHECK TAG 操作
                // 提取标记检查的结果
                result = intent.getBooleanExtra(decodeString("\u255f\u0119\u644f\uff96\u254d\u0119\u6457\uff9a\u254d").intern(), false);
            }
        } catch (Throwable ex) {
            // A failure while reading extras is only logged, so the callback below still runs with
            // whatever params holds.
            Logger.d(TAG, decodeString("\u254e\u011d\u6457\uffdf\u255d\u0119\u6444\uffdf\u2546\u010a\u6403\uff9e\u2545\u0111\u6442\uff8c\u2509\u011e\u6442\uff96\u2545\u011d\u6447\uffdf\u2504\u0158\u6446\uff8d\u255b\u0117\u6451\uffc5").intern() + ex);
        }
        // result is false unless action 6 supplied true.
        invokeCallback(context, params, errorCode, result);
    }

    /**
     * 调用用户注册的回调接口。
     *
     * @param context        上下文
     * @param params         包含参数和用户回调实例的对象
     * @param errorCode      最终操作结果
     * @param isCheckTagSuc  CHECK TAG 操作的布尔结果（此方法中未使用）
     */
    private void invokeCallback(Context context, CallBackParams params, int errorCode, boolean isCheckTagSuc) {
        String TAG = decodeString("\u257d\u0119\u6444\uffbe\u2545\u0111\u6442\uff8c\u2566\u0108\u6446\uff8d\u2548\u010c\u644c\uff8d").intern();
        Logger.d(TAG, decodeString("\u2548\u011b\u6457\uff96\u2546\u0116\u6403\uffd2\u2509\u0111\u644d\uff89\u2546\u0113\u6446\uffaa\u255a\u011d\u6451\uffbc\u2548\u0114\u644f\uff9d\u2548\u011b\u6448\uffd3\u2509\u011d\u6451\uff8d\u2546\u010a\u6460\uff90\u254d\u011d\u6419").intern() + errorCode + decodeString("\u2505\u011b\u6442\uff93\u2545\u013a\u6442\uff9c\u2542\u0142").intern() + params);

        // 仅 protoType 为 0 时回调 tagAliasCallBack
        if (params.protoType == 0) {
            // A null tagAliasCallBack is skipped silently, and the caller has already removed the
            // entry, so nothing else reports this sequence. gotResult receives alias and tags as
            // params now holds them, which the dispatch methods may have overwritten from the
            // broadcast.
            if (params.tagAliasCallBack != null) {
                params.tagAliasCallBack.gotResult(errorCode, params.alias, params.tags);
            }
        } else {
            // For any protoType other than 0, this method delivers nothing and only logs a
            // warning.
            Logger.w(TAG, decodeString("\u2547\u011d\u6454\uffdf\u2559\u010a\u644c\uff8b\u2546\u0158\u6457\uff86\u2559\u011d\u6403\uff9b\u2546\u0158\u644d\uff90\u255d\u0158\u6440\uff9e\u2545\u0114\u6403\uff8a\u255a\u011d\u6451\uffdf\u254a\u0119\u644f\uff93\u254b\u0119\u6440\uff94").intern());
        }
    }

    /**
     * 检查并清理所有已超时的回调函数。
     */
    private void checkTimeouts(Context context) {
        String TAG = decodeString("\u257d\u0119\u6444\uffbe\u2545\u0111\u6442\uff8c\u2566\u0108\u6446\uff8d\u2548\u010c\u644c\uff8d").intern();
        // An empty table returns at once, so the idle case does no iteration.
        if (callbacks == null || callbacks.isEmpty()) {
            return;
        }

        // 找出所有超时未收到响应的序列号（超时阈值为 20000）
        ArrayList<Long> timeouts = new ArrayList<>();
        // Expired keys are collected here and dispatched in a second loop, so dispatchResult's
        // removals do not alter the entries being walked. The 20000 threshold goes to
        // CallBackParams.isTimeOut, which decides its unit and clock.
        for (Map.Entry<Long, CallBackParams> entry : callbacks.entrySet()) {
            if (entry.getValue().isTimeOut(20000L)) {
                timeouts.add(entry.getKey());
            }
        }

        // 对所有超时序列号进行回调分发，并移除缓存
        for (Long seq : timeouts) {
            Logger.w(TAG, decodeString("\u254a\u0114\u6446\uff9e\u2547\u012c\u644a\uff92\u254c\u0137\u6456\uff8b\u256a\u0119\u644f\uff93\u254b\u0119\u6440\uff94\u2509\u010c\u644a\uff92\u254c\u0117\u6456\uff8b\u2509\u010a\u644a\uff9b\u2513").intern() + seq);
            // 统一使用 TIMEOUT 错误码进行分发
            dispatchResult(context, JPushInterface.ErrorCode.TIMEOUT, seq.longValue());
        }
    }

    /**
     * 解码混淆过的字符串。
     */
    private static String decodeString(String encryptString) {
        StringBuilder decryptString = new StringBuilder();
        char[] charArray = encryptString.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            // Each char is changed by its index mod 4: indices 0, 1 and 2 are XORed with their own
            // constant, and index 3 is bit-complemented. Index 4 restarts the cycle, so a 6-char
            // input uses rules 0, 1, 2, 3, 0, 1.
            switch (i % 4) {
                case 0:
                    // The int result is cast to char, keeping its low 16 bits, so only the low 16
                    // bits of each constant affect the output.
                    decryptString.append((char) (charArray[i] ^ 0x32529));
                    break;
                case 1:
                    decryptString.append((char) (charArray[i] ^ 0x58100178));
                    break;
                case 2:
                    decryptString.append((char) (charArray[i] ^ 0xea7d6423));
                    break;
                default:
                    decryptString.append((char) (~charArray[i]));
                    break;
            }
        }
        // The output has exactly as many chars as the input, since each position is changed on its
        // own with no carried state.
        return decryptString.toString();
    }

    // --- 核心 Public 方法 ---

    /**
     * 根据序列号获取回调参数。
     */
    public CallBackParams getParams(long sequence) {
        // The long is boxed to Long to match the map's key type. An absent sequence returns null,
        // which each caller here treats as already handled.
        return callbacks.get(sequence);
    }

    /**
     * 解析响应的 Intent，提取错误码和序列号，并返回 JPushMessage 对象。
     */
    public JPushMessage parseResponse(Context context, Intent intent) {
        String TAG = decodeString("\u257d\u0119\u6444\uffbe\u2545\u0111\u6442\uff8c\u2566\u0108\u6446\uff8d\u2548\u010c\u644c\uff8d").intern();
        // The intent must be non-null. A missing sequence extra becomes -1 and a missing error
        // extra becomes 0, so a reply with no error code counts as success below. onBroadcast
        // reads the same two keys.
        long sequence = intent.getLongExtra(decodeString("\u255d\u0119\u6444\uff9e\u2545\u0111\u6442\uff8c\u2576\u010b\u6446\uff8e\u2540\u011c").intern(), -1L);
        int errorCode = intent.getIntExtra(decodeString("\u255d\u0119\u6444\uff9e\u2545\u0111\u6442\uff8c\u2576\u011d\u6451\uff8d\u2546\u010a\u6440\uff90\u254d\u011d").intern(), 0);
        Logger.v(TAG, decodeString("\u2559\u0119\u6451\uff8c\u254c\u012c\u6442\uff98\u2568\u0114\u644a\uff9e\u255a\u012a\u6446\uff8c\u2559\u0117\u644d\uff8c\u254c\u014a\u6469\uffaf\u255c\u010b\u644b\uffb2\u254c\u010b\u6450\uff9e\u254e\u011d\u640f\uffdf\u254c\u010a\u6451\uff90\u255b\u013b\u644c\uff9b\u254c\u0142").intern() + errorCode + decodeString("\u2509\u010a\u644a\uff9b\u2513").intern() + sequence);

        CallBackParams params = getParams(sequence);
        if (params == null) {
            Logger.w(TAG, decodeString("\u255d\u0119\u6444\uff9e\u2545\u0111\u6442\uff8c\u2509\u011b\u6442\uff93\u2545\u011a\u6442\uff9c\u2542\u0158\u644a\uff8c\u2509\u0116\u6456\uff93\u2545\u0143\u6403\uff8d\u2540\u011c\u641e").intern() + sequence);
            return null;
        }
        // The entry is consumed here, so a later handleResponse for this sequence only logs.
        getInstance().removeParams(sequence);

        boolean result = false;
        try {
            // Extras are read only when errorCode is 0. On failure, tags and alias stay as added
            // and result stays false.
            if (errorCode == 0 && params.action == 5) {
                // 操作成功且 action 为 5 时，提取结果数据
                if (params.protoType == 1) {
                    ArrayList<String> tags = intent.getStringArrayListExtra(decodeString("\u255d\u0119\u6444\uff8c").intern());
                    if (tags != null) {
                        params.tags = new HashSet<>(tags);
                        Logger.d(TAG, decodeString("\u2548\u0114\u644f\uffdf\u255d\u0119\u6444\uff8c\u2509\u010f\u6442\uff8c\u2509\u0114\u644c\uff9e\u254d\u011d\u6447\uffd3\u2509\u010e\u6442\uff93\u255c\u011d\u6419").intern() + params.tags);
                    }
                } else if (params.protoType == 2) {
                    params.alias = intent.getStringExtra(decodeString("\u2548\u0114\u644a\uff9e\u255a").intern());
                    Logger.d(TAG, decodeString("\u2548\u0114\u644a\uff9e\u255a\u0158\u6454\uff9e\u255a\u0158\u644f\uff90\u2548\u011c\u6446\uff9b\u2505\u0158\u6455\uff9e\u2545\u010d\u6446\uffc5").intern() + params.tags);
                }
            } else if (errorCode == 0 && params.action == 6) {
                // 如果是 CHECK TAG 操作成功，提取布尔结果
                result = intent.getBooleanExtra(decodeString("\u255f\u0119\u644f\uff96\u254d\u0119\u6457\uff9a\u254d").intern(), false);
            }
        } catch (Throwable ex) {
            Logger.d(TAG, decodeString("\u254e\u011d\u6457\uffdf\u255d\u0119\u6444\uffdf\u2546\u010a\u6403\uff9e\u2545\u0111\u6442\uff8c\u2509\u011e\u6442\uff96\u2545\u011d\u6447\uffdf\u2504\u0158\u6446\uff8d\u255b\u0117\u6451\uffc5").intern() + ex);
        }

        // 构造返回的 JPushMessage 对象
        JPushMessage jPushMessage = new JPushMessage();
        jPushMessage.setErrorCode(errorCode);
        // The sequence comes from params.sequence, not from the intent extra.
        jPushMessage.setSequence(params.sequence);
        if (params.protoType == 1) {
            if (params.action == 6) {
                // CHECK TAG 结果
                jPushMessage.setCheckTag(getFirstTag(params));
                jPushMessage.setTagCheckStateResult(result);
                jPushMessage.setTagCheckOperator(true);
            } else {
                // 其他标签操作结果
                jPushMessage.setTags(params.tags);
            }
        } else {
            // 别名操作结果
            jPushMessage.setAlias(params.alias);
        }
        return jPushMessage;
    }

    /**
     * TagAliasReceiver 收到的广播：按 parseResponse 的键读出序列号和错误码，交给 handleResponse。
     */
    public void onBroadcast(Context context, Intent intent) {
        // Uses the same keys and defaults as parseResponse; a missing sequence becomes -1 and is
        // looked up like any other key.
        long sequence = intent.getLongExtra(decodeString("\u255d\u0119\u6444\uff9e\u2545\u0111\u6442\uff8c\u2576\u010b\u6446\uff8e\u2540\u011c").intern(), -1L);
        int errorCode = intent.getIntExtra(decodeString("\u255d\u0119\u6444\uff9e\u2545\u0111\u6442\uff8c\u2576\u011d\u6451\uff8d\u2546\u010a\u6440\uff90\u254d\u011d").intern(), 0);
        handleResponse(context, sequence, errorCode, intent);
    }

    /**
     * 注册 TagAliasReceiver 动态广播接收器。
     */
    public synchronized void registerReceiver(Context context) {
        String TAG = decodeString("\u257d\u0119\u6444\uffbe\u2545\u0111\u6442\uff8c\u2566\u0108\u6446\uff8d\u2548\u010c\u644c\uff8d").intern();
        // Both this and unregisterIfIdle are synchronized on the singleton, so registering and
        // unregistering cannot interleave. A call made while already registered only logs.
        if (registered.get()) {
            // 已经注册，仅记录日志
            Logger.d(TAG, decodeString("\u255d\u0119\u6444\uffdf\u2548\u0114\u644a\uff9e\u255a\u0158\u6440\uff9e\u2545\u0114\u6441\uff9e\u254a\u0113\u6403\uff8d\u254c\u011f\u644a\uff8c\u255d\u011d\u6451\uffdf\u2540\u010b\u6403\uff9c\u2548\u0114\u644f\uff9a\u254d").intern());
            return;
        }
        try {
            // 设置监听的广播 Action
            IntentFilter intentFilter = new IntentFilter();
            // The filter's only category is the package name, so a broadcast that names any other
            // category fails to match.
            intentFilter.addCategory(context.getPackageName());
            // This literal is the action handleResponse tests to route to dispatchResult; the next
            // action goes to dispatchIntentResult.
            intentFilter.addAction(decodeString("\u254a\u0116\u640d\uff95\u2559\u010d\u6450\uff97\u2507\u0119\u644d\uff9b\u255b\u0117\u644a\uff9b\u2507\u0111\u644d\uff8b\u254c\u0116\u6457\uffd1\u257d\u0139\u6464\uffa0\u2568\u0134\u646a\uffbe\u257a\u0127\u6477\uffb6\u2564\u013d\u646c\uffaa\u257d").intern());
            intentFilter.addAction(decodeString("\u254a\u0116\u640d\uff95\u2559\u010d\u6450\uff97\u2507\u0119\u644d\uff9b\u255b\u0117\u644a\uff9b\u2507\u0111\u644d\uff8b\u254c\u0116\u6457\uffd1\u257d\u0139\u6464\uffa0\u2568\u0134\u646a\uffbe\u257a\u0127\u6460\uffbe\u2565\u0134\u6461\uffbe\u256a\u0133").intern());
            // 延迟初始化接收器实例并注册
            if (receiver == null) {
                // unregisterIfIdle clears receiver, so each registration cycle gets a fresh
                // instance.
                receiver = new TagAliasReceiver();
            }
            context.registerReceiver(receiver, intentFilter);
            // The flag is set only after registration succeeds. On an exception it stays false, so
            // the next call tries again.
            registered.set(true);
        } catch (Exception e) {
            Logger.e(TAG, decodeString("\u255a\u011d\u6457\uffab\u2548\u011f\u6462\uff91\u254d\u0139\u644f\uff96\u2548\u010b\u6403\uff9a\u2513").intern() + e.getMessage());
        }
    }

    /**
     * 处理来自广播的响应数据，分发给对应的回调。
     */
    public void handleResponse(Context context, long sequence, int errorCode, Intent intent) {
        String TAG = decodeString("\u257d\u0119\u6444\uffbe\u2545\u0111\u6442\uff8c\u2566\u0108\u6446\uff8d\u2548\u010c\u644c\uff8d").intern();
        // This logs the whole live table alongside the sequence.
        Logger.v(TAG, decodeString("\u2548\u011b\u6457\uff96\u2546\u0116\u6403\uffd2\u2509\u0117\u644d\uffab\u2548\u011f\u6462\uff93\u2540\u0119\u6450\uffad\u254c\u010b\u6453\uff90\u2547\u010b\u6446\uffdf\u255b\u0111\u6447\uffc5").intern() + sequence + decodeString("\u2509\u010c\u6442\uff98\u2568\u0114\u644a\uff9e\u255a\u013b\u6442\uff93\u2545\u011a\u6442\uff9c\u2542\u010b\u6403\uffc5").intern() + getInstance().getCallbacks());

        // The intent must be non-null here.
        String action = intent.getAction();
        // This literal equals the first action added in registerReceiver.
        if (decodeString("\u254a\u0116\u640d\uff95\u2559\u010d\u6450\uff97\u2507\u0119\u644d\uff9b\u255b\u0117\u644a\uff9b\u2507\u0111\u644d\uff8b\u254c\u0116\u6457\uffd1\u257d\u0139\u6464\uffa0\u2568\u0134\u646a\uffbe\u257a\u0127\u6477\uffb6\u2564\u013d\u646c\uffaa\u257d").intern().equals(action)) {
            // 第一种 Action：只按错误码分发
            dispatchResult(context, errorCode, sequence);
        } else {
            // 其他 Action：从 Intent 中读取详细结果后分发
            dispatchIntentResult(context, errorCode, sequence, intent);
        }
        // Runs after every reply, so the receiver is dropped once the last pending entry is
        // consumed or expired.
        unregisterIfIdle(context);
    }

    /**
     * 添加一个 SDK 操作及其回调参数到缓存中。
     */
    public void addCallback(Context context, Long sequence, CallBackParams params) {
        // Expiring first delivers overdue TIMEOUT callbacks on this caller's thread before the new
        // entry is stored.
        checkTimeouts(context);
        // ConcurrentHashMap rejects null keys and values with NullPointerException. A repeated
        // sequence overwrites the older params, whose callback then never fires.
        callbacks.put(sequence, params);
    }

    /**
     * 获取所有缓存的回调参数。
     */
    public ConcurrentHashMap<Long, CallBackParams> getCallbacks() {
        // Returns the live map, not a copy, so changes made through it alter the pending table
        // directly.
        return callbacks;
    }

    /**
     * 从缓存中移除指定序列号的回调参数。
     */
    public void removeParams(long sequence) {
        // The long is boxed like in getParams; removing an absent sequence does nothing.
        callbacks.remove(sequence);
    }

    /**
     * 如果所有回调都已完成（缓存为空），则尝试反注册广播接收器，以释放资源。
     */
    public synchronized void unregisterIfIdle(Context context) {
        // Timeout callbacks run here while this object's lock is held. Expiring first can empty
        // the table and allow unregistering now.
        checkTimeouts(context); // 先清理超时

        // Registration is kept while any entry is pending, and the method returns early when
        // nothing was registered.
        if (!registered.get() || callbacks == null || !callbacks.isEmpty()) {
            // 如果没注册或还有未完成的回调，则不执行反注册
            String NO = decodeString("\u257d\u0119\u6444\uffbe\u2545\u0111\u6442\uff8c\u2566\u0108\u6446\uff8d\u2548\u010c\u644c\uff8d").intern();
            Logger.v(NO, decodeString("\u255d\u0119\u6444\uffbe\u2545\u0111\u6442\uff8c\u256a\u0119\u644f\uff93\u254b\u0119\u6440\uff94\u255a\u0158\u644a\uff8c\u2509\u0116\u644c\uff8b\u2509\u011d\u644e\uff8f\u255d\u0101").intern());
            return;
        }

        try {
            // A null receiver means there is nothing to unregister.
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null; // 清除接收器实例
            }
        } catch (IllegalArgumentException ex) {
            String TAG = decodeString("\u257d\u0119\u6444\uffbe\u2545\u0111\u6442\uff8c\u2566\u0108\u6446\uff8d\u2548\u010c\u644c\uff8d").intern();
            Logger.ww(TAG, decodeString("\u257b\u011d\u6440\uff9a\u2540\u010e\u6446\uff8d\u2509\u0116\u644c\uff8b\u2509\u010a\u6446\uff98\u2540\u010b\u6457\uff9a\u255b\u011d\u6447\uffd3\u2509\u011b\u6442\uff91\u2547\u0117\u6457\uffdf\u254a\u0119\u644f\uff93\u2509\u010d\u644d\uff8d\u254c\u011f\u644a\uff8c\u255d\u011d\u6451\uffad\u254c\u011b\u6446\uff96\u255f\u011d\u6451").intern(), ex);
        } catch (Exception e) {
            String TAG = decodeString("\u257d\u0119\u6444\uffbe\u2545\u0111\u6442\uff8c\u2566\u0108\u6446\uff8d\u2548\u010c\u644c\uff8d").intern();
            Logger.ww(TAG, decodeString("\u2546\u010c\u644b\uff9a\u255b\u0158\u6446\uff87\u254a\u011d\u6453\uff8b\u2540\u0117\u644d").intern(), e);
        }

        // This is reached whether or not unregistering threw, so the flag becomes false either way
        // and the next registerReceiver call registers again.
        registered.set(false); // 更新注册状态
        String TAG = decodeString("\u257d\u0119\u6444\uffbe\u2545\u0111\u6442\uff8c\u2566\u0108\u6446\uff8d\u2548\u010c\u644c\uff8d").intern();
        Logger.v(TAG, decodeString("\u255c\u0116\u6471\uff9a\u254e\u0111\u6450\uff8b\u254c\u010a\u6403\uff8b\u2548\u011f\u6403\uff9e\u2545\u0111\u6442\uff8c\u2509\u011b\u6442\uff93\u2545\u011a\u6442\uff9c\u2542").intern());
    }
}
