// Stand-in for the OAID SDK's InnerIdSupplier interface.
package com.bun.supplier;

public interface InnerIdSupplier extends IdSupplier {
    void a(SupplierListener listener);

    boolean a();

    String getUDID();

    void shutDown();
}
