/*
 * Collects the string keys of the plugin-check JSON as constants, so code building that JSON
 * shares one spelling of each key.
 */
package cn.jiguang.dy;

/** The JSON keys of the plugin check that cn.jiguang.task.ReportManager sends. */
public final class ReportKeys {
    public static final String PLUGINS = "plugins";
    public static final String PLUGIN_ID = "id";
    public static final String LOCAL_VERSION = "local_version";
    public static final String BUILT_IN_VERSION = "built_in_version";
    public static final String TIMESTAMP = "timestamp";
    public static final String APP_KEY = "app_key";
    public static final String UID = "uid";
    public static final String CHANNEL = "channel";
    public static final String VERSION_NAME = "version_name";
    public static final String APP_NAME = "app_name";
    public static final String PACKAGE_NAME = "package_name";
    public static final String EXTRAS = "extras";
}
