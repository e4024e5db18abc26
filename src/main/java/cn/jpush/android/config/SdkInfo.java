package cn.jpush.android.config;

/** The name some callers use for SdkConfig. */
public class SdkInfo extends SdkConfig {
}
