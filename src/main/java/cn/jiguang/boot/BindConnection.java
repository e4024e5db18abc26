/*
 * Tracks the binding to the app's service. On connect it stores the service's IDataShare under the
 * name of the process that runs the service's class. On disconnect it stores null under that same
 * name, so a dead binder is not used.
 */
package cn.jiguang.boot;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.jiguang.android.IDataShare;
import cn.jiguang.internal.JConstants;
import cn.jiguang.util2.DeviceUtils;
import cn.jpush.android.service.DataShare;

/** The core's binding to the app's JCommonService: keeps the service's DataShare by the process it runs in. */
final class BindConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        DataShare.setShare(processName(name), IDataShare.Stub.asInterface(service));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        DataShare.setShare(processName(name), null);
    }

    /**
     * The key is derived from the component's class name, so connect and disconnect for one
     * service resolve to the same key.
     */
    private static String processName(ComponentName name) {
        return DeviceUtils.getServiceProcessName(JConstants.mApplicationContext, name.getClassName());
    }
}
