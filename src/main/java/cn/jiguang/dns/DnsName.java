/*
 * Represents a domain name as its labels, without the empty root label. The DnsInput constructor
 * decodes wire form, following compression pointers and leaving the cursor just past the name's
 * first pointer or its terminating zero; parse builds a name from dotted text; toWire writes
 * uncompressed length-prefixed labels. Comparison ignores ASCII case.
 */
package cn.jiguang.dns;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 域名：标签序列，线上格式为长度加内容并以 0 结束，读取时支持压缩指针
 */
public final class DnsName {

    public static final DnsName ROOT = new DnsName(new String[0]);

    private final String[] labels;

    private DnsName(String[] labels) {
        this.labels = labels;
    }

    DnsName(DnsInput in) throws IOException {
        List<String> list = new ArrayList<String>();
        // saved holds where reading must resume after the first pointer; -1 means no pointer was
        // followed.
        int saved = -1;
        int jumps = 0;
        while (true) {
            int len = in.readU8();
            // A length byte with both top bits set starts a two-byte pointer: 0xC0 0x0C points to
            // offset 12, the first byte after the header.
            if ((len & 0xC0) == 0xC0) {
                int pointer = ((len & 0x3F) << 8) | in.readU8();
                // Bounding the jumps ends a pointer loop with IOException instead of spinning
                // forever.
                if (++jumps > 32) {
                    throw new IOException("too many DNS pointers");
                }
                // Only the first pointer's return point is kept, since later pointers sit inside
                // data already referenced.
                if (saved < 0) {
                    saved = in.current();
                }
                in.jump(pointer);
            } else if (len == 0) {
                break;
            } else {
                list.add(new String(in.readByteArray(len), StandardCharsets.US_ASCII));
            }
        }
        if (saved >= 0) {
            in.jump(saved);
        }
        labels = list.toArray(new String[0]);
    }

    public static DnsName parse(String text) throws IOException {
        // Null, empty text and names with an empty inner label are refused.
        if (text == null || text.isEmpty() || text.contains("..")) {
            throw new IOException("bad name: " + text);
        }
        String trimmed = text.endsWith(".") ? text.substring(0, text.length() - 1) : text;
        return trimmed.isEmpty() ? ROOT : new DnsName(trimmed.split("\\."));
    }

    public static DnsName concatenate(DnsName prefix, DnsName suffix) {
        String[] all = Arrays.copyOf(prefix.labels, prefix.labels.length + suffix.labels.length);
        System.arraycopy(suffix.labels, 0, all, prefix.labels.length, suffix.labels.length);
        return new DnsName(all);
    }

    void toWire(DnsOutput out, Object compression, boolean canonical) {
        for (String label : labels) {
            // canonical lower-cases each label before encoding.
            byte[] bytes = (canonical ? label.toLowerCase(Locale.ENGLISH) : label).getBytes(StandardCharsets.US_ASCII);
            out.writeU8(bytes.length);
            out.writeByteArray(bytes);
        }
        out.writeU8(0);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DnsName) || ((DnsName) o).labels.length != labels.length) {
            return false;
        }
        for (int i = 0; i < labels.length; i++) {
            if (!labels[i].equalsIgnoreCase(((DnsName) o).labels[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the lower-cased text so names that equals treats as equal, like "A.com." and
        // "a.com.", hash alike.
        return toString().toLowerCase(Locale.ENGLISH).hashCode();
    }

    /**
     * 绝对域名，以 "." 结尾
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String label : labels) {
            sb.append(label).append('.');
        }
        return labels.length == 0 ? "." : sb.toString();
    }
}
