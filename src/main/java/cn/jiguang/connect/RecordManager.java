/*
 * Reorders candidate endpoints by their stored usage records. selectHosts loads each candidate's
 * HostRecord from CacheStore under a key built from the endpoint's string form and marks the first
 * valid candidate as primary. When a positive expiry time is given, it stamps and saves that time.
 * It then sorts the records with RecordComparator and shuffles ties through groupSorted.
 * updateRecord stores the priority and last-use time that later selectHosts calls sort on.
 */
package cn.jiguang.connect;

import android.content.Context;

import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Random;

public final class RecordManager {
    private final static Comparator<HostRecord> comparator = new RecordComparator();


    /**
     * 按使用记录对候选地址排序
     */
    public static LinkedHashSet<Endpoint> selectHosts(Context context, LinkedHashSet<Endpoint> candidates, long expireTime) {
        // A null or empty candidate set yields an empty set; invalid endpoints are skipped
        // entirely.
        int len = candidates != null ? candidates.size() : 0;
        if (0 == len) return new LinkedHashSet<>();
        LinkedList<HostRecord> records = new LinkedList<>();
        boolean isFirst = true;
        for (Endpoint endpoint : candidates) {
            if (endpoint.isValid()) {
                CacheKey<String> key = CacheKey.createEncryptedEmptyStringEntryF(endpoint.toString());
                String temp = CacheStore.getValue(context, key);
                HostRecord record = HostRecord.fromJson(temp);
                if (record == null) record = new HostRecord(endpoint);
                // Only the first valid endpoint is set to primary 1 here; a record read from the
                // cache keeps whatever primary it was stored with.
                if (isFirst) {
                    isFirst = false;
                    record.primary = 1;
                }
                // With expireTime 0 or below nothing is written and cached expiry times stay as
                // loaded.
                if (expireTime > 0) {
                    record.expireTime = expireTime;
                    CacheKey<String> cache = key.setValue(record.toJson());
                    CacheStore.commitItems(context, new CacheKey<?>[]{cache});
                }
                records.add(record);
            }
        }
        LinkedList<LinkedList<HostRecord>> groups = groupSorted(records, comparator);
        LinkedHashSet<Endpoint> collect = new LinkedHashSet<>();
        // Groups are flattened best first, with each group in the random order groupSorted gave
        // it; endpoints equal by equals appear once.
        for (LinkedList<HostRecord> group : groups) for (HostRecord record : group) collect.add(record.host);
        return collect;
    }




    /**
     * 按比较结果分组排序，同组内随机排列
     */
    private static <T> LinkedList<LinkedList<T>> groupSorted(Collection<T> source, Comparator<T> comparator) {
        // Each item is compared only with the first member of each group, scanned from the front.
        // A tie inserts it into that group, a negative result opens a new group just before it,
        // and no match appends a new last group.
        int len = source.size();
        if (0 == len) return new LinkedList<>();
        LinkedList<LinkedList<T>> groups = new LinkedList<>();
        if (1 == len) {
            groups.add(new LinkedList<>(source));
            return groups;
        }
        Random random = new SecureRandom();
        // Example with records A, B, C where B compares after A and C compares equal to A: [[A]],
        // then [[A],[B]], then [[A,C],[B]] or [[C,A],[B]].
        for (T t : source) {
            BOUNDARY:
            {
                int v;
                for (int i = 0, m = groups.size(); i < m; i++) {
                    LinkedList<T> ts = groups.get(i);
                    v = comparator.compare(t, ts.getFirst());
                    if (0 == v) {
                        // nextInt(size + 1) yields 0 through size, so the item can land before,
                        // between or after the current members.
                        ts.add(random.nextInt(ts.size() + 1), t);
                        break BOUNDARY;
                    } else if (v < 0) {
                        LinkedList<T> add = new LinkedList<>();
                        add.add(t);
                        groups.add(i, add);
                        break BOUNDARY;
                    }
                }
                LinkedList<T> tail = new LinkedList<>();
                tail.add(t);
                groups.add(tail);
            }
        }
        return groups;
    }




    /**
     * 保存地址的使用记录（优先级与最近时间）
     */
    public static void updateRecord(Context context, Endpoint endpoint, int suc, long time) {
        // A null endpoint is ignored. Otherwise the stored record, or a fresh one, takes time as
        // lastTime and suc as priority, keeps its primary and expireTime, and is saved back.
        if (endpoint != null) {
            CacheKey<String> key = CacheKey.createEncryptedEmptyStringEntryF(endpoint.toString());
            String temp = CacheStore.getValue(context, key);
            HostRecord record = HostRecord.fromJson(temp);
            if (record == null) record = new HostRecord(endpoint);
            record.lastTime = time;
            record.priority = suc;
            CacheKey<String> cache = key.setValue(record.toJson());
            CacheStore.commitItems(context, new CacheKey<?>[]{cache});
        }
    }



    /**
     * 解码混淆的字符串
     */
    private static String decodeString(String input) {
        StringBuilder sb = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0: {
                    sb.append((char) (chars[i] ^ 0x4e04f));
                    break;
                }
                case 1: {
                    sb.append((char) (chars[i] ^ 0x59d45e3b));
                    break;
                }
                case 2: {
                    sb.append((char) (chars[i] ^ 0xa1014ef5));
                    break;
                }
                default: {
                    sb.append((char) (~chars[i]));
                    break;
                }
            }
        }
        return sb.toString();
    }
}
