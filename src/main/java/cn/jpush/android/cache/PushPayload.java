/*
 * Models one push message as a serializable bag of public fields, filled by one of three static
 * parsers and turned into other forms by instance methods. parseWithContext builds a payload from
 * a message-extras JSON string and may nest into a rich sub-object through parseRichPush.
 * fromRawPayload sets identity and display basics and keeps the raw text in rawJson, which
 * fillFields later reads for the rest of the notification data. toJsonString and parseJson write
 * and read a flat JSON form, while toNotificationMessage and toBuilder hand the data to other
 * types. Every JSON key and log text is produced by decode at the moment it is needed.
 */
package cn.jpush.android.cache;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.ErrorReporter;
import cn.jpush.android.io.AppUtils;
import cn.jpush.android.io.IoUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Fields are public and mutable with no locking, so any thread that shares an instance must
 * coordinate its own access; defaults set here last only until a parser or fillFields overwrites
 * them.
 */
public class PushPayload implements Serializable {
	

	/**
	 * Java serialization compares this value on read, so changing it makes previously serialized
	 * instances fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 8407025843324043625L;
    public String appId;
    public String msgId;
    /**
     * Boxed so that null can mean the key was absent: parseJson sets it only when the key exists,
     * fillFields sets it back to null when the key is missing, and org.json put with a null value
     * removes the key, so absence survives a toJsonString and parseJson round trip.
     */
    public Integer bizCode;
    
    public int notificationId;
    public boolean dismissable;
	public boolean ring;
	public String soundFile;
	public int showType;
	public String extras;
	public boolean shouldShow;
	public boolean silent;
	public long timestamp;
	public String inboxText;
	public String deepLink;
	public String tags;
	public String alias;
	public String pushChannel;
	public String appkey;
	
	public String notificationContent;
	/**
	 * Stays 0 unless parseJson or fromRawPayload reads a value; fromRawPayload also falls back to
	 * 0.
	 */
	public int notificationType = 0;
	public String notificationTitle;
    public String notificationBigPicPath; // BigPicStyle
    public String notificationBigText; // BigTextStyle
    /**
     * Default of 200 applies only until parseJson overwrites both dimensions with optDouble.
     */
    public double bigPicHeight = 200;
    public double bigPicWidth = 200;
    
    public String ext1;
    public String ext2;
    public String ext3;
    public String ext4;
    public String rawJson;
    public String category;
    public int notificationBuilderId;
    public int resultCode;
    public int showMode;
    public String summary;
    public int notificationStyle;
    public String notificationInbox;
    public int notificationPriority;
    /**
     * Starts at -1, and fillFields uses the same -1 fallback, but parseWithContext reads it with
     * optInt, which falls back to 0 when the key is missing.
     */
    public int notificationAlertType = -1;
    /**
     * Starts as an empty string rather than null, so callers that read it before any parser runs
     * get "".
     */
    public String notificationChannelId = "";
    public String iconName;
    public String smallIcon;
    public String largeIcon;
    public String actionTitle;
    public int actionType;
    public String actionUrl;
    public String actionExtra;
    public int actionFlags;
    /**
     * Turned on by parseRichPush and, in parseJson, by the stored flag; nothing else in this class
     * sets it back to false.
     */
    public boolean isRichPush = false;
    public String webPageUrl;
    public String webPageTitle;
    public String webPagePath;
    public int richPushVersion;
    /**
     * parseWithContext sets this to -1 when the rich object lacks its type sub-object, while
     * parseRichPush falls back to 0.
     */
    public int richType = 0;
    public int richPushStyle;
    /**
     * Starts as an empty mutable list; parseJson replaces it only when its stored text is
     * non-empty, and parseRichPush replaces it only for rich types 1 to 3.
     */
    public ArrayList<String> resourceList = new ArrayList<String>();
    public String extraText = "";
    public String extraTitle = "";
    public int extraId;
    /**
     * Parsers fill this with a cast from int, which keeps only the low 8 bits: a stored 300
     * becomes 44 and a stored 200 becomes -56.
     */
    public byte platform = 0;
    public String notificationGroup;
    public String developerArg0;
    public long expiry;
    public String overrideMessageId;
    public String showStartTime;
    public Integer badge;
    public int displayType;

    /**
     * Builds its result one char at a time, choosing the transform by index modulo 4: indexes 0, 1
     * and 2 are XORed with their own constants, and every fourth char, index 3, 7 and so on, is
     * bitwise complemented. The cast to char keeps only the low 16 bits of each XOR, and an input
     * of length n yields an output of length n.
     */
    private static String decode(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 331877));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 1508701607));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ -513471631));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }
    
    /**
     * Returns a payload built from the messageExtra JSON, or null after reporting the failure;
     * rawData is used only in that report. Content fields come from a nested rich object when one
     * is present, otherwise from the top level. A payload returned here always has resultCode 0,
     * shouldShow true and appId set to the context's package name.
     */
    public static PushPayload parseWithContext(Context context, String messageExtra,String rawData){
    	PushPayload pushPayload = new PushPayload();
    	try{
    		JSONObject richJson = null;
    		JSONObject messageExtrasObject = new JSONObject(messageExtra);
			// Each key is decoded on every call; intern returns the canonical pooled instance of
			// the decoded text.
			String msgId_Str = decode("").intern();
			String id_Str = decode("").intern();
			String richpush_str = decode("").intern();
			String platform_str = decode("").intern();
			String richpush_type_str = decode("").intern();
			String alias_str = decode("").intern();
			String n_extra_str = decode("").intern();
			String n_priority_str = decode("").intern();
			String n_builder_id_str = decode("").intern();
			String content_str = decode("").intern();
			String extras_str = decode("").intern();
			String notificationAlertType_str = decode("").intern();
			String n_channel_id = decode("").intern();
    		pushPayload.msgId = messageExtrasObject.optString(msgId_Str);
    		// optString gives "" for a missing key, so an empty result means the first key was
    		// absent and the second key is tried.
    		if (pushPayload.msgId.isEmpty()) {
    			pushPayload.msgId = messageExtrasObject.optString(id_Str);
			}
    		pushPayload.platform = (byte)messageExtrasObject.optInt(platform_str);
    		// Read with -1 as the fallback so a missing key can be told apart from any real value
    		// that the check further down applies.
    		int messageExtraShowType = messageExtrasObject.optInt(decode("").intern(), -1);
    		// optJSONObject returns null both when the key is missing and when its value is not an
    		// object, so either case takes the flat branch.
    		richJson = messageExtrasObject.optJSONObject(richpush_str);
    		if (richJson != null) {
    			pushPayload.notificationContent = richJson.optString(content_str);
    			pushPayload.notificationTitle = richJson.optString(n_extra_str);
    			pushPayload.extras = richJson.optString(extras_str);

    			pushPayload.notificationChannelId = richJson.optString(n_channel_id);
    			pushPayload.notificationAlertType = richJson.optInt(notificationAlertType_str);
    			pushPayload.notificationPriority = richJson.optInt(n_priority_str);
    			pushPayload.alias = richJson.optString(alias_str);
    			// Only this branch gives showMode a fallback of 1; the flat branch leaves it at
    			// the field default of 0.
    			pushPayload.showMode = richJson.optInt(n_builder_id_str, 1);
    			JSONObject rich_json_subObject = richJson.optJSONObject(richpush_type_str);
        		// A nested type object marks the payload as rich and sets showType 3, while its
        		// absence sets showType 4 and richType -1.
        		if (rich_json_subObject != null) {
        			pushPayload.isRichPush = true;
        			pushPayload.parseRichPush(rich_json_subObject);
        			pushPayload.showType = 3;
				}else{
					pushPayload.showType = 4;
					pushPayload.richType = -1;
				}
			}else {
				pushPayload.notificationContent = messageExtrasObject.optString(content_str);
				pushPayload.notificationTitle = messageExtrasObject.optString(n_extra_str);
				pushPayload.extras = messageExtrasObject.optString(extras_str);
				pushPayload.notificationChannelId = messageExtrasObject.optString(n_channel_id);
				pushPayload.notificationAlertType = messageExtrasObject.optInt(notificationAlertType_str);
				pushPayload.notificationPriority = messageExtrasObject.optInt(n_priority_str);
				pushPayload.platform = (byte)messageExtrasObject.optInt(platform_str);
				pushPayload.alias = messageExtrasObject.optString(alias_str);
			}

			// This runs after both branches, so an explicit top-level value wins: a stored 1
			// replaces the 3 or 4 set above, while a missing key, read as -1, leaves them in
			// place.
			if (messageExtraShowType != -1) {
				pushPayload.showType = messageExtraShowType;
			}
    		

    		pushPayload.resultCode = 0;
    		pushPayload.shouldShow = true;
    		// Throws if context is null; the catch below then reports the failure and the method
    		// returns null.
    		pushPayload.appId = context.getPackageName();
    		
    		return pushPayload;
    	}catch(Throwable th){
			// Any failure, including an unparsable messageExtra, lands here and is logged with the
			// throwable's text.
			Logger.e(decode("").intern(), decode("").intern()+th);
			String myMsgid = decode("").intern();
			byte platform = 0;
			// The report uses the parsed message id and platform only when a message id was read
			// before the failure; otherwise it keeps the decoded default id and platform 0.
			if (!TextUtils.isEmpty(pushPayload.msgId)) {
				myMsgid = pushPayload.msgId;
				platform = pushPayload.platform;
			}
			// Reports action code 996 together with the raw data so the failure is recorded with
			// the message it came from.
			ErrorReporter.reportActionWithPlatform(myMsgid,rawData,platform,996,context);
    	}
    	return null;
    	
    }
    
    /**
     * Reads the flat form written by toJsonString and returns a new payload, or null when the text
     * is not valid JSON or parsing throws. Missing keys fall back to the optString, optInt,
     * optLong and optBoolean defaults of "", 0, 0L and false, which replace field defaults such as
     * the -1 of notificationAlertType.
     */
    public static PushPayload parseJson(String json){
        // Both strings are decoded before the try because the catch block needs the tag.
        String bizCode_Str = decode("").intern();
        String TAG_Str = decode("").intern();
        try {
            JSONObject payloadJson = new JSONObject(json);

            PushPayload pushPayload = new PushPayload();
            String appId_Str = decode("").intern();
            String appkey_Str = decode("").intern();
            String msgId_Str = decode("").intern();
            String notificationId_Str = decode("").intern();
            String extraId_Str = decode("").intern();
            String soundFile_Str = decode("").intern();
            String showType_Str = decode("").intern();
            String ring_Str = decode("").intern();
            String notificationBuilderId_Str = decode("").intern();
            String notificationType_Str = decode("").intern();
            String ext1_Str = decode("").intern();
            String ext2_Str = decode("").intern();
            String ext3_Str = decode("").intern();
            String ext4_Str = decode("").intern();
            String resultCode_Str = decode("").intern();
            String shouldShow_Str = decode("").intern();
            String showMode_Str = decode("").intern();
            String notificationTitle_Str = decode("").intern();
            String summary_Str = decode("").intern();
            String notificationContent_Str = decode("").intern();
            String notificationStyle_Str = decode("").intern();
            String notificationBigText_Str = decode("").intern();
            String notificationBigPicPath_Str = decode("").intern();
            String notificationInbox_Str = decode("").intern();
            String notificationPriority_Str = decode("").intern();
            String category_Str = decode("").intern();
            String extras_Str = decode("").intern();
            String notificationAlertType_Str = decode("").intern();
            String notificationChannelId_Str = decode("").intern();
            String iconName_Str = decode("").intern();
            String smallIcon_Str = decode("").intern();
            String largeIcon_Str = decode("").intern();
            String actionTitle_Str = decode("").intern();
            String actionType_Str = decode("").intern();
            String actionUrl_Str = decode("").intern();
            String actionExtra_Str = decode("").intern();
            String actionFlags_Str = decode("").intern();
            String isRichPush_Str = decode("").intern();
            String webPageUrl_Str = decode("").intern();
            String webPageTitle_Str = decode("").intern();
            String webPagePath_Str = decode("").intern();
            String richPushVersion_Str = decode("").intern();
            String richType_Str = decode("").intern();
            String richPushStyle_Str = decode("").intern();
            String showResourceList_Str = decode("").intern();
            String extraText_Str = decode("").intern();
            String extraTitle_Str = decode("").intern();
            String platform_Str = decode("").intern();
            String inboxText_Str = decode("").intern();
            String timestamp_Str = decode("").intern();
            String n_group_Str = decode("").intern();
            String silent_Str = decode("").intern();
            String dismissable_Str = decode("").intern();
            String expiry_Str = decode("").intern();
            String bigPicWidth_Str = decode("").intern();
            String bigPicHeight_Str = decode("").intern();
            String pushChannel_Str = decode("").intern();
            String developerArg_Str = decode("").intern();
            String alias_Str = decode("").intern();
            String tags_Str = decode("").intern();
            String deepLink_Str = decode("").intern();
            pushPayload.appId = payloadJson.optString(appId_Str);//应用Id
            pushPayload.appkey = payloadJson.optString(appkey_Str);
            pushPayload.msgId = payloadJson.optString(msgId_Str);
            pushPayload.notificationId = payloadJson.optInt(notificationId_Str);
    		pushPayload.extraId = payloadJson.optInt(extraId_Str);
    		pushPayload.soundFile = payloadJson.optString(soundFile_Str);
    		pushPayload.showType = payloadJson.optInt(showType_Str);
    		pushPayload.ring = payloadJson.optBoolean(ring_Str);
            pushPayload.notificationBuilderId = payloadJson.optInt(notificationBuilderId_Str);
            pushPayload.notificationType = payloadJson.optInt(notificationType_Str);
            pushPayload.ext1 = payloadJson.optString(ext1_Str);
            pushPayload.ext2 = payloadJson.optString(ext2_Str);
            pushPayload.ext3 = payloadJson.optString(ext3_Str);
            pushPayload.ext4 = payloadJson.optString(ext4_Str);
            pushPayload.resultCode= payloadJson.optInt(resultCode_Str);
            pushPayload.shouldShow = payloadJson.optBoolean(shouldShow_Str);
            pushPayload.showMode = payloadJson.optInt(showMode_Str);
            pushPayload.notificationTitle = payloadJson.optString(notificationTitle_Str);
            pushPayload.summary = payloadJson.optString(summary_Str);
            pushPayload.notificationContent = payloadJson.optString(notificationContent_Str);
            pushPayload.notificationStyle = payloadJson.optInt(notificationStyle_Str);
            pushPayload.notificationBigText = payloadJson.optString(notificationBigText_Str);
            pushPayload.notificationBigPicPath = payloadJson.optString(notificationBigPicPath_Str);
            pushPayload.notificationInbox = payloadJson.optString(notificationInbox_Str);
            pushPayload.notificationPriority = payloadJson.optInt(notificationPriority_Str);
            pushPayload.category = payloadJson.optString(category_Str);
            pushPayload.extras = payloadJson.optString(extras_Str);
            pushPayload.notificationAlertType = payloadJson.optInt(notificationAlertType_Str);
            pushPayload.notificationChannelId = payloadJson.optString(notificationChannelId_Str);
            pushPayload.iconName = payloadJson.optString(iconName_Str);
            pushPayload.smallIcon = payloadJson.optString(smallIcon_Str);
            pushPayload.largeIcon = payloadJson.optString(largeIcon_Str);
            pushPayload.actionTitle = payloadJson.optString(actionTitle_Str);
            pushPayload.actionType = payloadJson.optInt(actionType_Str);
            pushPayload.actionUrl = payloadJson.optString(actionUrl_Str);
            pushPayload.actionExtra = payloadJson.optString(actionExtra_Str);
            pushPayload.actionFlags = payloadJson.optInt(actionFlags_Str);
            pushPayload.isRichPush = payloadJson.optBoolean(isRichPush_Str);
            pushPayload.webPageUrl = payloadJson.optString(webPageUrl_Str);
            pushPayload.webPageTitle = payloadJson.optString(webPageTitle_Str);
            pushPayload.webPagePath = payloadJson.optString(webPagePath_Str);
            pushPayload.richPushVersion = payloadJson.optInt(richPushVersion_Str);
            pushPayload.richType = payloadJson.optInt(richType_Str);
            pushPayload.richPushStyle = payloadJson.optInt(richPushStyle_Str);

            // Splitting has its own try so that a failure here is only logged and leaves the empty
            // starting list, while the rest of the fields are still read.
            try {
				String resourceStr = payloadJson.optString(showResourceList_Str);
				if (!TextUtils.isEmpty(resourceStr)){
					// String.split treats the decoded separator as a regular expression and drops
					// trailing empty entries.
					String[] tempStr = resourceStr.split(decode("").intern());
					// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList
					// that later code can grow.
					pushPayload.resourceList = new ArrayList<>(Arrays.asList(tempStr));
				}
			} catch (Throwable th) {
				Logger.e(TAG_Str, decode("").intern()+ th);
			}

            pushPayload.extraText = payloadJson.optString(extraText_Str);
            pushPayload.extraTitle = payloadJson.optString(extraTitle_Str);
            // The int is narrowed to a byte, so only values from -128 to 127 keep their value.
            pushPayload.platform = (byte)payloadJson.optInt(platform_Str);

            // Checked with has so a missing key leaves bizCode null instead of turning it into 0.
            if(payloadJson.has(bizCode_Str)){
    			pushPayload.bizCode = payloadJson.optInt(bizCode_Str);    				
    		}
            pushPayload.inboxText = payloadJson.optString(inboxText_Str);
    		
    		pushPayload.timestamp = payloadJson.optLong(timestamp_Str);
    		pushPayload.notificationGroup = payloadJson.optString(n_group_Str);
    		pushPayload.silent = payloadJson.optBoolean(silent_Str);
    		pushPayload.dismissable = payloadJson.optBoolean(dismissable_Str);
    		pushPayload.expiry = payloadJson.optLong(expiry_Str);
    		// optDouble yields NaN for a missing key, which replaces the 200 default.
    		pushPayload.bigPicWidth = payloadJson.optDouble(bigPicWidth_Str);
            pushPayload.bigPicHeight = payloadJson.optDouble(bigPicHeight_Str);
            pushPayload.pushChannel = payloadJson.optString(pushChannel_Str);
            pushPayload.developerArg0 = payloadJson.optString(developerArg_Str);
            pushPayload.alias = payloadJson.optString(alias_Str);
            pushPayload.tags = payloadJson.optString(tags_Str);
            pushPayload.deepLink = payloadJson.optString(deepLink_Str);
            return pushPayload;
            
        } catch (Throwable e) {
            // Logs a warning and prints the stack trace, then returns null.
            Logger.w(TAG_Str, decode("").intern()+e);
            e.printStackTrace();
            return null;
        }
    }

	/**
	 * Builds a minimal payload from a raw entity: message id, app id, app key, ring, builder id,
	 * show type and ext fields, plus the entity itself in rawJson for fillFields to read later. If
	 * entity is not valid JSON the method returns null, because the payload is created only after
	 * parsing succeeds; a failure after that point returns the partly filled payload.
	 */
	public static PushPayload fromRawPayload(String entity, String appId, String appKey, long cacheTime) {
		String tag = decode("").intern();
		PushPayload pushPayload = null;
		try {
			JSONObject json = new JSONObject(entity);
			pushPayload = new PushPayload();
			// Up to three keys are tried in order, each read with a "" fallback, and the first
			// non-empty value wins.
			String msg_id = json.optString(decode("").intern(), "");
			if(TextUtils.isEmpty(msg_id)){
				msg_id = json.optString(decode("").intern(), "");
			}
			if(TextUtils.isEmpty(msg_id)){
				msg_id = json.optString(decode("").intern(), "");
			}
			// With no id under any key, the cache time becomes the id, so a cacheTime of 42 gives
			// the id "42".
			if(TextUtils.isEmpty(msg_id)){
				msg_id = cacheTime+"";
			}
			Logger.d(tag, decode("").intern()+msg_id);
			pushPayload.msgId = msg_id;
			pushPayload.appId = appId;
			pushPayload.appkey = appKey;
			// Only the value 1 turns on ring, and the builder id is read only then: a stored 2
			// gives ring false and builder id 0.
			int silent = json.optInt(decode("").intern(), 0);
			boolean ring = silent == 1;
			int id = 0;
			if(ring){
				id = json.optInt(decode("").intern(), 0);
			}
			pushPayload.ring = ring;
			pushPayload.notificationBuilderId = id;
			// Kept unparsed so fillFields can later read the nested notification data from it.
			pushPayload.rawJson = entity;
			// Falls back to 3 when the entity has no show type.
			pushPayload.showType = json.optInt(decode("").intern(), 3);
			pushPayload.notificationType = json.optInt(decode("").intern(), 0);
			pushPayload.soundFile = json.optString(decode("").intern(), "");
			pushPayload.ext1 = json.optString(decode("").intern(), "");
			pushPayload.ext2 = json.optString(decode("").intern(), "");
			pushPayload.ext3 = json.optString(decode("").intern(), "");
			pushPayload.ext4 = json.optString(decode("").intern(), "");
		} catch (Throwable th){
			Logger.w(tag, decode("").intern()+th.getMessage());
		}
		return pushPayload;
	}

    /**
     * Fills the rich fields from the rich sub-object, used both by parseWithContext and by
     * fillFields. The URL and title are trimmed, and a non-empty URL that AppUtils.isValid rejects
     * gets a decoded prefix put in front. The resource list is replaced only for rich types 1, 2
     * and 3; for any other type it keeps its current contents.
     */
    private void parseRichPush(JSONObject richpushJson) {
    	isRichPush = true;
    	
    	webPageUrl = richpushJson.optString(decode("").intern(),"").trim();
    	webPageTitle = richpushJson.optString(decode("").intern(),"").trim();
    	// The braceless outer if takes the inner if as its body, so an empty URL skips both the
    	// validity check and the log.
    	if(!TextUtils.isEmpty(webPageUrl))
    		if(!AppUtils.isValid(webPageUrl)) {
    			webPageUrl = decode("").intern() + webPageUrl;
    			String logStringBuilderLast_Url = decode("").intern() + webPageUrl;
    			Logger.i(decode("").intern(),logStringBuilderLast_Url);
    		}
    	richType = richpushJson.optInt(decode("").intern(), 0);
    	richPushVersion = richpushJson.optInt(decode("").intern(), 0);
    	richPushStyle = richpushJson.optInt(decode("").intern(), 0);

    	if(3 == richType || 2 == richType || 1 == richType) {
    		// IoUtils.toStringList converts the JSON array; optJSONArray returns null when the key
    		// is missing or holds something other than an array.
    		resourceList = IoUtils.toStringList(richpushJson.optJSONArray(decode("").intern()));
		}

    	extraText = richpushJson.optString(decode("").intern(), "");
    	extraTitle = richpushJson.optString(decode("").intern(), "");
	}
    
    public CacheEntry toBuilder(){
    	return new CacheEntry(this);
    }

    /**
     * Completes a payload from fromRawPayload by reading a nested object out of rawJson, so
     * rawJson must already be set. When the nested result code is non-zero the method returns at
     * once, leaving every later field unchanged. Any failure is caught and logged, and fields
     * assigned before it keep their new values.
     */
    public void fillFields(Context context) {
    	// Decoded before the try because the rich key is used twice and the tag is needed in the
    	// catch.
    	String bizCode_Str = decode("").intern();
    	String rich_Str = decode("").intern();
    	String TAG_Str = decode("").intern();
    	try {
			JSONObject messageExtrasObject = null;
    		JSONObject msgJsonObject = new JSONObject(rawJson);
    		messageExtrasObject = msgJsonObject.optJSONObject(decode("").intern());
    		// Stored before the check, so callers can read a non-zero code even though nothing
    		// else gets filled.
    		resultCode = messageExtrasObject.optInt(decode("").intern(), 0);
    		if(0!=resultCode){
    			return;
    		}
    		boolean result = false;
    		// Any value of 1 or more means show: 2 gives true, and 0 or a missing key gives false.
    		if(messageExtrasObject.optInt(decode("").intern(), 0) >= 1){
    			result = true;
    		}
    		shouldShow = result;
    		// Falls back to 1, matching the rich branch of parseWithContext.
    		showMode = messageExtrasObject.optInt(decode("").intern(), 1);
    		notificationTitle = messageExtrasObject.optString(decode("").intern(), "");
    		summary = messageExtrasObject.optString(decode("").intern(), "");
    		notificationContent = messageExtrasObject.optString(decode("").intern(), "");
    		notificationStyle = messageExtrasObject.optInt(decode("").intern(), 0);
    		notificationBigText = messageExtrasObject.optString(decode("").intern(), "");
    		notificationBigPicPath = messageExtrasObject.optString(decode("").intern(), "");
    		notificationInbox = messageExtrasObject.optString(decode("").intern(), "");
    		extras = messageExtrasObject.optString(decode("").intern(), "");
    		notificationPriority = messageExtrasObject.optInt(decode("").intern(), 0);
    		category = messageExtrasObject.optString(decode("").intern(), "");
    		// Falls back to -1, matching the field's starting value.
    		notificationAlertType = messageExtrasObject.optInt(decode("").intern(), -1);
    		notificationChannelId = messageExtrasObject.optString(decode("").intern());
    		smallIcon = messageExtrasObject.optString(decode("").intern(), "");
    		largeIcon = messageExtrasObject.optString(decode("").intern(), "");
    		iconName = messageExtrasObject.optString(decode("").intern(), "");
			JSONObject action_subObject = messageExtrasObject.optJSONObject(decode("").intern());
			// Action fields are set only when the action sub-object exists; otherwise they keep
			// their current values.
			if (action_subObject != null){
				actionTitle = action_subObject.optString(decode("").intern(), "");
				actionType = action_subObject.optInt(decode("").intern(), 0);
				actionUrl = action_subObject.optString(decode("").intern(), "");
				actionExtra = action_subObject.optString(decode("").intern(), "");
				actionFlags = action_subObject.optInt(decode("").intern(), 0);
			}

			// An empty or missing title is replaced with the app's name so the notification always
			// has a title to show.
			if(TextUtils.isEmpty(notificationTitle)){
				Logger.dd(TAG_Str,decode("").intern());
				notificationTitle = AppUtils.getAppName(context);
			}

			JSONObject rich_json_subObject = messageExtrasObject.optJSONObject(rich_Str);
    		// isNull is true for both a missing key and an explicit JSON null, and optJSONObject
    		// is null for a non-object value, so parseRichPush runs only for a real object.
    		if( !messageExtrasObject.isNull(rich_Str) && rich_json_subObject != null){
    			parseRichPush(rich_json_subObject);
    		}
			// A missing key clears bizCode to null, replacing any value set by an earlier parse.
			if(messageExtrasObject.has(bizCode_Str)){
				bizCode = messageExtrasObject.optInt(bizCode_Str);
			}else{
			    bizCode = null;
            }
            alias = messageExtrasObject.optString(decode("").intern());
            tags = messageExtrasObject.optString(decode("").intern());
            deepLink = messageExtrasObject.optString(decode("").intern());

		} catch (Throwable th) {
			String logStringBuilderError = decode("").intern() + th.getMessage();
			Logger.ww(TAG_Str, logStringBuilderError);
		}
    }
    
    /**
     * Copies a subset of the fields into a new NotificationMessage; fields such as the sound file,
     * ring flag and ext values are not carried over. The resource list is passed by reference, so
     * the message and this payload share the same list object.
     */
    public NotificationMessage toNotificationMessage() {
    	NotificationMessage notificationMessage = new NotificationMessage();
		notificationMessage.appkey = appkey;
		notificationMessage.msgId = msgId;
    	notificationMessage.notificationAlertType = notificationAlertType;
    	notificationMessage.notificationBigPicPath = notificationBigPicPath;
    	notificationMessage.notificationBigText = notificationBigText;
    	notificationMessage.notificationBuilderId = notificationBuilderId;
    	notificationMessage.notificationCategory = category;
    	notificationMessage.notificationContent = notificationContent;
    	notificationMessage.notificationExtras = extras;
    	notificationMessage.notificationId = notificationId;
    	notificationMessage.notificationInbox = notificationInbox;
    	notificationMessage.notificationLargeIcon = largeIcon;
    	notificationMessage.notificationPriority = notificationPriority;
    	notificationMessage.notificationSmallIcon = smallIcon;
    	notificationMessage.notificationStyle = notificationStyle;
    	notificationMessage.notificationTitle = notificationTitle;
    	notificationMessage.appId = appId;
		notificationMessage.notificationType = notificationType;
		notificationMessage.developerArg0 = developerArg0;
		notificationMessage.notificationChannelId = notificationChannelId;
		notificationMessage.isRichPush = isRichPush;
		notificationMessage.richType = richType;
		// Only the page path is carried over; the page URL and title stay on this payload.
		notificationMessage._webPagePath = webPagePath;
		notificationMessage.showResourceList = resourceList;
		notificationMessage.platform = platform;
		return notificationMessage;
    }
    
    /**
     * Writes the flat form that parseJson reads, using the same decoded keys. rawJson is not
     * written, so a payload restored by parseJson has no raw text for fillFields to use. org.json
     * put drops keys whose value is null, and any failure makes the method return an empty string.
     */
    public String toJsonString() {
    	try {
			JSONObject pushPayloadJSONObject = new JSONObject();
			String notificationContent_Str = decode("").intern();
			String appId_Str = decode("").intern();
			pushPayloadJSONObject.put(appId_Str,appId);//应用Id
			pushPayloadJSONObject.put(decode("").intern(), appkey);
			pushPayloadJSONObject.put(decode("").intern(), msgId);
			pushPayloadJSONObject.put(decode("").intern(), notificationId);
			pushPayloadJSONObject.put(decode("").intern(), extraId);
			pushPayloadJSONObject.put(decode("").intern(), soundFile);
			pushPayloadJSONObject.put(decode("").intern(), showType);
			pushPayloadJSONObject.put(decode("").intern(), ring);
			pushPayloadJSONObject.put(decode("").intern(), notificationBuilderId);
			pushPayloadJSONObject.put(decode("").intern(), notificationType);
			pushPayloadJSONObject.put(decode("").intern(), ext1);
			pushPayloadJSONObject.put(decode("").intern(), ext2);
			pushPayloadJSONObject.put(decode("").intern(), ext3);
			pushPayloadJSONObject.put(decode("").intern(), ext4);
			pushPayloadJSONObject.put(decode("").intern(), resultCode);
			pushPayloadJSONObject.put(decode("").intern(), shouldShow);
			pushPayloadJSONObject.put(decode("").intern(), showMode);
			pushPayloadJSONObject.put(decode("").intern(), notificationTitle);
			pushPayloadJSONObject.put(decode("").intern(), summary);
			pushPayloadJSONObject.put(notificationContent_Str, notificationContent);
			pushPayloadJSONObject.put(decode("").intern(), notificationStyle);
			pushPayloadJSONObject.put(decode("").intern(), notificationBigText);
			pushPayloadJSONObject.put(decode("").intern(), notificationBigPicPath);
			pushPayloadJSONObject.put(decode("").intern(), notificationInbox);
			pushPayloadJSONObject.put(decode("").intern(), notificationPriority);
			pushPayloadJSONObject.put(decode("").intern(), category);
			pushPayloadJSONObject.put(decode("").intern(), extras);
			pushPayloadJSONObject.put(decode("").intern(), notificationAlertType);
			pushPayloadJSONObject.put(decode("").intern(), notificationChannelId);
			pushPayloadJSONObject.put(decode("").intern(), iconName);
			pushPayloadJSONObject.put(decode("").intern(), smallIcon);
			pushPayloadJSONObject.put(decode("").intern(), largeIcon);
			pushPayloadJSONObject.put(decode("").intern(), actionTitle);
			pushPayloadJSONObject.put(decode("").intern(), actionType);
			pushPayloadJSONObject.put(decode("").intern(), actionUrl);
			pushPayloadJSONObject.put(decode("").intern(), actionExtra);
			pushPayloadJSONObject.put(decode("").intern(), actionFlags);
			pushPayloadJSONObject.put(decode("").intern(), isRichPush);
			pushPayloadJSONObject.put(decode("").intern(), webPageUrl);
			pushPayloadJSONObject.put(decode("").intern(), webPageTitle);
			pushPayloadJSONObject.put(decode("").intern(), webPagePath);
			pushPayloadJSONObject.put(decode("").intern(), richPushVersion);
			pushPayloadJSONObject.put(decode("").intern(), richType);
			pushPayloadJSONObject.put(decode("").intern(), richPushStyle);

			// The list is handed to IoUtils.toJsonArray with a decoded separator, and its result
			// is stored under the resource key.
			pushPayloadJSONObject.put(decode("").intern(), IoUtils.toJsonArray(resourceList, decode("").intern()));
			pushPayloadJSONObject.put(decode("").intern(), extraText);
			pushPayloadJSONObject.put(decode("").intern(), extraTitle);
			pushPayloadJSONObject.put(decode("").intern(), platform);

			// A null bizCode removes the key instead of storing a value, which is how parseJson
			// later sees it as absent.
			pushPayloadJSONObject.put(decode("").intern(), bizCode);
			pushPayloadJSONObject.put(decode("").intern(), inboxText);
			pushPayloadJSONObject.put(decode("").intern(), timestamp);
			pushPayloadJSONObject.put(decode("").intern(), notificationGroup);
			pushPayloadJSONObject.put(decode("").intern(), silent);
			pushPayloadJSONObject.put(decode("").intern(), dismissable);
			pushPayloadJSONObject.put(decode("").intern(), expiry);
			pushPayloadJSONObject.put(decode("").intern(), bigPicWidth);
			pushPayloadJSONObject.put(decode("").intern(), bigPicHeight);
			pushPayloadJSONObject.put(decode("").intern(), pushChannel);
			pushPayloadJSONObject.put(decode("").intern(), developerArg0);
			pushPayloadJSONObject.put(decode("").intern(), alias);
			pushPayloadJSONObject.put(decode("").intern(), tags);
			pushPayloadJSONObject.put(decode("").intern(), deepLink);
			return pushPayloadJSONObject.toString();
		}catch (Throwable th){
    		// serialization failure yields an empty string
    	}
    	return "";

    }
    
    /**
     * Joins a decoded label before each field value, including the full rawJson text, so the
     * result can be long. StringBuilder writes null fields as the text "null", and platform is
     * widened to int so it prints as a number.
     */
    @Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(decode("").intern());
        stringBuilder.append(appId);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(appkey);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(msgId);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(notificationId);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(extraId);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(soundFile);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(rawJson);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(showType);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(ring);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(notificationBuilderId);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(notificationType);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(ext1);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(ext2);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(ext3);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(ext4);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(resultCode);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(shouldShow);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(showMode);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(notificationTitle);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(summary);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(notificationContent);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(notificationStyle);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(notificationBigText);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(notificationBigPicPath);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(notificationInbox);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(notificationPriority);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(category);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(extras);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(notificationAlertType);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(notificationChannelId);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(iconName);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(smallIcon);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(largeIcon);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(actionTitle);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(actionType);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(actionUrl);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(actionExtra);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(actionFlags);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(isRichPush);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(webPageUrl);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(webPageTitle);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(webPagePath);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(richPushVersion);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(richType);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(richPushStyle);
		stringBuilder.append(decode("").intern());
		stringBuilder.append(resourceList);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(extraText);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(extraTitle);
        stringBuilder.append(decode("").intern());
        stringBuilder.append((int)platform);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(bizCode);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(inboxText);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(timestamp);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(notificationGroup);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(silent);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(dismissable);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(expiry);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(bigPicWidth);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(bigPicHeight);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(pushChannel);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(developerArg0);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(alias);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(tags);
        stringBuilder.append(decode("").intern());
        stringBuilder.append(deepLink);
        stringBuilder.append("");
        return stringBuilder.toString();
	}
}
