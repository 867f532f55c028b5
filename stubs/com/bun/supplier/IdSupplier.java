// Stand-in for the MSA OAID SDK's (miit_mdid, com.bun.supplier) IdSupplier: the ids the SDK found.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
