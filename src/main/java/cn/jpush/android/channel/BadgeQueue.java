package cn.jpush.android.channel;

import java.util.LinkedList;

/**
 * The ids of the notifications shown, oldest first, so that the oldest can be cancelled when there
 * are more than the app allows. poll() gives 0 when the queue is empty.
 */
public class BadgeQueue {

    private static final LinkedList<Integer> ids = new LinkedList<Integer>();

    public static synchronized Integer poll() {
        Integer id = ids.poll();
        return id == null ? 0 : id;
    }

    public static synchronized boolean contains(int id) {
        return ids.contains(id);
    }

    public static synchronized void offer(int id) {
        ids.offer(id);
    }

    public static synchronized int getCurrentBadge() {
        return ids.size();
    }
}
