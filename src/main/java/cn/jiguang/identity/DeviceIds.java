/*
 * Gathers device identifiers into a JSONObject for callers off the main thread. collectDeviceInfo
 * first tries the MDID SDK through queryMdid, then falls back by manufacturer to VendorIdReader or
 * queryProviderId, and then adds the result of queryBackupId under a second key. Each lookup runs
 * its task on a fresh thread wrapped in a FutureTask and waits at most one second, while the
 * service queries bind to a remote service, read one string through a proxy and unbind. Tags,
 * messages, keys and names come from decode, and failures are logged through Logger2 and turned
 * into empty strings, or null for collectDeviceInfo.
 */
package cn.jiguang.identity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import cn.jiguang.binder.IdentifierConnection;
import cn.jiguang.binder.IdentifierProxy;
import cn.jiguang.ipc.RemoteServiceProxy;
import cn.jiguang.ipc.ServiceBinderConnection;
import cn.jiguang.log2.Logger2;
import cn.jiguang.vendor.VendorIdReader;

public final class DeviceIds {

    /**
     * Returns null rather than a partial object when anything throws, including when the MDID or
     * vendor text is not valid JSON for the JSONObject constructor. The MDID path is skipped on
     * the main thread because queryMdid blocks for up to a second.
     */
    public static JSONObject collectDeviceInfo(Context context) {
        String TAG = decode("").intern();
        try {
            JSONObject result = new JSONObject();
            String json = "";
            //获取mdid
            if (isMainThread()) {
                Logger2.error(TAG, decode("").intern());
            } else if (isMdidSdkAvailable()) {
                json = queryMdid(context);
                if (TextUtils.isEmpty(json)) {
                    Logger2.warnLocal(TAG, decode("").intern());
                    json = "";
                }
            }
            // Non-empty MDID text replaces the empty result wholesale; the manufacturer fallback
            // runs only when that text is empty, and an empty Build.MANUFACTURER leaves the result
            // with no entries so far.
            if (!TextUtils.isEmpty(json)) {
                result = new JSONObject(json);
            } else {

                String manufacturer = Build.MANUFACTURER;
                if (!TextUtils.isEmpty(manufacturer)) {
                    // Only a manufacturer whose lowercase name equals the decoded value is read
                    // through VendorIdReader, whose text becomes the whole result; every other
                    // manufacturer gets one key from queryProviderId, stored as an empty string
                    // when nothing came back.
                    if (manufacturer.toLowerCase().equals(decode("").intern())) {
                        String value = VendorIdReader.read(context);
                        if (!TextUtils.isEmpty(value)) {
                            result = new JSONObject(value);
                        }
                    } else {
                        String temOadi = queryProviderId(context);
                        result.put(decode("").intern(), TextUtils.isEmpty(temOadi) ? "" : temOadi);
                    }
                }
            }

            // Added after either branch, so this key is present even when the earlier lookups
            // found nothing.
            String googleServiceId = queryBackupId(context);
            result.put(decode("").intern(), TextUtils.isEmpty(googleServiceId) ? "" : googleServiceId);

            return result;
        } catch (Throwable e) {
            Logger2.warnLocal(TAG, decode("").intern() + e.getMessage());
            return null;
        }
    }

    /**
     * Touching MdidSdkHelper.class forces the class to resolve; if the SDK is not on the runtime
     * class path that throws, which is caught and reported as false.
     */
    private static boolean isMdidSdkAvailable() {
        String TAG = decode("").intern();
        try {
            String name = MdidSdkHelper.class.getCanonicalName();
            Logger2.debug(TAG, decode("").intern() + name);
            return true;
        } catch (Throwable throwable) {
            Logger2.warnLocal(TAG, decode("").intern());
            return false;
        }
    }

    /**
     * Compares thread ids against the main looper's thread. Any failure answers true, so callers
     * treat an unknown thread as the main one and skip their blocking work.
     */
    private static boolean isMainThread() {
        try {
            return Looper.getMainLooper().getThread().getId() == Thread.currentThread()
                    .getId();
        } catch (Throwable throwable) {
            String msg = decode("").intern() + throwable.getMessage();
            Logger2.warnLocal(decode("").intern(), msg);
        }
        return true;
    }

    /**
     * Runs MsaIdFetcher on a new thread and waits at most 1000 ms; a timeout, interrupt or task
     * exception lands in the catch and yields an empty string.
     */
    private static String queryMdid(Context context) {
        try {
            FutureTask<String> mdidTask = new FutureTask<String>(new MsaIdFetcher(context));
            new Thread(mdidTask).start();
            return mdidTask.get(1000, TimeUnit.MILLISECONDS);
        } catch (Throwable throwable) {
            String msg = decode("").intern() + throwable.getMessage();
            Logger2.warnLocal(decode("").intern(), msg);
            return "";
        }
    }

    /**
     * Refuses on the main thread because FutureTask.get blocks; otherwise follows the same
     * one-second pattern as queryMdid, using ManufacturerInfoTask.
     */
    private static String queryProviderId(Context context) {
        String TAG = decode("").intern();
        try {
            if (isMainThread()) {
                Logger2.warnLocal(TAG, decode("").intern());
                return "";
            }
            FutureTask<String> getTemOaid = new FutureTask<String>(new ManufacturerInfoTask(context));
            new Thread(getTemOaid).start();
            return getTemOaid.get(1000, TimeUnit.MILLISECONDS);
        } catch (Throwable throwable) {
            Logger2.warnLocal(TAG, decode("").intern() + throwable.getMessage());
            return "";
        }
    }

    /**
     * Same guarded one-second pattern as queryProviderId, running DeviceInfoTask.
     */
    private static String queryBackupId(Context context) {
        String TAG = decode("").intern();
        try {
            if (isMainThread()) {
                Logger2.warnLocal(TAG, decode("").intern());
                return "";
            }
            FutureTask<String> getTemOaid = new FutureTask<String>(new DeviceInfoTask(context));
            new Thread(getTemOaid).start();
            return getTemOaid.get(1000, TimeUnit.MILLISECONDS);
        } catch (Throwable throwable) {
            Logger2.warnLocal(TAG, decode("").intern() + throwable.getMessage());
            return "";
        }
    }

    /**
     * Public entry that checks the main thread itself, since it blocks waiting for a binder.
     * getPackageInfo throws when the target package is not installed, which ends the call early
     * with an empty string.
     */
    public static String queryServiceOaid(Context context) {
        String TAG = decode("").intern();
        if (isMainThread()) {
            Logger2.error(TAG, decode("").intern());
            return "";
        } else {
            try {
                context.getPackageManager().getPackageInfo(decode("").intern(), 0);
            } catch (Throwable e) {
                Logger2.debugLocal(TAG, decode("").intern());
                return "";
            }

            try {
                Intent serviceIntent = new Intent(decode("").intern());
                serviceIntent.setPackage(decode("").intern());
                IdentifierConnection connection = new IdentifierConnection();
                // Flag 1 is Context.BIND_AUTO_CREATE. Every path after a successful bind unbinds
                // before returning: the labeled block exits when the bound flag is set, the catch
                // unbinds on failure, and the normal path unbinds after reading.
                if (context.bindService(serviceIntent, connection, 1)) {
                    String oaid;
                    alreadyBound: {
                        try {
                            if (connection.bound) {
                                Logger2.error(TAG, decode("").intern());
                                break alreadyBound;
                            }

                            // The proxy wraps the binder taken from connection.binders;
                            // readIdentifier is called once for the debug log and again for the
                            // returned value.
                            IdentifierProxy proxy = new IdentifierProxy(connection.binders.take());
                            Logger2.debug(TAG, decode("").intern() + proxy.readIdentifier());
                            oaid = proxy.readIdentifier();
                        } catch (Throwable e) {
                            context.unbindService(connection);
                            return "";
                        }

                        context.unbindService(connection);
                        return oaid;
                    }

                    context.unbindService(connection);
                    return "";
                } else {
                    Logger2.warnLocal(TAG, decode("").intern());
                    return "";
                }
            } catch (Throwable e) {
                Logger2.warnLocal(TAG, decode("").intern() + e.toString());
                return "";
            }
        }
    }

    /**
     * Runs the same bind, read and unbind sequence as queryServiceOaid against another package,
     * but has no main-thread check of its own.
     */
    static String queryAltServiceId(Context context) {
        String packageName = decode("").intern();
        String TAG = decode("").intern();
        try {
            context.getPackageManager()
                    .getPackageInfo(packageName, 0);
        } catch (Throwable e) {
            return "";
        }
        try {
            Intent serviceIntent = new Intent(decode("").intern());
            serviceIntent.setPackage(packageName);
            ServiceBinderConnection connection = new ServiceBinderConnection();
            // The finally unbinds on every path once binding succeeded, including the return of
            // the read value; exceptions inside are swallowed and fall through to the final empty
            // string.
            if (context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
                try {
                    if (connection.connected) {
                        Logger2.error(TAG, decode("").intern());
                        return "";
                    }

                    RemoteServiceProxy proxy = new RemoteServiceProxy(connection.binderQueue.take());
                    Logger2.debug(TAG, decode("").intern() + proxy.readRemoteString());

                    return proxy.readRemoteString();
                } catch (Throwable ignored) {

                } finally {
                    context.unbindService(connection);
                }
            } else {
                Logger2.warnLocal(TAG, decode("").intern());
            }
        } catch (Throwable e) {
            Logger2.warnLocal(TAG, decode("").intern() + e.toString());
        }
        return "";

    }


    /**
     * Maps each char by its index mod 4: XOR with one of three masks for positions 0 to 2 and
     * bitwise NOT for position 3. The cast to char keeps only the low 16 bits of each mask. Output
     * length equals input length, and since XOR and NOT undo themselves, applying decode twice
     * returns the input.
     */
    private static String decode(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    stringBuilder.append((char) (charArray[i] ^ 0x60b16));
                    break;
                case 1:
                    stringBuilder.append((char) (charArray[i] ^ 0x5a43aa3f));
                    break;
                case 2:
                    stringBuilder.append((char) (charArray[i] ^ 0x6f4b9934));
                    break;
                default:
                    stringBuilder.append((char) ~charArray[i]);
                    break;
            }
        }
        return stringBuilder.toString();
    }
}
