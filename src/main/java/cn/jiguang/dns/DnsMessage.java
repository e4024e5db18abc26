/*
 * Holds a DNS message as an id, a flags word and four record lists, and converts it to and from
 * wire bytes. Parsing reads the header, then the counted records in section order through DnsInput
 * and DnsRecord.fromWire; toWire writes the same layout through DnsOutput. newQuery builds a
 * one-question request, and getSection groups a section's records into RecordSets.
 */
package cn.jiguang.dns;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * DNS 报文：12 字节报头，其后为问题、回答、授权与附加四节
 */
public final class DnsMessage {

    private int id;
    private int flags;
    @SuppressWarnings("unchecked")
    private final List<DnsRecord>[] sections = new List[]{new ArrayList<DnsRecord>(), new ArrayList<DnsRecord>(),
            new ArrayList<DnsRecord>(), new ArrayList<DnsRecord>()};

    private DnsMessage(int id, int flags) {
        this.id = id;
        this.flags = flags;
    }

    public DnsMessage(byte[] wire) throws IOException {
        DnsInput in = new DnsInput(wire);
        id = in.readUnsignedShort();
        flags = in.readUnsignedShort();
        // The four header counts give, in order, the question, answer, authority and additional
        // record numbers; they must be read before any record.
        int[] counts = {in.readUnsignedShort(), in.readUnsignedShort(), in.readUnsignedShort(), in.readUnsignedShort()};
        for (int section = 0; section < 4; section++) {
            for (int i = 0; i < counts[section]; i++) {
                // Only section 0 holds questions, which carry no TTL or data.
                sections[section].add(DnsRecord.fromWire(in, section == 0));
            }
        }
    }

    /**
     * 递归查询（RD 置位）
     */
    public static DnsMessage newQuery(DnsRecord question) {
        // The id is random in 0..65535, and 0x0100 sets only the recursion-desired bit.
        DnsMessage message = new DnsMessage(new Random().nextInt(0x10000), 0x0100);
        message.sections[0].add(question);
        return message;
    }

    public int getId() {
        return id;
    }

    public DnsRecord getQuestion() {
        return sections[0].isEmpty() ? null : sections[0].get(0);
    }

    public RecordSet[] getSection(int section) {
        List<RecordSet> sets = new ArrayList<RecordSet>();
        // Each record joins the first set with the same name, type and class, or starts a new one,
        // so sets keep the order in which their first records appeared.
        outer:
        for (DnsRecord record : sections[section]) {
            for (RecordSet set : sets) {
                if (set.accepts(record)) {
                    set.add(record);
                    continue outer;
                }
            }
            sets.add(new RecordSet(record));
        }
        return sets.toArray(new RecordSet[0]);
    }

    public byte[] toWire(int maxLength) throws IOException {
        DnsOutput out = new DnsOutput();
        out.writeUnsignedShort(id);
        out.writeUnsignedShort(flags);
        for (List<DnsRecord> section : sections) {
            out.writeUnsignedShort(section.size());
        }
        for (int section = 0; section < 4; section++) {
            for (DnsRecord record : sections[section]) {
                record.toWire(out, section == 0);
            }
        }
        byte[] wire = out.toByteArray();
        // The length check comes after encoding, so a too-long message is built and then refused
        // with IOException.
        if (wire.length > maxLength) {
            throw new IOException("DNS message too long: " + wire.length);
        }
        return wire;
    }
}
