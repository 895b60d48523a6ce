/*
 * Stand-in for io.github.kexanie.library.MathView (MathView library, not served by any registry).
 * The real view renders TeX/MathJax in a WebView; no renderer is rebuilt here: this view shows the
 * entry's text plainly. Only the members the app calls: config(String), setText/getText.
 */
package io.github.kexanie.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MathView extends TextView {
    private String config;

    public MathView(Context context) {
        super(context);
    }

    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the MathJax configuration; it has no effect on the plain text shown here. */
    public void config(String config) {
        this.config = config;
    }

    public void setText(String text) {
        super.setText(text);
    }
}
