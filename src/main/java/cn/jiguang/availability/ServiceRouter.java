/*
 * Routes SDK commands either straight to SdkBootstrap.handleAction in the calling process or, when
 * the host app declares a JCommonService subclass, to that service through ActionDispatcher.
 * getServiceName resolves the service class name once and caches it in a static field. It first
 * queries services in the app's own package that match an intent action, accepting the first match
 * only if it extends JCommonService. Failing that, it looks for a JCommonService component in the
 * package. A failed lookup is cached as an empty name, which means in-process handling. getTag
 * builds and caches the service's process name on top of that result. dispatchAsync queues a
 * ServiceCommandTask on TaskRegistry, and that task calls handleAction directly rather than going
 * through the service.
 */
package cn.jiguang.availability;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.bootstrap.SdkBootstrap;
import cn.jiguang.executor.TaskRegistry;
import cn.jiguang.util2.DeviceUtils;
import cn.jiguang.internal.JConstants;
import cn.jiguang.log.Logger2;
import cn.jpush.android.service.JCommonService;

import java.util.List;

/**
 * 服务命令分发、投递
 */
public final class ServiceRouter {
	
	private static String serviceName;

	private static String cachedTag;
	
	/**
	 * The field is volatile so that the double-checked locking in getInstance never exposes a
	 * partly constructed instance to another thread.
	 */
	private static volatile ServiceRouter instance;
	
	private static final Object lock = new Object();
	
	public static ServiceRouter getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ServiceRouter();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 获取jcommon标识
	 */
	public static String getTag(Context context) {
		// Once set, even to an empty string, the cached tag is returned without another lookup.
		if (cachedTag != null) {
			return cachedTag;
		}
		
		String serviceName = ServiceRouter.getServiceName(context);
		// With no JCommonService, the tag is empty rather than a process name.
		if (TextUtils.isEmpty(serviceName)) {
			cachedTag = "";
		} else {
			cachedTag = DeviceUtils.getServiceProcessName(context, serviceName);
			String msg = new StringBuilder(decode("").intern()).append(cachedTag).toString();
			Logger2.debug(
				decode("").intern(),
				msg
			);
		}
		return cachedTag;
	}
	
	public static void dispatch(Context context, String action, Bundle bundle) {
		final String TAG = decode("").intern();
		try {
			String message = new StringBuilder(decode("").intern())
					.append(action).append(decode("").intern())
					.append(bundle == null ? decode("").intern() : bundle.toString())
					.toString();
			Logger2.debug(
				TAG,
				message
			);
			
			String serviceName = ServiceRouter.getServiceName(context);
			// With no resolvable service, the command is handled synchronously in the current
			// process. Otherwise it is forwarded to the named service.
			if (TextUtils.isEmpty(serviceName)) {
				SdkBootstrap.handleAction(context, action, bundle);
				return;
			}
			
			ActionDispatcher.getInstance().sendAction(context, serviceName, action, bundle);
		} catch (Throwable e) {
			Logger2.errorStrict(
				TAG,
				decode("").intern(),
				e
			);
		}
	}
	
	/**
	 * 获取宿主App注册的JCommon服务类名
	 */
	public static String getServiceName(Context context) {
        final String SERVICE_NAME = decode("").intern();
        final String TAG = decode("").intern();
        
        try {
            // A non-null cached name returns at once, including the empty string stored after a
            // failed lookup, so the package is searched only on the first call.
            if (serviceName != null) {
                return serviceName;
            }
            
            // check custom define
            Intent service = new Intent();
            service.setAction(decode("").intern());
            service.setPackage(context.getPackageName());
            
            List<String> targets = DeviceUtils.queryServiceNames(context, service, "");
            int targetsCount = targets.size();
            if (targetsCount > 0) {
                String serviceClassName = targets.get(0);
                // Class.forName throws when the class cannot be loaded. The catch block below
                // absorbs that, and the built-in component check then runs. Only the first query
                // result is examined. If it is not a JCommonService subclass, serviceName stays
                // unset.
                if (JCommonService.class.isAssignableFrom(Class.forName(serviceClassName))) {
                    serviceName = targets.get(0);
                    Logger2.infoDirect(
                        TAG,
                        new StringBuilder(SERVICE_NAME)
                        	.append(serviceName).append(decode("").intern())
                        	.toString()
                    );
                }
            }
        } catch (Throwable e) {
        	String message = new StringBuilder(decode("").intern())
        			.append(e).toString();
        	Logger2.debug(
        		TAG,
        		message
        	);
        }
        
        // TextUtils.isEmpty treats null as empty, so this fallback runs both when the query found
        // nothing and when it threw.
        if (TextUtils.isEmpty(serviceName)) {
            // check built in service
        	ComponentInfo component = DeviceUtils.findComponentInfo(context, context.getPackageName(), JCommonService.class);
            if (component != null) {
                serviceName = component.name;
                String message = new StringBuilder(SERVICE_NAME)
                        		.append(serviceName).append(decode("").intern())
                        		.toString();
                Logger2.infoDirect(
                    TAG,
                    message
                );
            }
        }
        
        // Normalising null to an empty string marks the lookup as done, so later calls hit the
        // cache check at the top.
        if (TextUtils.isEmpty(serviceName)) {
        	serviceName = "";
        }
        return serviceName;
    }

	// 按位置异或还原字符串
	private static String decode(String s) {
		StringBuilder builder = new StringBuilder();
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			switch (i % 4) {
				case 0:
					builder.append((char) (cs[i] ^ 0x3a1a0));
					break;
				case 1:
					builder.append((char) (cs[i] ^ 0x583adb1f));
					break;
				case 2:
					builder.append((char) (cs[i] ^ 0xdcb6c675));
					break;
				default:
					builder.append((char) ~cs[i]);
					break;
			}
		}
		return builder.toString();
	}

	/**
	 * 异步分发命令
	 * @param context context
	 * @param action action
	 * @param bundle bundle
	 */
	public final void dispatchAsync(Context context, String action, Bundle bundle) {
		final String TAG = decode("").intern();
		try {
			String message = new StringBuilder(decode("").intern())
					.append(action).append(decode("").intern())
					.append(bundle == null ? decode("").intern() : bundle.toString())
					.toString();
			Logger2.info(
				TAG,
				message
			);
			
			// The context is converted through JConstants.getAppContext before it is stored in the
			// task, since the task is held and run later by TaskRegistry.
			Context appContext = JConstants.getAppContext(context);
			String threadName = decode("").intern();
			ServiceCommandTask task = new ServiceCommandTask(this, appContext, action, bundle);
			TaskRegistry.execute(threadName, task);
		} catch (Throwable e) {
			Logger2.info(
				TAG,
				decode("").intern() + e
			);
		}
	}

}
