package cn.jiguang.entity;

/** One item cached by the SDK, as cn.jiguang.cache3.CacheUploader uploads it. */
public final class CachedItem {
    public String key;
    public String name;
    public String type;
    public String value;
    public String extra;
}
