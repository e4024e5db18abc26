// Stand-in for the OAID SDK (com.bun.miitmdid, "MSA"), which can't be had here: only the members cn.jiguang.identity calls.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();

    void shutDown();
}
