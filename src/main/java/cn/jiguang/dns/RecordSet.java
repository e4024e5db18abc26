/*
 * Groups records that share a name, type and class; the constructor always starts a set with one
 * record, so getFirst has an element.
 */
package cn.jiguang.dns;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 同名、同类型、同类的一组记录
 */
public final class RecordSet {

    private final List<DnsRecord> records = new ArrayList<DnsRecord>();

    RecordSet(DnsRecord first) {
        records.add(first);
    }

    boolean accepts(DnsRecord r) {
        DnsRecord first = getFirst();
        // Name matching goes through DnsName.equals, so it ignores case.
        return first.getType() == r.getType() && first.getDClass() == r.getDClass() && first.getName().equals(r.getName());
    }

    void add(DnsRecord r) {
        records.add(r);
    }

    public DnsRecord getFirst() {
        return records.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T extends DnsRecord> Iterator<T> records() {
        // The cast is unchecked: a T the records are not fails only when an element is used.
        return (Iterator<T>) (Iterator<?>) records.iterator();
    }
}
