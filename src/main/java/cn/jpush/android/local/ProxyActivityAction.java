package cn.jpush.android.local;

/** What the push module's proxy activities (the rich push page, the pop-up window) run. */
public abstract class ProxyActivityAction {
}
