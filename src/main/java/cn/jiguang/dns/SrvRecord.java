/*
 * Holds the data of one SRV record: priority, weight and port as unsigned 16-bit numbers, plus a
 * target name. readRdata fills the fields from wire input and writeRdata emits them in the same
 * order, so a record read and then written keeps its layout. DnsCache.resolveDns reads only
 * getPort and getTarget.
 */
package cn.jiguang.dns;

import java.io.IOException;

public final class SrvRecord extends DnsRecord {

    private int priority;
    private int weight;
    private int port;
    private DnsName target;

    /**
     * Fields stay zero and target stays null until readRdata runs.
     */
    SrvRecord() {
    }

    private static String decodeString(String str) {
        final StringBuilder un = new StringBuilder();
        final char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    un.append((char) (chars[i] ^ 323010));
                    break;
                case 1:
                    un.append((char) (chars[i] ^ 1507829787));
                    break;
                case 2:
                    un.append((char) (chars[i] ^ 2924707714L));
                    break;
                default:
                    un.append((char) (~chars[i]));
            }
        }
        return un.toString();
    }

    @Override
    final String rdataToString() {
        // Joins the three numbers and the target, with each number followed by a decoded
        // separator.
        return new StringBuffer()
                .append(this.priority + decodeString("").intern())
                .append(this.weight + decodeString("").intern())
                .append(this.port + decodeString("").intern())
                .append(this.target).toString();
    }

    @Override
    final void readRdata(DnsInput in) throws IOException {
        // The order follows the SRV data layout of priority, weight, port, then target name;
        // readUnsignedShort keeps each number in 0 to 65535.
        this.priority = in.readUnsignedShort();
        this.weight = in.readUnsignedShort();
        this.port = in.readUnsignedShort();
        this.target = new DnsName(in);
    }

    @Override
    final void writeRdata(DnsOutput out, boolean canonical) {
        out.writeUnsignedShort(this.priority);
        out.writeUnsignedShort(this.weight);
        out.writeUnsignedShort(this.port);
        this.target.toWire(out, null, true);
    }

    public final int getPort() {
        return this.port;
    }

    public final DnsName getTarget() {
        return this.target;
    }
}
