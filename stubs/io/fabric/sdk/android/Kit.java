/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android), which no registry here serves: a kit is a
 * service that Fabric.with starts once for the application.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected abstract void onStart(Context context);
}
