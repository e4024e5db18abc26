/*
 * Uploads report entries over one TCP connection per endpoint and matches the server's replies to
 * them by task id. submit picks an endpoint for an entry, either a configured override or routes
 * resolved from its tags through a cached JSON route table, then records the entry in channelTasks
 * and calls openChannel. openChannel either creates a connection and session and queues a
 * ReportTask for it, or writes the entry at once through sendData when already connected.
 * serveChannel connects, reads reply packets and completes, retries or closes per reply code,
 * while closeChannel resubmits or fails what is left. Timers with ids 50000 plus task id and 60000
 * plus session id bound each entry and each channel.
 */
package cn.jiguang.cache2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import cn.jiguang.api.ReportCallBack;
import cn.jiguang.bootstrap.TaskExecutor;
import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.config.ServerConfig;
import cn.jiguang.connect.Endpoint;
import cn.jiguang.buffer.ByteWriter;
import cn.jiguang.log.Logger2;
import cn.jiguang.net2.Connection;
import cn.jiguang.net2.TcpConnection;
import cn.jiguang.scheduler.TaskScheduler;
import cn.jiguang.util2.DeviceUtils;
import cn.jiguang.util2.IoUtils;
import cn.jiguang.util2.NetUtils;

import java.io.Closeable;
import java.io.File;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared through getInstance; channelSessions, channelTasks and routeTable hold all per-endpoint
 * state, and every path below reads or updates them by endpoint.
 */
public class ReportCore {
    private static ReportCore instance;
    /**
     * serveChannel's read loop keeps running only while this stays false, and checks it again
     * after the channel closes to choose its final log line.
     */
    final AtomicBoolean closed = new AtomicBoolean(false);
    /**
     * Maps each endpoint to its session id (from nextCounter) and its connection; the session id
     * also forms the channel timer id 60000 plus id.
     */
    final Map<Endpoint, Pair<Integer, Connection>> channelSessions = new ConcurrentHashMap<Endpoint, Pair<Integer, Connection>>();
    /**
     * Per endpoint, the entries sent or waiting on that channel, keyed by their priority, which
     * serves as task id; entries leave on a reply, on failure or when the channel closes.
     */
    final Map<Endpoint, ConcurrentHashMap<Integer, ReportEntry>> channelTasks = new ConcurrentHashMap<Endpoint, ConcurrentHashMap<Integer, ReportEntry>>();
    private static int sequence;
    /**
     * Route key to endpoint set; updateRoutes replaces the whole map, and resolveHosts fills it
     * from the cache when empty.
     */
    private Map<String, Set<Endpoint>> routeTable = new HashMap();

    private ReportCore() {
    }

    /**
     * Persists the id across runs: the first use seeds a random value below 10000, and each call
     * returns and stores (seed + 1) % 10000, so a stored 9999 yields 0. Being synchronized keeps
     * two callers from reading the same seed.
     */
    private static synchronized int nextSessionId(Context context) {
        Integer seed = CacheStore.loadValue(context, CacheKey.createNegativeIntEntryH());
        if (seed == null) {
            seed = Math.abs(new SecureRandom().nextInt(10000));
        }
        int next = (seed + 1) % 10000;
        CacheStore.commitItems(context, new CacheKey[]{CacheKey.createNegativeIntEntryH().setValue(Integer.valueOf(next))});
        return next;
    }

    /**
     * Creates the single instance lazily, taking the class lock only while it is still null.
     */
    public static ReportCore getInstance() {
        if (instance == null) {
            synchronized (ReportCore.class) {
                if (instance == null) {
                    instance = new ReportCore();
                }
            }
        }
        return instance;
    }

    /**
     * The id from nextSessionId goes into priority, which later serves as channelTasks key, the
     * short task id in the packet and the timer id 50000 plus id.
     */
    public static ReportEntry buildTask(Context context, JSONObject extras, byte[] body, int type, File file, Set<String> tags, ReportCallBack callback) {
        ReportEntry task = new ReportEntry();
        task.extras = extras;
        task.type = type;
        task.body = body;
        task.file = file;
        task.tags = tags;
        task.priority = nextSessionId(context);
        task.callback = callback;
        return task;
    }

    /**
     * Returns the removed entry, or null when the endpoint is null, has no task map, or holds no
     * entry with that id.
     */
    private ReportEntry removeTask(Endpoint endpoint, int taskId) {
        if (endpoint != null) {
            ConcurrentHashMap<Integer, ReportEntry> map = channelTasks.get(endpoint);
            if (map != null) {
                ReportEntry task = map.get(taskId);
                map.remove(taskId);
                return task;
            }
        }
        return null;
    }

    /**
     * Static accessor so package code can claim an entry by the id found in a reply.
     */
    static ReportEntry takeTask(ReportCore core, Endpoint endpoint, int taskId) {
        return core.removeTask(endpoint, taskId);
    }

    /**
     * Loads the route table from its cached JSON when empty, then maps each tag to a route key and
     * intersects the endpoint sets of all tags. A tag with no endpoints, or an intersection that
     * turns empty, ends the loop and the default route set is returned instead.
     */
    private Set<Endpoint> resolveHosts(Context context, Set<String> tags) {
        if (routeTable == null || routeTable.isEmpty()) {
            String cached = CacheStore.getValue(context, CacheKey.createClearableEncryptedStringEntry());
            if (!TextUtils.isEmpty(cached)) {
                try {
                    JSONObject json = new JSONObject(cached);
                    updateRoutes(json);
                } catch (JSONException ignored) {
                }
            }
        }
        // Default route key, used when there are no tags, a tag is empty, or a tag is neither a
        // known alias nor a route table key.
        String routeKey = decodeStr("").intern();
        if (tags != null && !tags.isEmpty()) {
            Set<Endpoint> candidates = null;
            Iterator<String> iterator = tags.iterator();
            do {
                if (!iterator.hasNext()) {
                    return candidates;
                }
                String keyName = iterator.next();
                if (!TextUtils.isEmpty(keyName)) {
                    // Known aliases are folded onto the route key of their group
                    int aliasIndex = -1;
                    String firstGroupKey = decodeStr("").intern();
                    String secondGroupKey = decodeStr("").intern();
                    String thirdGroupKey = decodeStr("").intern();
                    // Hash match followed by equals, the usual form of a string switch, so a hash
                    // collision cannot pick the wrong alias.
                    switch (keyName.hashCode()) {
                        case -1245458676:
                            if (keyName.equals(decodeStr("").intern())) {
                                aliasIndex = 5;
                            }
                            break;
                        case -1177318867:
                            if (keyName.equals(thirdGroupKey)) {
                                aliasIndex = 10;
                            }
                            break;
                        case -1091230153:
                            if (keyName.equals(decodeStr("").intern())) {
                                aliasIndex = 2;
                            }
                            break;
                        case -1051289244:
                            if (keyName.equals(secondGroupKey)) {
                                aliasIndex = 7;
                            }
                            break;
                        case -1039745817:
                            if (keyName.equals(routeKey)) {
                                aliasIndex = 11;
                            }
                            break;
                        case -820729752:
                            if (keyName.equals(decodeStr("").intern())) {
                                aliasIndex = 6;
                            }
                            break;
                        case -693746763:
                            if (keyName.equals(decodeStr("").intern())) {
                                aliasIndex = 1;
                            }
                            break;
                        case -31313123:
                            if (keyName.equals(decodeStr("").intern())) {
                                aliasIndex = 0;
                            }
                            break;
                        case 93223301:
                            if (keyName.equals(firstGroupKey)) {
                                aliasIndex = 4;
                            }
                            break;
                        case 907150721:
                            if (keyName.equals(decodeStr("").intern())) {
                                aliasIndex = 9;
                            }
                            break;
                        case 1350272347:
                            if (keyName.equals(decodeStr("").intern())) {
                                aliasIndex = 3;
                            }
                            break;
                        case 1973539834:
                            if (keyName.equals(decodeStr("").intern())) {
                                aliasIndex = 8;
                            }
                            break;
                        default:
                            break;
                    }
                    // Alias indexes 0 to 4 fold onto the first group key, 5 to 7 onto the second,
                    // 8 to 10 onto the third and 11 onto the default; any other tag is kept if the
                    // route table has it, else it falls back to the default.
                    switch (aliasIndex) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            keyName = firstGroupKey;
                            break;
                        case 5:
                        case 6:
                        case 7:
                            keyName = secondGroupKey;
                            break;
                        case 8:
                        case 9:
                        case 10:
                            keyName = thirdGroupKey;
                            break;
                        case 11:
                            keyName = routeKey;
                            break;
                        default:
                            if (!routeTable.containsKey(keyName)) {
                                keyName = routeKey;
                            }
                            break;
                    }
                } else {
                    keyName = routeKey;
                }

                // A tag whose route is missing or empty stops the search, so the method returns
                // the default set rather than a partial intersection.
                Set<Endpoint> routes = routeTable.get(keyName);
                if (routes == null || routes.isEmpty()) {
                    break;
                }
                if (candidates == null) {
                    candidates = routes;
                } else {
                    // Narrows the candidates to endpoints shared by every tag seen so far; the
                    // do-while condition stops once nothing is shared.
                    candidates.retainAll(routes);
                }
            } while (!candidates.isEmpty());
        }

        // Reached with no tags, an unrouted tag or an empty intersection; may be null when the
        // table has no default entry.
        return routeTable.get(routeKey);
    }

    /**
     * Packet layout is a 2-byte length, a 1-byte marker, a 4-byte flag int, an 8-byte sequence, a
     * 16-byte digest, a 4-byte type and a 2-byte task id, 37 bytes in all, followed by the body.
     */
    final void sendData(Context context, int sessionId, Connection connection, Endpoint endpoint, ReportEntry task) {
        byte[] body = task.body;
        int taskType = task.type;
        int taskId = task.priority;
        byte[] packet = null;
        // 30683 plus the 37-byte header is 30720, the buffer size given to TcpConnection in
        // openChannel. A null, empty or larger body leaves packet null, and the entry fails with
        // -1.
        if (body != null && body.length != 0 && body.length <= 30683) {
            ByteWriter writer = new ByteWriter(37 + body.length);
            writer.writeShort(0);
            writer.writeByte(1);
            writer.writeInt(ActionDispatcher.getInstance().getRegFlags());
            // The sequence is read from the cache and defaults to zero; it is written into the
            // packet and also mixed into the digest.
            long seqNum = CacheStore.getValue(context, CacheKey.createZeroLongClearableEntry());
            writer.writeLong(seqNum);
            byte[] bodyBytes = body;
            String bodyMd5Hex = NetUtils.hashHexOfString(CacheStore.getValue(context, CacheKey.createClearableEmptyStringEntryE()));
            String bodyChar = NetUtils.hashHexOfBytes(bodyBytes);
            // The digest input is the sequence in decimal followed by the hex hash of a cached
            // string and the hex hash of the body.
            String combined = seqNum + bodyMd5Hex + bodyChar;
            byte[] digest = NetUtils.hashBytesOfChars(combined);
            // Keeps the digest field at exactly 16 bytes so the type, id and body offsets after it
            // stay fixed.
            if (digest == null) {
                digest = new byte[16];
            } else if (digest.length != 16) {
                byte[] fixed = new byte[16];
                System.arraycopy(bodyBytes, 0, fixed, 0, Math.min(digest.length, 16));
                digest = fixed;
            }
            writer.writeBytes(digest);
            writer.writeInt(taskType);
            writer.writeShort(taskId);
            writer.writeBytes(bodyBytes);
            // the leading short holds the total packet length
            writer.writeShortAt(writer.size(), 0);
            packet = writer.toByteArray();
        }

        String TAG = decodeStr("").intern();
        if (packet != null && packet.length != 0) {
            Logger2.debug(TAG, new StringBuilder(decodeStr("").intern()).append(packet.length).append(decodeStr("").intern()).append(task).toString());
            // Marked before writing so resendPending does not send this entry again on the same
            // channel.
            task.uploaded = true;
            connection.write(packet);
            // Arms the channel timer (60000 plus session id, 31 s) and the entry's own timer
            // (50000 plus task id, 15 s); a reply for the entry cancels the latter.
            TaskScheduler.getInstance().scheduleOnce(60000 + sessionId, 31000L, new ReportTask(context, endpoint));
            int taskId2 = task.priority;
            TaskScheduler.getInstance().scheduleOnce(50000 + taskId2, 15000L, new ReportTask(context, task));
        } else {
            Logger2.debug(TAG, new StringBuilder(decodeStr("").intern()).append(task).toString());
            failTask(context, task, -1);
        }

    }

    /**
     * Removes the session and closes its connection, then takes every entry queued on that
     * endpoint. Reason 0 resubmits each entry, which moves it to its next candidate endpoint; any
     * other reason finishes each one through a kind-3 ReportTask carrying that reason.
     */
    private void closeChannel(Context context, Endpoint report, int reason) {
        Pair<Integer, Connection> pair = this.channelSessions.remove(report);
        int sessionId = 0;
        if (pair != null) {
            sessionId = (Integer) pair.first;
            IoUtils.closeQuietly((Closeable) pair.second);
        }

        ConcurrentHashMap<Integer, ReportEntry> uploading = this.channelTasks.remove(report);
        // A normal close while the device is offline is reported as -2, so entries fail instead of
        // being resubmitted into a network that is down.
        if (reason == 0 && !DeviceUtils.isNetworkConnected(context)) {
            reason = -2;
        }

        String sep = decodeStr("").intern();
        String unit = decodeStr("").intern();
        String TAG = decodeStr("").intern();
        // With no entries left there is nothing to hand off; a log line is written only when a
        // real session existed.
        if (uploading == null || uploading.size() <= 0) {
            if (sessionId > 0) {
                Logger2.debug(TAG, new StringBuilder(unit).append(sessionId).append(sep).append(report).append(decodeStr("").intern()).toString());
            }
            return;
        }

        String head = unit;
        String tail = TAG;
        if (reason == 0) {
            head = new StringBuilder(head).append(sessionId).append(sep).append(report).append(decodeStr("").intern()).toString();
        } else {
            head = new StringBuilder(head).append(sessionId).append(sep).append(report).append(decodeStr("").intern()).append(reason).toString();
        }

        Logger2.debug(tail, head);

        for (ReportEntry task : uploading.values()) {
            if (task != null) {
                // The entry's 15 s timer is cancelled first so it cannot fire for an entry that is
                // being resubmitted or finished.
                TaskScheduler.getInstance().cancel(50000 + task.priority);
                if (reason == 0) {
                    this.submit(context, task);
                } else {
                    ReportTask qtask = new ReportTask(context, 3, task);
                    qtask.attempt = reason;
                    TaskExecutor.execute(qtask);
                }
            }
        }

    }

    /**
     * Synchronized so two submits for one endpoint cannot each create a connection. A new
     * connection only queues a kind-1 ReportTask; the entry stays in channelTasks with uploaded
     * false, which is what resendPending sends. A connection that exists but is not yet connected
     * writes nothing here.
     */
    private synchronized void openChannel(Context context, Endpoint endpoint, ReportEntry task) {
        Pair<Integer, Connection> session = this.channelSessions.get(endpoint);
        Connection connection = session != null ? session.second : null;
        if (connection == null) {
            connection = new TcpConnection(30720, 19);
            int sid = nextCounter();
            this.channelSessions.put(endpoint, new Pair<Integer, Connection>(sid, connection));
            ReportTask task2 = new ReportTask(context, 1, endpoint);
            TaskExecutor.execute(decodeStr("").intern(), task2);
        } else if (connection.isConnected()) {
            this.sendData(context, ((Integer) session.first).intValue(), connection, endpoint, task);
        }
    }

    /**
     * Removes the entry from its endpoint map and cancels its timer before queuing the kind-3
     * ReportTask with the code; this file passes -1 when no packet or endpoint exists and -2 when
     * offline.
     */
    private void failTask(Context context, ReportEntry task, int reasonCode) {
        if (task.report != null) {
            ConcurrentHashMap<Integer, ReportEntry> map = this.channelTasks.get(task.report);
            if (map != null) {
                map.remove(task.priority);
            }
        }

        TaskScheduler.getInstance().cancel(50000 + task.priority);
        ReportTask ctask = new ReportTask(context, 3, task);
        ctask.attempt = reasonCode;
        TaskExecutor.execute(ctask);
    }

    // Connects the channel and reads responses until it fails or the core is closed
    static void serveChannel(ReportCore core, Context context, Endpoint endpoint) {
        String TAG = decodeStr("").intern();
        if (endpoint == null) {
            return;
        }
        try {
            // Without a session there is no connection to serve, for example after closeChannel
            // removed it.
            Pair<Integer, Connection> session = core.channelSessions.get(endpoint);
            if (session == null) {
                return;
            }
            Connection connection = session.second;
            // Only a connection that is not yet connected is served, so one connection never gets
            // two read loops.
            if (connection != null && !connection.isConnected()) {
                Logger2.debug(TAG, new StringBuilder(decodeStr("").intern()).append(session.first).append(decodeStr("").intern()).append(endpoint).toString());
                // A return of 0 means connected; the kind-2 task is then queued, and reading
                // starts with a reused channel timeout task.
                if (connection.connect(endpoint.host, endpoint.port) == 0) {
                    TaskExecutor.execute(new ReportTask(context, 2, endpoint));
                    ReportTask timeoutTask = new ReportTask(context, endpoint);
                    while (!core.closed.get()) {
                        try {
                            ByteBuffer buffer = connection.readPacket(0);
                            try {
                                Logger2.debug(TAG, new StringBuilder(decodeStr("").intern()).append(buffer.array().length).toString());
                                // Offset 2 of a reply must be 0 or 1; any other value is logged
                                // and the packet skipped without touching entries.
                                byte flag = buffer.get(2);
                                if (flag != 1 && flag != 0) {
                                    Logger2.warn(TAG, decodeStr("").intern());
                                } else {
                                    // Reply task id is at offset 15 and the result code at offset
                                    // 17; the id is the same short written by sendData.
                                    short taskId = buffer.getShort(15);
                                    short code = buffer.getShort(17);
                                    Logger2.debug(TAG, new StringBuilder(decodeStr("").intern()).append(taskId).append(decodeStr("").intern()).append(code).toString());
                                    TaskScheduler.getInstance().cancel(50000 + taskId);
                                    ReportEntry task = core.removeTask(endpoint, taskId);
                                    if (task != null) {
                                        // Code 0 completes the entry, 401 closes the whole channel
                                        // and fails every remaining entry with 401, and any other
                                        // code resubmits the entry to its next candidate endpoint.
                                        if (code == 0) {
                                            ReportTask doneTask = new ReportTask(context, 3, task);
                                            doneTask.attempt = code;
                                            TaskExecutor.execute(doneTask);
                                        } else if (code == 401) {
                                            core.closeChannel(context, endpoint, code);
                                        } else {
                                            core.submit(context, task);
                                        }
                                    }
                                }
                            } catch (Throwable err) {
                                Logger2.warn(TAG, new StringBuilder(decodeStr("").intern()).append(err).toString());
                            }
                            // Each received packet re-arms the 31 s channel timer, so it fires
                            // only after a period with no replies.
                            TaskScheduler.getInstance().scheduleOnce(((Integer) session.first).intValue() + 60000, 31000L, timeoutTask);
                        } catch (ErrorResponse err) {
                            if (err.code != -997) {
                                Logger2.warn(TAG, new StringBuilder(decodeStr("").intern()).append(err).toString());
                            }
                            break;
                        }
                    }
                } else {
                    core.closeChannel(context, endpoint, 0);
                }
                // Closing with reason 0 after the loop resubmits every entry still waiting, or
                // fails them with -2 if the device went offline.
                core.closeChannel(context, endpoint, 0);
                if (core.closed.get()) {
                    Logger2.warn(TAG, decodeStr("").intern());
                    return;
                }
                Logger2.warn(TAG, decodeStr("").intern());
            }
            return;
        } catch (Throwable err) {
            Logger2.errorStrict(TAG, decodeStr("").intern(), err);
        }
    }

    /**
     * Static entry that closes the endpoint's channel with reason 0, so remaining entries are
     * resubmitted or failed with -2 when offline.
     */
    static void closeChannelFor(ReportCore core, Context context, Endpoint endpoint, int reason) {
        core.closeChannel(context, endpoint, 0);
    }

    /**
     * Each key maps to the valid endpoints parsed from its array, kept in array order; a key whose
     * value is not an array gets an empty set. A JSON error discards the whole new table, and an
     * empty result keeps the old one.
     */
    private void updateRoutes(JSONObject jsonObject) {
        if (jsonObject.length() != 0) {
            try {
                Map<String, Set<Endpoint>> table = new HashMap();
                for (Iterator stream = jsonObject.keys(); stream.hasNext(); ) {
                    String key = (String) stream.next();
                    JSONArray arr = jsonObject.optJSONArray(key);
                    Set<Endpoint> endpoints = new LinkedHashSet();
                    if (arr != null) {
                        for (int j = 0; j < arr.length(); ++j) {
                            String item = arr.getString(j);
                            Endpoint endpoint = Endpoint.parse(item);
                            if (endpoint != null && endpoint.isValid()) {
                                endpoints.add(endpoint);
                            }
                        }
                    }

                    table.put(key, endpoints);
                }

                if (!table.isEmpty()) {
                    this.routeTable = table;
                }
            } catch (JSONException ignored) {
            }

        }
    }

    /**
     * In-memory only, so session ids restart at 1 in each process; 9999 wraps to 0.
     */
    private static synchronized int nextCounter() {
        sequence = (sequence + 1) % 10000;
        return sequence;
    }

    // Resends tasks not yet written on the channel and re-arms its timeout
    static void resendPending(ReportCore core, Context context, Endpoint endpoint) {
        String message = new StringBuilder(decodeStr("").intern()).append(endpoint).append(decodeStr("").intern()).toString();
        Logger2.debug(decodeStr("").intern(), message);
        // The channel timer is re-armed whenever a session exists, even when nothing was sent
        // because the connection is not yet up.
        ConcurrentHashMap<Integer, ReportEntry> tasks = core.channelTasks.get(endpoint);
        Pair<Integer, Connection> session = core.channelSessions.get(endpoint);
        if (session != null) {
            if (tasks != null) {
                Connection connection = session.second;
                if (connection != null && connection.isConnected()) {
                    for (ReportEntry task : tasks.values()) {
                        // Skips entries already written, so only those queued before the
                        // connection came up are sent.
                        if (task != null && !task.uploaded) {
                            core.sendData(context, ((Integer) session.first).intValue(), connection, endpoint, task);
                        }
                    }
                }
            }
            TaskScheduler.getInstance().scheduleOnce(((Integer) session.first).intValue() + 60000, 31000L, new ReportTask(context, endpoint));
        }
    }

    /**
     * Maps each char by its index modulo 4: positions 0 to 2 are XORed with a fixed constant each,
     * position 3 is bitwise complemented, and the result is cast back to a char.
     */
    static String decodeStr(String s) {
        StringBuilder sb = new StringBuilder();
        char[] arr = s.toCharArray();
        for (int i = 0; i < arr.length; i++) {
            switch (i % 4) {
                case 0: {
                    int j = 0x3e6b8;
                    sb.append((char) (arr[i] ^ j));
                    break;
                }
                case 1: {
                    int j = 0x585615ff;
                    sb.append((char) (arr[i] ^ j));
                    break;
                }
                case 2: {
                    int j = 0x42ff4403;
                    sb.append((char) (arr[i] ^ j));
                    break;
                }
                default:
                    sb.append((char) (~arr[i]));
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * The first call for an entry (pending still null) builds its endpoint candidates; later calls
     * reuse what is left. Each call picks one endpoint and removes it, so with candidates A and B
     * an entry tries A, on a failed reply tries B, and after that fails with -1.
     */
    public final void submit(Context context, ReportEntry task) {
        String TAG = decodeStr("").intern();

        try {
            boolean createdState = false;
            if (task.pending == null) {
                createdState = true;
                TaskScheduler.getInstance().init(context);
                Set<String> tags = task.tags;
                LinkedHashSet<Endpoint> endpoints = new LinkedHashSet<Endpoint>();
                // A valid configured endpoint replaces route resolution entirely, so tags are not
                // consulted.
                Endpoint reportEndpoint = Endpoint.parse(ServerConfig.getQuaternaryToken());
                if (reportEndpoint != null && reportEndpoint.isValid()) {
                    endpoints.add(reportEndpoint);
                } else {
                    Set<Endpoint> resolved = this.resolveHosts(context, tags);
                    if (resolved != null) {
                        for (Endpoint ep : resolved) {
                            if (ep != null && ep.isValid()) {
                                endpoints.add(ep);
                            }
                        }
                    }
                }

                Logger2.debug(TAG, new StringBuilder(decodeStr("").intern()).append(endpoints).toString());
                task.pending = endpoints;
                Logger2.debug(TAG, new StringBuilder(decodeStr("").intern()).append(task).toString());
            }

            // Checked on every call, including resubmits, so an offline device fails the entry
            // with -2 before any channel work.
            if (!DeviceUtils.isNetworkConnected(context)) {
                this.failTask(context, task, -2);
                return;
            }

            if (task.pending != null && !task.pending.isEmpty()) {
                Endpoint chosen = null;

                // An endpoint that already has a session is preferred, so entries share an open
                // connection instead of opening another.
                for (Endpoint ep : this.channelSessions.keySet()) {
                    if (task.pending.contains(ep)) {
                        Logger2.debug(TAG, new StringBuilder(decodeStr("").intern()).append(ep).toString());
                        chosen = ep;
                        break;
                    }
                }

                // Otherwise the first remaining candidate in insertion order is used, matching
                // route table array order.
                if (chosen == null) {
                    chosen = task.pending.iterator().next();
                    Logger2.debug(TAG, new StringBuilder(decodeStr("").intern()).append(chosen).toString());
                }

                task.report = chosen;
                task.pending.remove(chosen);
                // The 15 s per-entry timer is armed only on the first submission; sendData arms it
                // again after each write.
                if (createdState) {
                    TaskScheduler.getInstance().scheduleOnce(50000 + task.priority, 15000L, new ReportTask(context, task));
                }

                ConcurrentHashMap<Integer, ReportEntry> uploads = this.channelTasks.get(chosen);
                if (uploads == null) {
                    uploads = new ConcurrentHashMap<Integer, ReportEntry>();
                    this.channelTasks.put(chosen, uploads);
                }

                // Reset so resendPending will write the entry on this channel, even if it was
                // written on a previous one.
                task.uploaded = false;
                uploads.put(task.priority, task);
                this.openChannel(context, chosen, task);
            } else {
                this.failTask(context, task, -1);
            }
        } catch (Throwable err) {
            Logger2.warn(TAG, new StringBuilder(decodeStr("").intern()).append(err).toString());
        }

    }
}
