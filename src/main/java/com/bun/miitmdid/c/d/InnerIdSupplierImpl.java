/*
 * Declares the Java side of an InnerIdSupplier whose behavior lives entirely in native code. Apart
 * from the constructor, which only stores the Context, every method is declared native, so the ID
 * getters, the support check, listener registration and shutdown all run outside Java. The fields
 * are only declared and initialized here: the three ID strings start empty and loaded starts
 * false.
 */
package com.bun.miitmdid.c.d;

import android.content.Context;
import android.support.annotation.Keep;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

// The methods are implemented in native code.
@Keep
public class InnerIdSupplierImpl implements InnerIdSupplier {

    @Keep
    private Context context;
    @Keep
    private boolean loaded = false;
    @Keep
    private SupplierListener listener;
    @Keep
    private String oaid = "";
    @Keep
    private String vaid = "";
    @Keep
    private String aaid = "";

    /**
     * Only keeps the context and does no loading.
     */
    @Keep
    public InnerIdSupplierImpl(Context context) {
        this.context = context;
    }

    @Keep
    static native Context access$900(InnerIdSupplierImpl supplier);

    @Keep
    static native String access$1600(InnerIdSupplierImpl supplier, String value);

    @Keep
    static native void access$1700(InnerIdSupplierImpl supplier);

    @Keep
    private native void b();

    @Override
    @Keep
    public native boolean isSupported();

    @Override
    @Keep
    public native boolean a();

    @Override
    @Keep
    public native String getAAID();

    @Override
    @Keep
    public native String getVAID();

    @Override
    @Keep
    public native String getOAID();

    @Override
    @Keep
    public native void a(SupplierListener listener);

    @Override
    @Keep
    public native void shutDown();

    @Override
    @Keep
    public native String getUDID();
}
