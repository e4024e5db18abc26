/*
 * Lazily created process-wide singleton that routes push-message commands to an ExpiringCache,
 * which init fills with a LocalPushController built from the first Context given. The start, stop
 * and dispatch methods each forward straight to one controller call, while handleJson reads a
 * command object out of the JSON, picks add, update or remove from its action field and calls the
 * matching controller method. If that first Context was null, the controller stays null, so the
 * forwarding methods throw NullPointerException, whereas handleJson logs the failure through its
 * catch.
 */
package cn.jpush.android.dispatch;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.helper.Logger;

import org.json.JSONObject;

/*
 * 消息调度管理
 * */
public class PushServiceManager {
    //单例模式
    private static PushServiceManager instance;
    //线程锁
    private static final Object LOCK=new Object();
    /**
     * Null only when init got a null Context; only init assigns it.
     */
    private ExpiringCache controller;

    private PushServiceManager(Context context){
        init(context);
    }
    /**
     * The Context matters only on the first call; later calls return the existing instance and
     * ignore it. The second null check inside the lock keeps two threads that both saw null from
     * building two instances.
     */
    public static PushServiceManager getInstance(Context context){
        if (instance==null){
            synchronized(LOCK){
                if(instance==null){
                    instance=new PushServiceManager(context);
                }
            }
        }
        return instance;
    }

    private void init(Context context){
        if(context==null){
            Logger.dd(decode("\ud107\u93c4\u5c44\uff99\ud125\u93cf\u5c48\uff9a\ud10d\u93c0\u5c45\uff9e\ud127\u93c4\u5c59").intern(), decode("\ud123\u93ce\u5c45\uff8b\ud125\u93d9\u5c5f\uffdf\ud129\u93d2\u5c0b\uff91\ud135\u93cd\u5c47\uffd3\ud129\u93cf\u5c42\uff8b\ud160\u93c7\u5c4a\uff96\ud12c\u93c4\u5c4f").intern());
            return;
        }
        controller =new LocalPushController(context);
    }

    private static String decode(String source) {
      StringBuilder builder = new StringBuilder();
      char[] chars = source.toCharArray();
      for (int i = 0; i < chars.length; ++i) {
         switch (i % 4) {
            case 0:
               builder.append((char)(chars[i] ^ 0x4d140));
               break;
            case 1:
               builder.append((char)(chars[i] ^ 0x59d293a1));
               break;
            case 2:
               builder.append((char)(chars[i] ^ 0x7b655c2b));
               break;
            default:
               builder.append((char)(~chars[i]));
         }
      }

      return builder.toString();
   }

    public void start(){
        controller.onNonEmpty();
    }
    public void stop(){
        controller.onCleared();
    }
    public void dispatchCode(int num){
        controller.setCapacity(num);
    }
    public void dispatchId(long id){
        controller.onTick(id);
    }
    public void dispatchMessage(PushMessage pushMessage){
        Logger.dd(decode("\ud107\u93c4\u5c44\uff99\ud125\u93cf\u5c48\uff9a\ud10d\u93c0\u5c45\uff9e\ud127\u93c4\u5c59").intern(), decode("\ud132\u93c4\u5c48\uff89\ud160\u93c6\u5c4e\uff90\ud126\u93c4\u5c45\uff9c\ud125\u938f\u5c05\uffd1").intern());
        controller.add(pushMessage);
    }
    //按消息ID移除
    public void dispatchString(String s){
        // Same removal as the remove action in handleJson, keyed by message ID.
        controller.remove(s);
    }
    //处理消息指令（添加、更新、删除）
    public void handleJson(JSONObject json){
        String tag = decode("\ud107\u93c4\u5c44\uff99\ud125\u93cf\u5c48\uff9a\ud10d\u93c0\u5c45\uff9e\ud127\u93c4\u5c59").intern();
        JSONObject data = null;
        //JsonObject解析
        try {
            // getJSONObject throws JSONException when the key is absent or not an object; the
            // catch below logs it and the command is dropped.
            data = json.getJSONObject(decode("\ud123\u93ce\u5c45\uff8b\ud125\u93cf\u5c5f").intern());
            //空判断
            if(data==null||data.length()<=0){
                return;
            }
            // optString yields an empty string for a missing key, so the isEmpty check below
            // rejects both missing and empty fields.
            String action = data.optString(decode("\ud12f\u93d1").intern());
            String msgId = data.optString(decode("\ud127\u93c4\u5c44\uff99\ud125\u93cf\u5c48\uff9a\ud129\u93c5").intern());
            //空判断
            if(TextUtils.isEmpty(action)||TextUtils.isEmpty(msgId)){
                Logger.w(tag, decode("\ud12a\u93d2\u5c44\uff91\ud160\u93c4\u5c59\uff8d\ud12f\u93d3\u5c11\uffdf\ud132\u93c4\u5c5a\uff8a\ud129\u93d3\u5c4e\uff9b\ud160\u93ca\u5c4e\uff86\ud160\u93cf\u5c44\uff8b\ud160\u93c7\u5c44\uff8a\ud12e\u93c5").intern());
                return;
            }
            int type = -1;
            // The hash is a cheap pre-filter and equals confirms the match, since different
            // strings can share a hash; with no match, type stays -1 and the default branch logs
            // the unknown action.
            int hashCode = action.hashCode();
            if (hashCode == 96417 && action.equals(decode("\ud121\u93c5\u5c4f").intern())) {
                type = 0;
            } else if (hashCode == 116009 && action.equals(decode("\ud135\u93d1\u5c4f").intern())) {
                type = 1;
            } else if (hashCode == 99339 && action.equals(decode("\ud124\u93c4\u5c47").intern())) {
                type = 2;
            }
            switch (type){
                case 0:
                    // Adds build a full PushMessage from the whole command object, while update
                    // and remove need only msgId.
                    PushMessage ms = PushMessage.parseFromJson(data);
                    controller.add(ms);
                    break;
                case 1:
                    controller.update(msgId,data);
                    break;
                case 2:
                    controller.remove(msgId);
                    break;
                default:
                    Logger.w(tag, decode("\ud12f\u93d1\u5c4e\uff8d\ud121\u93d5\u5c42\uff90\ud12e\u9381").intern() + action + decode("\ud160\u93cf\u5c44\uff8b\ud160\u93d2\u5c5e\uff8f\ud130\u93ce\u5c59\uff8b\ud125\u93c5").intern());
            }
        } catch (Throwable t) {
            // Any failure, including one thrown inside the controller, is logged with the tag and
            // not rethrown.
            Logger.w(tag, decode("\ud12a\u93d2\u5c44\uff91\ud160\u93c4\u5c59\uff8d\ud12f\u93d3\u5c11").intern() + t);
        }
    }
}
