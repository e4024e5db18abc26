/*
 * Represents one resource record and reads and writes it through DnsInput and DnsOutput. newRecord
 * chooses the class by type, and fromWire fills the TTL and data for records outside the question
 * section; readRdata and writeRdata are the hooks a subclass overrides to parse and write its own
 * data.
 */
package cn.jiguang.dns;

import java.io.IOException;

/**
 * 资源记录：名称、类型、类、TTL 与记录数据；未知类型按原始字节保存
 */
public class DnsRecord {

    private DnsName name;
    private int type;
    private int dclass;
    private long ttl;
    private byte[] rdata;

    DnsRecord() {
    }

    public static DnsRecord newRecord(DnsName name, int type, int dclass) {
        // Type 33 is SRV, whose data SrvRecord parses; every other type keeps raw bytes.
        DnsRecord record = type == 33 ? new SrvRecord() : new DnsRecord();
        record.name = name;
        record.type = type;
        record.dclass = dclass;
        return record;
    }

    static DnsRecord fromWire(DnsInput in, boolean question) throws IOException {
        DnsName name = new DnsName(in);
        // Arguments are evaluated left to right, so type is read before class, matching the wire
        // order.
        DnsRecord record = newRecord(name, in.readUnsignedShort(), in.readUnsignedShort());
        if (!question) {
            record.ttl = in.readU32();
            int length = in.readUnsignedShort();
            // end lets the check below confirm the data took exactly the declared length, whether
            // parsed or copied.
            int end = in.current() + length;
            if (record instanceof SrvRecord) {
                record.readRdata(in);
            } else {
                record.rdata = in.readByteArray(length);
            }
            if (in.current() != end) {
                throw new IOException("bad rdata length");
            }
        }
        return record;
    }

    void toWire(DnsOutput out, boolean question) {
        name.toWire(out, null, false);
        out.writeUnsignedShort(type);
        out.writeUnsignedShort(dclass);
        if (!question) {
            out.writeU32(ttl);
            // The data goes to its own buffer first because its length must precede it on the
            // wire.
            DnsOutput data = new DnsOutput();
            writeRdata(data, false);
            byte[] bytes = data.toByteArray();
            out.writeUnsignedShort(bytes.length);
            out.writeByteArray(bytes);
        }
    }

    String rdataToString() {
        // Raw data of 4 bytes shows as "4 bytes"; no data shows as an empty string.
        return rdata == null ? "" : rdata.length + " bytes";
    }

    void readRdata(DnsInput in) throws IOException {
    }

    void writeRdata(DnsOutput out, boolean canonical) {
        if (rdata != null) {
            out.writeByteArray(rdata);
        }
    }

    public DnsName getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getDClass() {
        return dclass;
    }

    public long getTTL() {
        return ttl;
    }

    @Override
    public String toString() {
        return name + "\t" + ttl + "\t" + dclass + "\t" + type + "\t" + rdataToString();
    }
}
