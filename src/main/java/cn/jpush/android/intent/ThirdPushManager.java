/*
 * Keeps a lazily created singleton that loads the third-party push platform implementations once,
 * by class name, and routes token and registration traffic between them and the rest of the SDK.
 * Every public entry point except getRegId, sendTokenToCore, handleTokenAction, dispatchAction and
 * clearRegistrations calls initPlatforms first, and most return early when SdkInfo reports the SDK
 * disabled. A token either comes straight from a platform's getToken or arrives later through
 * handleTokenAction, then goes through handleToken, needsUpload and persistRegId, which keep two
 * per-ROM-type entries (an upload flag and the RegID) in step. Actions from dispatchAction run one
 * at a time on a single background thread.
 */
package cn.jpush.android.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.api.JCoreManager;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JThirdPlatFormInterface;
import cn.jpush.android.cache2.Key;
import cn.jpush.android.cache2.Sp;
import cn.jpush.android.config.SdkInfo;
import cn.jpush.android.channel.NotificationChannels;
import cn.jpush.android.channel.NotificationCompat;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.service.PushReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manages the third-party push platforms.
 */
public class ThirdPushManager {

    /**
     * Created on the first getInstance call; the second null check inside the lock stops two
     * racing threads from each building one.
     */
    private static ThirdPushManager instance;
    /**
     * A single-thread executor, so tasks from dispatchAction run one after another in the order
     * they were submitted, off the caller's thread.
     */
    private ExecutorService executor = null;

    /**
     * Holds only platforms whose class loaded, whose instance implements JThirdPlatFormInterface
     * and whose isSupport returned true; it stays empty until initPlatforms has run.
     */
    private List<JThirdPlatFormInterface> platforms;
    /**
     * Each entry pairs a class name to try loading with the ROM type byte whose keys are reset if
     * that class can't be used; as a HashMap it gives no fixed loading order.
     */
    private static Map<String, Byte> clsRomTypes = new HashMap<String, Byte>(); // class name to ROM type mapping
    /**
     * Guards only the creation of the singleton; initPlatforms locks on the instance itself.
     */
    private static final Object lock = new Object();
    /**
     * Set only after loadPlatforms returns, so a call that exits early on a null context leaves it
     * false and a later call tries again.
     */
    private boolean initialized;

    static {
        // The ROM type values here (3, 1, 2, 8, 4, 5) are the same bytes that getRomTypes ORs
        // together and tests against 8 and 2.
        clsRomTypes.put(decode("").intern(), (byte) 3);
        clsRomTypes.put(decode("").intern(), (byte) 1);
        clsRomTypes.put(decode("").intern(), (byte) 2);
        clsRomTypes.put(decode("").intern(), (byte) 8);
        clsRomTypes.put(decode("").intern(), (byte) 4);
        clsRomTypes.put(decode("").intern(), (byte) 5);
    }

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private ThirdPushManager() {
        this.executor = Executors.newSingleThreadExecutor();
        if (this.platforms == null) {
            this.platforms = new ArrayList<JThirdPlatFormInterface>();
        }
    }

    /**
     * Takes the lock only while instance is still null; after that each call just returns the
     * stored object.
     */
    public static ThirdPushManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ThirdPushManager();
                }
            }
        }

        return instance;
    }

    /**
     * Decodes an encoded string constant
     */
    private static String decode(String s) {
        // Builds the result one char at a time: positions 0, 1 and 2 of every group of four are
        // XORed with their own constant, position 3 is bitwise complemented, and the char cast
        // keeps only the low 16 bits.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x34403));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x581d2c63));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x1d77c548));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Clear token if platform has this requirement
     */
    private void clearToken(Context context, JThirdPlatFormInterface jtpfi) {
        // Resets both entries for the platform's ROM type only when the platform reports that it
        // needs its token cleared.
        if (jtpfi != null && jtpfi.isNeedClearToken(context)) {
            byte type = jtpfi.getRomType(context);
            Sp.set(context, Key.ThirdPush_RegUpload(type).set(false));
            Sp.set(context, Key.ThirdPush_RegID(type).set(null));
        }
    }

    /**
     * Request token from push platform
     */
    private void requestToken(Context context, JThirdPlatFormInterface jtpfi, String action) {
        String tag = decode("").intern();
        Logger.d(tag, decode("").intern() + action);
        // A non-empty token is handled right away; an empty or null one makes the method ask for
        // it by broadcast instead.
        String token = jtpfi.getToken(context);
        if (!TextUtils.isEmpty(token)) {
            // Token already exists, handle it directly
            handleToken(context, jtpfi.getRomType(context), token);
        } else {
            // Token unavailable, ask for it via broadcast
            try {
                // An explicit intent aimed at PushReceiver and limited to this app's package, so
                // only that receiver gets the request; the ROM type rides along as a byte extra.
                Intent intent = new Intent(context, PushReceiver.class);
                intent.setAction(action);
                Bundle bundle = new Bundle();
                bundle.putString(decode("").intern(), decode("").intern());
                bundle.putByte(decode("").intern(), jtpfi.getRomType(context));
                intent.putExtras(bundle);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            } catch (Throwable e) {
                // Any failure building or sending the broadcast is only logged, so the caller's
                // loop over platforms goes on.
                Logger.ww(tag, decode("").intern() + action + decode("").intern() + e);
            }
        }

    }

    /**
     * Handles a RegID received for a ROM type
     */
    private void handleToken(Context context, byte romType, String regId) {
        Logger.ii(decode("").intern(), decode("").intern() + regId + decode("").intern() + romType);

        //===== init platform first =====
        initPlatforms(context);


        // Only platforms whose getRomType equals romType are touched; if none matches, the RegID
        // is dropped after logging.
        for (JThirdPlatFormInterface jtpfi : this.platforms) {
            if (jtpfi.getRomType(context) == romType) {
                // Runs before needsUpload: when clearToken resets the upload flag to false,
                // needsUpload then returns true and the RegID is stored again even if it hasn't
                // changed.
                clearToken(context, jtpfi);
                if (needsUpload(context, romType, regId)) {
                    persistRegId(context, romType, regId);
                }
            }
        }
    }

    /**
     * Determine if regID needs to be uploaded (if regid changes it should be re-uploaded)
     */
    private boolean needsUpload(Context context, int romType, String regId) {
        // Returns true when the upload flag is false, or when it is true but the stored RegID
        // differs; for example, flag true with stored "a" and new "a" returns false, while new "b"
        // returns true.
        boolean uploaded = Sp.get(context, Key.ThirdPush_RegUpload((byte) romType));
        String tag = decode("").intern();
        String reportLog = "";
        if (!uploaded) {
            reportLog = decode("").intern();
            Logger.ii(tag, reportLog);
            return true;
        } else if (TextUtils.equals((String) Sp.get(context, Key.ThirdPush_RegID((byte) romType)), regId)) {
            reportLog = decode("").intern();
            Logger.ii(tag, reportLog);
        } else {
            reportLog = decode("").intern();
            Logger.ii(tag, reportLog);
            return true;
        }
        return false;
    }

    /**
     * Persist the regID
     */
    private void persistRegId(Context context, byte romType, String regId) {
        Logger.d(decode("").intern(), decode("").intern() + romType + decode("").intern() + regId);
        // The flag goes back to false whenever a RegID is written, so the new value counts as not
        // uploaded; a null regId clears the stored one the same way.
        Sp.set(context, Key.ThirdPush_RegUpload(romType).set(false));
        Sp.set(context, Key.ThirdPush_RegID(romType).set(regId));
        // The same ROM type and RegID, null included, are then passed to ThirdPushRegistry.
        ThirdPushRegistry.getInstance().register(context, romType, regId);
    }

    /**
     * Dynamically load the third-party platform implementations
     */
    private void loadPlatforms(Context context) {
        // For each mapped class name, tries to load it through the context's class loader and
        // build it with its no-argument constructor.
        for (Map.Entry<String, Byte> platfrom : clsRomTypes.entrySet()) {
            try {
                Class<?> c = context.getClassLoader().loadClass(platfrom.getKey());
                if (c != null) {
                    Object o = c.newInstance();
                    // Objects that aren't JThirdPlatFormInterface are skipped without resetting
                    // their keys.
                    if (o != null && o instanceof JThirdPlatFormInterface) {
                        //init platform
                        ((JThirdPlatFormInterface) o).init(context);
                        // init runs before isSupport, so a platform can prepare itself before
                        // deciding whether this device is supported; unsupported ones get their
                        // RegID and upload flag reset.
                        if (((JThirdPlatFormInterface) o).isSupport(context)) {
                            platforms.add((JThirdPlatFormInterface) o);
                        } else {
                            Sp.set(context, Key.ThirdPush_RegID((byte) platfrom.getValue()).set(null));
                            Sp.set(context, Key.ThirdPush_RegUpload((byte) platfrom.getValue()).set(false));
                        }
                    }
                }

            } catch (final Throwable t) {
                // Any failure, from a missing class to an exception inside init or isSupport,
                // resets both entries for that mapped ROM type and moves on to the next class.
                Sp.set(context, Key.ThirdPush_RegID((byte) platfrom.getValue()).set(null));
                Sp.set(context, Key.ThirdPush_RegUpload((byte) platfrom.getValue()).set(false));
                // Only for a RuntimeException whose message contains the given text, and only in
                // debug mode, is the error thrown again, wrapped, on a new thread where nothing
                // catches it.
                if (t instanceof RuntimeException && t.getMessage() != null && t.getMessage().contains(decode("").intern())) {
                    if (JCoreManager.getDebugMode()) {
                        new Thread(new Runnable() {
                            private static String decode(String s) {
                                StringBuilder builder = new StringBuilder();
                                char[] cs = s.toCharArray();
                                for (int i = 0; i < cs.length; i++) {
                                    switch (i % 4) {
                                        case 0:
                                            builder.append((char) (cs[i] ^ 0x44c71));
                                            break;
                                        case 1:
                                            builder.append((char) (cs[i] ^ 0x587e8e0e));
                                            break;
                                        case 2:
                                            builder.append((char) (cs[i] ^ 0xb75033c1));
                                            break;
                                        default:
                                            builder.append((char) ~cs[i]);
                                            break;
                                    }
                                }
                                return builder.toString();
                            }

                            @Override
                            public void run() {
                                throw new RuntimeException(t);
                            }
                        }).start();
                    }
                }
                Logger.w(decode("").intern(), decode("").intern() + t.getMessage());
            }
        }

        //Create channel for Android O+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !platforms.isEmpty()) {
            // Notification channels are set up only on Android O and later, and only when at least
            // one platform was loaded.
            NotificationChannels.initChannels(context);
        }
    }

    public synchronized void initPlatforms(Context context) {
        // Synchronized on the instance, so concurrent callers wait and the platforms list is
        // filled only once.
        if (initialized) {
            return;
        }
        if (context == null) {
            return;
        }
        try {
            // Calls a static method that takes a Context on a class found by name through
            // reflection; if the class or method is missing or the call throws, the failure is
            // ignored and loading goes on.
            Class<?> cls = Class.forName(decode("").intern());
            cls.getDeclaredMethod(decode("").intern(), Context.class).invoke(null, context);
        } catch (Throwable throwable) {
        }
        loadPlatforms(context);

        initialized = true;
    }

    public void reportRegId(Context context, byte romType, String regId) {
        // Nothing is sent while the SDK is disabled; a null context falls back to
        // JPushConstants.mApplicationContext, and if that is null too the RegID is logged as an
        // error and dropped.
        if (!SdkInfo.isEnabled()) {
            return;
        }
        if (context == null) {
            context = JPushConstants.mApplicationContext;
        }
        String tag = decode("").intern();
        if (context == null) {
            Logger.e(tag, decode("").intern());
            return;
        }

        Logger.ii(tag, decode("").intern() + regId);

        //===== init platforms first =====
        initPlatforms(context);


        // The RegID and ROM type travel in a Bundle to JCoreHelper.runActionWithService; regId is
        // not checked for null or empty here.
        Bundle bundle = new Bundle();
        bundle.putString(decode("").intern(), regId);
        bundle.putByte(decode("").intern(), romType);
        JCoreHelper.runActionWithService(context, decode("").intern(), decode("").intern(), bundle);

    }

    public void sendTokenToCore(Context context, int romType, String token) {
        String tag = decode("").intern();
        try {
            Logger.dd(tag, decode("").intern() + romType + decode("").intern() + token);

            // Unlike the other bundles here, the ROM type is stored with putInt, so whatever reads
            // it must use getInt.
            Bundle bundle = new Bundle();
            bundle.putInt(decode("").intern(), romType);
            bundle.putString(decode("").intern(), token);
            // Any failure while logging or broadcasting is caught and logged, so callers never see
            // an exception.
            NotificationCompat.sendMessageBroadcastWithExtras(context, 10000, 0, "", bundle);
        } catch (Throwable e) {
            Logger.ww(tag, decode("").intern() + e.getMessage());
        }
    }

    /**
     * Handle token-related actions
     */
    public void handleTokenAction(Context context, Bundle bundle) {
        // Same context fallback as reportRegId; a missing bundle is logged and ignored.
        if (context == null) {
            context = JPushConstants.mApplicationContext;
        }
        String tag = decode("").intern();
        if (context == null) {
            Logger.e(tag, decode("").intern());
            return;
        }

        if (bundle == null) {
            Logger.ww(tag, decode("").intern());
            return;
        }

        // A missing ROM type reads as 0, which matches no loaded platform, so handleToken then
        // stores nothing.
        handleToken(context, bundle.getByte(decode("").intern(), (byte) 0), bundle.getString(decode("").intern()));
    }

    public void dispatchAction(final Context context, final String action, final Bundle bundle) {
        String tag = decode("").intern();
        try {
            Logger.dd(tag, decode("").intern() + action + decode("").intern() + bundle + decode("").intern() + SdkInfo.isEnabled());

            // The enabled check runs on the caller's thread, so no task is queued while the SDK is
            // disabled.
            if (!SdkInfo.isEnabled()) {
                return;
            }

            // The anonymous Runnable captures context, action and bundle as final values and reads
            // them later on the executor thread.
            this.executor.execute(new Runnable() { // Use thread pool for callbacks
                private static String decode(String s) {
                    StringBuilder builder = new StringBuilder();
                    char[] cs = s.toCharArray();
                    for (int i = 0; i < cs.length; i++) {
                        switch (i % 4) {
                            case 0:
                                builder.append((char) (cs[i] ^ 0x43af7));
                                break;
                            case 1:
                                builder.append((char) (cs[i] ^ 0x58731e46));
                                break;
                            case 2:
                                builder.append((char) (cs[i] ^ 0x87426bb1));
                                break;
                            default:
                                builder.append((char) ~cs[i]);
                                break;
                        }
                    }
                    return builder.toString();
                }

                @Override
                public void run() {
                    try {
                        // Compares the action against four values in turn; the third branch does
                        // nothing, and an unknown, null or empty action is ignored.
                        if (!TextUtils.isEmpty(action)) {
                            if (action.equals(decode("").intern())) {
                                PushCommand command = parseBundle(bundle);
                                if (command != null) {
                                    ActivityLauncher.dispatch(context, command.action, command.token, command.msgId, command.romType, false);
                                }
                            } else if (action.equals(decode("").intern())) {
                                PushCommand command = parseBundle(bundle);
                                if (command != null) {
                                    // The first two branches differ only in the final flag passed
                                    // to ActivityLauncher.dispatch, false for the first and true
                                    // for the second.
                                    ActivityLauncher.dispatch(context, command.action, command.token, command.msgId, command.romType, true);
                                }
                            } else if (action.equals(decode("").intern())) {

                            } else if (action.equals(decode("").intern())) {
                                if (bundle != null) {
                                    String regid = bundle.getString(decode("").intern());
                                    // A missing ROM type defaults to -1; reportRegId does not
                                    // check this value.
                                    byte romType = bundle.getByte(decode("").intern(), (byte) -1);

                                    reportRegId(context, romType, regid);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        Logger.ww(decode("").intern(), decode("").intern() + e.getMessage());
                    }
                }
            });
        } catch (Throwable e) {
            Logger.ww(tag, decode("").intern() + e.getMessage());
        }
    }

    /**
     * Parse data from bundle
     */
    private PushCommand parseBundle(Bundle bundle) {
        // Returns null for a null bundle, which makes the dispatch branches skip the launch; a
        // missing msgId reads as 0 and a missing ROM type as -1.
        PushCommand command = null;
        if (bundle != null) {
            command = new PushCommand();
            command.action = bundle.getString(decode("").intern());
            command.token = bundle.getString(decode("").intern());
            command.msgId = bundle.getInt(decode("").intern(), 0);
            command.romType = bundle.getByte(decode("").intern(), (byte) -1);
        }
        Logger.d(decode("").intern(), decode("").intern() + command);
        return command;
    }

    /**
     * Register with every loaded platform
     */
    public void register(Context context) {
        if (!SdkInfo.isEnabled()) {
            return;
        }
        //===== init platforms first =====
        initPlatforms(context);

        String tag = decode("").intern();
        // When push is stopped for the application context, no platform is registered and only a
        // debug line is logged.
        if (!JPushInterface.isPushStopped(context.getApplicationContext())) {
            for (JThirdPlatFormInterface jtpfi : this.platforms) {
                try {
                    // Each platform's register is wrapped on its own, so one failing platform
                    // doesn't stop the others.
                    jtpfi.register(context);
                } catch (Throwable e) {
                    Logger.ww(tag, decode("").intern(), e);
                }

            }
        } else {
            Logger.d(tag, decode("").intern());
        }
    }

    /**
     * Report the token of the given ROM type, or register again when there is none
     */
    public void reRegisterByRomType(Context context, Bundle bundle) {
        if (!SdkInfo.isEnabled()) {
            String tag = decode("").intern();
            Logger.dd(tag, decode("").intern());
            return;
        }
        //===== init platforms first =====
        initPlatforms(context);

        String tag = decode("").intern();
        // Reading the ROM type from the bundle means a null bundle throws here; an absent key
        // gives -1.
        byte romType = bundle.getByte(decode("").intern(), (byte) -1);
        // Rejects -1 (absent) and 0 alike, since neither is a ROM type in the class map.
        if (romType <= 0) {
            Logger.w(tag, decode("").intern());
            return;
        }
        Logger.dd(tag, decode("").intern() + romType);

        // A matching platform with a token reports it at once through reportRegId; one without a
        // token is asked to register again.
        for (JThirdPlatFormInterface jtpfi : this.platforms) {
            if (jtpfi.getRomType(context) == romType) {
                String regId = jtpfi.getToken(context);
                if (!TextUtils.isEmpty(regId)) {
                    reportRegId(context, romType, regId);
                } else {
                    jtpfi.register(context);
                }
            }

        }
    }

    /**
     * Resume push
     */
    public void resumePush(Context context) {
        if (!SdkInfo.isEnabled()) {
            return;
        }
        //===== init platforms first =====
        initPlatforms(context);
        // No per-platform try block, so an exception from one platform's resumePush stops the loop
        // and reaches the caller.
        for (JThirdPlatFormInterface jtpfi : this.platforms) {
            jtpfi.resumePush(context);
        }
    }

    /**
     * Stop push
     */
    public void stopPush(Context context) {
        if (!SdkInfo.isEnabled()) {
            return;
        }
        //===== init platforms first =====
        initPlatforms(context);
        // As in resumePush, an exception from one platform's stopPush ends the loop for the rest.
        for (JThirdPlatFormInterface jtpfi : this.platforms) {
            jtpfi.stopPush(context);
        }
    }

    /**
     * Combines the ROM types of the loaded platforms with their registration state flags
     */
    public byte getRomTypes(Context context) {
        if (!SdkInfo.isEnabled()) {
            return 0;
        }

        //===== init platforms first =====
        initPlatforms(context);
        // Starts at 0, so with no loaded platforms, or while the SDK is disabled, the result is 0.
        byte types = 0;
        for (JThirdPlatFormInterface jtpfi : this.platforms) {
            byte romType = jtpfi.getRomType(context);
            // The ROM type bits are ORed first, then flag bits are added from the stored upload
            // flag and RegID.
            types |= romType;
            String regId = Sp.get(context, Key.ThirdPush_RegID(romType));
            boolean regUpload = Sp.get(context, Key.ThirdPush_RegUpload(romType));
            // For type 8 the 32 bit means uploaded with a RegID; for example, uploaded with RegID
            // "x" gives 8 | 32 = 40.
            if (jtpfi.getRomType(context) == 8) {
                types |= 8;
                if (regUpload && !TextUtils.isEmpty(regId)) {
                    types |= 32;
                }
            } else {
                // Any other type gets 64 when it is type 2 and 128 when not uploaded or without a
                // RegID; for example, type 2 uploaded with a RegID gives 2 | 64 = 66.
                if (jtpfi.getRomType(context) == 2) {
                    types |= 64;
                }
                if (!regUpload || TextUtils.isEmpty(regId)) {
                    types |= 128;
                }
            }
        }
        Logger.d(decode("").intern(), decode("").intern() + types);
        // The compound OR narrows back to byte, so a result with the 128 bit is negative; type 1
        // not uploaded gives 1 | 128 = 129, stored as -127.
        return types;
    }

    /**
     * Returns the stored RegID of the first platform whose ROM type is not 8
     */
    public String getRegId(Context context) {
        if (!SdkInfo.isEnabled()) {
            return null;
        }

        // Doesn't call initPlatforms, so it returns null until some other method has loaded the
        // platforms; list order decides which platform is first.
        for (JThirdPlatFormInterface jtpfi : this.platforms) {
            if (jtpfi.getRomType(context) != 8) {
                return Sp.get(context, Key.ThirdPush_RegID((byte) jtpfi.getRomType(context)));
            }
        }
        return null;
    }

    /**
     * Clear registrations
     */
    public void clearRegistrations(Context context) {
        try {
            // With no platforms loaded, both entries are reset for every ROM type in the class
            // map; otherwise each loaded platform goes through persistRegId with null, which also
            // passes null on to ThirdPushRegistry.
            if (platforms == null || platforms.isEmpty()) {
                if (clsRomTypes != null) {
                    for (byte romType : clsRomTypes.values()) {
                        Sp.set(context, Key.ThirdPush_RegUpload((byte) romType).set(false));
                        Sp.set(context, Key.ThirdPush_RegID((byte) romType).set(null));
                    }
                }
            } else {
                for (JThirdPlatFormInterface jtpfi : this.platforms) {
                    // Any exception during clearing is caught and ignored, so the caller always
                    // returns normally.
                    persistRegId(context, jtpfi.getRomType(context), null);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Request the token of every loaded platform
     */
    public void refreshRegistration(Context context) {
        if (!SdkInfo.isEnabled()) {
            return;
        }
        // Same disabled check and context fallback as reportRegId before platforms are loaded.
        if (context == null) {
            context = JPushConstants.mApplicationContext;
        }
        String tag = decode("").intern();
        if (context == null) {
            Logger.e(tag, decode("").intern());
            return;
        }

        initPlatforms(context);

        Logger.ii(tag, decode("").intern());
        for (JThirdPlatFormInterface jtpfi : this.platforms) {
            // Each loaded platform gets requestToken with the same action, so platforms that
            // already have a token go through handleToken right away and the others trigger a
            // broadcast.
            requestToken(context, jtpfi, decode("").intern());
        }
    }

    /**
     * Retry registration
     */
    public void retryRegistration(Context context) {
        // Unlike refreshRegistration, it skips the enabled check and the null-context fallback,
        // and passes a different action to requestToken.
        Logger.dd(decode("").intern(), decode("").intern());
        initPlatforms(context);
        for (JThirdPlatFormInterface jtpfi : this.platforms) {
            requestToken(context, jtpfi, decode("").intern());
        }
    }

    /**
     * Command data structure
     */
    class PushCommand {
        /**
         * Filled only by parseBundle from one dispatched bundle, then read field by field when
         * calling ActivityLauncher.dispatch.
         */
        String token;
        int msgId;
        String action;
        byte romType;

        private static String decode(String s) {
            StringBuilder builder = new StringBuilder();
            char[] cs = s.toCharArray();
            for (int i = 0; i < cs.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (cs[i] ^ 0x43abb));
                        break;
                    case 1:
                        builder.append((char) (cs[i] ^ 0x58731b01));
                        break;
                    case 2:
                        builder.append((char) (cs[i] ^ 0x8741fe70));
                        break;
                    default:
                        builder.append((char) ~cs[i]);
                        break;
                }
            }
            return builder.toString();
        }

        @Override
        public String toString() {
            // Joins the four fields with decoded labels for the log line in parseBundle; the ROM
            // type is printed as a number.
            return decode("").intern() + token + "" + decode("").intern() + msgId + decode("").intern() + action + "" + decode("").intern() + (int) romType + "";
        }
    }
}
