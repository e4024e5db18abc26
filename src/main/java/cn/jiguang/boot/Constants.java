/*
 * Boots the push core in two synchronized, memoized stages and routes actions to a background
 * service task. initialize stores the application context, checks ModuleProbe against the service
 * name from ServiceRouter, registers the crash handler and binds that service once, guarded by the
 * DataShare binding flag. startCore checks the app environment, reports an event, registers
 * PushReceiver for broadcast actions and sends stored crash reports. dispatch, dispatchReliable
 * and dispatchTimed wrap an action and Bundle in a ServiceTask and hand it to TaskRegistry under a
 * named key, and every string literal passes through decode at run time.
 */
package cn.jiguang.boot;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.availability.AppIdentity;
import cn.jiguang.availability.ModuleProbe;
import cn.jiguang.availability.ServiceRouter;
import cn.jiguang.crash.CrashHandler;
import cn.jiguang.executor.TaskRegistry;
import cn.jiguang.cache2.ExtraStore;
import cn.jiguang.log.Logger2;
import cn.jiguang.util2.DeviceUtils;
import cn.jiguang.internal.JConstants;
import cn.jpush.android.service.DataShare;
import cn.jpush.android.service.JCommonService;
import cn.jpush.android.service.PushReceiver;

/**
 * JPush Core启动
 */
public final class Constants {
  /**
   * Cached outcome of initialize: null means not yet decided, and once set, every later call
   * returns it without running again; a null context returns false without setting it, so a later
   * call can still proceed.
   */
  private static Boolean initResult = null;
  /**
   * Cached outcome of startCore, with the same null-means-undecided rule; a null context returns
   * false without caching it.
   */
  private static Boolean startResult = null;

  /**
   * Appended into the startup info log written by initialize.
   */
  public static String sdkVersion = "2.2.6";
  public static int versionCode = 226;
  /**
   * Appended to the package name in startCore to form the permission that senders must hold to
   * reach PushReceiver.
   */
  public static String permissionSuffix = ".permission.JPUSH_MESSAGE";
  public static String suffix = "";


  /**
   * One connection instance shared by every bind attempt, so all binds from this class use the
   * same callbacks.
   */
  private static ServiceConnection connection = new BindConnection();


  /**
   * Wraps the action and bundle in a ServiceTask with the flag false and submits it to
   * TaskRegistry under a decoded key; dispatchReliable differs only by passing true and using a
   * different key.
   */
  public static void dispatch(Context context, String action, Bundle bundle) {

    ServiceTask serviceTask = new ServiceTask(context, false, action, bundle);

    TaskRegistry.execute2(
        decode("\u3fe4\uf99b\uffdd\uffa0\u3ffe\uf991\uffdf\uffab").intern(),
        serviceTask
    );
  }

  /**
   * Packs the two delay values into a Bundle under decoded keys and dispatches a fixed decoded
   * action; any Throwable is logged as a warning and never reaches the caller.
   */
  public static void dispatchTimed(Context context, boolean onRunningDelay, long forceDelay) {

    try {
      Bundle bundle = new Bundle();
      bundle.putBoolean(
          decode("\u3fd1\uf9b0\uffe4\uff9c\u3fd2").intern(),
          onRunningDelay
      );
      bundle.putLong(
          decode("\u3fd3\uf9ba\ufffa\uff9e\u3fce\uf980\uffe2\uff96\u3fda\uf9ba").intern(),
          forceDelay
      );
      dispatch(context, decode("\u3fc3\uf9bc\uffe6\uffa0\u3fd6\uf9ed").intern(), bundle);
    } catch (Throwable e) {
      Logger2.warnDirect(
          decode("\u3ffd\uf99c\ufff9\uff8d\u3fd2\uf998\ufff9\uff9d\u3fd6\uf9b3").intern(),
          decode("\u3fc4\uf9ba\ufff8\uff9b\u3fff\uf9ba\ufff7\uff8d\u3fc3\uf99d\ufff3\uff9e\u3fc3\uf9ff\ufff3\uff8d\u3fc5\uf9b0\uffe4\uffc5").intern() + e
      );
    }
  }

  /**
   * Same as dispatch except that ServiceTask receives true and the task goes under its own
   * registry key.
   */
  public static void dispatchReliable(Context context, String action, Bundle bundle) {

    ServiceTask serviceTask = new ServiceTask(context, true, action, bundle);

    TaskRegistry.execute2(
        decode("\u3fe4\uf99b\uffdd\uffa0\u3fe4\uf99a\uffc4\uffa9\u3ffe\uf99c\uffd3\uffa0\u3ffe\uf991\uffdf\uffab").intern(),
        serviceTask
    );
  }

  /**
   * Runs once per process; synchronized so concurrent callers cannot both pass the cache check and
   * bind twice.
   */
  public static synchronized boolean initialize(final Context context) {

    if (null != initResult) {
      return initResult;
    }

    if (context == null) {
      Logger2.errorDirect(
          decode("\u3ffd\uf99c\ufff9\uff8d\u3fd2\uf998\ufff9\uff9d\u3fd6\uf9b3").intern(),
          decode("\u3fde\uf9b1\uffff\uff8b\u3f97\uf9b9\ufff7\uff96\u3fdb\uf9ba\ufff2\uffd3\u3fd4\uf9b0\ufff8\uff8b\u3fd2\uf9a7\uffe2\uffdf\u3fde\uf9ac\uffb6\uff91\u3fc2\uf9b3\ufffa").intern()
      );

      return false;
    }

    Logger2.infoDirect(
        decode("\u3ffd\uf99c\ufff9\uff8d\u3fd2\uf998\ufff9\uff9d\u3fd6\uf9b3").intern(),
        decode("\u3fd6\uf9bc\uffe2\uff96\u3fd8\uf9b1\uffac\uff96\u3fd9\uf9b6\uffe2\uffdf\u3fdd\uf9bc\ufff9\uff8d\u3fd2\uf9f3\uffe0\uff9a\u3fc5\uf9ac\uffff\uff90\u3fd9\uf9e5").intern() + sdkVersion + decode("\u3f9b\uf9bd\uffe3\uff96\u3fdb\uf9bb\uffb6\uff96\u3fd3\uf9e5\uffa0\uffc8").intern()
    );

    Logger2.debug(
        decode("\u3ffd\uf99c\ufff9\uff8d\u3fd2\uf998\ufff9\uff9d\u3fd6\uf9b3").intern(),
        decode("\u3fd5\uf9aa\uffff\uff93\u3fd3\uf9ff\uffe2\uff86\u3fc7\uf9ba\uffac\uff8d\u3fd2\uf9b3\ufff3\uff9e\u3fc4\uf9ba").intern()
    );

    // The global application context is set before the probe and router calls below, which may
    // read it.
    JConstants.mApplicationContext = context.getApplicationContext();

    Context appContext = context.getApplicationContext();

    // The returned instance is discarded; only the retrieval itself happens here.
    ModuleProbe.getInstance();
    String serviceName = ServiceRouter.getServiceName(appContext);

    // When either probe flag is set a service name is required, and a missing one caches false and
    // returns before the crash handler is registered; with both flags clear an empty name is
    // tolerated below.
    if (ModuleProbe.getInstance().getAvailable1() || ModuleProbe.getInstance().getAvailable2()) {
      if (TextUtils.isEmpty(serviceName)) {
        initResult = false;
        Logger2.errorDirect(
            decode("\u3ffd\uf99c\ufff9\uff8d\u3fd2\uf998\ufff9\uff9d\u3fd6\uf9b3").intern(),
            decode("\u3ff6\uf9b1\ufff2\uff8d\u3fd8\uf9b6\ufff2\uffb2\u3fd6\uf9b1\uffff\uff99\u3fd2\uf9ac\uffe2\uffd1\u3fcf\uf9b2\ufffa\uffdf\u3fda\uf9b6\uffe5\uff8c\u3fde\uf9b1\ufff1\uffdf\u3fc5\uf9ba\uffe7\uff8a\u3fde\uf9ad\ufff3\uff9b\u3f97\uf9ac\ufff3\uff8d\u3fc1\uf9b6\ufff5\uff9a\u3f8d").intern() + JCommonService.class.getCanonicalName() + decode("\u3f9b\uf9af\ufffa\uff9a\u3fd6\uf9ac\ufff3\uffdf\u3fd4\uf9aa\uffe5\uff8b\u3fd8\uf9b2\uffb6\uff90\u3fd9\uf9ba\uffb6\uff8c\u3fd2\uf9ad\uffe0\uff96\u3fd4\uf9ba\uffb6\uff9e\u3fd9\uf9bb\uffb6\uff9a\u3fcf\uf9ab\ufff3\uff91\u3fd3\uf9ac\uffb6\uffb5\u3ff4\uf9b0\ufffb\uff92\u3fd8\uf9b1\uffc5\uff9a\u3fc5\uf9a9\uffff\uff9c\u3fd2").intern()
        );
        return false;
      }
    }

    CrashHandler.getInstance().register();

    // Looked up again after crash handler registration; if still empty, initialization only logs
    // and still succeeds without binding.
    serviceName = ServiceRouter.getServiceName(appContext);
    if (TextUtils.isEmpty(serviceName)) {
      Logger2.info(
          decode("\u3ffd\uf99c\ufff9\uff8d\u3fd2\uf998\ufff9\uff9d\u3fd6\uf9b3").intern(),
          decode("\u3fd9\uf9b0\uffe2\uffdf\u3fd1\uf9b0\uffe3\uff91\u3fd3\uf9ff\ufff5\uff90\u3fda\uf9b2\ufff9\uff91\u3fe4\uf9ba\uffe4\uff89\u3fde\uf9bc\ufff3\uffbc\u3fdb\uf9be\uffe5\uff8c\uc0bf\uf995\uffd5\uff90\u3fda\uf9b2\ufff9\uff91\u3fe4\uf9ba\uffe4\uff89\u3fde\uf9bc\ufff3\u00f6").intern()
      );
    } else {
      // Mark: bind service
      if (DataShare.isBinding()) {
        // The shared binding flag prevents a second bind while one is already recorded.
        Logger2.debug(
            decode("\u3ffd\uf99c\ufff9\uff8d\u3fd2\uf998\ufff9\uff9d\u3fd6\uf9b3").intern(),
            decode("\u3fde\uf9ac\uffb6\uff9d\u3fde\uf9b1\ufff2\uff96\u3fd9\uf9b8\uffb6\uff8c\u3fd2\uf9ad\uffe0\uff96\u3fd4\uf9ba").intern()
        );
      } else {
        try {
          Intent intent = new Intent();
          // The name is resolved with Class.forName, so an unknown class ends in the Throwable
          // branch and is only logged.
          intent.setClass(appContext, Class.forName(serviceName));
          // BIND_AUTO_CREATE starts the service if it is not running; the binding flag is set only
          // when bindService returns true.
          if (
              appContext.bindService(
                  intent, connection, Context.BIND_AUTO_CREATE)) {
            Logger2.verbose(
                decode("\u3ffd\uf99c\ufff9\uff8d\u3fd2\uf998\ufff9\uff9d\u3fd6\uf9b3").intern(),
                decode("\u3fe5\uf9ba\ufffb\uff90\u3fc3\uf9ba\uffb6\uffac\u3fd2\uf9ad\uffe0\uff96\u3fd4\uf9ba\uffb6\uff90\u3fd9\uf9ff\ufff4\uff96\u3fd9\uf9bb\uffff\uff91\u3fd0\uf9f1\uffb8\uffd1").intern()
            );
            DataShare.setBinding();
          } else {
            Logger2.verbose(
                decode("\u3ffd\uf99c\ufff9\uff8d\u3fd2\uf998\ufff9\uff9d\u3fd6\uf9b3").intern(),
                decode("\u3fe5\uf9ba\ufffb\uff90\u3fc3\uf9ba\uffb6\uffac\u3fd2\uf9ad\uffe0\uff96\u3fd4\uf9ba\uffb6\uff9d\u3fde\uf9b1\ufff2\uffdf\u3fd1\uf9be\uffff\uff93\u3fd2\uf9bb").intern()
            );
          }
        } catch (SecurityException e) {
          // Security failures get their own warning, but like every bind failure they still leave
          // initResult true, so later initialize calls never retry the bind.
          Logger2.warnDirect(
              decode("\u3ffd\uf99c\ufff9\uff8d\u3fd2\uf998\ufff9\uff9d\u3fd6\uf9b3").intern(),
              decode("\u3fe5\uf9ba\ufffb\uff90\u3fc3\uf9ba\uffb6\uffac\u3fd2\uf9ad\uffe0\uff96\u3fd4\uf9ba\uffb6\uff9d\u3fde\uf9b1\ufff2\uffdf\u3fd1\uf9be\uffff\uff93\u3fd2\uf9bb\uffb6\uff9c\u3fd6\uf9aa\uffe5\uff9a\u3fd3\uf9ff\ufff4\uff86\u3f97\uf98c\ufff3\uff9c\u3fc2\uf9ad\uffff\uff8b\u3fce\uf99a\uffee\uff9c\u3fd2\uf9af\uffe2\uff96\u3fd8\uf9b1\uffb7").intern()
          );
        } catch (Throwable e) {
          Logger2.warnDirect(
              decode("\u3ffd\uf99c\ufff9\uff8d\u3fd2\uf998\ufff9\uff9d\u3fd6\uf9b3").intern(),
              decode("\u3fe5\uf9ba\ufffb\uff90\u3fc3\uf9ba\uffb6\uffac\u3fd2\uf9ad\uffe0\uff96\u3fd4\uf9ba\uffb6\uff9d\u3fde\uf9b1\ufff2\uffdf\u3fd1\uf9be\uffff\uff93\u3fd2\uf9bb\uffb6\uffc5").intern() + e
          );
        }
      }
    }

    // Reached on every path except a null context and the required-name failure above.
    initResult = true;

    return true;
  }

  /**
   * Synchronized and cached like initialize; the two stages keep separate results, and this method
   * does not call initialize.
   */
  public static synchronized boolean startCore(final Context context) {

    if (null != startResult) {
      return startResult;
    }

    if (context == null) {
      Logger2.errorDirect(
          decode("\u3ffd\uf99c\ufff9\uff8d\u3fd2\uf998\ufff9\uff9d\u3fd6\uf9b3").intern(),
          decode("\u3fde\uf9b1\uffff\uff8b\u3f97\uf9b9\ufff7\uff96\u3fdb\uf9ba\ufff2\uffd3\u3fd4\uf9b0\ufff8\uff8b\u3fd2\uf9a7\uffe2\uffdf\u3fde\uf9ac\uffb6\uff91\u3fc2\uf9b3\ufffa").intern()
      );

      return false;
    }

    Logger2.debug(
        decode("\u3ffd\uf99c\ufff9\uff8d\u3fd2\uf998\ufff9\uff9d\u3fd6\uf9b3").intern(),
        decode("\u3fc4\uf9ba\uffe4\uff89\u3fde\uf9bc\ufff3\uffb6\u3fd9\uf9b6\uffe2\uffd1\u3f99\uf9f1").intern()
    );

    JConstants.mApplicationContext = context.getApplicationContext();

    Context appContext = context.getApplicationContext();

    // A failed environment check is cached, so every later startCore call returns false at once.
    if (!AppIdentity.checkEnvironment(appContext)) {
      startResult = false;
      return false;
    }

    try {
      // A failure to report the event is only logged; startup continues.
      JCoreManager.onEvent(appContext, decode("\u3ffd\uf99c\ufff9\uff8d\u3fd2").intern(), 65, true, "", null, 1);
    } catch (Throwable e) {
      Logger2.warn(
          decode("\u3ffd\uf99c\ufff9\uff8d\u3fd2\uf998\ufff9\uff9d\u3fd6\uf9b3").intern(),
          decode("\u3fc2\uf9ff\uffe6\uffdf\u3fd4\uf9be\ufffa\uff93\u3f97\uf9b9\ufff7\uff96\u3fdb\uf9ba\ufff2").intern()
      );
    }

    ModuleProbe.getInstance();
    try {
      // Marks that init was called; any Throwable here is swallowed without logging.
      JConstants.isCallInit.set(true);
    } catch (Throwable e) {
    }

    try {
      IntentFilter filter = new IntentFilter();
      // One receiver instance serves both filters registered below.
      PushReceiver receiver = new PushReceiver();

      filter.addAction(
          decode(
              "\u3fd6\uf9b1\ufff2\uff8d\u3fd8\uf9b6\ufff2\uffd1\u3fde\uf9b1\uffe2\uff9a\u3fd9\uf9ab\uffb8\uff9e\u3fd4\uf9ab\uffff\uff90\u3fd9\uf9f1\uffc3\uffac\u3ff2\uf98d\uffc9\uffaf\u3fe5\uf99a\uffc5\uffba\u3ff9\uf98b"
          ).intern()
      );
      filter.addAction(
          decode(
              "\u3fd6\uf9b1\ufff2\uff8d\u3fd8\uf9b6\ufff2\uffd1\u3fd9\uf9ba\uffe2\uffd1\u3fd4\uf9b0\ufff8\uff91\u3f99\uf99c\uffd9\uffb1\u3ff9\uf99a\uffd5\uffab\u3ffe\uf989\uffdf\uffab\u3fee\uf980\uffd5\uffb7\u3ff6\uf991\uffd1\uffba"
          ).intern()
      );
      // For example, package com.example.app yields com.example.app.permission.JPUSH_MESSAGE;
      // broadcasts from senders without it are not delivered.
      String permission = appContext.getPackageName() + permissionSuffix;
      appContext.registerReceiver(receiver, filter, permission, null);

      // The second filter is registered only when DeviceUtils reports PushReceiver as not
      // registered; it carries a data scheme because Android matches intents that have data only
      // against filters declaring that scheme.
      if (!DeviceUtils.isComponentRegistered(appContext, PushReceiver.class)) {
        filter = new IntentFilter();
        filter.addAction(
            decode(
                "\u3fd6\uf9b1\ufff2\uff8d\u3fd8\uf9b6\ufff2\uffd1\u3fde\uf9b1\uffe2\uff9a\u3fd9\uf9ab\uffb8\uff9e\u3fd4\uf9ab\uffff\uff90\u3fd9\uf9f1\uffc6\uffbe\u3ff4\uf994\uffd7\uffb8\u3ff2\uf980\uffd7\uffbb\u3ff3\uf99a\uffd2"
            ).intern()
        );
        filter.addAction(
            decode(
                "\u3fd6\uf9b1\ufff2\uff8d\u3fd8\uf9b6\ufff2\uffd1\u3fde\uf9b1\uffe2\uff9a\u3fd9\uf9ab\uffb8\uff9e\u3fd4\uf9ab\uffff\uff90\u3fd9\uf9f1\uffc6\uffbe\u3ff4\uf994\uffd7\uffb8\u3ff2\uf980\uffc4\uffba\u3ffa\uf990\uffc0\uffba\u3ff3"
            ).intern()
        );
        filter.addDataScheme(
            decode("\u3fc7\uf9be\ufff5\uff94\u3fd6\uf9b8\ufff3").intern()
        );
        appContext.registerReceiver(receiver, filter, permission, null);
      }
    } catch (Throwable e) {
      // Any registration failure is logged and startup still reports success.
      Logger2.error(
          decode("\u3ffd\uf99c\ufff9\uff8d\u3fd2\uf998\ufff9\uff9d\u3fd6\uf9b3").intern(),
          decode("\u3fc5\uf9ba\ufff1\uff96\u3fc4\uf9ab\ufff3\uff8d\u3fe7\uf9aa\uffe5\uff97\u3fe5\uf9ba\ufff5\uff9a\u3fde\uf9a9\ufff3\uff8d\u3f97\uf9b9\ufff7\uff96\u3fdb\uf9e5").intern() + e
      );
    }

    // Set before crash reports are sent, so an exception from the calls below would leave startup
    // already marked successful.
    startResult = true;

    // 检测并上报crash报告
    CrashHandler.getInstance();
    // Sends any stored crash reports for this application.
    CrashHandler.sendCrashReports(appContext);

    // Triggers the extra store with a decoded name and no extra argument once startup is marked
    // done.
    ExtraStore.invoke(
        appContext, decode("\u3fc4\uf9ba\uffe4\uff89\u3fde\uf9bc\ufff3\uffa0\u3fd4\uf9ad\ufff3\uff9e\u3fc3\uf9ba").intern(), null);

    return startResult;
  }


  /**
   * Rebuilds a string of the same length by transforming each char according to its index modulo
   * 4: indices 0, 1 and 2 are XORed with a fixed int whose cast to char keeps only the low 16
   * bits, and index 3 is bitwise inverted. For example index 5 gives 5 % 4 = 1, so it uses the
   * second constant, and index 7 is inverted. Each call returns a new string, which callers
   * intern.
   */
  private static String decode(final String str) {
    char[] strArray = str.toCharArray();
    final StringBuilder builder = new StringBuilder();
    for (int i = 0, size = strArray.length; i < size; i++) {
      switch (i % 4) {
      case 0:
        builder.append((char) (strArray[i] ^ 343991));
        continue;
      case 1:
        builder.append((char) (strArray[i] ^ 1509685727));
        continue;
      case 2:
        builder.append((char) (strArray[i] ^ 352911254));
        continue;
      default:
        builder.append((char) (~strArray[i]));
        continue;
      }
    }
    return builder.toString();
  }
}
