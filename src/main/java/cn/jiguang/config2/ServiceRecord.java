package cn.jiguang.config2;

import android.content.Intent;

/** A push service found in another installed package (ComponentHelper.createPushInfo). */
public final class ServiceRecord {
    public String packageName;
    public String version;
    public int targetSdkVersion;
    /** Authority of the package's exported provider, when it has one. */
    public String action;
    /** Explicit intent of the package's activity, when it has one. */
    public Intent intent;

    public ServiceRecord(String packageName, String version, int targetSdkVersion) {
        this.packageName = packageName;
        this.version = version;
        this.targetSdkVersion = targetSdkVersion;
    }
}
