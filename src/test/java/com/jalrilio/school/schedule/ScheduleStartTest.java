/*
 * Tests what the schedule screen does while it starts, with the first-launch answers preset
 * through AppFlow.answeredFirstStart() before each test. A test writes preferences such as
 * "loginCount" or files before calling start(), which builds a Schedule and drains the main
 * looper, then finds the dialog or popup the start opened through Robolectric's shadows and
 * presses its buttons. State carries from one start to the next within a test through the default
 * shared preferences, the app's files and the lesson databases, so several starts in a row can
 * show a sequence of prompts. The backup tests also write to the external backup directory and
 * wait on real time for files to appear.
 */
package com.jalrilio.school.schedule;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.jalrilio.school.AppFlow;
import com.jalrilio.school.Book;
import com.jalrilio.school.Books;
import com.jalrilio.school.NoteView;
import com.jalrilio.school.Notes;
import com.jalrilio.school.People;
import com.jalrilio.school.PeopleCategory;
import com.jalrilio.school.R;
import com.jalrilio.school.Settings;
import com.jalrilio.school.TimeToEnd;
import com.jalrilio.school.Trigonometry;
import com.jalrilio.school.customViews.RtlViewPager;
import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.handbook.Handbook;
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.initTime.InitTime;
import com.jalrilio.school.notifications.NotificationsActivity;
import com.jalrilio.school.prefs.PrefKeys;
import com.jalrilio.school.startup.BackupManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What the schedule screen does as it starts: the certificate check, the launch-count prompts, the
 * backup restore prompt, the tooltips, and the drawer to every other screen. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleStartTest {
    /**
     * The application and its default shared preferences, taken fresh in setUp for each test.
     */
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Runs before every test, so each start() begins from the same preset answers;
        // decliningTheRestoreDeletesTheBackupAndGoesOn clears "askFirstDay" afterwards to bring
        // one question back.
        AppFlow.answeredFirstStart();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates, starts and resumes a Schedule with the given intent, null for a plain launch, and
     * drains the looper, so dialogs posted during the start are already showing when it returns.
     */
    static Schedule start(Intent intent) {
        Schedule schedule = Robolectric.buildActivity(Schedule.class, intent).setup().get();
        idle();
        return schedule;
    }

    static Schedule start() {
        return start(null);
    }

    /**
     * Returns the latest dialog shown by any start; if this start opened none, a dialog from an
     * earlier start in the same test comes back instead.
     */
    static Dialog startAndGetDialog() {
        start();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns null for a dialog without an R.id.header view, so an assertEquals against a header
     * string fails rather than throwing.
     */
    static String headerOf(Dialog dialog) {
        TextView header = dialog.findViewById(R.id.header);
        return header == null ? null : header.getText().toString();
    }

    @Test
    public void certificateCheckFailsShowsItsDialogAndTheStartGoesOn() {
        // The test expects the certificate check to fail in this environment and the start to
        // carry on regardless.
        Schedule schedule = start();
        AlertDialog certificate = null;
        // Every shown dialog is searched, because a later prompt may be the latest one; if several
        // match, the last one found is kept.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.message);
            if (message != null && message.getText().toString().equals(app.getString(R.string.app_certification_failed))) {
                certificate = (AlertDialog) dialog;
            }
        }
        assertNotNull(certificate);
        assertTrue(certificate.isShowing());
        assertFalse(schedule.isFinishing());
        // Five day pages, one for each of the default Monday to Friday.
        assertEquals(5, ((RtlViewPager) schedule.findViewById(R.id.myViewPager)).getAdapter().getCount());
    }

    /** Each launch counts; the prompts come in turn once the previous one was answered. */
    @Test
    public void launchCountPromptsShowInTurn() {
        // Each start raises "loginCount" by one: set to 1, it is 2 after this start, and the next
        // start needs no new value to show the rate prompt.
        prefs.edit().putInt("loginCount", 1).commit();
        AlertDialog theme = (AlertDialog) startAndGetDialog();
        assertEquals(app.getString(R.string.theme_dialog_header), headerOf(theme));
        theme.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The rate prompt comes on the very next start, because the theme prompt before it was
        // answered.
        AlertDialog rate = (AlertDialog) startAndGetDialog();
        assertEquals(app.getString(R.string.rate_app_header), headerOf(rate));
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(prefs.getBoolean("rateAppShown", false));

        // From here the count is set straight to each prompt's launch number: 6 the pro prompt, 8
        // the follow prompt, 11 the widgets prompt, 14 and 17 the two image prompts.
        prefs.edit().putInt("loginCount", 6).commit();
        AlertDialog pro = (AlertDialog) startAndGetDialog();
        assertEquals(app.getString(R.string.school_pro), headerOf(pro));
        pro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        prefs.edit().putInt("loginCount", 8).commit();
        AlertDialog insta = (AlertDialog) startAndGetDialog();
        assertEquals(app.getString(R.string.follow_instagram), headerOf(insta));
        insta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        prefs.edit().putInt("loginCount", 11).commit();
        AlertDialog widgets = (AlertDialog) startAndGetDialog();
        assertEquals(app.getString(R.string.widgets_header), headerOf(widgets));
        widgets.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        prefs.edit().putInt("loginCount", 14).commit();
        Dialog donutti = startAndGetDialog();
        // The image prompts have no header, so they are told apart by the resource id their
        // ImageView's drawable was created from.
        assertEquals(R.drawable.donutti_ad, shadowOf(((ImageView) donutti.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        donutti.findViewById(R.id.button_cancel).performClick();
        idle();
        assertTrue(prefs.getBoolean("donuttiShown", false));

        prefs.edit().putInt("loginCount", 17).commit();
        Dialog preliminary = startAndGetDialog();
        assertEquals(R.drawable.preliminary_ad, shadowOf(((ImageView) preliminary.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        preliminary.findViewById(R.id.button_cancel).performClick();
        idle();
        assertTrue(prefs.getBoolean("preliminaryShown", false));
        // 17 set before the last start, plus that start, gives 18.
        assertEquals(18, prefs.getInt("loginCount", 0));
    }

    @Test
    public void tooltipsShowOnceOnThePageAndInTheLessonDialogs() {
        // One lesson on week 1, day 2 (Calendar Monday) gives the page a row to tap further down.
        new ScheduleHelper(app).getDayLessons(1, 2).insertItem(new ScheduleItem(0, "Math", "12", false, false));
        Schedule schedule = start();
        // Advances the clock 4 s, past the 3 s after which the add tooltip gives way to the copy
        // tooltip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The copy tooltip follows once the add tooltip is gone (after 3 s).
        PopupWindow copy = shadowOf(app).getLatestPopupWindow();
        assertEquals(app.getString(R.string.tooltip_copy_schedule), ((TextView) copy.getContentView().findViewById(R.id.text)).getText().toString());
        assertTrue(prefs.getBoolean(PrefKeys.scheduleTooltipsShown, false));

        RtlViewPager pager = schedule.findViewById(R.id.myViewPager);
        pager.setCurrentItem(0, false);
        idle();
        // The page on screen is the pager child whose left edge equals the current scroll offset.
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
        }
        ((android.view.ViewGroup) page.findViewById(R.id.scrollContainer)).getChildAt(0).performClick();
        idle();
        assertEquals(app.getString(R.string.add_homework_tooltip),
                ((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.text)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.choose_icon_tooltip),
                ((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.text)).getText().toString());
        // Both flags stored means neither group of dialog tooltips shows again.
        assertTrue(prefs.getBoolean(PrefKeys.scheduleDialogShowTooltipsShown, false));
        assertTrue(prefs.getBoolean(PrefKeys.scheduleDialogEditTooltipsShown, false));
    }

    /** A returning user (loginCount > 5) gets the banner on every screen, so each layout must hold R.id.adView. */
    @Test
    public void drawerOpensEveryScreen() {
        // Each drawer item id paired with the activity it must start.
        Object[][] items = {{R.id.Homework, Homework.class}, {R.id.Events, EventsActivity.class},
                {R.id.TimeToEnd, TimeToEnd.class}, {R.id.Handbook, Handbook.class}, {R.id.Books, Books.class},
                {R.id.People, People.class}, {R.id.Notes, Notes.class}, {R.id.Trigonometry, Trigonometry.class},
                {R.id.Settings, Settings.class}};
        for (Object[] item : items) {
            // Set again each round because every start raises the count; 6 keeps the user past 5,
            // so each screen loads the banner.
            prefs.edit().putInt("loginCount", 6).commit();
            Schedule schedule = start();
            MenuItem menuItem = ((NavigationView) schedule.findViewById(R.id.nav_view)).getMenu().findItem((Integer) item[0]);
            // The selection handler is called directly instead of clicking the drawer; Schedule
            // must start the screen and finish itself.
            schedule.onNavigationItemSelected(menuItem);
            idle();
            Intent intent = shadowOf(schedule).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), intent.getComponent().getClassName());
            assertTrue(schedule.isFinishing());
            // Building the target with the same intent fails the test if its setup throws, for
            // instance when its layout has no R.id.adView.
            Robolectric.buildActivity((Class<? extends android.app.Activity>) item[1], intent).setup();
            idle();
        }
        // These three items open a dialog fragment tagged "AdDialog" instead of an activity, and
        // its positive button starts an ACTION_VIEW intent.
        int[] apps = {R.id.Insta, R.id.Donutti, R.id.Preliminary};
        for (int id : apps) {
            Schedule schedule = start();
            schedule.onNavigationItemSelected(((NavigationView) schedule.findViewById(R.id.nav_view)).getMenu().findItem(id));
            idle();
            DialogFragment ad = (DialogFragment) schedule.getSupportFragmentManager().findFragmentByTag("AdDialog");
            assertTrue(ad.getDialog().isShowing());
            ad.getView().findViewById(R.id.button_positive).performClick();
            idle();
            assertEquals(Intent.ACTION_VIEW, shadowOf(schedule).getNextStartedActivity().getAction());
        }
        // After the loop both image prompts count as shown.
        assertTrue(prefs.getBoolean("donuttiShown", false));
        assertTrue(prefs.getBoolean("preliminaryShown", false));
    }

    /** The screens opened from inside other screens load the banner for a returning user too. */
    @Test
    public void innerScreensStartForAReturningUser() throws Exception {
        // An empty note file whose path goes into "last_note_path", so NoteView finds a file to
        // open.
        File note = new File(app.getFilesDir(), "notes/1.txt");
        note.getParentFile().mkdirs();
        note.createNewFile();
        // Books.newBookKey as the last book, with the new-book flag set, gives Book a state to
        // start from without any stored book.
        prefs.edit().putInt("loginCount", 6).putString("last_note_path", note.getPath()).putString("note_is_new", "yes")
                .putString(Books.lastBookKeyPref, Books.newBookKey).putBoolean(Books.lastBookNewPref, true).commit();
        Intent[] intents = {new Intent(app, InitTime.class), new Intent(app, PeopleCategory.class).putExtra("type", "teachers"),
                new Intent(app, NoteView.class), new Intent(app, NotificationsActivity.class), new Intent(app, Book.class)};
        for (Intent intent : intents) {
            // The class comes from each intent's component, so one loop covers all five screens;
            // each must start without finishing itself.
            Class<? extends android.app.Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class);
            android.app.Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            assertFalse(cls.getName(), activity.isFinishing());
        }
    }

    /** A backup made by the app is found on a new install, restored once the user agrees and grants the permission. */
    @Test
    public void backupPromptRestoresTheBackup() throws Exception {
        new ScheduleHelper(app).getDayLessons(1, 2).insertItem(new ScheduleItem(0, "Math", "12", false, false));
        // With both storage permissions granted, auto backup switched on and external storage
        // mounted, the first start writes a backup.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs.edit().putBoolean(PrefKeys.doAutoBackup, true).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Schedule first = start();
        File backup = new BackupManager(app).getExternalBackupDir();
        File done = new File(backup, ".nomedia");
        // Polls up to 100 times at 100 ms for the ".nomedia" file, then waits another 500 ms
        // before checking that week 1 Monday's database was copied.
        for (int i = 0; i < 100 && !done.exists(); i++) Thread.sleep(100);
        Thread.sleep(500);
        assertTrue(new File(backup, "databases/week_1_day_2").exists());

        // A new install: no data, no answer yet, no permission.
        first.finish();
        // Imitates a new install: the databases and files directories and all preferences are
        // wiped, keeping only the onboarding flag and a birthday so the start reaches the
        // schedule, and read permission is denied so the restore has to ask for it.
        com.jalrilio.school.AppUtils.deleteRecursively(new File(app.getFilesDir().getParent(), "databases"), app);
        com.jalrilio.school.AppUtils.deleteRecursively(app.getFilesDir(), app);
        prefs.edit().clear().putBoolean("is_on_boarding_completed", true).putLong("birthday_millis", 946684800000L).commit();
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Schedule schedule = start();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.backup_permission), ((TextView) ask.findViewById(R.id.textView)).getText().toString());
        // Agreeing records "askedForBackup" and requests READ_EXTERNAL_STORAGE alone.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs.getBoolean(PrefKeys.askedForBackup, false));
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(schedule).getLastRequestedPermission().requestedPermissions);
        // The grant is delivered by calling the result handler with the recorded request code, as
        // the system would after the user allows it.
        schedule.onRequestPermissionsResult(shadowOf(schedule).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // The restored Monday store holds the seeded lesson again at row 1.
        assertEquals("Math", new ScheduleHelper(app).getDayLessons(1, 2).getItem(1).getLesson());

        // Restarted twice (after the restore, then clearing afterBackup), then the normal start.
        Schedule restarted = start(shadowOf(schedule).getNextStartedActivity());
        // The first restart finishes at once and starts the next Schedule, which stays open with
        // "afterBackup" cleared.
        assertTrue(restarted.isFinishing());
        Schedule normal = start(shadowOf(restarted).getNextStartedActivity());
        assertFalse(normal.isFinishing());
        assertFalse(prefs.getBoolean("afterBackup", true));
    }

    @Test
    public void aPromptWaitsWhileThePreviousOneIsUnanswered() {
        // The theme prompt is answered, but the rate prompt's position of 99 is far beyond this
        // launch, so it is still pending.
        prefs.edit().putInt("loginCount", 6).putBoolean("themeLogin", true).putInt("rateAppShowPosition", 99).commit();
        start();
        // The pro prompt does not show and its stored position becomes 8, past this launch.
        assertEquals(8, prefs.getInt("proVersionShowPosition", 0));
        assertFalse(app.getString(R.string.school_pro).equals(headerOf(ShadowDialog.getLatestDialog())));
    }

    @Test
    public void decliningTheRestoreDeletesTheBackupAndGoesOn() {
        // A "files" folder in the external backup directory is enough for the start to offer a
        // restore.
        File backup = new BackupManager(app).getExternalBackupDir();
        new File(backup, "files").mkdirs();
        // Clearing "askFirstDay" brings back one first-launch question, so the test can see the
        // start carry on after the answer.
        prefs.edit().putBoolean("askFirstDay", false).commit();
        Schedule schedule = start();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining deletes the whole backup directory and still records that the question was
        // asked.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(backup.exists());
        assertTrue(prefs.getBoolean(PrefKeys.askedForBackup, false));
        // The day pages are built, one for each of the five active days.
        assertEquals(5, ((RtlViewPager) schedule.findViewById(R.id.myViewPager)).getAdapter().getCount());
        // The setup goes on: the first unanswered first-launch question shows.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.spinner));
    }
}
