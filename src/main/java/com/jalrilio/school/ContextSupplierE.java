/*
 * Holds a Context and, each time a() is called, returns what AppUtils.access$1400 yields for it.
 */
package com.jalrilio.school;

import android.content.Context;

public final class ContextSupplierE implements e.g.a.a_2 {
    private final Context context;

    public ContextSupplierE(Context context) {
        this.context = context;
    }

    @Override
    public final Object a() {
        return AppUtils.access$1400(this.context);
    }
}
