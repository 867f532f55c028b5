// Stand-in for the MSA OAID SDK's (miit_mdid, com.bun.supplier) IIdentifierListener: receives the ids.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
