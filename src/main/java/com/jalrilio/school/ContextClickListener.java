/*
 * Click handler that keeps the Context it was built with and, on each click, passes that Context
 * and the clicked view to AppUtils.access$500.
 */
package com.jalrilio.school;

import android.content.Context;
import android.view.View;

public final class ContextClickListener implements View.OnClickListener {
    private final Context context;

    public ContextClickListener(Context context) {
        this.context = context;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AppUtils.access$500(this.context, view);
    }
}
