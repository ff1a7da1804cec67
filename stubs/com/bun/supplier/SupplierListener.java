// Stand-in for the OAID SDK's SupplierListener interface.
package com.bun.supplier;

public interface SupplierListener {
}
