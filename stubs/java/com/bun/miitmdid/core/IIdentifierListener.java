// Stand-in for the OAID SDK (com.bun.miitmdid, "MSA"), which can't be had here: only the members cn.jiguang.identity calls.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
