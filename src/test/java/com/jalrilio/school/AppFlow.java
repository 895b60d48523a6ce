package com.jalrilio.school;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.jalrilio.school.schedule.Schedule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Steps a user takes, shared by the time-area tests. */
public final class AppFlow {
    private AppFlow() {
    }

    /** Starts the app past its start gates (onboarding done, birthday set) and returns Schedule. */
    public static Schedule startSchedule() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_on_boarding_completed", true)
                .putLong("birthday_millis", 946684800000L).commit();
        Schedule schedule = Robolectric.buildActivity(Schedule.class).setup().get();
        idle();
        return schedule;
    }

    /**
     * Sets a user who is past the start gates and has answered the first-launch questions, with
     * Monday to Friday as school days (also in the older preferences file, which the first start
     * moves over: Schedule.migratePreferences).
     */
    public static void answeredFirstStart() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("is_on_boarding_completed", true).putLong("birthday_millis", 946684800000L)
                .putBoolean("askFirstDay", true).putBoolean("askWeeks", true).putBoolean("askDays", true)
                .putString("days", "23456").commit();
        app.getSharedPreferences("preferences", 0).edit().putString("days", "23456").commit();
    }

    /** Picks a drawer item of a drawer screen and builds the screen it starts. */
    public static <T extends Activity> T openFromDrawer(Activity screen, int itemId, Class<T> type) {
        NavigationView nav = screen.findViewById(R.id.nav_view);
        ((NavigationView.OnNavigationItemSelectedListener) screen)
                .onNavigationItemSelected(nav.getMenu().findItem(itemId));
        idle();
        return next(screen, type);
    }

    /** Builds the activity that the given one started last, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getName() + " to start, got " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void setText(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    public static void clickView(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Presses a button of the latest dialog (DialogInterface.BUTTON_POSITIVE / NEGATIVE). */
    public static void press(Dialog dialog, int which) {
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    public static void ok(Dialog dialog) {
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Robolectric hands an explicit broadcast to every registered receiver whose intent filter
     * matches, whatever component it names (the system sends it to the named one only). Tests of
     * one app widget drop the other widget provider, which shares the update action.
     */
    public static void unregisterReceiver(Class<?> receiverClass) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver.getClass() == receiverClass) {
                app.unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
    }
}
