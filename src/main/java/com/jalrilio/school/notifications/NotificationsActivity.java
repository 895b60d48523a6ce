/*
 * Settings screen for the three reminders. It binds switches to the SharedPreferences flags that
 * the receivers read, and lets the user pick the homework reminder time. Picking a time saves it
 * through NotificationScheduler and re-arms the homework alarm at once. The switches only write
 * preferences; the alarms keep running and the receivers decide whether to post. onCreate sets the
 * layout before the setup helpers, which then look up views, theme them and size their text.
 */
package com.jalrilio.school.notifications;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.Settings;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.navigation.AdManager;

import java.util.Calendar;
import java.util.Locale;

@SuppressLint("SetTextI18n")
public class NotificationsActivity extends AppCompatActivity {

    /**
     * Resources for the app's chosen locale; applyTheme reads them, so onCreate assigns them
     * before calling it.
     */
    Resources resources;
    AdManager adManager;

    /**
     * Shows the stored time as zero-padded HH:mm; getScheduledTime may save the 21:00 default on
     * first use.
     */
    private void setReminderTimeText(TextView text, int id) {
        NotificationScheduler scheduler = new NotificationScheduler(this);
        Calendar scheduledTime = scheduler.getScheduledTime(id);
        String hours = AppUtils.padWithZero(String.valueOf(scheduledTime.get(Calendar.HOUR_OF_DAY)));
        String minutes = AppUtils.padWithZero(String.valueOf(scheduledTime.get(Calendar.MINUTE)));
        text.setText(hours + ":" + minutes);
    }

    private void setupSwitches() {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        Switch hmReminderSw = findViewById(R.id.homework_reminder_switch);
        // The default true matches the default HomeworkNotificationReceiver uses, so an unset
        // preference shows as on and the reminder is posted.
        hmReminderSw.setChecked(settings.getBoolean("hmReminderNotificationState", true));
        hmReminderSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the preference changes; the daily alarm keeps firing, and
                // HomeworkNotificationReceiver checks this flag each time.
                settings.edit()
                        .putBoolean("hmReminderNotificationState", isChecked).apply();
            }
        });
        Switch timeToEndSwitch = findViewById(R.id.time_to_end_reminder_switch);
        // TimeToEndNotificationReceiver also checks "notification_show_timeToEnd", which this
        // screen does not change.
        timeToEndSwitch.setChecked(settings.getBoolean("tteReminderNotificationState", true));
        timeToEndSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                settings.edit()
                        .putBoolean("tteReminderNotificationState", value)
                        .apply();
            }
        });
        Switch eventsSwitch = findViewById(R.id.events_reminder_switch);
        eventsSwitch.setChecked(settings.getBoolean("showEventNotification", true));
        eventsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                settings.edit()
                        .putBoolean("showEventNotification", value)
                        .apply();
            }
        });
        // Only the homework row opens a time picker; the time-to-end and events rows just toggle
        // their switches.
        final NotificationScheduler scheduler = new NotificationScheduler(this);
        LinearLayout hmReminderLayout = findViewById(R.id.homework_reminder_layout);
        final TextView hmReminderTime = findViewById(R.id.homework_reminder_time);
        hmReminderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the stored time, or at the 21:00 default.
                Calendar cal = scheduler.getScheduledTime(2056);
                showTimePicker(hmReminderTime,
                        2056,
                        cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

            }
        });
        LinearLayout timeToEndLayout = findViewById(R.id.time_to_end_reminder_layout);
        timeToEndLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggle fires the switch's change listener, so tapping the row saves the
                // preference just as tapping the switch does.
                timeToEndSwitch.toggle();
            }
        });
        LinearLayout eventsLayout = findViewById(R.id.events_reminder_layout);
        eventsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventsSwitch.toggle();
            }
        });
    }

    private void applyTheme() {
        ThemeColors theme = new ThemeColors(this);
        ActionBar ab = getSupportActionBar();
        RelativeLayout mainLayout = findViewById(R.id.main_layout);
        AppUtils.setTaskDescription(this, resources, theme);
        // getSupportActionBar returns the toolbar only after setupToolbar has run, which onCreate
        // does first.
        ab.setBackgroundDrawable(new ColorDrawable(theme.getHeaderColor()));
        mainLayout.setBackgroundColor(theme.getBackgroundColor());
        // The title is coloured through an HTML font tag built from the theme's hex string.
        String title = "<font color='#" + theme.getHexString() + "'>" +
                resources.getString(R.string.title_activity_notifications) + "</font>";
        ab.setTitle(Html.fromHtml(title));
        // Status bar colouring needs API 21; the translucent flag is cleared from API 19 so that
        // the colour can show.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(theme.getStatusBarColor());
            }
        }
        TextView hmTitle = findViewById(R.id.homework_title);
        hmTitle.setTextColor(theme.getTextColor());
        TextView hmReminderTitle = findViewById(R.id.homework_reminder_title);
        hmReminderTitle.setTextColor(theme.getTextColor());
        TextView hmReminderTime = findViewById(R.id.homework_reminder_time);
        hmReminderTime.setTextColor(theme.getTextColor());
        TextView tteTitle = findViewById(R.id.time_to_end_title);
        tteTitle.setTextColor(theme.getTextColor());
        TextView tteReminderTitle = findViewById(R.id.time_to_end_reminder_title);
        tteReminderTitle.setTextColor(theme.getTextColor());
        TextView eventsTitle = findViewById(R.id.events_title);
        eventsTitle.setTextColor(theme.getTextColor());
        TextView eventsReminderTitle = findViewById(R.id.events_reminder_title);
        eventsReminderTitle.setTextColor(theme.getTextColor());
        // The first state is unchecked (a negated attribute) and the second checked; both get the
        // same colours, so the switches look the same in either state.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };
        int[] thumbColors = new int[]{
                theme.getProgressBarColor(),
                theme.getProgressBarColor()
        };
        // The track uses the text colour at half opacity.
        int[] trackColors = new int[]{
                AppUtils.withAlpha(theme.getTextColor(), 0.5f),
                AppUtils.withAlpha(theme.getTextColor(), 0.5f)
        };
        Switch hmReminderSwitch = findViewById(R.id.homework_reminder_switch);
        // Drawables are wrapped before tinting so that the tint list works on older API levels as
        // well.
        Drawable thumb = DrawableCompat.wrap(hmReminderSwitch.getThumbDrawable());
        DrawableCompat.setTintList(thumb, new ColorStateList(states, thumbColors));
        hmReminderSwitch.setThumbDrawable(thumb);
        Drawable track = DrawableCompat.wrap(hmReminderSwitch.getTrackDrawable());
        DrawableCompat.setTintList(track, new ColorStateList(states, trackColors));
        hmReminderSwitch.setTrackDrawable(track);
        Switch timeToEndSwitch = findViewById(R.id.time_to_end_reminder_switch);
        thumb = DrawableCompat.wrap(timeToEndSwitch.getThumbDrawable());
        DrawableCompat.setTintList(thumb, new ColorStateList(states, thumbColors));
        timeToEndSwitch.setThumbDrawable(thumb);
        track = DrawableCompat.wrap(timeToEndSwitch.getTrackDrawable());
        DrawableCompat.setTintList(track, new ColorStateList(states, trackColors));
        timeToEndSwitch.setTrackDrawable(track);
        Switch eventsSwitch = findViewById(R.id.events_reminder_switch);
        thumb = DrawableCompat.wrap(eventsSwitch.getThumbDrawable());
        DrawableCompat.setTintList(thumb, new ColorStateList(states, thumbColors));
        eventsSwitch.setThumbDrawable(thumb);
        track = DrawableCompat.wrap(eventsSwitch.getTrackDrawable());
        DrawableCompat.setTintList(track, new ColorStateList(states, trackColors));
        eventsSwitch.setTrackDrawable(track);
    }

    /**
     * Section headers use base size 11 and row texts base size 10, each passed through the user's
     * text size setting.
     */
    private void applyTextSizes() {
        TextView title = findViewById(R.id.homework_title);
        title.setTextSize(AppUtils.getTextSizeSetting(this, 11));
        TextView hmRemTitle = findViewById(R.id.homework_reminder_title);
        hmRemTitle.setTextSize(AppUtils.getTextSizeSetting(this, 10));
        TextView hmRemTime = findViewById(R.id.homework_reminder_time);
        hmRemTime.setTextSize(AppUtils.getTextSizeSetting(this, 10));
        title = findViewById(R.id.time_to_end_title);
        title.setTextSize(AppUtils.getTextSizeSetting(this, 11));
        TextView tteText = findViewById(R.id.time_to_end_reminder_title);
        tteText.setTextSize(AppUtils.getTextSizeSetting(this, 10));
        title = findViewById(R.id.events_title);
        title.setTextSize(AppUtils.getTextSizeSetting(this, 11));
        TextView eventsText = findViewById(R.id.events_reminder_title);
        eventsText.setTextSize(AppUtils.getTextSizeSetting(this, 10));
    }

    private void refreshHomeworkTime() {
        TextView ht = findViewById(R.id.homework_reminder_time);
        setReminderTimeText(ht, 2056);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A height of 0 skips the custom icon, since createScaledBitmap rejects a zero width or
        // height.
        int actionBarHeight = AppUtils.getActionBarHeight(this);
        if (actionBarHeight != 0) {
            Bitmap b = AppUtils.loadBitmapFromDrawable(this, R.drawable.back);
            // In right-to-left locales the back arrow is turned 180 degrees so it points the other
            // way.
            if (AppUtils.isRtlLocale(this)) {
                b = AppUtils.rotateBitmap(b, 180.0F);
            }
            Drawable d = new BitmapDrawable(getResources(),
                    Bitmap.createScaledBitmap(b, actionBarHeight, actionBarHeight, true));
            toolbar.setNavigationIcon(d);
        }
    }

    /**
     * Shows a 24-hour picker that starts at the given time; on confirm it saves the chosen time
     * and re-arms alarm id.
     */
    public void showTimePicker(final TextView view, final int id, int hours, int minutes) {

        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener(){
            @Override
            public void onTimeSet(TimePicker timePicker, int hours, int minutes) {
                String hours_string = AppUtils.padWithZero(String.valueOf(hours));
                String minutes_string = AppUtils.padWithZero(String.valueOf(minutes));
                view.setText(hours_string + ":" + minutes_string);
                //Save data
                NotificationScheduler scheduler = new NotificationScheduler(NotificationsActivity.this);
                // The chosen time is saved with today's date; scheduleAlarm uses only its hour and
                // minute and moves the first firing to tomorrow if that slot has passed. For
                // example, choosing 07:15 at 09:00 saves today 07:15:00 and arms the alarm for
                // tomorrow 07:15.
                Calendar scheduledTime = Calendar.getInstance();
                scheduledTime.set(Calendar.HOUR_OF_DAY, hours);
                scheduledTime.set(Calendar.MINUTE, minutes);
                scheduledTime.set(Calendar.SECOND, 0);
                scheduler.saveScheduledTime(id, scheduledTime);
                // rescheduleNotification replaces the existing alarm, so the new time applies from
                // the next firing onward.
                boolean createdOK = scheduler.rescheduleNotification(id);
                String logMsg = createdOK ? "Notification recreated" : "Notification not recreated";
                Log.d("School_notifications", logMsg);
            }
        }, hours, minutes, true);
        mTimePicker.setTitle("");
        mTimePicker.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // From Android N on, the base context is wrapped in a configuration with the app's chosen
        // locale before the activity attaches to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Configuration config = new Configuration();
            config.setLocale(new Locale(AppUtils.getLocaleCode(newBase)));
            newBase = newBase.createConfigurationContext(config);
        }
        super.attachBaseContext(newBase);
    }

    @Override
    public void onBackPressed() {
        // Back always returns to Settings and closes this screen, whatever opened it.
        startActivity(new Intent(NotificationsActivity.this, Settings.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        AppUtils.applyLocale(this);
        // The content view must be set before the setup calls below, which all look up views by
        // id.
        setContentView(R.layout.activity_notifications);
        resources = AppUtils.getLocalizedResources(this);
        setupToolbar();
        setupSwitches();
        refreshHomeworkTime();
        applyTheme();
        applyTextSizes();
        adManager = new AdManager(this);
        // The false argument is passed unchanged to AdManager.onLoginCount.
        adManager.onLoginCount(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The toolbar's up button goes to Settings like the back key; the event is still
            // passed on to super.
            startActivity(new Intent(NotificationsActivity.this, Settings.class));
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
