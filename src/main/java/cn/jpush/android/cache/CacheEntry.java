/*
 * Holds one key/value pair for spotting repeated messages and converts it to and from a
 * JSONObject. The two field names are built at runtime by decode, and fromJson and toJson use the
 * same two names, so a saved entry reads back into the same key and value.
 */
package cn.jpush.android.cache;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存实体，用于缓存消息ID，过滤消息的重复
 * 作为保存到cache文件的格式，请谨慎修改类定义
 * 
 */
public class CacheEntry implements Serializable
{
	private static final long serialVersionUID = -942487107643335186L;
	
	public String key;		// 缓存key
	public String value;	// 缓存value
	
	public CacheEntry() {
		
	}
	
	/**
	 * Takes the key from the payload's msgId and the value from its soundFile.
	 */
	public CacheEntry(PushPayload message) {
		this.key = message.msgId;
		this.value = message.soundFile;
	}
	
	public CacheEntry(String msgId, String msgNotifyId) {
		this.key = msgId;
		this.value = msgNotifyId;
	}

	/**
	 * A missing field comes back from optString as an empty string, which equals then treats as
	 * absent.
	 */
	public static CacheEntry fromJson(JSONObject json)
	{
		String key = json.optString(decode("\u9c49\u57cb\u3153\uffa0\u9c4d\u57dc").intern());
		String value = json.optString(decode("\u9c4b\u57ce\u3151\uff8d\u9c56\u57d1\u3150\uff9a\u9c7b\u57d5\u3147\uff98\u9c7b\u57d1\u3150").intern());
		return new CacheEntry(key, value);
	}
	
	// 解码混淆字符串
	private static String decode(String value) {
		StringBuilder sb = new StringBuilder();
		char[] chars = value.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			switch (index % 4) {
				case 0:
					sb.append((char) (chars[index] ^ 0x39c24));
					break;
				case 1:
					sb.append((char) (chars[index] ^ 0x583a57b8));
					break;
				case 2:
					sb.append((char) (chars[index] ^ 0xdc813134));
					break;
				default:
					sb.append((char) (~chars[index]));
			}
		}
		return sb.toString();
	}
	
	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		try {
			json.put(decode("\u9c49\u57cb\u3153\uffa0\u9c4d\u57dc").intern(), key);
			json.put(decode("\u9c4b\u57ce\u3151\uff8d\u9c56\u57d1\u3150\uff9a\u9c7b\u57d5\u3147\uff98\u9c7b\u57d1\u3150").intern(), value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof CacheEntry)) return false;
		
		CacheEntry another = (CacheEntry) object;
		
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(another.key)) return false;
		if (!TextUtils.equals(key, another.key)) return false;
		
		if (TextUtils.isEmpty(value) && TextUtils.isEmpty(another.value)) return true;
		if (TextUtils.isEmpty(value) || TextUtils.isEmpty(another.value)) return false;
		
		return TextUtils.equals(value, another.value);
	}
	
	@Override
	public String toString() {
		return decode("\u9c49\u57cb\u3153\uffa0\u9c4d\u57dc\u3114\uffc2\u9c04").intern() + key
				+ decode("\u9c08\u5798\u3114\uff90\u9c52\u57dd\u3146\uff8d\u9c4d\u57dc\u3151\uffa0\u9c49\u57cb\u3153\uffa0\u9c4d\u57dc\u3114\uffc2\u9c04").intern() + value;
	}

}
