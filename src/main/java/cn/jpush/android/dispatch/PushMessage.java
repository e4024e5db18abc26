/*
 * Holds one push message's settings as public fields and converts them to and from org.json
 * objects, with every JSON key stored as an encoded constant that decodeString turns back into
 * text before each use. parseWithContext reads all fields from one flat object and can build a
 * PushPayload from a payload string, while parseFromJson reads only the core fields and takes
 * coordinates from a nested object. mergeFrom copies the six fields parseFromJson leaves unset,
 * updateFromJson overwrites only what a partial object supplies, and toJson writes every field
 * back into one flat object.
 */
package cn.jpush.android.dispatch;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.cache.PushPayload;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;

import java.io.Serializable;

import org.json.JSONObject;

public class PushMessage implements Serializable {
    /**
     * The fixed UID lets Java serialization accept stored instances after field changes that keep
     * the format compatible; changing it makes older serialized instances unreadable.
     */
    private static final long serialVersionUID = 2310616383854860780L;
    public String title;
    public String msgId;
    public String type;
    public long timestamp;
    public String extra;
    public boolean enabled;
    public int loopTimes;
    public int loopInterval;
    public int loopDelay;
    public long timeToLive;
    public int priority;
    /**
     * 200 lies outside both the longitude range -180..180 and the latitude range -90..90 that
     * updateFromJson checks, so a message without coordinates keeps a value that fails that check.
     */
    public double longitude = 200;
    public double latitude = 200;
    public long serverTime;
    public String tag;
    public int status;
    public String group;
    public int channel;
    public String subtitle;
	/**
	 * Stays null unless parseWithContext finds a non-empty payload string; toJson writes it only
	 * when set.
	 */
	public PushPayload richPush;

    /**
     * Returns null both for null input and when any Throwable escapes the parsing block, so
     * callers must null-check the result.
     */
    public static PushMessage parseWithContext(Context context, JSONObject jo) {
        final String TAG = decodeString("\u28de\u71bd\u2e3e\uff99\u28fc\u71b6\u2e32\uff9a").intern();
        try {
            if (null != jo) {
                PushMessage ret = new PushMessage();
                Logger.d(TAG, decodeString("\u28fe\u71bd\u2e3e\uff99\u28fc\u71b6\u2e32\uff9a\u28b9\u71b5\u2e34\uff8c\u28ea\u71b9\u2e36\uff9a\u28a3").intern() + jo.toString());
                // For a missing key, optString yields an empty string, optInt and optLong zero and
                // optBoolean false, so the parsed fields hold those values rather than null.
                ret.title = jo.optString(decodeString("\u28f6\u71a8").intern());
                ret.msgId = jo.optString(decodeString("\u28fe\u71bd\u2e3e\uff99\u28fc\u71b6\u2e32\uff9a\u28f0\u71bc").intern());
                ret.type = jo.optString(decodeString("\u28f7\u71b9\u2e3c\uff9a").intern());
                ret.timestamp = jo.optLong(decodeString("\u28eb\u71b9\u2e35\uff96\u28ec\u71ab").intern());
                ret.extra = jo.optString(decodeString("\u28ea\u71ac\u2e30\uff8b\u28ec\u71ab").intern());
                ret.enabled = jo.optBoolean(decodeString("\u28eb\u71bd\u2e21\uff9a\u28f8\u71ac").intern());
                ret.loopTimes = jo.optInt(decodeString("\u28eb\u71bd\u2e21\uff9a\u28f8\u71ac\u2e0e\uff88\u28fc\u71bd\u2e3a\uffa0\u28f7\u71ad\u2e3c").intern());
                ret.loopInterval = jo.optInt(decodeString("\u28eb\u71bd\u2e21\uff9a\u28f8\u71ac\u2e0e\uff9b\u28f8\u71a1\u2e0e\uff91\u28ec\u71b5").intern());
                ret.loopDelay = jo.optInt(decodeString("\u28eb\u71bd\u2e21\uff9a\u28f8\u71ac\u2e0e\uff8b\u28f0\u71b5\u2e34").intern());
                ret.timeToLive = jo.optLong(decodeString("\u28fc\u71a0\u2e21\uff96\u28eb\u71b9\u2e25\uff96\u28f6\u71b6").intern());
                // Priority alone falls back to 1 instead of 0 when its key is missing or not
                // numeric.
                ret.priority = jo.optInt(decodeString("\u28ed\u71a1\u2e21\uff9a").intern(), 1);
                // Coordinates are read from the top level here, unlike parseFromJson and
                // updateFromJson, and no range check is applied; a missing value stays 200.
                ret.longitude = jo.optDouble(decodeString("\u28f5\u71b7\u2e3f").intern(), 200);
                ret.latitude = jo.optDouble(decodeString("\u28f5\u71b9\u2e25").intern(), 200);
                ret.serverTime = jo.optLong(decodeString("\u28f5\u71b9\u2e22\uff8b\u28cd\u71b1\u2e3c\uff9a").intern());
                ret.tag = jo.optString(decodeString("\u28f5\u71b9\u2e22\uff8b\u28cd\u71b1\u2e3c\uff9a\u28ce\u71bd\u2e34\uff94").intern());
                ret.status = jo.optInt(decodeString("\u28ee\u71bd\u2e34\uff94\u28d7\u71ad\u2e3c").intern());
                ret.group = jo.optString(decodeString("\u28f5\u71b9\u2e22\uff8b\u28cd\u71b1\u2e3c\uff9a\u28dd\u71b9\u2e28").intern());
                ret.channel = jo.optInt(decodeString("\u28fd\u71b9\u2e28\uffb1\u28ec\u71b5").intern());
                ret.subtitle = jo.optString(decodeString("\u28f5\u71b9\u2e22\uff8b\u28de\u71bd\u2e3e\uffac\u28ed\u71b9\u2e25\uff8a\u28ea").intern());
                String pl = jo.optString(decodeString("\u28fc\u71b6\u2e25\uff96\u28ed\u71a1").intern());
                // The payload is parsed only when the string is non-empty; a null context then
                // throws on getPackageName, which the catch below swallows, so the whole parse
                // returns null.
                if (!TextUtils.isEmpty(pl)) {
                	ret.richPush = PushPayload.fromRawPayload(pl, context.getPackageName(), JCoreHelper.getAppKey(context), 0L);
                }
                return ret;
            } else {
                Logger.w(TAG, decodeString("\u28fe\u71bd\u2e3e\uff99\u28fc\u71b6\u2e32\uff9a\u28b9\u71b2\u2e22\uff90\u28f7\u71f8\u2e38\uff8c\u28b9\u71b6\u2e24\uff93\u28f5").intern());
            }
        } catch (Throwable t) {

        }
        // Reached on null input and on any swallowed Throwable; the catch block logs nothing.
        return null;
    }

    /**
     * Parses the same core fields as parseWithContext but leaves serverTime, tag, status, group,
     * channel, subtitle and richPush at their defaults, which is exactly the set that mergeFrom
     * copies.
     */
    public static PushMessage parseFromJson(JSONObject jo) {
        final String TAG = decodeString("\u28de\u71bd\u2e3e\uff99\u28fc\u71b6\u2e32\uff9a").intern();
        try {
            if (null != jo) {
                PushMessage ret = new PushMessage();
                Logger.d(TAG, decodeString("\u28fe\u71bd\u2e3e\uff99\u28fc\u71b6\u2e32\uff9a\u28b9\u71b5\u2e34\uff8c\u28ea\u71b9\u2e36\uff9a\u28a3").intern() + jo.toString());
                ret.title = jo.optString(decodeString("\u28f6\u71a8").intern());
                ret.msgId = jo.optString(decodeString("\u28fe\u71bd\u2e3e\uff99\u28fc\u71b6\u2e32\uff9a\u28f0\u71bc").intern());
                ret.type = jo.optString(decodeString("\u28f7\u71b9\u2e3c\uff9a").intern());
                ret.timestamp = jo.optLong(decodeString("\u28eb\u71b9\u2e35\uff96\u28ec\u71ab").intern());
                ret.extra = jo.optString(decodeString("\u28ea\u71ac\u2e30\uff8b\u28ec\u71ab").intern());
                ret.enabled = jo.optBoolean(decodeString("\u28eb\u71bd\u2e21\uff9a\u28f8\u71ac").intern());
                ret.loopTimes = jo.optInt(decodeString("\u28eb\u71bd\u2e21\uff9a\u28f8\u71ac\u2e0e\uff88\u28fc\u71bd\u2e3a\uffa0\u28f7\u71ad\u2e3c").intern());
                ret.loopInterval = jo.optInt(decodeString("\u28eb\u71bd\u2e21\uff9a\u28f8\u71ac\u2e0e\uff9b\u28f8\u71a1\u2e0e\uff91\u28ec\u71b5").intern());
                ret.loopDelay = jo.optInt(decodeString("\u28eb\u71bd\u2e21\uff9a\u28f8\u71ac\u2e0e\uff8b\u28f0\u71b5\u2e34").intern());
                ret.timeToLive = jo.optLong(decodeString("\u28fc\u71a0\u2e21\uff96\u28eb\u71b9\u2e25\uff96\u28f6\u71b6").intern());
                ret.priority = jo.optInt(decodeString("\u28ed\u71a1\u2e21\uff9a").intern(), 1);

                // If the nested object is absent both coordinates stay 200; if only one key is
                // missing, that one alone stays 200, with no range check in this method.
                JSONObject loc = jo.optJSONObject(decodeString("\u28fa\u71bd\u2e3f\uff8b\u28fc\u71aa").intern());
                if (null != loc) {
                    ret.longitude = loc.optDouble(decodeString("\u28f5\u71b7\u2e3f").intern(), 200);
                    ret.latitude = loc.optDouble(decodeString("\u28f5\u71b9\u2e25").intern(), 200);
                }
                return ret;
            } else {
                Logger.w(TAG, decodeString("\u28fe\u71bd\u2e3e\uff99\u28fc\u71b6\u2e32\uff9a\u28b9\u71b2\u2e22\uff90\u28f7\u71f8\u2e38\uff8c\u28b9\u71b6\u2e24\uff93\u28f5").intern());
            }
        } catch (Throwable t) {

        }
        return null;
    }


    // Reverses the per-position XOR/NOT encoding of the string constants.
    private static String decodeString(String enc) {
        // Output length always equals input length, since each input char yields exactly one
        // output char.
        StringBuilder ret = new StringBuilder();
        char[] chars = enc.toCharArray();
        for(int i=0;i<chars.length;i++){
            char c = chars[i];

            // The key cycles every four positions, so chars 0, 4, 8 share one XOR key, chars 1, 5,
            // 9 the next, and so on.
            switch (i%4) {
                case 0: {
                    // The cast to char keeps only the low 16 bits of the XOR result, so only the
                    // low half of each int constant affects the output.
                    ret.append((char)(c^0x00032899));
                    break;
                }
                case 1: {
                    ret.append((char)(c^0x581071d8));
                    break;
                }
                case 2: {
                    ret.append((char)(c^0xeaa72e51));
                    break;
                }
                default: {
                    // Every fourth position is bitwise complemented instead of XORed.
                    ret.append((char)(~c));
                    break;
                }
            }

        }
        return ret.toString();
    }


    /**
     * Writes coordinates at the top level, the layout parseWithContext reads rather than the
     * nested one parseFromJson expects; returns null after printing the stack trace if any put
     * throws.
     */
    public JSONObject toJson() {
        try {
            JSONObject ret = new JSONObject();
            // JSONObject.put with a null value removes the key, so null string fields are omitted
            // from the output rather than written as null.
            ret.put(decodeString("\u28f6\u71a8").intern(), title);
            ret.put(decodeString("\u28fe\u71bd\u2e3e\uff99\u28fc\u71b6\u2e32\uff9a\u28f0\u71bc").intern(), msgId);
            ret.put(decodeString("\u28f7\u71b9\u2e3c\uff9a").intern(), type);
            ret.put(decodeString("\u28eb\u71b9\u2e35\uff96\u28ec\u71ab").intern(), timestamp);
            ret.put(decodeString("\u28ea\u71ac\u2e30\uff8b\u28ec\u71ab").intern(), extra);
            ret.put(decodeString("\u28eb\u71bd\u2e21\uff9a\u28f8\u71ac").intern(), enabled);
            ret.put(decodeString("\u28eb\u71bd\u2e21\uff9a\u28f8\u71ac\u2e0e\uff88\u28fc\u71bd\u2e3a\uffa0\u28f7\u71ad\u2e3c").intern(), loopTimes);
            ret.put(decodeString("\u28eb\u71bd\u2e21\uff9a\u28f8\u71ac\u2e0e\uff9b\u28f8\u71a1\u2e0e\uff91\u28ec\u71b5").intern(), loopInterval);
            ret.put(decodeString("\u28eb\u71bd\u2e21\uff9a\u28f8\u71ac\u2e0e\uff8b\u28f0\u71b5\u2e34").intern(), loopDelay);
            ret.put(decodeString("\u28fc\u71a0\u2e21\uff96\u28eb\u71b9\u2e25\uff96\u28f6\u71b6").intern(), timeToLive);
            ret.put(decodeString("\u28ed\u71a1\u2e21\uff9a").intern(), priority);
            // put with a double throws for NaN or infinite values, which sends the method to the
            // catch block and a null result.
            ret.put(decodeString("\u28f5\u71b7\u2e3f").intern(), longitude);
            ret.put(decodeString("\u28f5\u71b9\u2e25").intern(), latitude);
            ret.put(decodeString("\u28f5\u71b9\u2e22\uff8b\u28cd\u71b1\u2e3c\uff9a").intern(), serverTime);
            ret.put(decodeString("\u28f5\u71b9\u2e22\uff8b\u28cd\u71b1\u2e3c\uff9a\u28ce\u71bd\u2e34\uff94").intern(), tag);
            ret.put(decodeString("\u28ee\u71bd\u2e34\uff94\u28d7\u71ad\u2e3c").intern(), status);
            ret.put(decodeString("\u28f5\u71b9\u2e22\uff8b\u28cd\u71b1\u2e3c\uff9a\u28dd\u71b9\u2e28").intern(), group);
            ret.put(decodeString("\u28fd\u71b9\u2e28\uffb1\u28ec\u71b5").intern(), channel);
            ret.put(decodeString("\u28f5\u71b9\u2e22\uff8b\u28de\u71bd\u2e3e\uffac\u28ed\u71b9\u2e25\uff8a\u28ea").intern(), subtitle);
            if (richPush != null)
            	ret.put(decodeString("\u28fc\u71b6\u2e25\uff96\u28ed\u71a1").intern(), richPush.rawJson);
            return ret;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Copies six fields by plain assignment and leaves the rest untouched; a null other throws
     * NullPointerException before any field changes.
     */
    public void mergeFrom(PushMessage other) {
        this.subtitle = other.subtitle;
        this.serverTime = other.serverTime;
        this.tag = other.tag;
        this.group = other.group;
        this.status = other.status;
        this.channel = other.channel;
    }

    /**
     * Applies a partial update: a field changes only when its key is present and, for some fields,
     * passes a further check, so absent keys never reset existing values. A null jo throws on the
     * first has call, the catch swallows it, and nothing changes.
     */
    public void updateFromJson(JSONObject jo) {
        final String LOOP_DELAY = decodeString("\u28eb\u71bd\u2e21\uff9a\u28f8\u71ac\u2e0e\uff8b\u28f0\u71b5\u2e34").intern();
        final String LOOP_INTERVAL = decodeString("\u28eb\u71bd\u2e21\uff9a\u28f8\u71ac\u2e0e\uff9b\u28f8\u71a1\u2e0e\uff91\u28ec\u71b5").intern();
        final String LOOP_TIMES = decodeString("\u28eb\u71bd\u2e21\uff9a\u28f8\u71ac\u2e0e\uff88\u28fc\u71bd\u2e3a\uffa0\u28f7\u71ad\u2e3c").intern();
        final String TIME_TO_LIVE = decodeString("\u28fc\u71a0\u2e21\uff96\u28eb\u71b9\u2e25\uff96\u28f6\u71b6").intern();
        final String ENABLED = decodeString("\u28eb\u71bd\u2e21\uff9a\u28f8\u71ac").intern();
        final String EXTRA = decodeString("\u28ea\u71ac\u2e30\uff8b\u28ec\u71ab").intern();
        final String TYPE = decodeString("\u28f7\u71b9\u2e3c\uff9a").intern();
        final String LONTITUDE = decodeString("\u28f5\u71b7\u2e3f").intern();
        final String LATITUDE = decodeString("\u28f5\u71b9\u2e25").intern();
        final String TAG = decodeString("\u28de\u71bd\u2e3e\uff99\u28fc\u71b6\u2e32\uff9a").intern();
        try {
            if (jo.has(TYPE)) {
                this.type = jo.optString(TYPE);
            }

            // A missing key gives -1, so a missing, zero or negative timestamp keeps the current
            // value.
            long optTimeStamp = jo.optLong(decodeString("\u28eb\u71b9\u2e35\uff96\u28ec\u71ab").intern(), -1);
            if (optTimeStamp > 0) {
                this.timestamp = optTimeStamp;
            }

            if (jo.has(EXTRA)) {
                this.extra = jo.optString(EXTRA);
            }

            if (jo.has(ENABLED)) {
                this.enabled = jo.optBoolean(ENABLED);
                // The loop fields are taken only when this same object sets the enabled flag to
                // true; with the flag false or absent, any loop values in jo are ignored and the
                // old ones kept.
                if (this.enabled) {
                    if (jo.has(LOOP_TIMES)) {
                        this.loopTimes = jo.optInt(LOOP_TIMES);
                    }
                    if (jo.has(LOOP_INTERVAL)) {
                        this.loopInterval = jo.optInt(LOOP_INTERVAL);
                    }
                    if (jo.has(LOOP_DELAY)) {
                        this.loopDelay = jo.optInt(LOOP_DELAY);
                    }
                }
            }
            if (jo.has(TIME_TO_LIVE)) {
                this.timeToLive = jo.optLong(TIME_TO_LIVE);
            }
            // Coordinates come from a nested object, as in parseFromJson.
            JSONObject loc = jo.optJSONObject(decodeString("\u28fa\u71bd\u2e3f\uff8b\u28fc\u71aa").intern());
            if (null != loc) {
                double tempLongitude = loc.optDouble(LONTITUDE, 200);
                double tempLatitude = loc.optDouble(LATITUDE, 200);
                // Both values must be in range or neither is applied. For example, a longitude of
                // 120.5 with a latitude of 31.2 is accepted, while a missing latitude defaults to
                // 200, fails the check, and leaves both stored coordinates unchanged.
                if ((tempLongitude >= -180 && tempLongitude <= 180)
                        && (tempLatitude >= -90 && tempLatitude <= 90)) {
                    this.longitude = tempLongitude;
                    this.latitude = tempLatitude;
                } else {
                    // The rejected pair is logged as latitude then longitude, and the old
                    // coordinates stay in place.
                    Logger.w(TAG, decodeString("\u28ec\u71a8\u2e35\uff9e\u28ed\u71bd\u2e71\uff9c\u28fc\u71b6\u2e25\uff9a\u28eb\u71f8\u2e37\uff9e\u28f0\u71b4\u2e34\uff9b\u28b9\u71ba\u2e34\uff9c\u28f8\u71ad\u2e22\uff9a\u28b9\u71ae\u2e30\uff93\u28ec\u71bd\u2e71\uff96\u28f7\u71ae\u2e30\uff93\u28f0\u71bc\u2e7d\uffdf\u28c2").intern() + tempLatitude + decodeString("\u28b5").intern() + tempLongitude + decodeString("\u28c4").intern());
                }
            }

        } catch (Throwable t) {

        }
    }


}
