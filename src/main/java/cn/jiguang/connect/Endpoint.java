/*
 * Represents a network host and port and converts it to and from text. parse reads one token by
 * splitting at its last separator, and parseList splits a delimited string into such tokens,
 * keeping only valid results in input order. toString and join do the reverse. fromMap builds
 * endpoints from a host-to-port map. equals and hashCode compare host and port only, so sets merge
 * duplicates whatever the cached address holds.
 */
package cn.jiguang.connect;

import android.text.TextUtils;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public final class Endpoint implements Serializable {
    public String host;
    public int port;
    /**
     * Set only by the InetAddress constructor; being transient, it is null after deserialization.
     */
    public transient InetAddress address;

    public Endpoint(String str, int i) {
        this.host = str;
        this.port = i;
    }

    public Endpoint(InetAddress inetAddress, int i) {
        this.host = inetAddress.getHostAddress();
        this.port = i;
        this.address = inetAddress;
    }

    public static Endpoint parse(String str) {
        int i;
        // lastIndexOf splits at the final separator, so a host that itself contains the separator
        // still parses; no separator gives null.
        if (TextUtils.isEmpty(str) || (i = str.lastIndexOf(decode("\ua09b").intern())) < 0) {
            return null;
        }
        try {
            // Integer.decode also accepts hex and octal, so a port of "010" becomes 8. The range
            // is not checked here; parseList filters with isValid.
            int i2 = Integer.decode(str.substring(i + 1)).intValue();
            // A separator at index 0 yields an empty host. Otherwise this strips the leading
            // prefix and the ']' before the separator, which undoes the wrapping toString adds.
            return new Endpoint(i == 0 ? "" : str.substring(str.startsWith(decode("\ua0fa").intern()) ? 1 : 0, str.charAt(i - 1) == ']' ? i - 1 : i), i2);
        } catch (Exception unused) {
            return null;
        }
    }

    public static String join(LinkedHashSet<Endpoint> linkedHashSet) {
        if (linkedHashSet == null || linkedHashSet.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Endpoint endpoint : linkedHashSet) {
            sb.append(endpoint.toString());
            sb.append(decode("\ua08d").intern());
        }
        // The set is non-empty here, so at least one character exists to drop from the trailing
        // separator.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    public static LinkedHashSet<Endpoint> fromMap(LinkedHashMap<String, Integer> linkedHashMap) {
        LinkedHashSet<Endpoint> linkedHashSet = new LinkedHashSet<>();
        for (Map.Entry<String, Integer> entry : linkedHashMap.entrySet()) {
            Endpoint endpoint = new Endpoint(entry.getKey(), entry.getValue().intValue());
            // Entries with an empty host or a port outside 1..65535 are skipped.
            if (endpoint.isValid()) {
                linkedHashSet.add(endpoint);
            }
        }
        return linkedHashSet;
    }

    public static boolean checkValid(String str, int i) {
        // Applies the same rule as isValid to raw values; port 0 or 65536 fails.
        return !TextUtils.isEmpty(str) && i > 0 && i <= 65535;
    }

    public static LinkedHashSet<Endpoint> parseList(String str) {
        LinkedHashSet<Endpoint> linkedHashSet = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(str)) {
            for (String str2 : str.split(decode("\ua08d").intern())) {
                // Malformed or empty pieces yield null and are dropped; equal endpoints collapse
                // in the set.
                Endpoint parse = parse(str2);
                if (parse != null && parse.isValid()) {
                    linkedHashSet.add(parse);
                }
            }
        }
        return linkedHashSet;
    }

    // Decodes an obfuscated string constant
    private static String decode(String str) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        // The transform cycles every four positions; the char cast keeps only the low 16 bits of
        // each XOR.
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x4a0a1));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x59c3813b));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x468e2bd1));
                    break;
                default:
                    sb.append((char) (~charArray[i]));
                    break;
            }
        }
        return sb.toString();
    }

    public final boolean isValid() {
        return !TextUtils.isEmpty(this.host) && this.port > 0 && this.port <= 65535;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && getClass() == obj.getClass()) {
            Endpoint endpoint = (Endpoint) obj;
            if (this.port == endpoint.port) {
                String str = this.host;
                String str2 = endpoint.host;
                // Two null hosts count as equal.
                if (str != null ? str.equals(str2) : str2 == null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        String str = this.host;
        // With a null host and port 80 the hash is 80.
        return ((str != null ? str.hashCode() : 0) * 31) + this.port;
    }

    @Override
    public final String toString() {
        String separator = decode("\ua09b").intern();
        StringBuilder sb;
        // A null host throws here. A host containing the separator is wrapped, and a two-character
        // closing sequence replaces the separator.
        if (this.host.contains(separator)) {
            sb = new StringBuilder(decode("\ua0fa").intern()).append(this.host);
            separator = decode("\ua0fc\u8101").intern();
        } else {
            sb = new StringBuilder().append(this.host);
        }
        return sb.append(separator).append(this.port).toString();
    }
}
