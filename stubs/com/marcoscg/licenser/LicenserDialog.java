/*
 * Stand-in for the Licenser library's dialog (com.marcoscg.licenser.LicenserDialog, from
 * github.com/marcoscgdev/Licenser), which no registry here serves: only the members this app
 * calls. It collects Library entries and shows them in an AlertDialog: the title, a notice
 * heading, then one block per library with its name, web address (a tappable link) and licence.
 */
package com.marcoscg.licenser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class LicenserDialog {
    private final Context context;
    private final List<Library> libraries = new ArrayList<>();
    private CharSequence title;
    private String noticeTitle;
    private Integer backgroundColor;

    public LicenserDialog(Context context) {
        this.context = context;
    }

    public LicenserDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public LicenserDialog setCustomNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
        return this;
    }

    public LicenserDialog setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public LicenserDialog setLibrary(Library library) {
        libraries.add(library);
        return this;
    }

    public AlertDialog show() {
        // Text is black on light backgrounds and white on dark ones.
        int textColor = Color.BLACK;
        if (backgroundColor != null
                && Color.red(backgroundColor) + Color.green(backgroundColor) + Color.blue(backgroundColor) < 383) {
            textColor = Color.WHITE;
        }
        int padding = dp(16);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(padding, padding / 2, padding, padding / 2);

        if (noticeTitle != null) {
            TextView notice = new TextView(context);
            notice.setText(noticeTitle);
            notice.setTextColor(textColor);
            notice.setTypeface(Typeface.DEFAULT_BOLD);
            notice.setPadding(0, 0, 0, padding / 2);
            list.addView(notice);
        }

        for (Library library : libraries) {
            TextView name = new TextView(context);
            name.setText(library.getTitle());
            name.setTextColor(textColor);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            name.setPadding(0, padding / 2, 0, 0);
            list.addView(name);

            if (library.getUrl() != null) {
                TextView url = new TextView(context);
                url.setText(library.getUrl());
                url.setAutoLinkMask(Linkify.WEB_URLS);
                url.setLinksClickable(true);
                list.addView(url);
            }

            TextView license = new TextView(context);
            license.setText(License.getName(library.getLicense()));
            license.setTextColor(textColor);
            list.addView(license);
        }

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(textColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setPadding(padding, padding, padding, 0);
            builder.setCustomTitle(titleView);
        }
        builder.setView(scrollView);
        AlertDialog dialog = builder.create();
        if (backgroundColor != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }
        dialog.show();
        return dialog;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
