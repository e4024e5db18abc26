/*
 * Opens a connection for the session by trying hosts in stages within one call to connect: stored
 * cached hosts, hosts from a fetched rule config, stored primary and secondary endpoints, a port
 * list built on the primary domain's address, and finally addresses for the secondary token. Every
 * stage goes through tryConnect, which resolves a host, queues at most one ConnectTask on the
 * shared DelayedTaskRunner, and records endpoints in failedHosts so no stage repeats them.
 * Attempts finish asynchronously. A later tryConnect returns true once the runner holds a result
 * or the CancelState is closed, and that stops the remaining stages. connect then waits on the
 * runner and returns or throws what it finds there.
 */
package cn.jiguang.connect;

import android.os.SystemClock;
import android.text.TextUtils;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.cache2.ErrorResponse;
import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.config.ServerConfig;
import cn.jiguang.log.Logger2;
import cn.jiguang.net2.Connection;
import cn.jiguang.network.DnsCache;
import cn.jiguang.util2.DeviceUtils2;
import cn.jiguang.util2.IoUtils;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * 主机连接器，按本地缓存、下发策略和回退列表逐个探测主机并建立连接
 */
public final class HostConnector {

	/**
	 * Holds every endpoint already attempted, whether or not the attempt failed: both the target
	 * and each resolved address-plus-port. Each stage removes these before trying. Only the
	 * constructor creates the set, so its entries persist across calls to connect.
	 */
	private LinkedHashSet<Endpoint> failedHosts;
	private DelayedTaskRunner gate;
	private AddressResolver cache;
	/**
	 * Set by connect before any attempt. When closed is true, tryConnect stores ErrorResponse -991
	 * as the runner's result, and every stage then stops.
	 */
	private CancelState request;
	private UdpReporter session;
	/**
	 * Set by the first probe in connectHostsUntil and never cleared here, so the probe runs at
	 * most once per connector.
	 */
	private ProbeTask pendingTask;

	public HostConnector(UdpReporter session) {
		this.failedHosts = new LinkedHashSet<Endpoint>();
		this.gate = new DelayedTaskRunner(5, 2000, null);
		this.cache = new AddressResolver();
		this.session = session;
	}

	/**
	 * 使用备用主机列表进行连接回退
	 */
	private void connectWithFallback() {
		String primaryConfig = CacheStore.getValue(session.context,
				CacheKey.createEncryptedBooleanStringEntryC(true));
		Endpoint primaryEp = Endpoint.parse(primaryConfig);
		Logger2.debug(decodeString("\u9132\ua349\u6469\uffbc\u910e\ua34e\u6474").intern(), decodeString("\u9102\ua34f\u6474\uff91\u9104\ua343\u646e\uffc5\u9141\ua355\u6469\uff9a\u9141\ua34c\u647b\uff8c\u9115\ua300\u647d\uff90\u910e\ua344\u643a\uff89\u9155\ua300\u647b\uff9b\u9105\ua352\u647f\uff8c\u9112\ua31d").intern() + primaryEp);
		// A true from tryConnect means the request was cancelled or a result already exists, so
		// the remaining fallbacks are skipped.
		if (tryConnect(primaryEp)) {
			return;
		}

		String secondaryConfig = CacheStore.getValue(session.context,
				CacheKey.createEncryptedBooleanStringEntryC(false));
		Endpoint secondaryEp = Endpoint.parse(secondaryConfig);
		Logger2.debug(decodeString("\u9132\ua349\u6469\uffbc\u910e\ua34e\u6474").intern(), decodeString("\u9102\ua34f\u6474\uff91\u9104\ua343\u646e\uffc5\u9141\ua355\u6469\uff9a\u9141\ua34c\u647b\uff8c\u9115\ua300\u647d\uff90\u910e\ua344\u643a\uff89\u9157\ua300\u647b\uff9b\u9105\ua352\u647f\uff8c\u9112\ua31d").intern() + secondaryEp);
		if (tryConnect(secondaryEp)) {
			return;
		}

		LinkedHashSet<Endpoint> builtHosts = buildHostSet();
		if (builtHosts != null) {
			// Already attempted endpoints are dropped, so the shuffled list holds only new ones.
			builtHosts.removeAll(failedHosts);
		}
		LinkedList<Endpoint> shuffled = IoUtils.shuffleToList(builtHosts);
		Logger2.debug(decodeString("\u9132\ua349\u6469\uffbc\u910e\ua34e\u6474").intern(), decodeString("\u9102\ua34f\u6474\uff91\u9104\ua343\u646e\uffc5\u9141\ua355\u6469\uff9a\u9141\ua344\u647f\uff99\u9100\ua355\u6476\uff8b\u9122\ua34f\u6474\uff91\u915c").intern() + shuffled);
		// Becomes true only when tryConnect reports cancellation or an existing result. It does
		// not become true because this loop's own queued attempt succeeded, since that attempt
		// reports later through the runner.
		boolean connected = false;
		for (Endpoint ep : shuffled) {
			if (tryConnect(ep)) {
				connected = true;
				break;
			}
		}
		if (!connected) {
			// The last resort is addresses cached for the secondary token, with 10000L passed to
			// resolveCached, then filtered by failedHosts and shuffled. If resolveCached returns
			// null, the list stays cleared and nothing is tried.
			LinkedHashSet<Endpoint> token2Device = cn.jiguang.dns.DnsCache.getInstance()
					.resolveCached(ServerConfig.getSecondaryToken(session.context), 10000L);
			shuffled.clear();
			if (token2Device != null) {
				token2Device.removeAll(failedHosts);
				shuffled = IoUtils.shuffleToList(token2Device);
			}
			Logger2.debug(decodeString("\u9132\ua349\u6469\uffbc\u910e\ua34e\u6474").intern(), decodeString("\u9102\ua34f\u6474\uff91\u9104\ua343\u646e\uffc5\u9141\ua355\u6469\uff9a\u9141\ua353\u6468\uff89\u9141\ua341\u647e\uff9b\u9113\ua345\u6469\uff8c").intern() + shuffled);
			for (Endpoint ep : shuffled) {
				if (tryConnect(ep)) {
					break;
				}
			}
		}
	}

	/**
	 * 从指定主机集合中逐个尝试连接
	 */
	private void connectHosts(LinkedHashSet<Endpoint> hosts) {
		// Removes attempted hosts from the caller's own set, then RecordManager.selectHosts
		// chooses and orders them with time 0L. The loop stops at the first true, which means
		// cancelled or a result exists.
		hosts.removeAll(failedHosts);
		if (!hosts.isEmpty()) {
			hosts = RecordManager.selectHosts(session.context, hosts, 0L);
			Logger2.debug(decodeString("\u9132\ua349\u6469\uffbc\u910e\ua34e\u6474").intern(), decodeString("\u9102\ua34f\u6474\uff91\u9104\ua343\u646e\uffc5\u9141\ua34c\u647b\uff8c\u9115\ua300\u647d\uff90\u910e\ua344\u643a\uff8c\u9108\ua353\u643a\uff96\u910f\ua346\u6475").intern() + hosts);
			for (Endpoint ep : hosts) {
				if (tryConnect(ep)) {
					break;
				}
			}
		}
	}

	/**
	 * 在截止时间前依次连接下发的主机，均未成功时再请求一次新的主机策略
	 */
	private void connectHostsUntil(LinkedHashSet<Endpoint> hosts, long deadline) {
		// Empties the resolver and cancels queued runner work from earlier stages before the rule
		// hosts are tried.
		this.cache.clear();
		this.gate.cancelPending();
		hosts.removeAll(failedHosts);

		long currentTime = System.currentTimeMillis();
		// selectHosts receives wall-clock time, while deadline is measured on
		// SystemClock.uptimeMillis, like connect's stopTime.
		LinkedHashSet<Endpoint> selected = RecordManager.selectHosts(this.session.context, hosts, currentTime);
		Logger2.debug(decodeString("\u9132\ua349\u6469\uffbc\u910e\ua34e\u6474").intern(), decodeString("\u9102\ua34f\u6474\uff91\u9104\ua343\u646e\uffc5\u9141\ua34e\u647f\uff88\u9141\ua353\u6473\uff8c\u9141\ua349\u6474\uff99\u910e\ua31d").intern() + selected);
		if (selected.isEmpty()) {
			return;
		}

		// 截止前逐个尝试；已超时或已得到结果则直接返回
		for (Endpoint ep : selected) {
			// The loop continues only while time remains and tryConnect returned false. Once past
			// the deadline, or on cancellation or an existing result, the whole method returns.
			if (SystemClock.uptimeMillis() < deadline && !tryConnect(ep)) {
				continue;
			}
			return;
		}

		Logger2.debug(decodeString("\u9132\ua349\u6469\uffbc\u910e\ua34e\u6474").intern(), decodeString("\u9100\ua346\u646e\uff9a\u9113\ua300\u6479\uff90\u910f\ua34e\u647f\uff9c\u9115\ua300\u646f\uff8c\u9104\ua300\u6474\uff9a\u9116\ua300\u6469\uff96\u9112\ua30c\u643a\uff88\u9100\ua349\u646e\uffdf\u9102\ua34f\u6474\uff91\u9104\ua343\u646e\uffdf\u9133\ua345\u6469\uff8a\u910d\ua354").intern());
		// Reached only when every selected host was queued without a result yet. For example, with
		// deadline 12000 and uptime now 9500, 2500 ms are left to wait on the runner.
		currentTime = deadline - SystemClock.uptimeMillis();
		if (currentTime <= 0) {
			return;
		}

		// 在剩余时间内等待已提交的连接结果
		if (this.gate.awaitResult(currentTime) != null) {
			return;
		}

		if (this.pendingTask != null) {
			return;
		}

		// 收集已尝试过的主机
		Set<String> excludeHosts = new HashSet<String>();
		for (Endpoint ep : selected) {
			if (this.failedHosts.contains(ep)) {
				excludeHosts.add(ep.host);
			}
		}

		// 读取探测用的主机配置并解析其地址
		int code = this.session.getCode();
		// Codes 0 and 1 read the stored endpoint under the true key; any other code reads the
		// false key.
		boolean flag = code == 1 || code == 0;
		String configValue = CacheStore.getValue(this.session.context,
						CacheKey.createEncryptedBooleanStringEntry(flag));
		Endpoint overrideBase = Endpoint.parse(configValue);
		if (overrideBase == null) {
			return;
		}

		DnsCache dnsCache = DnsCache.getInstance();
		InetAddress[] addrs = dnsCache.getAddresses(this.session.context, overrideBase.host, 3000L, false);
		if (addrs == null || addrs.length <= 0) {
			return;
		}

		// Only the first resolved address is used for the probe.
		overrideBase.address = addrs[0];
		long remaining = deadline - SystemClock.uptimeMillis();
		// With under 10 ms left, no probe is started.
		if (remaining < 10) {
			return;
		}

		this.pendingTask = new ProbeTask(this.session, overrideBase, excludeHosts);
		Logger2.debug(decodeString("\u9132\ua349\u6469\uffbc\u910e\ua34e\u6474").intern(), decodeString("\u9112\ua345\u6479\uff90\u910f\ua344\u643a\uff8c\u9108\ua353\u6436\uffdf\u9100\ua344\u647e\uff8d\u915c").intern() + overrideBase + decodeString("\u914d\ua300\u647c\uff9e\u9108\ua34c\u6453\uff8f\u9112\ua31d").intern() + excludeHosts);
		FutureTask<RuleConfig> task = new FutureTask<RuleConfig>(this.pendingTask);
		try {
			// The FutureTask is handed to JCoreManager.onEvent with event 11 and then waited on
			// for the remaining time. A timeout or any other failure lands in the catch and is
			// only logged.
			JCoreManager.onEvent(null, null, 11, decodeString("\u9120\ua373\u6443\uffb1\u9122").intern(), null, task);
			RuleConfig cloudConfig = task.get(remaining, TimeUnit.MILLISECONDS);
			LinkedHashSet<Endpoint> cloudHosts = cloudConfig != null ? cloudConfig.includeRules : null;
			if (cloudHosts != null && !cloudHosts.isEmpty()) {
				this.session.setFlag(cloudConfig.cachedItem);
				// Recurses with the same deadline. Because pendingTask is now set, the inner call
				// cannot start another probe.
				connectHostsUntil(cloudHosts, deadline);
			}
		} catch (Throwable e) {
			Logger2.warn(decodeString("\u9132\ua349\u6469\uffbc\u910e\ua34e\u6474").intern(), decodeString("\u9112\ua345\u6479\uff90\u910f\ua344\u643a\uff8c\u9108\ua353\u643a\uff9a\u915b").intern() + e);
		}
	}

	/**
	 * 尝试连接指定地址
	 */
	private boolean tryConnect(Endpoint target) {
		// Returning true tells callers to stop trying hosts. A cancellation also stores
		// ErrorResponse -991 so that connect's final wait ends with it.
		if (this.request.closed) {
			this.gate.setResult(new ErrorResponse(-991, null));
			return true;
		}
		if (this.gate.hasResult()) {
			return true;
		}
		// Returning false lets the caller move on to its next host.
		if (target == null || !target.isValid() || this.failedHosts.contains(target)) {
			return false;
		}

		long timeoutBudget = 3000;
		DnsCache dnsCache = DnsCache.getInstance();

		InetAddress[] addrs = dnsCache.getAddresses(this.session.context, target.host, timeoutBudget, false);
		if (addrs == null || addrs.length == 0) {
			return false;
		}

		// Addresses are tried in random order. The cancel and result checks repeat at each step
		// because an earlier queued task may have finished in the meantime.
		LinkedList<InetAddress> shuffledAddrs = IoUtils.shuffleToList(Arrays.asList(addrs));
		for (int i = 0; i < shuffledAddrs.size(); i++) {
			if (this.request.closed) {
				this.gate.setResult(new ErrorResponse(-991, null));
				return true;
			}
			if (this.gate.hasResult()) {
				return true;
			}

			Endpoint item = new Endpoint(shuffledAddrs.get(i), target.port);
			if (this.failedHosts.contains(item)) {
				continue;
			}

			// An address that cache.addHost rejects is skipped. The endpoint reaches ConnectTask
			// only through this resolver, since the task is built from the shared session, runner,
			// resolver and cancel state.
			if (!this.cache.addHost(item)) {
				continue;
			}

			this.failedHosts.add(item);
			this.gate.submit(new ConnectTask(this.session, this.gate, this.cache, this.request));
			// At most one address is queued per call.
			break;
		}
		// The target is marked attempted even when no address was queued. False is returned
		// because any queued attempt reports later through the runner.
		this.failedHosts.add(target);
		return false;
	}

	/**
	 * 构建主机集合，基于默认主控域名解析出的 IP 及一组固定端口
	 */
	private LinkedHashSet<Endpoint> buildHostSet() {
		try {
			String primaryDomain = ServerConfig.getPrimaryToken(this.session.context);
			Logger2.debug(decodeString("\u9132\ua349\u6469\uffbc\u910e\ua34e\u6474").intern(), decodeString("\u910d\ua34f\u647b\uff9b\u9141\ua364\u647f\uff99\u9100\ua355\u6476\uff8b\u9141\ua363\u6475\uff91\u910f\ua30c\u643a\uff99\u9113\ua34f\u6477\uffdf\u9109\ua34f\u6469\uff8b\u915c").intern() + primaryDomain);
			if (TextUtils.isEmpty(primaryDomain)) {
				return null;
			}

			long timeoutBudget = 3000;
			DnsCache dnsCache = DnsCache.getInstance();

			InetAddress[] addrs = dnsCache.getAddresses(this.session.context, primaryDomain, timeoutBudget, false);
			if (addrs != null && addrs.length != 0) {
				LinkedList<InetAddress> shuffledAddrs = IoUtils.shuffleToList(Arrays.asList(addrs));
				if (shuffledAddrs.isEmpty()) {
					return null;
				}
				// Only the first shuffled address is used. It yields nine endpoints: port 7000 and
				// ports 7002 through 7009.
				String resolvedIp = shuffledAddrs.get(0).getHostAddress();
				LinkedHashSet<Endpoint> hostSet = new LinkedHashSet<Endpoint>();
				hostSet.add(new Endpoint(resolvedIp, 7000));
				hostSet.add(new Endpoint(resolvedIp, 7002));
				hostSet.add(new Endpoint(resolvedIp, 7003));
				hostSet.add(new Endpoint(resolvedIp, 7004));
				hostSet.add(new Endpoint(resolvedIp, 7005));
				hostSet.add(new Endpoint(resolvedIp, 7006));
				hostSet.add(new Endpoint(resolvedIp, 7007));
				hostSet.add(new Endpoint(resolvedIp, 7008));
				hostSet.add(new Endpoint(resolvedIp, 7009));
				return hostSet;
			}
		} catch (Throwable e) {
			// 解析失败时不提供主机集合
		}
		// Reached when resolution returns nothing or throws.
		return null;
	}

	/**
	 * Maps each character by its index mod 4: XOR with the first, second or third key, or a
	 * bitwise complement at every fourth position. The cast to char keeps only the low 16 bits of
	 * each key.
	 */
	private static String decodeString(String str) {
		StringBuilder sb = new StringBuilder();
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			switch (i % 4) {
				case 0:
					sb.append((char)(c ^ 0x029161));
					break;
				case 1:
					sb.append((char)(c ^ 0x56b0a320));
					break;
				case 2:
					sb.append((char)(c ^ 0x7bdf641a));
					break;
				default:
					sb.append((char)(~(int)c));
					break;
			}
		}
		return sb.toString();
	}

	/**
	 * 连接主机的入口方法
	 */
	public final Connection connect(CancelState request) throws Exception {
		this.request = request;
		Logger2.debug(decodeString("\u9132\ua349\u6469\uffbc\u910e\ua34e\u6474").intern(), decodeString("\u9112\ua354\u647b\uff8d\u9115\ua300\u6469\uff96\u9112\ua361\u6474\uff9b\u9122\ua34f\u6474\uff91\u9104\ua343\u646e\uffd1\u914f\ua30e").intern());
		// A fresh resolver is made for each call, while failedHosts is kept.
		this.cache = new AddressResolver();

		long startTime = SystemClock.uptimeMillis();
		long timeoutMs = 12000;
		// All stages share this 12000 ms budget, measured on uptime.
		long stopTime = startTime + timeoutMs;

		// 读取本地缓存主机记录
		String cacheContent = CacheStore.getValue(this.session.context, CacheKey.createEncryptedEmptyStringEntry());
		LinkedHashSet<Endpoint> hostRecords = Endpoint.parseList(cacheContent);
		boolean hasCached = !hostRecords.isEmpty();

		String currentNetwork = DeviceUtils2.getNetworkType(this.session.context);
		boolean networkChanged;
		// An unknown network type counts as changed.
		if (TextUtils.isEmpty(currentNetwork)) {
			networkChanged = true;
		} else {
			String lastNetwork = CacheStore.getValue(this.session.context, CacheKey.createPreferencesStringEntryE());
			Logger2.debug(decodeString("\u9132\ua349\u6469\uffbc\u910e\ua34e\u6474").intern(), decodeString("\u910f\ua345\u646d\uffab\u9118\ua350\u647f\uffc2").intern() + currentNetwork + decodeString("\u9141\ua34c\u647b\uff8c\u9115\ua31d").intern() + lastNetwork);
			networkChanged = !currentNetwork.equalsIgnoreCase(lastNetwork);
		}

		long lastConnectTime = CacheStore.getValue(this.session.context, CacheKey.createZeroLongEntry());
		// Cached hosts are tried before the rule fetch only when the network is unchanged and
		// isWithinWindow is false for the stored time and 180000 ms. Otherwise they are kept as a
		// fallback in case no rule hosts arrive.
		boolean withinWindow = networkChanged || IoUtils.isWithinWindow(lastConnectTime, 180000L);
		if (hasCached && !withinWindow) {
			connectHosts(hostRecords);
		}

		// Waits up to 12000 ms for the rule fetch. Non-empty include rules take priority over the
		// cached records.
		RuleConfig ruleConfig = this.session.fetchWithTimeout(timeoutMs);
		LinkedHashSet<Endpoint> ruleHosts = ruleConfig != null ? ruleConfig.includeRules : null;
		if (ruleHosts != null && !ruleHosts.isEmpty()) {
			this.session.setFlag(ruleConfig.cachedItem);
			connectHostsUntil(ruleHosts, stopTime);
		} else if (hasCached && withinWindow) {
			connectHosts(hostRecords);
		}

		// Runs even after a result exists. In that case its first tryConnect returns true and it
		// exits at once.
		connectWithFallback();
		Logger2.debug(decodeString("\u9132\ua349\u6469\uffbc\u910e\ua34e\u6474").intern(), decodeString("\u9116\ua341\u6473\uff8b\u9141\ua346\u6473\uff91\u9100\ua34c\u643a\uff8d\u9104\ua353\u646f\uff93\u9115\ua30e\u6434\uffd1").intern());
		// Waits up to 60000 ms for the runner's result. A Connection is returned and an Exception
		// is thrown; anything else, such as null, ends in ErrorResponse with code 1.
		Object resultObj = this.gate.awaitResult(60000L);
		if (resultObj instanceof Connection) {
			Logger2.debug(decodeString("\u9132\ua349\u6469\uffbc\u910e\ua34e\u6474").intern(), decodeString("\u9102\ua34f\u6474\uff91\u9104\ua343\u646e\uffdf\u9112\ua355\u6479\uff9c\u9104\ua345\u647e").intern());
			return (Connection) resultObj;
		}
		if (resultObj instanceof Exception) {
			Logger2.debug(decodeString("\u9132\ua349\u6469\uffbc\u910e\ua34e\u6474").intern(), decodeString("\u9100\ua34c\u6476\uffdf\u9112\ua349\u6469\uffdf\u9100\ua34e\u647e\uffdf\u9102\ua34f\u6474\uff91\u9104\ua343\u646e\uffdf\u9107\ua341\u6473\uff93\u9104\ua344\u6436\uffdf\u9104\ua31a").intern() + resultObj);
			throw (Exception) resultObj;
		}
		Logger2.warn(decodeString("\u9132\ua349\u6469\uffbc\u910e\ua34e\u6474").intern(), decodeString("\u9100\ua34c\u6476\uffdf\u9112\ua349\u6469\uffdf\u9100\ua34e\u647e\uffdf\u9102\ua34f\u6474\uff91\u9104\ua343\u646e\uffdf\u9107\ua341\u6473\uff93\u9104\ua344\u6420").intern() + resultObj);
		throw new ErrorResponse(1, null);
	}
}
