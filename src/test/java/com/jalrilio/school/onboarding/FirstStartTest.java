/*
 * Runs a brand-new user through the first launch, from the first Schedule start to the schedule
 * with its first-launch questions answered, and checks that the intro cannot be left without
 * confirming a language. The two helpers chain the screens: each step reads the intent the
 * previous activity started and builds the next activity from it, so the steps must run in this
 * order. The default shared preferences carry the state between screens, and the test reads them
 * after each dialog to check the stored locale, completion flag, birthday, first day, weeks and
 * days.
 */
package com.jalrilio.school.onboarding;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.navigation.NavigationView;
import com.jalrilio.school.R;
import com.jalrilio.school.ageCheck.AgeCheckActivity;
import com.jalrilio.school.schedule.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /**
     * Runs every task queued on the main looper, so posted work, dialog shows and click callbacks
     * have finished before the next assertion reads anything.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the last intent that from started, fails with the sender's name if there is none or if
     * it targets another class, then creates, starts and resumes that activity with the same
     * intent so its extras reach it.
     */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    /** Launcher (SchoolApplication created) → OnBoarding (7 slides) → Skip → LanguageDialog → Schedule → AgeCheck → Schedule → first-launch questions. */
    @Test
    public void newUserGoesThroughOnBoardingAgeCheckAndFirstQuestions() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof com.jalrilio.school.SchoolApplication);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // With no onboarding flag stored, Schedule finishes itself during setup and starts the
        // intro instead.
        Schedule schedule = Robolectric.buildActivity(Schedule.class).setup().get();
        idle();
        assertTrue(schedule.isFinishing());

        OnBoarding onBoarding = next(schedule, OnBoarding.class);
        assertEquals(7, onBoarding.getSlides().size());
        int[] animations = {R.raw.logo, R.raw.schedule, R.raw.notebook, R.raw.clock, R.raw.man, R.raw.book, R.raw.bus};
        for (int i = 0; i < 7; i++) {
            // Selecting the page and idling lets the pager create the slide's view before
            // getView() is read.
            onBoarding.getPager().setCurrentItem(i);
            idle();
            SlideFragment slide = (SlideFragment) onBoarding.getSlides().get(i);
            LottieAnimationView animation = slide.getView().findViewById(R.id.animation_view);
            // Lottie loads the animation on a background thread
            for (int wait = 0; wait < 500 && animation.getComposition() == null; wait++) {
                // Up to 500 polls of 10 ms, about 5 s per slide; draining the looper each round
                // lets callbacks posted to the main thread run and set the composition.
                Thread.sleep(10);
                idle();
            }
            assertNotNull(animation.getComposition());
        }
        // The skip button's id comes from the AppIntro library's resources, not the app's own R.
        onBoarding.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        idle();
        // Skipping does not leave the intro: it opens the language dialog, and only its done
        // button stores the locale and the completion flag.
        Dialog language = ShadowDialog.getLatestDialog();
        assertTrue(language.isShowing());
        ((RadioButton) language.findViewById(R.id.ukrainian)).setChecked(true);
        language.findViewById(R.id.doneButton).performClick();
        idle();
        assertEquals("uk", prefs.getString("locale", null));
        assertTrue(prefs.getBoolean(OnBoarding.PREF_ON_BOARDING_COMPLETED, false));

        schedule = next(onBoarding, Schedule.class);
        // The new Schedule, started by the intro, passes straight on to the age check.
        AgeCheckActivity ageCheck = next(schedule, AgeCheckActivity.class);
        ageCheck.findViewById(R.id.select_date_button).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The positive button delivers the picked date, and apply stores it as milliseconds under
        // "birthday_millis"; the read-back uses the default time zone and a zero-based month, so
        // MARCH is compared as a Calendar constant.
        picker.updateDate(2008, Calendar.MARCH, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ageCheck.findViewById(R.id.apply_button).performClick();
        Calendar birthday = Calendar.getInstance();
        birthday.setTimeInMillis(prefs.getLong("birthday_millis", 0));
        assertEquals(2008, birthday.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, birthday.get(Calendar.MONTH));
        assertEquals(14, birthday.get(Calendar.DAY_OF_MONTH));

        schedule = next(ageCheck, Schedule.class);
        // Onboarding done and a birthday stored, this Schedule stays open and shows the
        // first-launch dialogs itself, one after another.
        assertFalse(schedule.isFinishing());
        // First-launch chain: first day → weeks → days.
        AlertDialog firstDay = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) firstDay.findViewById(R.id.spinner)).setSelection(7); // Sunday
        idle();
        // The spinner text is Ukrainian because the locale picked in the intro already applies to
        // this screen.
        assertEquals("Неділя", ((Spinner) firstDay.findViewById(R.id.spinner)).getSelectedItem().toString());
        firstDay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The stored value is the Calendar constant for the chosen day, not the spinner position:
        // position 7 is saved as Calendar.SUNDAY.
        assertEquals(Calendar.SUNDAY, prefs.getInt("first_day_of_week", 0));
        AlertDialog weeks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(weeks.findViewById(R.id.group));
        // Accepting the weeks dialog unchanged keeps a single week and records that the question
        // was answered.
        weeks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs.getBoolean("askWeeks", false));
        assertEquals(1, prefs.getInt("totalWeeks", 1));
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) days.findViewById(R.id.saturday)).setChecked(true);
        // Days are stored as Calendar day numbers: the preset Monday to Friday, 23456, plus
        // Saturday, 7, gives "234567".
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs.getBoolean("askDays", false));
        assertEquals("234567", prefs.getString("days", null));
        // The language picked in the intro's dialog: the drawer is Ukrainian.
        NavigationView nav = schedule.findViewById(R.id.nav_view);
        assertEquals("Розклад", nav.getMenu().findItem(R.id.Schedule).getTitle().toString());
    }

    /** Closing the language dialog with Back leaves the intro unfinished and open. */
    @Test
    public void onBoardingStaysUntilTheLanguageIsConfirmed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        OnBoarding onBoarding = Robolectric.buildActivity(OnBoarding.class).setup().get();
        idle();
        // Back on the intro itself does not finish it.
        onBoarding.onBackPressed();
        assertFalse(onBoarding.isFinishing());
        // Index 6 is the last of the 7 slides, where the intro offers its done button.
        onBoarding.getPager().setCurrentItem(6);
        idle();
        onBoarding.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        idle();
        // Cancelling the language dialog, as Back does, must store no completion flag, start no
        // activity and keep the intro open.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertFalse(prefs.getBoolean(OnBoarding.PREF_ON_BOARDING_COMPLETED, false));
        assertNull(shadowOf(onBoarding).getNextStartedActivity());
        assertFalse(onBoarding.isFinishing());
    }
}
