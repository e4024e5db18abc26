/*
 * Builds typed cache entries. Each CacheKey pairs a file name and a key inside that file with a
 * value of type T. That value starts as the default given to the constructor and can be replaced
 * through setValue. The static factories return a new instance on every call, so changing one
 * returned key never affects another. Some names are plain literals, or a fixed prefix joined to a
 * caller's argument; others come from decodeString, a private per-character transform, and are
 * then interned. Several factories also set the package-private clearable or encrypted flags,
 * which this class writes but never reads.
 */
package cn.jiguang.cache4;

public final class CacheKey<T> {

    /**
     * Mutable and not final. The shared-profile factories read it each time they run, so
     * reassigning it sends every key built afterwards to the new file name, while keys already
     * built keep the old one.
     */
    public static String sharedProfileName = "cn.jiguang.sdk.share.profile"; //共享Cache
    /**
     * Also mutable. The device id, migration, renamed-local and preferences factories read it at
     * call time, so all of them follow a reassignment together.
     */
    public static String preferencesFileName = "cn.jpush.preferences.v2"; //偏好设置Cache

    /**
     * False unless a factory sets it to true after construction. Nothing in this class reads it.
     */
    boolean clearable;
    /**
     * Like clearable, it is set only by factories after the constructor returns and is never read
     * here.
     */
    boolean encrypted;
    /**
     * Stored exactly as the factory passes it, with no null or emptiness check.
     */
    String fileName;
    /**
     * Also unchecked. createEncryptedEmptyStringEntryF and createZeroIntEntry store a caller's
     * string here unchanged, so a null argument stays null.
     */
    String key;
    /**
     * Holds the constructor default until setValue replaces it. Each factory call creates its own
     * instance, so no value is shared between calls.
     */
    T value;

    /**
     * A null default is the only thing rejected; an empty string, 0, -1 or false is accepted.
     * Because Java has no null of a primitive type, T is always a boxed or reference type here.
     */
    public CacheKey(String fileName, String key, T defValue) {
        this.fileName = fileName;
        this.key = key;
        if (defValue == null) {
            // The message text is run through decodeString and interned, in the same way as the
            // factory names below.
            throw new IllegalArgumentException(decodeString("\ucaf8\u5478\ub585\uff9e\ucae9\u5471\ub597\uffdf\ucaea\u547c\ub58f\uff8a\ucaf9\u543d\ub580\uff9e\ucaf2\u543d\ub58d\uff90\ucae8\u543d\ub581\uff9a\ucabc\u5473\ub596\uff93\ucaf0").intern());
        }
        value = defValue;
    }

    /**
     * Does not check for null, unlike the constructor. It returns the same instance, so a factory
     * result can be changed in one chain, e.g. packetSequence().setValue(5L).
     */
    public final CacheKey<T> setValue(T val) {
        this.value = val;
        return this;
    }

    /**
     * Pass defaults whose boxed type matches T. An int literal boxes to Integer and a long literal
     * such as -1L boxes to Long, so swapping them here or in a Long entry does not compile.
     */
    // Entries of the connection code (cn.jiguang.connect, dns, network), kept in one file.
    public static final String connectFileName = "cn.jiguang.connect";

    // Domains of the push servers (cn.jiguang.config.ServerConfig): the server's config overrides the
    // built-in ones.
    public static CacheKey<String> primaryKey() {
        // A new instance on each call, so calling setValue on the result never changes what the
        // next primaryKey() returns.
        return new CacheKey<String>(connectFileName, "primary_domain", "");
    }

    /**
     * Same file as primaryKey with a different key name, so the two values sit side by side in
     * connectFileName.
     */
    public static CacheKey<String> secondaryKey() {
        return new CacheKey<String>(connectFileName, "secondary_domain", "");
    }

    // The device id of cn.jiguang.deviceid.DeviceId: the made one, the one kept in a file, and its Base64 copy.
    public static CacheKey<String> createDeviceIdEntry() {
        // This entry and the next two differ only in key name. All three read preferencesFileName
        // at call time, so a reassignment of that field moves them together.
        return new CacheKey<String>(preferencesFileName, "device_id", "");
    }

    public static CacheKey<String> createFileDeviceIdEntry() {
        return new CacheKey<String>(preferencesFileName, "device_id_file", "");
    }

    public static CacheKey<String> createEncodedDeviceIdEntry() {
        return new CacheKey<String>(preferencesFileName, "device_id_encoded", "");
    }

    public static CacheKey<Long> packetSequence() {
        // Unlike most numeric entries here, the default is -1L rather than 0L. Code that treats
        // the default as "not yet set" therefore sees -1 until a sequence is stored.
        return new CacheKey<Long>(connectFileName, "packet_sequence", -1L);
    }

    public static CacheKey<Integer> loginErrorCode() {
        // This entry and registerStatusCode are both Integer entries in connectFileName, each
        // defaulting to 0 and told apart only by key name.
        return new CacheKey<Integer>(connectFileName, "login_error_code", 0);
    }

    public static CacheKey<Integer> registerStatusCode() {
        return new CacheKey<Integer>(connectFileName, "register_status_code", 0);
    }

    public static CacheKey<String> ruleKey(String name) {
        // The key is "rule_" followed by the name. A null name gives "rule_null" through Java
        // string concatenation, and ruleKey("enabled") gives exactly the file and key of
        // rulesEnabled, typed String instead of Boolean.
        return new CacheKey<String>(connectFileName, "rule_" + name, "");
    }

    public static CacheKey<Boolean> rulesEnabled() {
        // One of the few Boolean entries here whose default is true. Note its key name in
        // connection with ruleKey above.
        return new CacheKey<Boolean>(connectFileName, "rule_enabled", true);
    }

    public static CacheKey<String> dnsAddresses(String host) {
        // One key per host: dnsAddresses("h1") becomes "dns_addresses_h1". dnsTime uses the prefix
        // "dns_time_" for the same host, so the address and time entries of a host never share a
        // key.
        return new CacheKey<String>(connectFileName, "dns_addresses_" + host, "");
    }

    public static CacheKey<Long> dnsTime(String host) {
        // Default 0L. Paired with dnsAddresses by using the same host string as the suffix.
        return new CacheKey<Long>(connectFileName, "dns_time_" + host, 0L);
    }

    public static CacheKey<String> srvAddresses(String domain) {
        // Built the same way as dnsAddresses, per domain. A null domain yields
        // "srv_addresses_null".
        return new CacheKey<String>(connectFileName, "srv_addresses_" + domain, "");
    }

    public static CacheKey<Long> srvUpdateTime(String domain) {
        // Prefix "srv_time_" rather than "srv_addresses_", so srvAddresses(d) and srvUpdateTime(d)
        // are two separate keys for one domain d.
        return new CacheKey<Long>(connectFileName, "srv_time_" + domain, 0L);
    }

    public static CacheKey<Integer> ipStackType(String network) {
        // An Integer per network name, default 0. The network string is appended unchanged, so
        // names that differ only in case give distinct keys.
        return new CacheKey<Integer>(connectFileName, "ip_stack_" + network, 0);
    }

    // Entries of the report code (cn.jiguang.cache: tag groups and their upload addresses).
    public static final String reportFileName = "cn.jiguang.report";

    public static CacheKey<String> tagFactors() {
        // The report entries below all use reportFileName, a compile-time constant, so unlike the
        // two mutable file-name fields their file cannot be redirected at run time.
        return new CacheKey<String>(reportFileName, "tag_factors", "");
    }

    public static CacheKey<Long> tagConfigValidity() {
        // Default 3600000L, which equals 60 × 60 × 1000; createHourLongEntry uses the same
        // default.
        return new CacheKey<Long>(reportFileName, "tag_config_validity", 3600000L);
    }

    public static CacheKey<Long> tagConfigUpdateTime() {
        // Default 0L, as with lastRequestTime.
        return new CacheKey<Long>(reportFileName, "tag_config_update_time", 0L);
    }

    public static CacheKey<String> tagGroupConfig() {
        return new CacheKey<String>(reportFileName, "tag_group_config", "");
    }

    public static CacheKey<Long> lastRequestTime() {
        return new CacheKey<Long>(reportFileName, "last_request_time", 0L);
    }

    public static CacheKey<String> savedSet() {
        // Stored as a single String entry with an empty default; this class does not split or
        // parse it.
        return new CacheKey<String>(reportFileName, "report_urls", "");
    }

    // The keys that CacheStore moves between files when a file is first opened.
    public static CacheKey<String> migrationCheckKey() {
        // Lives in the preferences file, as the two renamed-local keys do, while the profile,
        // legacy, renamed-share and relocated keys use sharedProfileName.
        return new CacheKey<String>(preferencesFileName, "migration_check", "");
    }

    public static CacheKey<String> firstSharedProfileKey() {
        // Delegates instead of building its own key, so it returns the same file, key name,
        // default and clearable flag as createSharedProfileEntry.
        return createSharedProfileEntry();
    }

    public static CacheKey<Long> secondSharedProfileKey() {
        // Delegates to createSharedProfileLongEntry, so it carries a Long default of -1 and the
        // clearable flag.
        return createSharedProfileLongEntry();
    }

    public static CacheKey<Integer> thirdSharedProfileKey() {
        // Delegates to createSharedProfileIntEntry, so it carries an Integer default of -1 and the
        // clearable flag.
        return createSharedProfileIntEntry();
    }

    public static CacheKey<String> firstLegacyProfileKey() {
        // The legacy, renamed-share and relocated keys below are all plain String entries in
        // sharedProfileName, with no flags set.
        return new CacheKey<String>(sharedProfileName, "legacy_profile_1", "");
    }

    public static CacheKey<String> secondLegacyProfileKey() {
        return new CacheKey<String>(sharedProfileName, "legacy_profile_2", "");
    }

    public static CacheKey<String> firstRenamedShareKey() {
        return new CacheKey<String>(sharedProfileName, "renamed_share_1", "");
    }

    public static CacheKey<String> secondRenamedShareKey() {
        return new CacheKey<String>(sharedProfileName, "renamed_share_2", "");
    }

    public static CacheKey<String> thirdRenamedShareKey() {
        return new CacheKey<String>(sharedProfileName, "renamed_share_3", "");
    }

    public static CacheKey<String> firstRelocatedKey() {
        return new CacheKey<String>(sharedProfileName, "relocated_1", "");
    }

    public static CacheKey<String> secondRelocatedKey() {
        return new CacheKey<String>(sharedProfileName, "relocated_2", "");
    }

    public static CacheKey<String> firstRenamedLocalKey() {
        // Both renamed-local entries use preferencesFileName rather than sharedProfileName.
        return new CacheKey<String>(preferencesFileName, "renamed_local_1", "");
    }

    public static CacheKey<String> secondRenamedLocalKey() {
        return new CacheKey<String>(preferencesFileName, "renamed_local_2", "");
    }

    public static CacheKey<Integer> createNegativeIntEntry() {
        // File and key names are decoded on each call. The file literal is the same as in
        // createClearableEmptyStringEntry, createPrefixedStringEntry, createTrueBooleanEntry and
        // createFalseBooleanPreferencesEntry, so all of these entries share one file.
        CacheKey<Integer> key = new CacheKey<Integer>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaec\u5468\ub590\uff97\ucab2\u547c\ub58d\uff9b\ucaee\u5472\ub58a\uff9b\ucab2\u5468\ub590\uff9a\ucaee\u5433\ub593\uff8d\ucaf3\u547b\ub58a\uff93\ucaf9").intern(), decodeString("\ucaf6\u546d\ub596\uff8c\ucaf4\u5442\ub591\uff9a\ucafb\u5474\ub590\uff8b\ucaf9\u546f\ub5bc\uff9c\ucaf3\u5479\ub586").intern(), -1);
        // The flag is set after construction; the constructor itself always leaves both flags
        // false.
        key.clearable = true;
        return key;
    }

    public static CacheKey<String> createPreferencesStringEntry() {
        // This entry and the next three are plain String entries in preferencesFileName that
        // differ only in their decoded key names; none of them sets a flag.
        CacheKey<String> key = new CacheKey<String>(preferencesFileName, decodeString("\ucaf8\u5478\ub595\uff96\ucaff\u5478\ub5bc\uff9c\ucaf3\u5473\ub585\uff96\ucafb\u5442\ub582\uff8f\ucaec\u5476\ub586\uff86").intern(), "");
        return key;
    }

    public static CacheKey<String> createPreferencesStringEntryC() {
        CacheKey<String> key = new CacheKey<String>(preferencesFileName, decodeString("\ucaf5\u5442\ub58d\uff9a\ucaeb").intern(), "");
        return key;
    }

    public static CacheKey<String> createPreferencesStringEntryD() {
        CacheKey<String> key = new CacheKey<String>(preferencesFileName, decodeString("\ucaec\u5468\ub590\uff97\ucac3\u5468\ub587\uff96\ucaf8").intern(), "");
        return key;
    }

    public static CacheKey<String> createPreferencesStringEntryE() {
        CacheKey<String> key = new CacheKey<String>(preferencesFileName, decodeString("\ucaf0\u547c\ub590\uff8b\ucac3\u547e\ub58c\uff91\ucaf2\u5478\ub580\uff8b\ucaf5\u5472\ub58d\uffa0\ucae8\u5464\ub593\uff9a").intern(), "");
        return key;
    }

    public static CacheKey<String> createEncryptedPreferencesStringEntry() {
        // The only preferences-file factory that sets encrypted.
        CacheKey<String> key = new CacheKey<String>(preferencesFileName, decodeString("\ucaef\u5474\ub590\uffa0\ucaee\u5478\ub593\uff90\ucaee\u5469\ub5bc\uff97\ucaf5\u546e\ub597\uff90\ucaee\u5464").intern(), "");
        key.encrypted = true;
        return key;
    }

    public static CacheKey<Long> createNegativeLongEntry() {
        // Uses the same file literal as createNegativeIntEntryH. The key names differ, so a Long
        // and an Integer sit side by side in that file.
        CacheKey<Long> key = new CacheKey<Long>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaec\u5468\ub590\uff97\ucab2\u546d\ub591\uff9a\ucafa\u5478\ub591\uff9a\ucaf2\u547e\ub586\uff8c\ucab2\u546b\ub5d1\uffd1\ucaee\u5474\ub587").intern(), decodeString("\ucaf2\u5478\ub59b\uff8b\ucac3\u546f\ub58a\uff9b").intern(), -1L);
        return key;
    }

    public static CacheKey<Integer> createNegativeIntEntryH() {
        CacheKey<Integer> key = new CacheKey<Integer>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaec\u5468\ub590\uff97\ucab2\u546d\ub591\uff9a\ucafa\u5478\ub591\uff9a\ucaf2\u547e\ub586\uff8c\ucab2\u546b\ub5d1\uffd1\ucaee\u5474\ub587").intern(), decodeString("\ucaef\u5478\ub592\uffa0\ucaf5\u5479").intern(), -1);
        return key;
    }

    public static CacheKey<String> createEncryptedEmptyStringEntry() {
        // This file literal recurs in createEncryptedEmptyStringEntryJ, createFalseBooleanEntry,
        // createZeroLongEntry and many factories below, so those entries all share one file.
        CacheKey<String> key = new CacheKey<String>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff9e\ucaf8\u5479\ub591\uff9a\ucaef\u546e").intern(), decodeString("\ucaf5\u546d\ub590\uffa0\ucaf5\u5473\ub5bc\uff93\ucafd\u546e\ub597\uffa0\ucafb\u5472\ub58c\uff9b\ucac3\u546e\ub58a\uff8c").intern(), "");
        key.encrypted = true;
        return key;
    }

    public static CacheKey<String> createEncryptedEmptyStringEntryJ() {
        // The key literal is that of createEncryptedEmptyStringEntry with four extra leading
        // characters. Because decodeString works in groups of four, the decoded key here ends with
        // the whole decoded key of that entry.
        CacheKey<String> key = new CacheKey<String>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff9e\ucaf8\u5479\ub591\uff9a\ucaef\u546e").intern(), decodeString("\ucaef\u546e\ub58f\uffa0\ucaf5\u546d\ub590\uffa0\ucaf5\u5473\ub5bc\uff93\ucafd\u546e\ub597\uffa0\ucafb\u5472\ub58c\uff9b\ucac3\u546e\ub58a\uff8c").intern(), "");
        key.encrypted = true;
        return key;
    }

    public static CacheKey<Boolean> createFalseBooleanEntry() {
        // Default false; in this shared file only the Boolean type tells it apart from the String
        // entries.
        CacheKey<Boolean> key = new CacheKey<Boolean>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff9e\ucaf8\u5479\ub591\uff9a\ucaef\u546e").intern(), decodeString("\ucae9\u5479\ub593\uffa0\ucaf8\u547c\ub597\uff9e\ucac3\u546f\ub586\uff8f\ucaf3\u546f\ub597").intern(), false);
        return key;
    }

    public static CacheKey<Long> createZeroLongEntry() {
        CacheKey<Long> key = new CacheKey<Long>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff9e\ucaf8\u5479\ub591\uff9a\ucaef\u546e").intern(), decodeString("\ucaef\u5474\ub590\uffa0\ucaf0\u547c\ub590\uff8b\ucac3\u5468\ub593\uff9b\ucafd\u5469\ub586").intern(), 0L);
        return key;
    }

    public static CacheKey<Long> createZeroLongEntryM() {
        // Both zero-Long entries in this file have default 0L and differ only in key name.
        CacheKey<Long> key = new CacheKey<Long>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff9e\ucaf8\u5479\ub591\uff9a\ucaef\u546e").intern(), decodeString("\ucaf0\u547c\ub590\uff8b\ucac3\u546e\ub58a\uff8c\ucac3\u546f\ub586\uff8f\ucaf3\u546f\ub597\uffa0\ucae8\u5474\ub58e\uff9a").intern(), 0L);
        return key;
    }

    public static CacheKey<String> createEncryptedEmptyStringEntryN() {
        // The first eight encoded characters of this key are also the start of the keys of the
        // next two entries and of createClearableEncryptedBooleanStringEntry, so their decoded
        // keys begin the same way.
        CacheKey<String> key = new CacheKey<String>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff9e\ucaf8\u5479\ub591\uff9a\ucaef\u546e").intern(), decodeString("\ucaf8\u5478\ub585\uff9e\ucae9\u5471\ub597\uffa0\ucaef\u5474\ub590\uffa0\ucaf5\u546d\ub590").intern(), "");
        key.encrypted = true;
        return key;
    }

    public static CacheKey<String> createEncryptedEmptyStringEntryO() {
        // The key literal of createEncryptedEmptyStringEntryP is this one plus four more
        // characters, so this decoded key is an exact prefix of that one.
        CacheKey<String> key = new CacheKey<String>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff9e\ucaf8\u5479\ub591\uff9a\ucaef\u546e").intern(), decodeString("\ucaf8\u5478\ub585\uff9e\ucae9\u5471\ub597\uffa0\ucaff\u5472\ub58d\uff91").intern(), "");
        key.encrypted = true;
        return key;
    }

    public static CacheKey<String> createEncryptedEmptyStringEntryP() {
        CacheKey<String> key = new CacheKey<String>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff9e\ucaf8\u5479\ub591\uff9a\ucaef\u546e").intern(), decodeString("\ucaf8\u5478\ub585\uff9e\ucae9\u5471\ub597\uffa0\ucaff\u5472\ub58d\uff91\ucac3\u546e\ub591\uff89").intern(), "");
        key.encrypted = true;
        return key;
    }

    public static CacheKey<String> createClearableEncryptedStringEntry() {
        // One of the entries here that sets both clearable and encrypted.
        CacheKey<String> key = new CacheKey<String>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff9e\ucaf8\u5479\ub591\uff9a\ucaef\u546e").intern(), decodeString("\ucae8\u547e\ub593\uffa0\ucaee\u5478\ub593\uff90\ucaee\u5469").intern(), "");
        key.clearable = true;
        key.encrypted = true;
        return key;
    }

    public static CacheKey<String> createNegativeStringEntryR() {
        // The file literal is used nowhere else in this class, so this entry is alone in its file.
        CacheKey<String> key = new CacheKey<String>(decodeString("\ucacc\u546f\ub586\uff99\ucaef\u545b\ub58a\uff93\ucaf9").intern(), decodeString("\ucaf7\u5478\ub59a").intern(), "");
        return key;
    }

    public static CacheKey<String> createClearableEmptyStringEntry() {
        CacheKey<String> key = new CacheKey<String>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaec\u5468\ub590\uff97\ucab2\u547c\ub58d\uff9b\ucaee\u5472\ub58a\uff9b\ucab2\u5468\ub590\uff9a\ucaee\u5433\ub593\uff8d\ucaf3\u547b\ub58a\uff93\ucaf9").intern(), decodeString("\ucaf8\u5478\ub595\uff9c\ucaf5\u5478\ub5bc\uff96\ucaf8\u5442\ub584\uff9a\ucaf2\u5478\ub591\uff9e\ucae8\u5478\ub587").intern(), "");
        key.clearable = true;
        return key;
    }

    public static CacheKey<String> createPrefixedStringEntry(String prefix) {
        // The caller's argument is appended after a decoded literal. A null argument appends
        // "null" through StringBuilder.append(String), and different arguments give different keys
        // in the shared file.
        String s = new StringBuilder(decodeString("\ucaef\u5479\ub588\uffa0\ucaea\u5478\ub591\uff8c\ucaf5\u5472\ub58d\uffa0").intern()).append(prefix).toString();
        CacheKey<String> key = new CacheKey<String>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaec\u5468\ub590\uff97\ucab2\u547c\ub58d\uff9b\ucaee\u5472\ub58a\uff9b\ucab2\u5468\ub590\uff9a\ucaee\u5433\ub593\uff8d\ucaf3\u547b\ub58a\uff93\ucaf9").intern(), s, "");
        return key;
    }

    public static CacheKey<String> createClearableEncryptedBooleanStringEntry(boolean val) {
        // Sets both flags on a fixed decoded key.
        CacheKey<String> key = new CacheKey<String>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff9e\ucaf8\u5479\ub591\uff9a\ucaef\u546e").intern(), decodeString("\ucaf8\u5478\ub585\uff9e\ucae9\u5471\ub597\uffa0\ucaf4\u5469\ub597\uff8f\ucaef\u5442\ub591\uff9a\ucaec\u5472\ub591\uff8b").intern(), "");
        key.clearable = true;
        key.encrypted = true;
        return key;
    }

    public static CacheKey<Boolean> createTrueBooleanEntry() {
        // Default true, stored in the same file as createFalseBooleanPreferencesEntry, which
        // defaults to false.
        CacheKey<Boolean> key = new CacheKey<Boolean>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaec\u5468\ub590\uff97\ucab2\u547c\ub58d\uff9b\ucaee\u5472\ub58a\uff9b\ucab2\u5468\ub590\uff9a\ucaee\u5433\ub593\uff8d\ucaf3\u547b\ub58a\uff93\ucaf9").intern(), decodeString("\ucae9\u546d\ub58f\uff90\ucafd\u5479\ub5bc\uff9c\ucaee\u547c\ub590\uff97").intern(), true);
        return key;
    }

    public static CacheKey<String> createEncryptedPrefixedStringEntry(String prefix) {
        // A decoded literal followed by the caller's text, marked encrypted. Null input behaves as
        // in createPrefixedStringEntry.
        String s = new StringBuilder(decodeString("\ucaf8\u5473\ub590\uffa0").intern()).append(prefix).toString();
        CacheKey<String> key = new CacheKey<String>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff9e\ucaf8\u5479\ub591\uff9a\ucaef\u546e").intern(), s, "");
        key.encrypted = true;
        return key;
    }

    public static CacheKey<String> createEncryptedBooleanStringEntry(boolean val) {
        // The key is a decoded base plus one of two decoded suffixes chosen by val. The two suffix
        // literals differ in one character, and decodeString maps different characters at the same
        // position to different results, so true and false always give two separate keys.
        String s = new StringBuilder(decodeString("\ucaf0\u547c\ub590\uff8b\ucac3\u547a\ub58c\uff90\ucaf8\u5442\ub590\uff96\ucaef\u5442\ub582\uff9b\ucaf8\u546f\ub586\uff8c\ucaef").intern()).append(val ? decodeString("\ucac3\u544b\ub5d7").intern() : decodeString("\ucac3\u544b\ub5d5").intern()).toString();
        CacheKey<String> key = new CacheKey<String>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff9e\ucaf8\u5479\ub591\uff9a\ucaef\u546e").intern(), s, "");
        key.encrypted = true;
        return key;
    }

    public static CacheKey<Long> createZeroLongClearableEntry() {
        // Begins a file literal shared with createClearableEmptyStringEntryD,
        // createClearableEmptyStringEntryE, createClearableNegativeIntEntry,
        // createClearableNegativeLongEntry and createNegativeLongEntryH.
        CacheKey<Long> key = new CacheKey<Long>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff8a\ucaef\u5478\ub591\uffd1\ucaec\u546f\ub58c\uff99\ucaf5\u5471\ub586").intern(), decodeString("\ucaf7\u5478\ub59a\uffa0\ucae9\u5474\ub587").intern(), 0L);
        key.clearable = true;
        return key;
    }

    public static CacheKey<Long> createPrefixedZeroLongEntry(String prefix) {
        // A decoded literal plus the argument, with a Long default of 0L and neither flag set.
        String s = new StringBuilder(decodeString("\ucaf8\u5473\ub590\uffa0\ucaf0\u547c\ub590\uff8b\ucac3\u5468\ub593\uff9b\ucafd\u5469\ub586\uffa0").intern()).append(prefix).toString();
        CacheKey<Long> key = new CacheKey<Long>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff9e\ucaf8\u5479\ub591\uff9a\ucaef\u546e").intern(), s, 0L);
        return key;
    }

    public static CacheKey<String> createEncryptedBooleanStringEntryC(boolean val) {
        // Uses the same two suffix literals as createEncryptedBooleanStringEntry after a different
        // base, so the keys from the two methods stay apart.
        String s = new StringBuilder(decodeString("\ucaf0\u547c\ub590\uff8b\ucac3\u547a\ub58c\uff90\ucaf8\u5442\ub580\uff90\ucaf2\u5473").intern()).append(val ? decodeString("\ucac3\u544b\ub5d7").intern() : decodeString("\ucac3\u544b\ub5d5").intern()).toString();
        CacheKey<String> key = new CacheKey<String>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff9e\ucaf8\u5479\ub591\uff9a\ucaef\u546e").intern(), s, "");
        key.encrypted = true;
        return key;
    }

    public static CacheKey<String> createClearableEmptyStringEntryD() {
        // This key and those of createZeroLongClearableEntry and createClearableEmptyStringEntryE
        // share their first four encoded characters and differ after that.
        CacheKey<String> key = new CacheKey<String>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff8a\ucaef\u5478\ub591\uffd1\ucaec\u546f\ub58c\uff99\ucaf5\u5471\ub586").intern(), decodeString("\ucaf7\u5478\ub59a\uffa0\ucaee\u5474\ub587").intern(), "");
        key.clearable = true;
        return key;
    }

    public static CacheKey<String> createEncryptedPrefixedStringEntryD(String prefix) {
        // Same pattern as createEncryptedPrefixedStringEntry, with a different decoded prefix.
        String s = new StringBuilder(decodeString("\ucaef\u546f\ub595\uffa0").intern()).append(prefix).toString();
        CacheKey<String> key = new CacheKey<String>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff9e\ucaf8\u5479\ub591\uff9a\ucaef\u546e").intern(), s, "");
        key.encrypted = true;
        return key;
    }

    public static CacheKey<String> createClearableEncryptedBooleanEntryD(boolean val) {
        // val chooses between two complete key literals instead of appending a suffix. Both begin
        // with the same encoded characters, so the two decoded keys share that opening.
        String s = val ? decodeString("\ucaf8\u5478\ub585\uff9e\ucae9\u5471\ub597\uffa0\ucaf4\u5469\ub597\uff8f\ucaef\u5442\ub591\uff9a\ucaec\u5472\ub591\uff8b").intern() : decodeString("\ucaf8\u5478\ub585\uff9e\ucae9\u5471\ub597\uffa0\ucaf4\u5469\ub597\uff8f\ucac3\u546f\ub586\uff8f\ucaf3\u546f\ub597").intern();
        CacheKey<String> key = new CacheKey<String>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff9e\ucaf8\u5479\ub591\uff9a\ucaef\u546e").intern(), s, "");
        key.clearable = true;
        key.encrypted = true;
        return key;
    }

    public static CacheKey<String> createClearableEmptyStringEntryE() {
        CacheKey<String> key = new CacheKey<String>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff8a\ucaef\u5478\ub591\uffd1\ucaec\u546f\ub58c\uff99\ucaf5\u5471\ub586").intern(), decodeString("\ucaf7\u5478\ub59a\uffa0\ucaec\u546a\ub587").intern(), "");
        key.clearable = true;
        return key;
    }

    public static CacheKey<Long> createPrefixedZeroLongEntryE(String prefix) {
        // A decoded prefix plus the argument, with a Long default of 0L, in the same file as the
        // other prefixed entries.
        String s = new StringBuilder(decodeString("\ucaef\u546f\ub595\uffa0\ucaf0\u547c\ub590\uff8b\ucac3\u5468\ub593\uff9b\ucafd\u5469\ub586\uffa0").intern()).append(prefix).toString();
        CacheKey<Long> key = new CacheKey<Long>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff9e\ucaf8\u5479\ub591\uff9a\ucaef\u546e").intern(), s, 0L);
        return key;
    }

    public static CacheKey<Integer> createClearableNegativeIntEntry() {
        // Clearable Integer with default -1.
        CacheKey<Integer> key = new CacheKey<Integer>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff8a\ucaef\u5478\ub591\uffd1\ucaec\u546f\ub58c\uff99\ucaf5\u5471\ub586").intern(), decodeString("\ucaf5\u5479\ub580").intern(), -1);
        key.clearable = true;
        return key;
    }

    public static CacheKey<String> createEncryptedEmptyStringEntryF(String key) {
        // The file literal appears only here. The key is the caller's string, stored unchanged, so
        // a null argument stays null rather than becoming "null".
        CacheKey<String> key2 = new CacheKey<String>(decodeString("\ucad5\u546d\ub5aa\uff91\ucafa\u5472\ub590").intern(), key, "");
        key2.encrypted = true;
        return key2;
    }

    public static CacheKey<Long> createClearableNegativeLongEntry() {
        // Not clearable, although it shares its file with the clearable entries above it.
        CacheKey<Long> key = new CacheKey<Long>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff8a\ucaef\u5478\ub591\uffd1\ucaec\u546f\ub58c\uff99\ucaf5\u5471\ub586").intern(), decodeString("\ucaf0\u5472\ub584\uff96\ucaf2\u5442\ub58f\uff90\ucaff\u547c\ub58f\uffa0\ucae8\u5474\ub58e\uff9a").intern(), -1L);
        return key;
    }

    public static CacheKey<Integer> createZeroIntEntry(String key) {
        // Its own file literal, with the caller's key and an Integer default of 0. No flags are
        // set.
        CacheKey<Integer> key2 = new CacheKey<Integer>(decodeString("\ucaf2\u5478\ub597\uff96\ucaf2\u547b\ub58c").intern(), key, 0);
        return key2;
    }

    public static CacheKey<Long> createNegativeLongEntryH() {
        // A Long default of -1L in the same file as createClearableNegativeLongEntry.
        CacheKey<Long> key = new CacheKey<Long>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff8a\ucaef\u5478\ub591\uffd1\ucaec\u546f\ub58c\uff99\ucaf5\u5471\ub586").intern(), decodeString("\ucaf0\u5472\ub584\uff96\ucaf2\u5442\ub590\uff9a\ucaee\u546b\ub586\uff8d\ucac3\u5469\ub58a\uff92\ucaf9").intern(), -1L);
        return key;
    }

    public static CacheKey<String> createSharedProfileEntry() {
        // The key literal of createSharedProfileLongEntry starts with this whole literal, so that
        // decoded key begins with this one.
        CacheKey<String> key = new CacheKey<String>(sharedProfileName, decodeString("\ucaf7\u5478\ub59a\uffa0\ucaef\u5475\ub582\uff8d\ucaf9\u5442\ub593\uff8d\ucaf3\u547e\ub586\uff8c\ucaef\u5442\ub596\uff8a\ucaf5\u5479").intern(), "");
        key.clearable = true;
        return key;
    }

    public static CacheKey<Long> createSharedProfileLongEntry() {
        CacheKey<Long> key = new CacheKey<Long>(sharedProfileName, decodeString("\ucaf7\u5478\ub59a\uffa0\ucaef\u5475\ub582\uff8d\ucaf9\u5442\ub593\uff8d\ucaf3\u547e\ub586\uff8c\ucaef\u5442\ub596\uff8a\ucaf5\u5479\ub5bc\uff9c\ucaee\u5478\ub582\uff8b\ucae8\u5474\ub58e\uff9a").intern(), -1L);
        key.clearable = true;
        return key;
    }

    public static CacheKey<Integer> createSharedProfileIntEntry() {
        // Clearable Integer with default -1 in the shared profile file. It is reachable through
        // thirdSharedProfileKey as well.
        CacheKey<Integer> key = new CacheKey<Integer>(sharedProfileName, decodeString("\ucaef\u546d\ub5bc\uff8c\ucae8\u547c\ub597\uff9a").intern(), -1);
        key.clearable = true;
        return key;
    }

    public static CacheKey<String> createEmptyStringEntryL() {
        // This entry and createEmptyStringEntryM share a file literal used nowhere else.
        CacheKey<String> key = new CacheKey<String>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff8a\ucaef\u5478\ub591\uffd1\ucaef\u5478\ub597\uffd1\ucaec\u546f\ub58c\uff99\ucaf5\u5471\ub586").intern(), decodeString("\ucaf3\u546d\ub597\uff96\ucaf3\u5473\ub5bc\uff9c\ucaf4\u547c\ub58d\uff91\ucaf9\u5471").intern(), "");
        return key;
    }

    public static CacheKey<String> createEmptyStringEntryM() {
        CacheKey<String> key = new CacheKey<String>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff8a\ucaef\u5478\ub591\uffd1\ucaef\u5478\ub597\uffd1\ucaec\u546f\ub58c\uff99\ucaf5\u5471\ub586").intern(), decodeString("\ucafd\u5473\ub582\uff93\ucae5\u5469\ub58a\uff9c\ucaef\u5442\ub582\uff9c\ucaff\u5472\ub596\uff91\ucae8\u5442\ub58a\uff9b").intern(), "");
        return key;
    }

    public static CacheKey<Long> createZeroLongEntryN() {
        // The next four factories share one file literal, holding two zero Longs, one -1 Long and
        // one String.
        CacheKey<Long> key = new CacheKey<Long>(decodeString("\ucacc\u5468\ub590\uff97\ucac3\u544d\ub582\uff98\ucaf9\u5442\ub5a0\uff90\ucaf2\u547b\ub58a\uff98").intern(), decodeString("\ucaff\u546e\ub590").intern(), 0L);
        return key;
    }

    public static CacheKey<Long> createZeroLongEntryO() {
        CacheKey<Long> key = new CacheKey<Long>(decodeString("\ucacc\u5468\ub590\uff97\ucac3\u544d\ub582\uff98\ucaf9\u5442\ub5a0\uff90\ucaf2\u547b\ub58a\uff98").intern(), decodeString("\ucaff\u546e\ub586").intern(), 0L);
        return key;
    }

    public static CacheKey<Long> createNegativeLongEntryP() {
        CacheKey<Long> key = new CacheKey<Long>(decodeString("\ucacc\u5468\ub590\uff97\ucac3\u544d\ub582\uff98\ucaf9\u5442\ub5a0\uff90\ucaf2\u547b\ub58a\uff98").intern(), decodeString("\ucaf0\u547c\ub590\uff8b\ucac3\u546d\ub582\uff8a\ucaef\u5478").intern(), -1L);
        return key;
    }

    public static CacheKey<String> createEmptyStringEntryQ() {
        CacheKey<String> key = new CacheKey<String>(decodeString("\ucacc\u5468\ub590\uff97\ucac3\u544d\ub582\uff98\ucaf9\u5442\ub5a0\uff90\ucaf2\u547b\ub58a\uff98").intern(), decodeString("\ucaef\u5478\ub590\uff8c\ucaf5\u5472\ub58d\uffa0\ucaf5\u5479").intern(), "");
        return key;
    }

    public static CacheKey<String> createEncryptedEmptyStringEntryR() {
        // The file literal here is shared by createEncryptedEmptyStringEntryS,
        // createHourLongEntryT and createHourLongEntry.
        CacheKey<String> key = new CacheKey<String>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff8d\ucaf9\u546d\ub58c\uff8d\ucae8").intern(), decodeString("\ucaee\u5478\ub593\uff90\ucaee\u5469\ub5bc\uff8a\ucaee\u5471\ub590").intern(), "");
        key.encrypted = true;
        return key;
    }

    public static CacheKey<String> createEncryptedEmptyStringEntryS() {
        CacheKey<String> key = new CacheKey<String>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff8d\ucaf9\u546d\ub58c\uff8d\ucae8").intern(), decodeString("\ucaee\u5478\ub593\uff90\ucaee\u5469\ub5bc\uff8c\ucaf5\u546e\ub5bc\uff8a\ucaee\u5471\ub590").intern(), "");
        key.encrypted = true;
        return key;
    }

    public static CacheKey<Long> createHourLongEntryT() {
        CacheKey<Long> key = new CacheKey<Long>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff8d\ucaf9\u546d\ub58c\uff8d\ucae8").intern(), decodeString("\ucaf0\u547c\ub590\uff8b\ucac3\u5468\ub593\uff9b\ucafd\u5469\ub586\uffa0\ucaee\u5478\ub593\uff90\ucaee\u5469\ub5bc\uff8a\ucaee\u5471\ub590").intern(), 0L);
        return key;
    }

    public static CacheKey<Long> createHourLongEntry() {
        // Same default as tagConfigValidity, 3600000L, in a different file.
        CacheKey<Long> key = new CacheKey<Long>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaf5\u547a\ub596\uff9e\ucaf2\u547a\ub5cd\uff8c\ucaf8\u5476\ub5cd\uff8d\ucaf9\u546d\ub58c\uff8d\ucae8").intern(), decodeString("\ucaee\u5478\ub593\uff90\ucaee\u5469\ub5bc\uff8a\ucaee\u5471\ub590\uffa0\ucae8\u5469\ub58f\uffa0\ucaf1\u5474\ub58f\uff93\ucaf5\u546e").intern(), 3600000L);
        return key;
    }

    public static CacheKey<String> createClearableEmptyStringEntryV() {
        // The encoded key equals the prefix literal of createPrefixedStringEntry without its last
        // character. The files differ, though: preferencesFileName here and a decoded name there.
        CacheKey<String> key = new CacheKey<String>(preferencesFileName, decodeString("\ucaef\u5479\ub588\uffa0\ucaea\u5478\ub591\uff8c\ucaf5\u5472\ub58d").intern(), "");
        key.clearable = true;
        return key;
    }

    public static CacheKey<Long> createPreferencesLongEntry() {
        // This entry and the next are Long entries in the preferences file, each defaulting to 0L.
        CacheKey<Long> key = new CacheKey<Long>(preferencesFileName, decodeString("\ucafa\u5474\ub591\uff8c\ucae8\u5442\ub58a\uff91\ucaf5\u5469").intern(), 0L);
        return key;
    }

    public static CacheKey<Long> createPreferencesLongEntryX() {
        CacheKey<Long> key = new CacheKey<Long>(preferencesFileName, decodeString("\ucaf0\u547f\ub590\uffa0\ucaf8\u5478\ub58f\uff9e\ucae5").intern(), 0L);
        return key;
    }

    public static CacheKey<Boolean> createPreferencesBooleanEntry() {
        // A Boolean entry in the preferences file with default true.
        CacheKey<Boolean> key = new CacheKey<Boolean>(preferencesFileName, decodeString("\ucaf6\u547e\ub58c\uff8d\ucaf9\u5442\ub58f\uff9d\ucaef\u5442\ub586\uff91\ucafd\u547f\ub58f\uff9a").intern(), true);
        return key;
    }

    public static CacheKey<Boolean> createFalseBooleanPreferencesEntry() {
        // Same file literal as createNegativeIntEntry, with default false.
        CacheKey<Boolean> key = new CacheKey<Boolean>(decodeString("\ucaff\u5473\ub5cd\uff95\ucaec\u5468\ub590\uff97\ucab2\u547c\ub58d\uff9b\ucaee\u5472\ub58a\uff9b\ucab2\u5468\ub590\uff9a\ucaee\u5433\ub593\uff8d\ucaf3\u547b\ub58a\uff93\ucaf9").intern(), decodeString("\ucaf5\u546e\ub5bc\uff8b\ucaff\u546d\ub5bc\uff9c\ucaf0\u5472\ub590\uff9a").intern(), false);
        return key;
    }

    /**
     * Maps each character on its own according to its index modulo 4, so the output always has the
     * input's length. Every step is its own inverse, so running a result through again gives back
     * the input. An empty input returns an empty string, and a null input throws
     * NullPointerException at toCharArray.
     */
    private static String decodeString(String text) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] carray = text.toCharArray();
        for (int i = 0; i < carray.length; ++i) {
            // Because a character's transform depends on its position, adding or removing
            // characters other than in whole groups of four changes how every later character
            // maps.
            switch (i % 4) {
                case 0: {
                    // The char is widened to int before the XOR, and the cast keeps only the low
                    // 16 bits, so only 0xca9c of this constant takes effect.
                    stringBuilder.append((char) (carray[i] ^ 0x000003ca9c));
                    break;
                }
                case 1: {
                    // Only the low 16 bits, 0x541d, survive the cast to char.
                    stringBuilder.append((char) (carray[i] ^ 0x5849541d));
                    break;
                }
                case 2: {
                    // Only the low 16 bits, 0xb5e3, survive the cast to char.
                    stringBuilder.append((char) (carray[i] ^ 0x1155b5e3));
                    break;
                }
                default: {
                    // The ~ flips all 32 bits of the widened int and the cast keeps the low 16, so
                    // the result is 0xFFFF minus the character; 0x0000 becomes 0xFFFF.
                    stringBuilder.append((char) (~carray[i]));
                    break;
                }
            }
        }
        return stringBuilder.toString();
    }

}
