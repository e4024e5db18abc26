/*
 * Builds one or two DeviceInfo records from system properties read by reflection, and offers a SIM
 * serial lookup gated by a permission check. getProperty loads a class whose name is decoded at
 * run time and calls its public one-String method, so every later lookup goes through it and a
 * failed lookup yields "" instead of an exception. getDeviceIdList first reads two probe
 * properties to decide how many slots exist. It then fills three strings (ids, models, names) by
 * working through long chains of KeyUtils keys until one gives non-blank text. Last, it splits
 * each string on a shared decoded separator to fill the records. decodeString turns every literal
 * in the class into text at run time and keeps no state.
 */
package cn.jiguang.device3;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jiguang.data.DeviceInfo;
import cn.jiguang.internal.JConstants;
import cn.jiguang.s.KeyUtils;
import cn.jiguang.log2.Logger2;
import cn.jiguang.util2.DeviceUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Has only static methods and no fields, so calls share nothing but the property values they read.
 */
public final class DeviceInfo2 {

    // Reads a system property through reflection; returns "" when the lookup fails
    public static String getProperty(Context context, String property) {
        // Starting from "" makes a missing class, a missing method or a failing invoke all return
        // the empty string. A successful invoke can still return null, which is why callers test
        // for null as well as for emptiness.
        String result = "";
        try {
            // The class name is decoded and interned on every call, and it is resolved through the
            // context's class loader, so the lookup depends on that loader reaching the class.
            Class ReflectClass = context.getClassLoader().loadClass(decodeString("\u7047\uc3eb\u39d4\uff8d\u7049\uc3ec\u39d4\uffd1\u7049\uc3f6\u399e\uffac\u705f\uc3f6\u39c4\uff9a\u704b\uc3d5\u39c2\uff90\u7056\uc3e0\u39c2\uff8b\u704f\uc3e0\u39c3").intern());
            Class[] paramsType = new Class[] {String.class};
            // getMethod finds only public members, so a method that is not public, or one whose
            // parameter is not a single String, ends in the catch with result still "".
            Method getString = ReflectClass.getMethod(decodeString("\u7041\uc3e0\u39c4").intern(), paramsType);

            // The Class object is passed as the receiver, which reflection ignores for a static
            // method. The cast means a non-String return value also lands in the catch.
            result = (String) getString.invoke(ReflectClass, new Object[]{new String(property)});
        } catch (Throwable e) {
        }

        return result;
    }

    // Ids shorter than 14 characters are treated as invalid
    public static String filterDeviceId(String str) {
        // Null and empty input come back unchanged, so null stays null and "" stays "" rather than
        // becoming null.
        if (TextUtils.isEmpty(str)) {
            return str;
        } else {
            // Example: a 13-character value yields null, while a 15-character one is returned as
            // is.
            return str.length() < 14 ? null : str;
        }
    }

    /**
     * Returns null only when the probe string splits into zero parts. Otherwise it returns one
     * record, or exactly two when the probe gave more than one part. Each field has its own
     * fallback chain, which stops at the first candidate that is not blank once separators are
     * removed. Because the chosen string is split on the separator later, where a candidate puts
     * its separator decides which record each piece goes to.
     */
    public static ArrayList<DeviceInfo> getDeviceIdList(Context context) {
        String productName = Build.MANUFACTURER;
        // The two probe values set the slot count: the (4,1) value is appended after the (4,0)
        // value only when it is non-empty.
        String first_imei = getProperty(context, KeyUtils.get(4,1));
        String imsi = getProperty(context, KeyUtils.get(4,0));
        String imei = imsi;
        String split = decodeString("\u700a").intern();
        // Example: probes "A" and "B" give "A", separator, "B", which later splits into two parts.
        // An empty second probe leaves just "A", which is one part.
        if (first_imei != null && !TextUtils.isEmpty(first_imei)) {
            imei = imsi + split + first_imei;
        }

        // An empty or null combined string gives a null array, and deviceNumber then falls back to
        // 1, so a device with no probe values still gets one record. String.split treats the
        // separator as a regular expression and drops trailing empty pieces, so deviceNumber is 0
        // only when the string holds nothing but separators. An empty first probe with a non-empty
        // second gives a leading empty piece and two parts.
        String[] imeiArray = TextUtils.isEmpty(imei)?null:imei.split(split);
        int deviceNumber = imeiArray==null?1:imeiArray.length;
        if (deviceNumber == 0) {
            return null;
        } else {
            // These two decoded markers are stripped from every value that is picked, the one held
            // in sglyNomac first and then the one in noMac.
            ArrayList<DeviceInfo> data = new ArrayList<>();
            String noMac = decodeString("\u7068\uc3aa\u39f1").intern();
            String sglyNomac = decodeString("\u7048\uc3f0\u39dc\uff93").intern();

            String deviceIds;
            // The labelled block lets the last id fallback break out with deviceIds still holding
            // its blank or null value. A null therefore never reaches the replace calls at the end
            // of the chain.
            label1K:
            {
                // With no slot pieces, the whole id chain is skipped and deviceIds stays null.
                if (imeiArray != null && imeiArray.length != 0) {
                    int length = imeiArray.length;
                    // The primary id comes from key (0,0), or from (0,2) when that is empty. With
                    // two slots, the (0,1) value is appended after the separator even if it is
                    // empty.
                    String candidate = getProperty(context, KeyUtils.get(0,0));
                    if (TextUtils.isEmpty(candidate)) {
                        candidate = getProperty(context, KeyUtils.get(0,2));
                    }

                    if (length > 1) {
                        candidate = candidate + split + getProperty(context, KeyUtils.get(0,1));
                    }

                    // Blank means nothing is left after trimming and removing separators. So "A"
                    // plus a separator passes, but a bare separator does not. Most later tests in
                    // the chain use this same rule.
                    if (candidate == null || TextUtils.isEmpty(candidate.trim().replace(split, ""))) {
                        candidate = getProperty(context, KeyUtils.get(0,3)) + split + getProperty(context, KeyUtils.get(0,4));
                        if (candidate == null || TextUtils.isEmpty(candidate.trim().replace(split, ""))) {
                            candidate = getProperty(context, KeyUtils.get(0,6));
                            if (candidate == null || TextUtils.isEmpty(candidate.trim().replace(split, ""))) {
                                // Three keys are combined. When (0,9) is present, it is paired
                                // with (0,10) if that exists, or placed after (0,8) if not. When
                                // (0,9) is absent, (0,8) is paired with (0,10), which is read a
                                // second time.
                                String meid = getProperty(context, KeyUtils.get(0,8));
                                String eeid = getProperty(context, KeyUtils.get(0,9));
                                String meid_sdk = getProperty(context, KeyUtils.get(0,10));
                                if (!TextUtils.isEmpty(eeid)) {
                                    if (!TextUtils.isEmpty(meid_sdk)) {
                                        deviceIds = eeid + split + meid_sdk;
                                    } else {
                                        deviceIds = meid + split + eeid;
                                    }
                                } else {
                                    deviceIds = meid + split + getProperty(context, KeyUtils.get(0,10));
                                }

                                if (deviceIds == null || TextUtils.isEmpty(deviceIds.trim().replace(split, ""))) {
                                    deviceIds = getProperty(context, KeyUtils.get(0,36)) + split + getProperty(context, KeyUtils.get(0,37));
                                    if (deviceIds == null || TextUtils.isEmpty(deviceIds.trim().replace(split, ""))) {
                                        // A non-empty (0,21) value gets a prefix from (0,20), or
                                        // from (0,22) when (0,20) is empty, which places the
                                        // (0,21) value in the second slot.
                                        deviceIds = getProperty(context, KeyUtils.get(0,21));
                                        if (!TextUtils.isEmpty(deviceIds)) {
                                            String extra = getProperty(context, KeyUtils.get(0,20));
                                            if (TextUtils.isEmpty(extra)) {
                                                deviceIds = getProperty(context, KeyUtils.get(0,22)) + split + deviceIds;
                                            } else {
                                                deviceIds = extra + split + deviceIds;
                                            }
                                        }

                                        if (deviceIds == null || TextUtils.isEmpty(deviceIds.trim().replace(split, ""))) {
                                            // A non-blank (0,11) value skips the rest of the inner
                                            // chain and goes to the else branch below, which can
                                            // append (0,12).
                                            deviceIds = getProperty(context, KeyUtils.get(0,11));
                                            if (deviceIds == null || TextUtils.isEmpty(deviceIds.trim().replace(split, ""))) {
                                                // Key (0,14) is preferred over (0,13) for the first
                                                // position, and either is paired with (0,15).
                                                String first = getProperty(context, KeyUtils.get(0,14));
                                                deviceIds = (TextUtils.isEmpty(first) ? getProperty(context, KeyUtils.get(0,13)) : first)
                                                        + split + getProperty(context, KeyUtils.get(0,15));
                                                if (deviceIds == null || TextUtils.isEmpty(deviceIds.trim().replace(split, ""))) {
                                                    deviceIds = getProperty(context, KeyUtils.get(0,17)) + split + getProperty(context, KeyUtils.get(0,18));
                                                    if (deviceIds == null || TextUtils.isEmpty(deviceIds.trim().replace(split, ""))) {
                                                        // A single value from (0,22), or from (0,23) when
                                                        // that is empty, is what the next step may pair up
                                                        // or replace.
                                                        deviceIds = getProperty(context, KeyUtils.get(0,22));
                                                        if (TextUtils.isEmpty(deviceIds)) {
                                                            deviceIds = getProperty(context, KeyUtils.get(0,23));
                                                        }

                                                        if (deviceIds != null && !TextUtils.isEmpty(deviceIds)) {
                                                            String mac0 = getProperty(context, KeyUtils.get(0,24));
                                                            String mac1 = getProperty(context, KeyUtils.get(0,25));
                                                            // If both (0,24) and (0,25) exist, they replace the
                                                            // single id completely. If only one exists, it is
                                                            // appended after the id. If neither exists and two
                                                            // slots are expected, a trailing separator is added,
                                                            // so after splitting only slot 0 gets this id.
                                                            if (!TextUtils.isEmpty(mac0) && !TextUtils.isEmpty(mac1)) {
                                                                deviceIds = mac0 + split + mac1;
                                                            } else if (!TextUtils.isEmpty(mac0)) {
                                                                deviceIds = deviceIds + split + mac0;
                                                            } else if (!TextUtils.isEmpty(mac1)) {
                                                                deviceIds = deviceIds + split + mac1;
                                                            } else if (length > 1 && !deviceIds.contains(split)) {
                                                                deviceIds = deviceIds + split;
                                                            }
                                                        } else {
                                                            // The first test in this chain only trims and does
                                                            // not remove separators, so here a value made only
                                                            // of separators counts as found.
                                                            deviceIds = getProperty(context, KeyUtils.get(0,26));
                                                            if (deviceIds == null || TextUtils.isEmpty(deviceIds.trim())) {
                                                                deviceIds = getProperty(context, KeyUtils.get(0,27)) + split + getProperty(context, KeyUtils.get(0,28));
                                                                if (deviceIds == null || TextUtils.isEmpty(deviceIds.trim().replace(split, ""))) {
                                                                    deviceIds = getProperty(context, KeyUtils.get(0,29)) + split + getProperty(context, KeyUtils.get(0,30));
                                                                    if (deviceIds == null || TextUtils.isEmpty(deviceIds.trim().replace(split, ""))) {
                                                                        deviceIds = getProperty(context, KeyUtils.get(0,31)) + split + getProperty(context, KeyUtils.get(0,32));
                                                                        if (deviceIds == null || TextUtils.isEmpty(deviceIds.trim().replace(split, ""))) {
                                                                            deviceIds = getProperty(context, KeyUtils.get(0,33)) + split + getProperty(context, KeyUtils.get(0,34));
                                                                            if (deviceIds == null || TextUtils.isEmpty(deviceIds.trim().replace(split, ""))) {
                                                                                deviceIds = getProperty(context, KeyUtils.get(0,35));
                                                                                if (deviceIds == null || TextUtils.isEmpty(deviceIds.trim().replace(split, ""))) {
                                                                                    deviceIds = getProperty(context, KeyUtils.get(0,42)) + split + getProperty(context, KeyUtils.get(0,43));
                                                                                    if (deviceIds == null || TextUtils.isEmpty(deviceIds.trim().replace(split, ""))) {
                                                                                        deviceIds = getProperty(context, KeyUtils.get(0,44)) + split + getProperty(context, KeyUtils.get(0,45));
                                                                                        if (deviceIds == null || TextUtils.isEmpty(deviceIds.trim().replace(split, ""))) {
                                                                                            // A non-blank (0,16) value always gets a trailing
                                                                                            // separator, which places it in slot 0 whatever the
                                                                                            // slot count.
                                                                                            deviceIds = getProperty(context, KeyUtils.get(0,16));
                                                                                            if (deviceIds != null && !TextUtils.isEmpty(deviceIds.trim())) {
                                                                                                deviceIds = deviceIds + split;
                                                                                            } else {
                                                                                                deviceIds = getProperty(context, KeyUtils.get(0,19));
                                                                                                if (deviceIds == null || TextUtils.isEmpty(deviceIds.trim().replace(split, ""))) {
                                                                                                    // For two slots the (0,39)/(0,40) pair gets a
                                                                                                    // trailing separator. Because split drops trailing
                                                                                                    // empty pieces, the pieces are the same as they
                                                                                                    // would be without it.
                                                                                                    deviceIds = getProperty(context, KeyUtils.get(0,39)) + split + getProperty(context, KeyUtils.get(0,40));
                                                                                                    if (deviceIds != null && !TextUtils.isEmpty(deviceIds.trim().replace(split, ""))) {
                                                                                                        if (length > 1) {
                                                                                                            deviceIds = deviceIds + split;
                                                                                                        }
                                                                                                    } else {
                                                                                                        // A non-blank (0,38) value gets a trailing separator
                                                                                                        // for two slots (the else-if further down). A
                                                                                                        // non-blank (0,7) value is kept as is.
                                                                                                        deviceIds = getProperty(context, KeyUtils.get(0,38));
                                                                                                        if (deviceIds == null || TextUtils.isEmpty(deviceIds.trim().replace(split, ""))) {
                                                                                                            deviceIds = getProperty(context, KeyUtils.get(0,7));
                                                                                                            if (deviceIds == null || TextUtils.isEmpty(deviceIds.trim().replace(split, ""))) {
                                                                                                                deviceIds = getProperty(context, KeyUtils.get(0,5));
                                                                                                                if (deviceIds != null && !TextUtils.isEmpty(deviceIds.trim().replace(split, ""))) {
                                                                                                                    if (length > 1) {
                                                                                                                        // For two slots the (0,5) value gets a leading
                                                                                                                        // separator, so after splitting it goes to slot 1.
                                                                                                                        // Slot 0 gets an empty id, which filterDeviceId
                                                                                                                        // returns unchanged as "".
                                                                                                                        deviceIds = split + deviceIds;
                                                                                                                    }
                                                                                                                } else {
                                                                                                                    // (0,41) is the last id key. When it is blank too,
                                                                                                                    // the break leaves deviceIds blank or null, without
                                                                                                                    // the markers stripped.
                                                                                                                    deviceIds = getProperty(context, KeyUtils.get(0,41));
                                                                                                                    if (deviceIds == null || TextUtils.isEmpty(deviceIds.trim().replace(split, ""))) {
                                                                                                                        break label1K;
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        } else if (length > 1) {
                                                                                                            deviceIds = deviceIds + split;
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Reached when (0,11) was non-blank: the (0,12)
                                                // value is appended as a second piece when it is
                                                // present.
                                                String extra = getProperty(context, KeyUtils.get(0,12));
                                                if (!TextUtils.isEmpty(extra)) {
                                                    deviceIds = deviceIds + split + extra;
                                                }
                                            }
                                            // Every path through the inner chain that does not
                                            // break ends here, so the markers are removed from
                                            // whichever value won.
                                            deviceIds = deviceIds.replace(sglyNomac, "").replace(noMac, "");
                                        } else {
                                            deviceIds = deviceIds.replace(sglyNomac, "").replace(noMac, "");
                                        }
                                    } else {
                                        deviceIds = deviceIds.replace(sglyNomac, "").replace(noMac, "");
                                    }
                                } else {
                                    deviceIds = deviceIds.replace(sglyNomac, "").replace(noMac, "");
                                }
                            } else {
                                deviceIds = candidate.replace(sglyNomac, "").replace(noMac, "");
                            }
                        } else {
                            deviceIds = candidate.replace(sglyNomac, "").replace(noMac, "");
                        }
                    } else {
                        deviceIds = candidate.replace(sglyNomac, "").replace(noMac, "");
                    }
                } else {
                    deviceIds = null;
                }
            }

            // A decoded marker that is compared without regard to case against the probe pieces. A
            // slot whose piece equals it gets no model or name, and the marker also decides where
            // single fallback values are placed.
            String androidId = decodeString("\u7067\uc3c7\u39e3\uffba\u7068\uc3d1").intern();
            String deviceModels;
            // As in the id block, a blank final fallback breaks out, so the marker stripping at
            // the end is skipped.
            label362:
            {
                if (imeiArray != null && imeiArray.length != 0) {
                    int length = imeiArray.length;
                    // A non-blank (3,0) value wins outright and is stripped at once. Otherwise
                    // pairs and single keys are tried in order, and the sixth step reads (3,12)
                    // for both positions.
                    String classType = getProperty(context, KeyUtils.get(3,0));
                    if (classType != null && !TextUtils.isEmpty(classType.trim().replace(split, ""))) {
                        deviceModels = classType.replace(sglyNomac, "").replace(noMac, "");
                    } else {
                        deviceModels = getProperty(context, KeyUtils.get(3,1)) + split + getProperty(context, KeyUtils.get(3,2));
                        if (deviceModels == null || TextUtils.isEmpty(deviceModels.trim().replace(split, ""))) {
                            deviceModels = getProperty(context, KeyUtils.get(3,4)) + split + getProperty(context, KeyUtils.get(3,5));
                            if (deviceModels == null || TextUtils.isEmpty(deviceModels.trim().replace(split, ""))) {
                                deviceModels = getProperty(context, KeyUtils.get(3,6));
                                if (deviceModels == null || TextUtils.isEmpty(deviceModels.trim().replace(split, ""))) {
                                    deviceModels = getProperty(context, KeyUtils.get(3,7)) + split + getProperty(context, KeyUtils.get(3,8));
                                    if (deviceModels == null || TextUtils.isEmpty(deviceModels.trim().replace(split, ""))) {
                                        deviceModels = getProperty(context, KeyUtils.get(3,9)) + split + getProperty(context, KeyUtils.get(3,10));
                                        if (deviceModels == null || TextUtils.isEmpty(deviceModels.trim().replace(split, ""))) {
                                            deviceModels = getProperty(context, KeyUtils.get(3,12)) + split + getProperty(context, KeyUtils.get(3,12));
                                            if (deviceModels == null || TextUtils.isEmpty(deviceModels.trim().replace(split, ""))) {
                                                deviceModels = getProperty(context, KeyUtils.get(3,13)) + split + getProperty(context, KeyUtils.get(3,14));
                                                if (deviceModels == null || TextUtils.isEmpty(deviceModels.trim().replace(split, ""))) {
                                                    // The last model fallback (3,3) is a single value
                                                    // placed by checking both probe pieces against the
                                                    // marker. With one slot it is used as is. If only
                                                    // the second piece matches, it goes first with a
                                                    // trailing separator. If the second piece does not
                                                    // match, it gets a leading separator and lands in
                                                    // slot 1.
                                                    String fallback = getProperty(context, KeyUtils.get(3,3));
                                                    if (length == 1) {
                                                        deviceModels = fallback;
                                                    } else if (androidId.equalsIgnoreCase(imeiArray[1]) && !androidId.equalsIgnoreCase(imeiArray[0])) {
                                                        deviceModels = fallback + split;
                                                    } else if (!androidId.equalsIgnoreCase(imeiArray[1])) {
                                                        deviceModels = split + fallback;
                                                    }

                                                    // When both probe pieces equal the marker, no branch
                                                    // above assigns a value. deviceModels keeps the
                                                    // blank value from the previous step and the break
                                                    // follows.
                                                    if (deviceModels == null || TextUtils.isEmpty(deviceModels.trim().replace(split, ""))) {
                                                        break label362;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Every path that does not break, except the (3,0) path, gets its markers
                        // removed here.
                        deviceModels = deviceModels.replace(sglyNomac, "").replace(noMac, "");
                    }
                } else {
                    deviceModels = null;
                }
            }

            String deviceNames;
            if (imeiArray != null && imeiArray.length != 0) {
                int length = imeiArray.length;
                // The (1,0) name is joined with (1,1) only when the second value is non-empty.
                String name = getProperty(context, KeyUtils.get(1,0));
                String suffix = getProperty(context, KeyUtils.get(1,1));
                if (!TextUtils.isEmpty(suffix)) {
                    name = name + split + suffix;
                }

                if (name != null && !TextUtils.isEmpty(name.trim().replace(split, ""))) {
                    // For two slots a name without a separator is placed using the first probe
                    // piece. A trailing separator puts it in slot 0, but when that piece equals
                    // the marker a leading separator moves it to slot 1.
                    if (length > 1 && !name.contains(split)) {
                        if (!androidId.equalsIgnoreCase(imeiArray[0])) {
                            name = name + split;
                        } else {
                            name = split + name;
                        }
                    }
                    deviceNames = name.replace(sglyNomac, "").replace(noMac, "");
                } else {
                    // The fallbacks (1,2) and (1,3) are single values, and (1,3) is accepted only
                    // if it already contains a separator.
                    String candidate = getProperty(context, KeyUtils.get(1,2));
                    if (candidate == null || TextUtils.isEmpty(candidate.trim().replace(split, ""))) {
                        candidate = getProperty(context, KeyUtils.get(1,3));
                        if (candidate == null || TextUtils.isEmpty(candidate.trim().replace(split, "")) || !candidate.contains(split)) {
                            // The final (1,4) value is kept even when it is null, blank or has no
                            // separator. Its markers are removed only when it is non-blank and
                            // contains a separator.
                            deviceNames = getProperty(context, KeyUtils.get(1,4));
                            if (deviceNames != null && !TextUtils.isEmpty(deviceNames.trim().replace(split, "")) && deviceNames.contains(split)) {
                                deviceNames = deviceNames.replace(sglyNomac, "").replace(noMac, "");
                            }
                        } else {
                            deviceNames = candidate.replace(sglyNomac, "").replace(noMac, "");
                        }
                    } else {
                        deviceNames = candidate.replace(sglyNomac, "").replace(noMac, "");
                    }
                }
            } else {
                deviceNames = null;
            }

            // With one slot, separators are removed entirely, so the two pieces of a value are
            // joined into one string before filterDeviceId checks it. Example: pieces "12345678"
            // and "901234" become the 14-character "12345678901234", which passes.
            if (deviceNumber == 1) {
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.deviceId = filterDeviceId(deviceIds == null ? null : deviceIds.trim().replace(split, ""));
                // Here imei is the whole probe string. When it equals the marker, model and name
                // stay null. A null imei fails equalsIgnoreCase, so both fields are still set.
                if (!androidId.equalsIgnoreCase(imei)) {
                    deviceInfo.deviceModel = deviceModels == null ? null : deviceModels.trim().replace(split, "");
                    deviceInfo.deviceName = deviceNames == null ? null : deviceNames.trim().replace(split, "");
                }

                data.add(deviceInfo);
            } else {
                // Each combined value is split on the separator, and trailing empty pieces are
                // dropped. So a value such as "A" followed by a separator yields one element, and
                // slot 1 takes nothing from it.
                String[] array_deviceId = null;
                if (deviceIds != null) {
                    array_deviceId = deviceIds.split(split);
                }

                String[] array_deviceName = null;
                if (deviceNames != null) {
                    array_deviceName = deviceNames.split(split);
                }

                String[] array_deviceModel = null;
                if (deviceModels != null) {
                    array_deviceModel = deviceModels.split(split);
                }

                // Exactly two records are built, and any further pieces are ignored. deviceNumber
                // is at least 2 on this branch, so imeiArray[0] and imeiArray[1] are in range.
                for (int x = 0; x < 2; ++x) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    // Only the id goes through filterDeviceId. Names and models are stored exactly
                    // as split, without the trimming the one-slot path applies.
                    if (array_deviceId != null && x < array_deviceId.length) {
                        deviceInfo.deviceId = filterDeviceId(array_deviceId[x]);
                    }

                    if (!androidId.equalsIgnoreCase(imeiArray[x])) {
                        if (array_deviceName != null && x < array_deviceName.length) {
                            deviceInfo.deviceName = array_deviceName[x];
                        }

                        if (array_deviceModel != null && x < array_deviceModel.length) {
                            deviceInfo.deviceModel = array_deviceModel[x];
                        }
                    }

                    data.add(deviceInfo);
                }
            }

            return data;
        }
    }

    /**
     * Returns "" when the JConstants check is true. It returns the telephony serial, which may be
     * null, when the permission check passes. In every other case it returns the caller's
     * simSerial unchanged, including when an exception is caught and printed.
     */
    public static String getSimSerial(Context context, String simSerial) {
        String simSerial_1 = simSerial;

        try {
            // isAndroidQ is given the context, false and a decoded string, and a true result
            // returns "" before any permission check is made.
            if (!JConstants.isAndroidQ(context, false, decodeString("\u7042\uc3ea\u3990\uff91\u7049\uc3f1\u3990\uff98\u7043\uc3f1\u39f9\uff9c\u7045\uc3ec\u39d4").intern())) {
                if (DeviceUtils.hasPermission(context, decodeString("\u7047\uc3eb\u39d4\uff8d\u7049\uc3ec\u39d4\uffd1\u7056\uc3e0\u39c2\uff92\u704f\uc3f6\u39c3\uff96\u7049\uc3eb\u399e\uffad\u7063\uc3c4\u39f4\uffa0\u7076\uc3cd\u39ff\uffb1\u7063\uc3da\u39e3\uffab\u7067\uc3d1\u39f5").intern())) {
                    // The service is fetched by a decoded name and cast to TelephonyManager. A
                    // failing cast or a failing call is caught below, and the passed value is
                    // kept.
                    simSerial_1 = ((TelephonyManager) context.getSystemService(decodeString("\u7056\uc3ed\u39df\uff91\u7043").intern())).getSimSerialNumber();
                } else {
                    // Without the permission, a warning is logged under a decoded tag and message,
                    // and the passed value is kept.
                    Logger2.warn(decodeString("\u706c\uc3cc\u39f7\uffaa\u7067\uc3cb\u39f7\uffd2\u706c\uc3c1\u39d5\uff89\u704f\uc3e6\u39d5\uffb6\u704b\uc3e0\u39d9\uffb7\u7043\uc3e9\u39c0\uff9a\u7054").intern(),
                            decodeString("\u7045\uc3ea\u39dc\uff93\u7043\uc3e6\u39c4\uffdf\u7055\uc3ec\u39dd\uffac\u7043\uc3f7\u39d9\uff9e\u704a\uc3cb\u39c5\uff92\u7044\uc3e0\u39c2\uffdf\u7040\uc3e4\u39d9\uff93\u7043\uc3e1\u3990\uff9d\u7043\uc3e6\u39d1\uff8a\u7055\uc3e0\u3990\uff97\u7047\uc3f6\u3990\uff91\u7049\uc3a5\u39d1\uff91\u7042\uc3f7\u39df\uff96\u7042\uc3ab\u39c0\uff9a\u7054\uc3e8\u39d9\uff8c\u7055\uc3ec\u39df\uff91\u7008\uc3d7\u39f5\uffbe\u7062\uc3da\u39e0\uffb7\u7069\uc3cb\u39f5\uffa0\u7075\uc3d1\u39f1\uffab\u7063").intern());
                }
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return simSerial_1;
    }

    // Decodes an obfuscated string with a key that depends on the character position
    private static String decodeString(String str) {
        // Each character is mapped on its own, so the output is as long as the input, and an empty
        // input returns "".
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0, n = chars.length; i < n; i++) {
            // The cast to char keeps only the low 16 bits, so positions 0, 1 and 2 of each group
            // of four use the masks 0x7026, 0xc385 and 0x39b0, and position 3 is inverted bitwise.
            // Example: index 6 gives 6 % 4 = 2 and uses 0x39b0.
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x37026));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x582bc385));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x50fc39b0));
                    break;
                default:
                    sb.append((char) (~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
