/*
 * Gathers device facts for a report: screen resolution and diagonal size, storage, memory, CPU
 * core count and top frequency, and a hardware name and serial read from a CPU info file, plus
 * identifiers taken from other classes. buildReportJson first tries a Base64 JSON cached through
 * CacheStore, then a second cached key (which it re-saves in encoded form via saveToPrefs), and
 * only then builds fresh JSON with getDeviceInfoJson, wrapping the result with a status object and
 * the command number. getHardware and getSerial share static caches that readCpuInfo fills. Keys,
 * paths and separators pass through decode before use, and most readers return -1 on failure
 * instead of throwing.
 */
package cn.jiguang.device3;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;

import cn.jiguang.cache2.ActionDispatcher;
import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.device.DeviceId;
import cn.jiguang.device2.DataReporter;
import cn.jiguang.availability.AppIdentity;
import cn.jiguang.log2.Logger2;
import cn.jiguang.o.ObjectUtils;
import cn.jiguang.util2.DeviceUtils;
import cn.jiguang.util2.NetUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {
    /**
     * getCpuCoreCount counts the directory entries that this filter accepts as CPU cores.
     */
    private static final FileFilter CPU_FILE_FILTER = new PrefixedDigitFileFilter();
    /**
     * Filled by readCpuInfo. While it stays empty, each getSerial call rereads the file.
     */
    private static String cachedSerial = "";
    /**
     * Filled by readCpuInfo. It stays empty when nothing matched, so getHardware then rereads the
     * file on every call.
     */
    private static String cachedHardware = "";

    /**
     * A blank input maps to -1. Otherwise the input is compared, ignoring case, with three decoded
     * names giving 2, 0 and 1, and any other value falls through to -1.
     */
    public static int parseState(String batteryStr) {
        int state;
        if (NetUtils.isBlank(batteryStr)) {
            state = -1;
        } else if (batteryStr.equalsIgnoreCase(decode("").intern()))
            state = 2;
        else if (batteryStr.equalsIgnoreCase(decode("").intern()))
            state = 0;
        else if (batteryStr.equalsIgnoreCase(decode("").intern()))
            state = 1;
        else
            state = -1;

        return state;
    }

    /**
     * Scans only the first read of at most 1024 bytes for a line that begins with the key `data`,
     * and returns the first run of digits after the key on that line. For example, the key
     * followed by ": 1804" yields 1804. It returns -1 when no line matches, no digit comes before
     * the newline, or anything throws.
     */
    private static int parseValueFromStream(String data, FileInputStream is) {
        byte[] buffer = new byte[1024];
        int length;
        int dataAt;
        try {
            // Read out beginning of the file into memory.
            dataAt = 0;
            // At end of stream read returns -1, the loop below does not run, and the method
            // returns -1.
            length = is.read(buffer);

            // Parse out data.
            int i = dataAt;
            while (i < length) {
                // A match may only start at index 0 or at the byte just after a newline.
                if (buffer[i] == '\n' || i == dataAt) {
                    if (buffer[i] == '\n') {
                        i += 1;
                    }
                    int j = i;
                    while (j < length) {
                        // k is the offset into the key for the byte at j.
                        int k = j - i;
                        if (buffer[j] != data.charAt(k)) {
                            break;
                        }
                        // The whole key has matched and j sits on its last character, so the value
                        // search begins there.
                        if (k == data.length() - 1) {
                            // Found a matching key; take the first number on the rest of the line
                            while (j < 1024 && buffer[j] != '\n') {
                                if (buffer[j] >= '0' && buffer[j] <= '9') {
                                    int end = j + 1;
                                    while (end < 1024 && buffer[end] >= '0' && buffer[end] <= '9') {
                                        end += 1;
                                    }
                                    // The deprecated hibyte constructor with hibyte 0 turns each
                                    // ASCII digit byte into the same char.
                                    String value = new String(buffer, 0, j, end - j);
                                    // A digit run too long for an int makes parseInt throw, and
                                    // the catch turns that into -1.
                                    return Integer.parseInt(value);
                                }
                                j += 1;
                            }
                            return -1;
                        }
                        j += 1;
                    }
                }
                i += 1;
            }
            return -1;
        } catch (Throwable e) {
            return -1;
        }
    }

    /**
     * Lazy: the file is read only when no non-empty value is cached yet.
     */
    public static String getHardware() {
        if (!TextUtils.isEmpty(cachedHardware)) {
            return cachedHardware;
        }
        readCpuInfo();
        return cachedHardware;
    }

    /**
     * Returns the pixel width and height joined by a decoded separator, for example 1080, the
     * separator, then 1920. When the context, its resources or the metrics are null, a decoded
     * default is returned instead.
     */
    public static String getResolution(Context ctx) {
        String resolution = decode("").intern();
        if (ctx == null || ctx.getResources() == null) {
            return resolution;
        }
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        if (dm == null) {
            return resolution;
        }

        int width = dm.widthPixels;
        int high = dm.heightPixels;
        resolution = width + decode("").intern() + high;

        return resolution;
    }

    /**
     * Only command 0x35 (53) produces JSON, and every other command returns null. A JSONException
     * while building also leaves the result null.
     */
    public static String buildReportJson(Context context, int reportCmd) {
        String jsonString = null;
        String jsonName = decode("").intern();
        switch (reportCmd) {
        case 0x35:
            try {
                // The first key holds the Base64 form, which is decoded in the else branch below.
                String deviceInfoJson = CacheStore.loadValue(context, new CacheKey<>(jsonName, decode("").intern(), ""));
                if (TextUtils.isEmpty(deviceInfoJson)) {
                    // The fallback key is read as plain JSON. When found, it is stored encoded
                    // through saveToPrefs.
                    deviceInfoJson = CacheStore.loadValue(context, new CacheKey<>(jsonName, decode("").intern(), ""));
                    if (!TextUtils.isEmpty(deviceInfoJson)) {
                        saveToPrefs(context, deviceInfoJson);
                    }
                } else {
                    // Decodes with the platform default charset, the same one getBytes uses in
                    // saveToPrefs.
                    deviceInfoJson = new String(Base64.decode(deviceInfoJson, Base64.NO_WRAP));
                }
                Logger2.debug(decode("").intern(), decode("").intern() + deviceInfoJson);
                // Built fresh only when both cached reads are empty. The fresh JSON is not saved
                // here.
                String deviceInfo = TextUtils.isEmpty(deviceInfoJson) == false ? deviceInfoJson : getDeviceInfoJson(context);
                JSONObject jsonObject = new JSONObject(deviceInfo);
                // The status values are read from ActionDispatcher on each call and attached to
                // the device object, not cached.
                JSONObject xstatus = new JSONObject();
                xstatus.put(decode("").intern(), ActionDispatcher.getInstance().getBeforeLoginByte(context));
                xstatus.put(decode("").intern(), ActionDispatcher.getInstance().getBeforeLoginString(context));

                jsonObject.put(decode("").intern(), xstatus);

                // The outer envelope holds the command number and the device object under two
                // decoded keys.
                JSONObject json = new JSONObject();
                json.put(decode("").intern(), reportCmd);
                json.put(decode("").intern(), jsonObject);

                jsonString = json.toString();
            } catch (JSONException e) {
            }
            break;

        default:
            jsonString = null;
            break;
        }

        return jsonString;
    }

    /**
     * NO_WRAP keeps the Base64 text on one line. The encoded text goes into a CacheKey committed
     * through CacheStore, and the plain JSON is logged.
     */
    public static void saveToPrefs(Context context, String jsonStr) {
        String encodedStr = Base64.encodeToString(jsonStr.getBytes(), Base64.NO_WRAP);
        CacheKey key = new CacheKey(decode("").intern(), decode("").intern(), "").setValue(encodedStr);
        CacheStore.commitItems(context, new CacheKey[] { key });
        String message = decode("").intern() + jsonStr;
        Logger2.debug(decode("").intern(), message);
    }

    /**
     * Diagonal in inches is sqrt((w/xdpi)^2 + (h/ydpi)^2). For example, 1080x1920 at 480 dpi on
     * both axes gives 2.25^2 + 4^2 = 21.0625, about 4.59 inches.
     */
    public static double getScreenInches(Context context) {
        Point point = new Point();

        boolean isActivity = false;
        if (context instanceof Activity) {
            isActivity = true;
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            // API 17+ getRealSize includes system bars. API 13–16 getSize and the older
            // getWidth/getHeight report the usable area.
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealSize(point);
            } else if (Build.VERSION.SDK_INT >= 13) {
                display.getSize(point);
            } else {
                point.x = display.getWidth();
                point.y = display.getHeight();
            }
        }

        // Contexts that are not an Activity fall back to the metrics' pixel counts, which can omit
        // system bars and so give a smaller diagonal.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double x, y;
        if (isActivity) {
            // The int pixel count is divided by the float dpi, so the division keeps its fraction.
            x = Math.pow(point.x / dm.xdpi, 2);
            y = Math.pow(point.y / dm.ydpi, 2);
        } else {
            x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        }
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸
        return screenInches;
    }

    /**
     * Reads a decoded file line by line until a line contains id, splits that line on a decoded
     * separator, and returns the second token as a number. Any failure returns -1.
     */
    private static long readMemInfoValue(String id) {
        try {
            FileReader fileReader = new FileReader(decode("").intern());
            BufferedReader br = new BufferedReader(fileReader, 4096);
            String memInfoLine = null;
            while ((memInfoLine = br.readLine()) != null) {
                if (memInfoLine.contains(id)) {
                    break;
                }
            }
            br.close();
            String[] tokens = memInfoLine.split(decode("").intern());
            return Integer.valueOf(tokens[1]);
        } catch (Throwable e) {
            return -1;
        }
    }

    public static String getSerial() {
        if (!TextUtils.isEmpty(cachedSerial)) {
            return cachedSerial;
        }
        readCpuInfo();
        return cachedSerial;
    }

    /**
     * Returns the size of the data partition in KiB. For example, 1,000,000 blocks of 4096 bytes
     * give 4,000,000. Both factors are longs, so the product is computed in long.
     */
    public static long getTotalStorage() {
        try {
            File file = Environment.getDataDirectory();
            String path = file.getPath();
            StatFs stat = new StatFs(path);
            long block = stat.getBlockSize();
            long count = stat.getBlockCount();
            return count * block / 1024;
        } catch (Throwable e) {
            return -1;
        }
    }

    /**
     * Returns total RAM in KiB. On API 16+ it uses ActivityManager.MemoryInfo. Older versions, or
     * an exception on that path, fall back to readMemInfoValue.
     */
    public static long getTotalMemory(Context context) {
        long totalMemory = -1;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityManager am = (ActivityManager) context.getSystemService(decode("").intern());
                am.getProcessMemoryInfo(new int[] { 0 });
                ActivityManager.MemoryInfo oomMemory = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(oomMemory);
                // totalMem is in bytes, so dividing by 1024 gives KiB, the same unit the file
                // fallback is expected to use.
                totalMemory = oomMemory.totalMem / 1024;
                return totalMemory;
            }
        } catch (Throwable e) {
        }
        String id = decode("").intern();
        totalMemory = readMemInfoValue(id);
        return totalMemory;
    }

    /**
     * API 10 and below always report 1. Otherwise the result is the count of filtered entries in a
     * decoded directory, and -1 if the listing fails and the null array access throws.
     */
    public static int getCpuCoreCount() {
        if (Build.VERSION.SDK_INT <= 10) {
            return 1;
        }
        int core = -1;
        try {
            File cpus = new File(decode("").intern());
            File[] files = cpus.listFiles(CPU_FILE_FILTER);
            core = files.length;
        } catch (Throwable e) {
        }
        return core;
    }

    /**
     * Returns null when TelephonyInfo gives no list, and an empty array for an empty list. Null
     * entries and entries whose toJson is null are skipped.
     */
    public static JSONArray getAppInfoArray(Context context) {
        JSONArray jsonArray = null;
        List<cn.jiguang.data.DeviceInfo> appInfos = TelephonyInfo.getTelephonyInfo(context.getApplicationContext());
        if (appInfos != null) {
            jsonArray = new JSONArray();
            for (cn.jiguang.data.DeviceInfo appInfo : appInfos) {
                if (appInfo != null) {
                    JSONObject json = appInfo.toJson();
                    if (json != null) {
                        jsonArray.put(json);
                    }
                }
            }
        }
        return jsonArray;
    }

    /**
     * Reads a per-core file, built from a decoded prefix, the core index and a decoded suffix,
     * takes its leading digits, and keeps the largest. If no core yields a value, it reads a
     * decoded file through parseValueFromStream and multiplies by 1000. For example, 1804 becomes
     * 1,804,000.
     */
    public static int getMaxCpuFreq() {
        int coreMaxFreqs = -1;
        int maxCpuFreq = -1;

        try {
            // getCpuCoreCount is re-evaluated on every iteration, so the directory is listed again
            // for each core.
            for (int i = 0; i < getCpuCoreCount(); ++i) {
                String filename = decode("").intern() + i + decode("").intern();
                File cpuInfoMaxFreqFile = new File(filename);
                if (cpuInfoMaxFreqFile.exists()) {
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                    try {
                        stream.read(buffer);

                        int endIndex = 0;
                        while (buffer[endIndex] >= '0' && buffer[endIndex] <= '9'
                                && endIndex < buffer.length) {
                            endIndex++;
                        }
                        // If the file starts with no digit, str is empty and parseInt throws. The
                        // inner catch skips that core and keeps scanning.
                        String str = new String(buffer, 0, endIndex);
                        Integer freqBound = Integer.parseInt(str);
                        if (freqBound > coreMaxFreqs) {
                            coreMaxFreqs = freqBound;
                        }
                    } catch (Throwable e) {
                    } finally {
                        stream.close();
                    }
                }
            }

            if (coreMaxFreqs == -1) {
                FileInputStream is;
                is = new FileInputStream(decode("").intern());
                try {
                    int freq = parseValueFromStream(decode("").intern(), is) * 1000;
                    // When the fallback parse fails, freq is -1000, which is at most coreMaxFreqs
                    // (-1), so the result stays -1.
                    maxCpuFreq = freq <= coreMaxFreqs ? coreMaxFreqs : freq;
                } finally {
                    is.close();
                }
            } else {
                maxCpuFreq = coreMaxFreqs;
            }
        } catch (Throwable e) {
        }
        return maxCpuFreq;
    }

    /**
     * Builds a flat JSON object with the app info array, package name, app key, a constant 0,
     * fields from the device id info, a nested object of six ObjectUtils.lookupText values,
     * states, registration flags, the id source, SDK version, serial, unique id and OS version. It
     * returns null if a JSONException occurs.
     */
    public static String getDeviceInfoJson(Context ctx) {
        String infoJson = null;
        try {
            cn.jiguang.deviceid.DeviceInfo info = cn.jiguang.deviceid.DeviceInfo.get(ctx);

            JSONObject json = new JSONObject();
            json.put(decode("").intern(), getAppInfoArray(ctx));
            json.put(decode("").intern(), ctx.getPackageName());
            json.put(decode("").intern(), AppIdentity.getAppKey(ctx));
            json.put(decode("").intern(), 0);

            json.put(decode("").intern(), info.imei);
            json.put(decode("").intern(), info.imsi);
            json.put(decode("").intern(), info.macAddress);
            json.put(decode("").intern(), info.androidId);
            json.put(decode("").intern(), info.deviceBrand);
            json.put(decode("").intern(), info.deviceModel);

            JSONObject jsonCarrier = new JSONObject();
            jsonCarrier.put(decode("").intern(), ObjectUtils.lookupText(0));
            jsonCarrier.put(decode("").intern(), ObjectUtils.lookupText(1));
            jsonCarrier.put(decode("").intern(), ObjectUtils.lookupText(2));
            jsonCarrier.put(decode("").intern(), ObjectUtils.lookupText(3));
            jsonCarrier.put(decode("").intern(), ObjectUtils.lookupText(4));
            jsonCarrier.put(decode("").intern(), ObjectUtils.lookupText(5));
            json.put(decode("").intern(), jsonCarrier);

            json.put(decode("").intern(), info.chargingState);
            json.put(decode("").intern(), info.networkState);
            // The flags are widened to long before they are put into the JSON.
            json.put(decode("").intern(), (long) ActionDispatcher.getInstance().getRegFlags());
            json.put(decode("").intern(), DeviceId.idSource);
            json.put(decode("").intern(), DataReporter.getSdkVersion(ctx));
            json.put(decode("").intern(), info.serialNumber);
            json.put(decode("").intern(), DeviceUtils.getUniqueId(ctx, ""));
            json.put(decode("").intern(), info.osVersion);

            infoJson = json.toString();
        } catch (JSONException e) {
        }

        return infoJson;
    }

    /**
     * Reads a decoded file line by line. Every matching hardware line adds the trimmed text after
     * its separator, and the last non-empty serial line wins. cachedHardware is overwritten even
     * after a failure, possibly with an empty string, while cachedSerial keeps its previous value.
     */
    private static void readCpuInfo() {
        final String cpuInfoFile = decode("").intern();
        String hardwareName = decode("").intern();
        String serialName = decode("").intern();
        StringBuffer hBuffer = new StringBuffer();
        try {
            File file = new File(cpuInfoFile);
            if (file.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(new File(cpuInfoFile)));
                String line = null;
                String hardware = null;
                String serial = null;
                while ((line = reader.readLine()) != null) {
                    if (line.contains(hardwareName)) {
                        int hcolon = line.indexOf(decode("").intern());
                        // The separator must be present and not be the last character, or the line
                        // adds nothing.
                        if (hcolon >= 0 && hcolon < line.length() - 1) {
                            hardware = line.substring(hcolon + 1).trim();
                        }
                        // The check is by substring, so a value already contained in the buffer is
                        // skipped. Distinct values are concatenated with no separator.
                        if (hardware != null && !hBuffer.toString().contains(hardware)) {
                            hBuffer.append(hardware);
                        }
                    }

                    if (line.contains(serialName)) {
                        try {
                            // A missing separator gives indexOf -1, and substring(0) then takes
                            // the whole line.
                            int scolon = line.indexOf(decode("").intern());
                            serial = line.substring(scolon + 1).trim();
                            if (!TextUtils.isEmpty(serial)) {
                                cachedSerial = serial;
                            }
                        } catch (Throwable e) {
                        }
                    }
                }
                reader.close();
            }
        } catch (Throwable t) {
        }
        cachedHardware = hBuffer.toString();
    }

    /**
     * XORs each char with a constant chosen by its index mod 4, where the cast keeps only the low
     * 16 bits, and complements every fourth char. XOR and ~ are self-inverse, so applying decode
     * twice returns the input.
     */
    private static String decode(String str) {
        StringBuilder encrypt = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
            case 0:
                encrypt.append((char) (charArray[i] ^ 0x38276));
                break;
            case 1:
                encrypt.append((char) (charArray[i] ^ 0x583789c7));
                break;
            case 2:
                encrypt.append((char) (charArray[i] ^ 0xd931e505));
                break;
            default:
                encrypt.append((char) ~charArray[i]);
            }
        }
        return encrypt.toString();
    }
}
