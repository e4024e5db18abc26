/*
 * Keeps a persisted, time-ordered list of pending alarms and arms one system alarm for the entry
 * at the head of that list. Each alarm either carries a message payload to show as a notification
 * or carries a notification id to cancel. reschedule reloads the list from shared preferences and
 * merges an optional new alarm by trigger time. It then handles every due entry, keeps the rest,
 * writes the list back, and registers the first remaining entry. Entries round-trip through JSON
 * via Alarm.toJson and the Alarm(JSONObject) constructor, and reschedule is synchronized on the
 * single instance.
 */
package cn.jpush.android.channel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.android.cache2.Key;
import cn.jpush.android.cache2.Sp;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.io.DateUtils;
import cn.jpush.android.cache.PushPayload;
import cn.jpush.android.service.SchedulerReceiver;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmScheduler {



    /**
     * Pending alarms. load and reschedule replace the whole list rather than editing it, so it
     * stays null on a fresh instance until load runs.
     */
    private LinkedList<Alarm> alarms;
    private AlarmScheduler() {

    }

    private static volatile AlarmScheduler instance;
    /**
     * Double-checked lazy singleton. Because instance is volatile, other threads only ever see a
     * fully constructed object.
     */
    public static AlarmScheduler getInstance(){
        if (instance == null){
            synchronized (AlarmScheduler.class){
                if (instance == null){
                    instance = new AlarmScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * Maps each char by its position. Where index % 4 is 0, 1 or 2 it XORs with a fixed int, and
     * the char cast keeps the low 16 bits. Where index % 4 is 3 it flips every bit. The output is
     * as long as the input.
     */
    private static String decodeString(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0: {
                    builder.append((char) (cs[i] ^ 0x3695d));
                    break;
                }
                case 1: {
                    builder.append((char) (cs[i] ^ 0x582ae31b));
                    break;
                }
                case 2: {
                    builder.append((char) (cs[i] ^ 0x50a8a8c8));
                    break;
                }
                default: {
                    builder.append((char) ~cs[i]);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Arms a wake-up alarm on wall-clock time that broadcasts to SchedulerReceiver. The intent and
     * request code 1000 are the same on every call, so the PendingIntent matches and a new
     * registration replaces the previously armed one.
     */
    private void registerAlarm(Context context, Alarm alarm) {
        String TAG = decodeString("").intern();
        try {
            Logger.d(TAG, decodeString("").intern() + alarm);
            Intent intent = new Intent(context, SchedulerReceiver.class);
            intent.setAction(decodeString("").intern());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1000, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(decodeString("").intern());
            if (alarmManager != null){
                // From API 19 on, setWindow lets the system deliver anywhere within 300 ms after
                // triggerTime. Older versions use exact set.
                if (Build.VERSION.SDK_INT >= 19){
                    alarmManager.setWindow(AlarmManager.RTC_WAKEUP, alarm.triggerTime, 300, pendingIntent);
                }else{
                    alarmManager.set(AlarmManager.RTC_WAKEUP, alarm.triggerTime, pendingIntent);
                }
                Logger.d(TAG, decodeString("").intern()
                        + DateUtils.getFormat(decodeString("").intern()).format(new Date(alarm.triggerTime)));
            }
        } catch (Throwable th) {
            // Any failure here is logged and swallowed, so reschedule still completes.
            Logger.ww(TAG, decodeString("").intern() + th);
        }
    }

    /**
     * Handles one entry. A future entry is appended to newAlarms unchanged. A due entry acts now
     * and is not kept, though a due message may append a follow-up cancel alarm. A null entry is
     * ignored.
     */
    private static void processAlarm(Context context, LinkedList<Alarm> newAlarms, long now, Alarm alarm) {

        if (alarm == null) return;

        // An entry counts as due when its trigger time equals now as well as when it is earlier.
        if (alarm.triggerTime <= now) {
            String TAG = decodeString("").intern();
            if (alarm.isMessage) {
                // When the helper reports the notification expired, nothing is shown and no
                // follow-up alarm is added.
                if (NotificationHelper.cancelExpiredNotification(context, alarm.message)){
                    Logger.d(TAG, decodeString("").intern() + alarm + decodeString("").intern());
                    return;
                }

                // Worked example with now = 1000. A result <= 0 shows the message. A result of 800
                // cancels notification nid. A result of 5000 shows the message now and appends
                // Alarm(5000, nid), which cancels nid when it comes due.
                long deepLinkAlarmTime = DateUtils.parseTime(alarm.message.deepLink);
                int nid = NotificationHelper.getNotificationId(alarm.message);

                if (deepLinkAlarmTime <= 0) {
                    Logger.d(TAG, decodeString("").intern() + alarm);
                    NotificationHelper.NotificationTask
                            .processAndDisplay(context, alarm.message);
                } else if (deepLinkAlarmTime <= now) {
                    Logger.d(TAG, decodeString("").intern() + alarm);
                    NotificationHelper.cancelNotificationById(context, nid);
                } else {
                    Logger.d(TAG, decodeString("").intern() + alarm);
                    NotificationHelper.NotificationTask
                            .processAndDisplay(context, alarm.message);
                    newAlarms.add(new Alarm(deepLinkAlarmTime, nid));
                }
            } else {
                // Non-message alarms hold only a notification id in code; when due they cancel
                // that notification.
                Logger.d(TAG, decodeString("").intern() + alarm);
                NotificationHelper.cancelNotificationById(context, alarm.code);
            }
        } else {
            newAlarms.add(alarm);
        }
    }

    /**
     * The new alarm goes before the first stored entry with a strictly later time, so it lands
     * after entries with an equal time. Example: stored times 10 and 30 with a new time of 20 are
     * processed as 10, 20, 30. A null alarm just reprocesses the stored list.
     */
    public synchronized void reschedule(Context context, Alarm alarm){
        // Reloads on every call, so the stored preferences are the source of truth, not the
        // in-memory list.
        load(context);
        LinkedList<Alarm> newAlarms = new LinkedList<>();
        long now = System.currentTimeMillis();
        boolean added = alarm != null;

        for (Alarm v : this.alarms){
            if (added && v.triggerTime > alarm.triggerTime){
                processAlarm(context, newAlarms, now, alarm);
                added = false;
            }
            processAlarm(context, newAlarms, now, v);
        }
        // No stored entry was later than the new alarm, so it is processed last.
        if (added){
            processAlarm(context, newAlarms, now, alarm);
        }

        // Due entries that were handled are dropped here because they were never added to
        // newAlarms.
        this.alarms = newAlarms;
        save(context);
        // Only the head of the new list gets a system alarm. With an empty list nothing is
        // registered.
        if (!newAlarms.isEmpty()){
            registerAlarm(context, newAlarms.getFirst());
        }
    }

    /**
     * Serializes each alarm into a JSON array string under the NotiSchedule key. A null or empty
     * list stores null.
     */
    public void save(Context context) {
        String str = null;

        if (alarms != null && !alarms.isEmpty()) {
            JSONArray messageArray = new JSONArray();
            for (Alarm alarm : this.alarms) {
                messageArray.put(alarm.toJson());
            }
            str = messageArray.toString();
        }

        // Orders the in-memory list by ascending triggerTime using alarmOrder.
        Collections.sort(alarms, alarmOrder);

        Sp.set(context, Key.NotiSchedule().set(str));
    }

    /**
     * Always starts from an empty list. If a later element fails to parse, the entries read before
     * it stay in the list and the error is swallowed.
     */
    public void load(Context context) {
        alarms = new LinkedList<>();
        String str = Sp.get(context, Key.NotiSchedule());
        if (TextUtils.isEmpty(str)) return;
        try {
            JSONArray messageArray = new JSONArray(str);
            for (int i = 0; i < messageArray.length(); i++) {
                JSONObject json = messageArray.getJSONObject(i);
                alarms.add(new Alarm(json));
            }
        } catch (Throwable th) {

        }
    }

    /**
     * Ascending by triggerTime. It compares explicitly instead of subtracting, so large
     * differences between long values cannot overflow an int.
     */
    private final Comparator<Alarm> alarmOrder = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareAlarms((Alarm) o1, (Alarm) o2);
        }

        public int compareAlarms(Alarm entryA, Alarm entryB) {
            return entryA.triggerTime < entryB.triggerTime ? -1 : entryA.triggerTime == entryB.triggerTime ? 0 : 1;
        }
    };

    /**
     * One scheduled action. When isMessage is true, message holds the payload to show; otherwise
     * code holds a notification id to cancel.
     */
    public static class Alarm{
        private long triggerTime;
        private boolean isMessage;
        private int code;
        private PushPayload message;

        public Alarm(long triggerTime, int code) {
            this.triggerTime = triggerTime;
            this.isMessage = false;
            this.code = code;
        }

        public Alarm(long triggerTime, PushPayload message) {
            this.triggerTime = triggerTime;
            this.isMessage = true;
            this.message = message;
        }

        /**
         * Rebuilds an alarm from toJson output. The getLong read of triggerTime is the only one
         * that throws when its key is missing, and any exception is swallowed, leaving the
         * remaining fields at their defaults.
         */
        public Alarm(JSONObject json) {
            try {
                this.triggerTime = json.getLong(decodeString("").intern());
                this.isMessage = json.optBoolean(decodeString("").intern());
                // toJson puts null for a missing message, and org.json's put removes the key in
                // that case. optString then returns an empty string here, so no payload is parsed.
                String pushStr = json.optString(decodeString("").intern());
                if (!TextUtils.isEmpty(pushStr)){
                    this.message = PushPayload.parseJson(pushStr);
                }
                this.code  = json.optInt(decodeString("").intern());
            } catch (Throwable e) {
            }
        }

        /**
         * Same position-based char mapping as the outer class, using different constants.
         */
        private static String decodeString(String s) {
            StringBuilder builder = new StringBuilder();
            char[] cs = s.toCharArray();
            for (int i = 0; i < cs.length; i++) {
                switch (i % 4) {
                    case 0: {
                        builder.append((char) (cs[i] ^ 0x3cd26));
                        break;
                    }
                    case 1: {
                        builder.append((char) (cs[i] ^ 0x5849bc9e));
                        break;
                    }
                    case 2: {
                        builder.append((char) (cs[i] ^ 0x11750b79));
                        break;
                    }
                    default: {
                        builder.append((char) ~cs[i]);
                    }
                }
            }
            return builder.toString();
        }

        /**
         * Always writes triggerTime and isMessage, then writes either the payload string or code.
         * Returns null if any put throws.
         */
        public JSONObject toJson() {
            try {
                JSONObject json = new JSONObject();
                json.put(decodeString("").intern(), triggerTime);
                json.put(decodeString("").intern(), isMessage);
                if (isMessage){
                    json.put(decodeString("").intern(), message != null ? message.toJsonString() : null);
                } else{
                    json.put(decodeString("").intern(), code);
                }
                return json;
            } catch (Throwable th) {
                return null;
            }
        }

        @Override
        public String toString(){
            // Concatenates labelled fields; message is rendered through its own toString.
            return decodeString("").intern() + triggerTime + decodeString("").intern() + isMessage + decodeString("").intern() + message + decodeString("").intern() + code + "";
        }
    }
}
