/*
 * Collects a birth date before the user reaches the schedule. onCreate inflates the layout, builds
 * the theme colors, tints and sizes the views, then wires two buttons. The select button opens a
 * date picker; the chosen day is kept in selectedDate as local-midnight milliseconds, and
 * updateDateUi redraws the screen from that field. The apply button writes the value to the
 * default shared preferences, opens Schedule and closes this screen. Every view lookup goes
 * through findViewCached.
 */
package com.jalrilio.school.ageCheck;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.ViewIds;
import com.jalrilio.school.schedule.Schedule;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public final class AgeCheckActivity
    extends AppCompatActivity {

    /**
     * Created on first use by findViewCached; maps a view id to the View it found.
     */
    private HashMap viewCache;
    private ThemeColors theme;
    /**
     * 0 means no date has been picked yet. updateDateUi, showDatePicker and saveAndContinue all
     * test for that value, and only the picker's date-set callback assigns it.
     */
    private long selectedDate = 0L;

    private final void applyTheme() {
        ConstraintLayout root = (ConstraintLayout) findViewCached(ViewIds.root);
        root.setBackgroundColor(theme.getBackgroundColor());
        TextView header = (TextView) findViewCached(ViewIds.header);
        header.setTextColor(theme.getButtonColor());
        RelativeLayout selectDateLayout = (RelativeLayout) findViewCached(ViewIds.select_date_layout);
        Drawable selectDateBackground = selectDateLayout.getBackground();
        // SRC_ATOP paints the button color only where the background already has pixels, so the
        // row keeps its shape but takes the theme color.
        selectDateBackground.setColorFilter(theme.getButtonColor(), PorterDuff.Mode.SRC_ATOP);
        Button selectDateButton = (Button) findViewCached(ViewIds.select_date_button);
        selectDateButton.setTextColor(theme.getButtonTextColor());
        TextView dateText = (TextView) findViewCached(ViewIds.date_text);
        dateText.setTextColor(theme.getButtonColor());
        RelativeLayout applyLayout = (RelativeLayout) findViewCached(ViewIds.apply_layout);
        Drawable applyBackground = applyLayout.getBackground();
        applyBackground.setColorFilter(theme.getButtonColor(), PorterDuff.Mode.SRC_ATOP);
        Button applyButton = (Button) findViewCached(ViewIds.apply_button);
        applyButton.setTextColor(theme.getButtonTextColor());
        Resources resources = this.getResources();
        AppUtils.setTaskDescription(this, resources, theme);
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = this.getWindow();
            // clear the translucent status flag, then let the window draw the status bar background
            window.clearFlags(67108864);
            // setStatusBarColor only exists from API 21, so the colored status bar needs this
            // second, stricter check.
            if (Build.VERSION.SDK_INT >= 21) {
                window.addFlags(-2147483648);
                window.setStatusBarColor(theme.getStatusBarColor());
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Applies the locale again on each resume, as well as in onCreate, so that a locale change
        // made elsewhere also reaches this screen.
        AppUtils.applyLocale((Context) this);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppUtils.applyLocale(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        AppUtils.applyLocale((Context) this);
        // applyTheme, applyTextSizes and setupListeners all look up views, so the layout must be
        // inflated before they run.
        this.setContentView(R.layout.activity_age_check);
        AppUtils.setupBackgroundAnimation(this);
        AppUtils.getLocalizedResources(this);
        // Must exist before applyTheme and before setupListeners, because updateDateUi reads its
        // colors; a null theme here would throw there.
        this.theme = new ThemeColors(this);
        this.applyTheme();
        this.applyTextSizes();
        this.setupListeners();
    }
    private final void setupListeners() {
        // Puts the screen in its starting state from selectedDate before any click can happen: the
        // apply row is hidden and the select button is filled.
        updateDateUi();
        ((Button) findViewCached(ViewIds.select_date_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                showDatePicker();
            }
        });
        ((Button) findViewCached(ViewIds.apply_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                saveAndContinue();
            }
        });
    }
    private final void showDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        // A date picked earlier reopens the picker on that day. Otherwise the picker opens on
        // today's day and month, 16 years back.
        if (selectedDate != 0L) {
            calendar.setTimeInMillis(selectedDate);
        }
        else {
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR, 0);
            // Only the year moves back by 16.
            calendar.add(Calendar.YEAR, -16);
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                // Builds the value from a fresh Calendar, with every time field zeroed through
                // HOUR_OF_DAY, so the stored millis are local midnight of the picked day.
                Calendar newCal = Calendar.getInstance();
                newCal.set(Calendar.MILLISECOND, 0);
                newCal.set(Calendar.SECOND, 0);
                newCal.set(Calendar.MINUTE, 0);
                newCal.set(Calendar.HOUR_OF_DAY, 0);
                newCal.set(Calendar.YEAR, year);
                // The picker gives a zero-based month, which is what Calendar.MONTH expects.
                newCal.set(Calendar.MONTH, month);
                newCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                selectedDate = newCal.getTimeInMillis();
                updateDateUi();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private final void applyTextSizes() {
        TextView header = (TextView) findViewCached(ViewIds.header);
        // The header is 1.25 times the same setting the date text uses. If the setting returns 16,
        // the header gets 20 and the date text 16, both in sp.
        header.setTextSize(AppUtils.getTextSizeSetting(this, 11) * 1.25F);
        TextView dateText = (TextView) findViewCached(ViewIds.date_text);
        dateText.setTextSize(AppUtils.getTextSizeSetting(this, 11));
        Button selectDateButton = (Button) findViewCached(ViewIds.select_date_button);
        selectDateButton.setTextSize(AppUtils.getTextSizeSetting(this, 10));
        Button applyButton = (Button) findViewCached(ViewIds.apply_button);
        applyButton.setTextSize(AppUtils.getTextSizeSetting(this, 10));
    }

    private final void updateDateUi() {
        long date = this.selectedDate;
        RelativeLayout applyLayout = (RelativeLayout) this.findViewCached(ViewIds.apply_layout);
        if (date == 0L) {
            // INVISIBLE keeps the row's space, so the layout does not shift when it appears.
            applyLayout.setVisibility(View.INVISIBLE);
            RelativeLayout selectDateLayout = (RelativeLayout) this.findViewCached(ViewIds.select_date_layout);
            Drawable background = selectDateLayout.getBackground();
            background.setColorFilter(theme.getButtonColor(), PorterDuff.Mode.SRC_ATOP);
            Button selectDateButton = (Button) this.findViewCached(ViewIds.select_date_button);
            selectDateButton.setTextColor(theme.getButtonTextColor());
        } else {
            applyLayout.setVisibility(View.VISIBLE);
            RelativeLayout selectDateLayout = (RelativeLayout) this.findViewCached(ViewIds.select_date_layout);
            Drawable background = selectDateLayout.getBackground();
            // The color is fully transparent, and DST_ATOP takes its alpha from that color, so the
            // background disappears. The button then reads as plain text in the theme color.
            background.setColorFilter(0, PorterDuff.Mode.DST_ATOP);
            Button selectDateButton = (Button) this.findViewCached(ViewIds.select_date_button);
            selectDateButton.setTextColor(theme.getButtonColor());
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(this.selectedDate);
            Date time = calendar.getTime();
            // Day and month are zero-padded. A picked month index of 2 and day 5 shows as "05.03."
            // followed by the four-digit year.
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", AppUtils.getLocaleObject(this));
            TextView dateText = (TextView) this.findViewCached(ViewIds.date_text);
            dateText.setText(format.format(time));
        }
    }
    private final void saveAndContinue() {
        // Guards the click; with no date chosen nothing is saved or opened.
        if (this.selectedDate == 0L) {
            return;
        }
        // apply() writes in the background. finish() removes this screen, so Back from Schedule
        // does not return here.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("birthday_millis", this.selectedDate).apply();
        this.startActivity(new Intent(this, Schedule.class));
        this.finish();
    }

    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A null result is stored as well, but get returns null again, so a missing id is looked
        // up anew on every call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
