/*
 * Runs the main schedule screen. At launch it decides whether to continue, based on onboarding,
 * age and backup state. It then moves older file-based lesson data into per-week, per-day
 * ScheduleDatabase stores reached through ScheduleHelper. After that it shows either a swipeable
 * pager with one page per active day or a grid covering the whole week. Active days are a string
 * of digits in the "days" preference, 1 for Sunday through 7 for Saturday, with "no" meaning none
 * is chosen. Most edits go editLesson, saveLesson, a store insert, replace or delete, then
 * recreateViews and refresh, which rebuild every page from the stores.
 */
package com.jalrilio.school.schedule;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.crashlytics.android.Crashlytics;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.Books;
import com.jalrilio.school.IconResolver;
import com.jalrilio.school.Notes;
import com.jalrilio.school.People;
import com.jalrilio.school.R;
import com.jalrilio.school.Settings;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.TimeToEnd;
import com.jalrilio.school.TooltipStep;
import com.jalrilio.school.Trigonometry;
import com.jalrilio.school.ageCheck.AgeCheckActivity;
import com.jalrilio.school.analytics.AnalyticsLogger;
import com.jalrilio.school.customViews.MyAutoCompleteTextView;
import com.jalrilio.school.customViews.MyFloatingActionButton;
import com.jalrilio.school.customViews.RtlViewPager;
import com.jalrilio.school.dialogs.AskFirstDayDialog;
import com.jalrilio.school.dialogs.CertificationFailedDialog;
import com.jalrilio.school.dialogs.PermissionDialog;
import com.jalrilio.school.dialogs.DaysDialog;
import com.jalrilio.school.dialogs.FixThemesDialog;
import com.jalrilio.school.dialogs.FollowInstaDialog;
import com.jalrilio.school.dialogs.KeyboardUtils;
import com.jalrilio.school.dialogs.MessageDialog;
import com.jalrilio.school.dialogs.ProVersionDialog;
import com.jalrilio.school.dialogs.RateAppDialog;
import com.jalrilio.school.dialogs.ThemeDialog;
import com.jalrilio.school.dialogs.WeekDialog;
import com.jalrilio.school.dialogs.WidgetsDialog;
import com.jalrilio.school.imagead.AdDialogCallback;
import com.jalrilio.school.imagead.ImageAdDialog;
import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.handbook.Handbook;
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.homework.HomeworkDatabaseHelper;
import com.jalrilio.school.homework.HomeworkEntry;
import com.jalrilio.school.navigation.AdManager;
import com.jalrilio.school.notifications.NotificationScheduler;
import com.jalrilio.school.onboarding.OnBoarding;
import com.jalrilio.school.prefs.PrefKeys;
import com.jalrilio.school.security.CertificateChecker;
import com.jalrilio.school.startup.BackupManager;
import com.jalrilio.school.ui.DotsIndicatorAnimator;
import com.jalrilio.school.ui.ViewListPagerAdapter;
import com.google.android.material.navigation.NavigationView;
import com.melnykov.fab.ObservableScrollView;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * Activity that is also the drawer's navigation listener. Its fields hold UI state between
 * rebuilds: selectedDay, selectedWeek, selectedIcon and forceReload. Lesson rows are rebuilt from
 * scheduleStore each time. Many methods first reset selectedDay from the visible pager page
 * through currentDayIndex before they use it.
 */
public class Schedule extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Name of the older SharedPreferences file. migratePreferences reads view_type and days from
     * it and copies them into the default preferences.
     */
    String preferencesName = "preferences";
    /**
     * Folder under getFilesDir() that holds the older per-day lesson folders. getScheduleDir
     * creates it on demand, and getDayDir nests numbered day folders inside it.
     */
    String scheduleFolderName = "schedule";

    /**
     * Day number in the same 1 (Sunday) to 7 (Saturday) scheme as the days string. onCreate sets
     * it to -1 so the first refreshDay falls back to today. refreshDay also overwrites it with
     * each page's day while it builds the pages.
     */
    int selectedDay = 1;
    /**
     * Week being shown, 1 or 2. updateWeekState, the week menu toggle, showWeekDialog and
     * refreshDay may change it, and nextWeek is used to flip it.
     */
    int selectedWeek = 1;
    /**
     * Set just before a refresh that must keep selectedDay exactly as it is. refreshDay then skips
     * the fall-back to today for -1 and clears the flag when it finishes.
     */
    boolean forceReload = false;
    /**
     * Icon key picked in the lesson editor. An empty string means the icon is derived from the
     * lesson name through AppUtils.getLessonIndex. The picker's click handler writes it on the UI
     * thread. The waiting thread started in editLesson reads it only after it has been notified.
     */
    String selectedIcon = "";

    /**
     * Created in onCreate only after runLaunchChecks returns true. Every open* method starts its
     * activity through it, so those methods rely on that startup path having run.
     */
    AdManager router;
    /**
     * Entry point for the week/day lesson stores, the active and all days, the week count and the
     * current week. It is created early in onCreate because nearly every method reads it.
     */
    ScheduleHelper scheduleStore;

    /**
     * Request code passed to requestPermissions for storage access. onRequestPermissionsResult
     * matches it again to know the answer belongs to the backup restore.
     */
    private int storagePermissionRequestCode = 10;

    /**
     * Set in onCreateOptionsMenu, where item 0 is the week toggle. It stays null until the menu
     * has been created, which is why refreshDay checks it before calling updateMenuIcon.
     */
    Menu optionsMenu;
    /**
     * Wraps the dots indicator under the day pager. refreshDay attaches it to every newly built
     * pager, and the page listener resets it and fades it out.
     */
    DotsIndicatorAnimator dayPagerIndicator;
    /**
     * Listener added once to the day pager, which keeps it across adapter changes.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Localized resources from AppUtils.getLocalizedResources. All strings shown here come from
     * them, so text follows the app's own language setting, not the device's.
     */
    Resources resources;
    /**
     * Theme colours applied to every view and dialog this activity builds.
     */
    ThemeColors theme;

    /**
     * Marker that older per-lesson files hold in place of a lesson name or cabinet for an unused
     * slot. migrateLessons skips any lesson/cabinet pair that contains it.
     */
    private String noLessonMarker = "school_no_lesson";

    /**
     * Resets the text size preference to 2, once per flag. While "text_size_first" is not yet
     * "yes", size 2 is stored and that flag is set. Separately, while "textSizeUpdate" is missing
     * or true, the size is forced to 2 and the flag is cleared. The change message appears only
     * when the first flag was already "yes" before this run.
     */
    private void applyTextSizeSetting() {
        SharedPreferences systemPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean appUpdated = systemPrefs.getString("text_size_first", "no").equals("yes");
        if (!appUpdated) {
            systemPrefs.edit().putInt("textSize", 2).apply();
            systemPrefs.edit().putString("text_size_first", "yes").apply();
        }
        // The default of true means any install that never stored this key gets exactly one reset,
        // after which the stored false skips the block.
        if (systemPrefs.getBoolean("textSizeUpdate", true)) {
            systemPrefs.edit()
                    .putInt("textSize", 2)
                    .putBoolean("textSizeUpdate", false)
                    .apply();

            // appUpdated was read before the first block wrote its flag, so a fresh install gets
            // the silent reset and never sees this message.
            if (appUpdated) {
                String message = resources.getString(R.string.text_size_changed);
                new MessageDialog(this, message).show();
            }
        }
    }

    /**
     * Runs the startup questions and the one-off data migrations. Each migration is guarded by a
     * marker file in getFilesDir(): once the marker exists, the step is not repeated. The order
     * matters. migrateOldDayFiles splits older day files into per-lesson files. renameDayFiles
     * then turns localized day folders into numbered ones. Only after that does migrateLessons
     * read the numbered folders into the databases.
     */
    private void ensureDataFiles() {
        // checkStartupDialogs only opens dialogs. The migrations below run straight away and do
        // not wait for answers.
        checkStartupDialogs();
        migrateOldDayFiles();

        PreferenceManager.getDefaultSharedPreferences(this);

        File lessonsFile = AppUtils.getLessonsFile(this);

        File existUpdateFile = new File(getFilesDir(), "/exist_update.txt");
        File weekFile = new File(getFilesDir(), "/week_update.txt");
        File scheduleFile = new File(getFilesDir(), "/schedule_fix.txt");
        File scheduleDbFile = new File(getFilesDir(), "/schedule_db.txt");
        File firstDayFile = new File(getFilesDir(), "/firstDay.txt");
        File timeToEndZeroFile = new File(getFilesDir(), "/timeToEndZeroLesson.txt");
        File prefsToMoveFile = new File(getFilesDir(), "/movePrefs.txt");
        File tooltipsFile = new File(getFilesDir(), "/tooltips.txt");
        File languageFixFile = new File(getFilesDir(), "/languageFix.txt");
        File eventsFile = new File(getFilesDir(), "/events.txt");
        File themesFile = new File(getFilesDir(), "/themesFix.txt");

        // This check runs before the lessons file is created further down. So the FixThemesDialog
        // appears only on installs that already had a lessons file when this marker first went
        // missing. A fresh install has no lessons file yet and sees nothing.
        if (!themesFile.exists()) {
            try {
                themesFile.createNewFile();
            } catch (IOException exception) {
                exception.printStackTrace();
            }

            boolean scheduleExists = lessonsFile.exists();

            if (scheduleExists) {
                showPrivacyDialog();
            }
        }

        // The events marker is created only once the preferences marker exists, and that marker is
        // written at the end of this method. On a fresh install the events marker therefore
        // appears on the second call, not the first.
        if (prefsToMoveFile.exists() && !eventsFile.exists()) {
            try {
                eventsFile.createNewFile();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }

        // The parent folders are made first because createNewFile fails when its directory is
        // missing. An IOException is only printed, and later reads then see no lines.
        if (!lessonsFile.exists()) {
            try {
                lessonsFile.getParentFile().mkdirs();
                lessonsFile.createNewFile();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }

        // An empty lessons file is seeded with the R.array.lessons names. This way the lesson-name
        // suggestions in the editor are not empty after the first start.
        if (AppUtils.readFileLines(lessonsFile).length == 0) {
            String[] lessons = resources.getStringArray(R.array.lessons);
            AppUtils.writeLines(lessons, lessonsFile);
        }

        // renameDayFiles runs before the marker is written. If createNewFile throws, the marker
        // stays missing and the rename is tried again on the next start.
        if (!scheduleFile.exists()) {
            try {
                renameDayFiles();
                scheduleFile.createNewFile();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }

        // migratePreferences copies view_type and days once, before migrateLessons reads the days.
        // After that, the default preferences are the only place these two values are read from.
        if (!prefsToMoveFile.exists()) {
            try {
                prefsToMoveFile.createNewFile();
            } catch (IOException exception) {
                exception.printStackTrace();
            }

            migratePreferences();
        }

        // The marker is created before migrateLessons runs. Even if the migration stops partway,
        // it does not run again and cannot insert the same lessons twice on later starts.
        if (!scheduleDbFile.exists()) {
            try {
                scheduleDbFile.createNewFile();
            } catch (IOException exception) {
                exception.printStackTrace();
            }

            migrateLessons();
        }

        // checkTimeToEndFiles runs once, guarded by its own marker, in the same way as the steps
        // above.
        if (!timeToEndZeroFile.exists()) {
            try {
                timeToEndZeroFile.createNewFile();
            } catch (IOException exception) {
                exception.printStackTrace();
            }

            checkTimeToEndFiles();
        }
    }

    /**
     * Used by the copy prompt's yes button. For each active day, every week-one item is passed to
     * insertItem on the same day's week-two store. Week two is not cleared first, so anything
     * already there stays alongside the copies.
     */
    private void copyActiveDaysToWeekTwo() {
        String scheduleDays = scheduleStore.getSelectedDays();
        for (int index = 0; index < scheduleDays.length(); index++) {
            // Days are single digits, so getNumericValue turns the character '4' into 4, which is
            // Wednesday in this numbering.
            int day = Character.getNumericValue(scheduleDays.charAt(index));

            ScheduleDatabase firstWeek = scheduleStore.getDayLessons(1, day);
            ScheduleDatabase secondWeek = scheduleStore.getDayLessons(2, day);

            ArrayList<ScheduleItem> items = firstWeek.getAll();
            for (int itemId = 0; itemId < items.size(); itemId++) {
                secondWeek.insertItem(items.get(itemId));
            }
        }
    }

    /**
     * Removes every file in the app's "databases" folder, which sits next to getFilesDir(),
     * whichever store each file belongs to. listFiles returns null when the folder does not exist,
     * hence the null check before the loop.
     */
    private void deleteDatabases() {
        File databaseDir = new File(getFilesDir().getParent(), "databases");
        File[] databases = databaseDir.listFiles();

        if (databases != null) {
            for (int index = 0; index < databases.length; index++) {
                databases[index].delete();
            }
        }
    }

    /**
     * Empties the week grid container before the grid is redrawn or the view type changes. The
     * null check covers a layout that has no such view.
     */
    private void clearWeekView() {
        LinearLayout weekView = (LinearLayout) findViewById(R.id.weekScrollableView);
        if (weekView != null) {
            weekView.removeAllViews();
        }
    }

    /**
     * Builds the date label for the week question. It takes the Monday and the Sunday that
     * Calendar places in the current week, formats each as dd.MM.yyyy and joins them with " - ".
     */
    private String getWeekRangeText() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        String startDate = formatter.format(calendar.getTime());

        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

        return startDate + " - " + formatter.format(calendar.getTime());
    }

    /**
     * Full-width horizontal row used by the icon picker. The picker starts with one row and adds
     * another after every third icon.
     */
    private LinearLayout createWeekRow() {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * Clickable icon cell for the picker, with a selectable background for touch feedback. Its
     * final size is set in the picker's show listener, once the dialog width is known.
     */
    private ImageView createIconView() {
        ImageView image = new ImageView(this);
        image.setClickable(true);
        image.setFocusable(true);

        image.setBackground(AppUtils.getSelectableBackground(this));

        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setPadding(10, 10, 10, 10);
        return image;
    }

    /**
     * Returns the older schedule folder, creating it if needed so that callers can build day
     * folders inside it.
     */
    private File getScheduleDir() {
        File dirParent = getFilesDir();
        String dir = scheduleFolderName;

        File folder = new File(dirParent, dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Keeps the dots visible while the pager moves. Every scroll frame resets the indicator, and
     * it fades out only when scrolling becomes idle. Page selection is not tracked here; callers
     * read the day on demand through currentDayIndex.
     */
    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    dayPagerIndicator.fadeOutDefault();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                dayPagerIndicator.resetIndicator();
            }

            @Override
            public void onPageSelected(int position) {

            }
        };
    }

    /**
     * Copies the two older settings into the default preferences with a single apply. Missing
     * values become "day" and "no", so an older install without active days shows the no-days
     * hint.
     */
    private void migratePreferences() {
        SharedPreferences oldPrefs = getSharedPreferences(preferencesName, 0);

        SharedPreferences systemPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = systemPrefs.edit();

        String viewType = oldPrefs.getString("view_type", "day");
        editor.putString("view_type", viewType);

        String activeDays = oldPrefs.getString("days", "no");
        editor.putString("days", activeDays);

        editor.apply();
    }

    private void migrateLessons() {
        String activeDays = scheduleStore.getSelectedDays();
        for (int index = 0; index < activeDays.length(); index++) {
            int day = Character.getNumericValue(activeDays.charAt(index));

            ScheduleDatabase weekOneDb = scheduleStore.getDayLessons(1, day);
            ScheduleDatabase weekTwoDb = scheduleStore.getDayLessons(2, day);

            int lessonId = 1;

            // getLessonFile creates any missing file empty. The loop therefore stops at the first
            // number without data, and that one empty file is left behind.
            while (getLessonFile(day, lessonId).length() != 0) {
                String[] files = AppUtils.readFileLines(getLessonFile(day, lessonId));
                // A file with fewer than two lines has no cabinet, so it is skipped, but counting
                // moves on to the next number.
                if (files.length < 2) {
                    lessonId++;
                    continue;
                }

                String lesson = files[0];
                String cabinet = files[1];

                // A pair holding noLessonMarker in either field is not inserted, which leaves a
                // gap in that week's ids.
                if (!lesson.equals(noLessonMarker) && !cabinet.equals(noLessonMarker)) {
                    weekOneDb.insertItem(new ScheduleItem(lessonId, lesson, cabinet, false, false));
                }

                if (files.length == 4) {
                    lesson = files[2];
                    cabinet = files[3];

                    if (!lesson.equals(noLessonMarker) && !cabinet.equals(noLessonMarker)) {
                        weekTwoDb.insertItem(new ScheduleItem(lessonId, lesson, cabinet, false, false));
                    }
                }
                lessonId++;
            }
        }
    }

    /**
     * Restores the backup, then restarts the activity with "afterBackup" set. On that restart
     * runLaunchChecks sees the flag, clears it and restarts once more. The restored data is
     * therefore loaded by a later start that runs the normal path.
     */
    private void startBackupRestore() {
        BackupManager manager = new BackupManager(this);
        manager.restoreData();

        new ProgressDialog(this).show();

        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("afterBackup", true).apply();

        Intent intent = new Intent(this, Schedule.class);
        startActivity(intent);
        finish();
    }

    /**
     * Moves the older external "School_backup" folder to the location BackupManager now uses. The
     * renameTo result is ignored, so a missing older folder just means nothing is moved. It runs
     * once, through renameBackupCheck.
     */
    private void renameBackupFolder() {
        BackupManager backupManager = new BackupManager(this);
        File backupRoot = backupManager.getExternalBackupDir();

        File legacyRoot = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "School_backup");
        legacyRoot.renameTo(backupRoot);
    }

    /**
     * Renames the older day folders to the numbered folders used everywhere else: Sunday 1, Monday
     * 2, through Saturday 7. The older folders were named after the localized day names for the
     * saved "locale" preference, default "en". Folders that do not exist are left alone.
     */
    private void renameDayFiles() {
        File scheduleFolder = getScheduleDir();
        String locale = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("locale", "en");

        File mondayFolder = new File(scheduleFolder, AppUtils.getLocalizedString(this, locale, R.string.Monday));
        if (mondayFolder.exists()) {
            mondayFolder.renameTo(getDayDir(2));
        }

        File tuesdayFolder = new File(scheduleFolder, AppUtils.getLocalizedString(this, locale, R.string.Tuesday));
        if (tuesdayFolder.exists()) {
            tuesdayFolder.renameTo(getDayDir(3));
        }

        File wednesdayFolder = new File(scheduleFolder, AppUtils.getLocalizedString(this, locale, R.string.Wednesday));
        if (wednesdayFolder.exists()) {
            wednesdayFolder.renameTo(getDayDir(4));
        }

        File thursdayFolder = new File(scheduleFolder, AppUtils.getLocalizedString(this, locale, R.string.Thursday));
        if (thursdayFolder.exists()) {
            thursdayFolder.renameTo(getDayDir(5));
        }

        File fridayFolder = new File(scheduleFolder, AppUtils.getLocalizedString(this, locale, R.string.Friday));
        if (fridayFolder.exists()) {
            fridayFolder.renameTo(getDayDir(6));
        }

        File saturdayFolder = new File(scheduleFolder, AppUtils.getLocalizedString(this, locale, R.string.Saturday));
        if (saturdayFolder.exists()) {
            saturdayFolder.renameTo(getDayDir(7));
        }

        File sundayFolder = new File(scheduleFolder, AppUtils.getLocalizedString(this, locale, R.string.Sunday));
        if (sundayFolder.exists()) {
            sundayFolder.renameTo(getDayDir(1));
        }
    }

    /**
     * Colours the action bar, page background, status bar and set-days button from the theme. The
     * title is set again as HTML inside a font tag carrying theme.getHexString(), which is how its
     * colour is applied.
     */
    private void applyTheme() {
        ActionBar actionBar = getSupportActionBar();
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_layout);

        AppUtils.setTaskDescription(this, resources, theme);

        Button changeDay = (Button) findViewById(R.id.set_days_button);

        Drawable buttonBackground = ((RelativeLayout) findViewById(R.id.set_days_layout)).getBackground();
        // The filter tints the drawable of the whole set-days layout, which serves as the button's
        // background.
        buttonBackground.setColorFilter(theme.getButtonColor(), PorterDuff.Mode.SRC_ATOP);

        changeDay.setTextColor(theme.getButtonTextColor());

        actionBar.setBackgroundDrawable(new ColorDrawable(theme.getHeaderColor()));
        layout.setBackgroundColor(theme.getBackgroundColor());

        actionBar.setTitle(Html.fromHtml("<font color='#" + theme.getHexString() + "'>" + actionBar.getTitle() + "</font>"));

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and setStatusBarColor exist only from API 21, so older
        // devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(theme.getStatusBarColor());
        }
    }

    /**
     * Schedules all notifications through NotificationScheduler. onCreate calls it on every normal
     * start.
     */
    private void showNotificationSetup() {
        NotificationScheduler scheduler = new NotificationScheduler(this);
        scheduler.scheduleAllNotifications();
    }

    private void setNoDaysTextSize() {
        ((TextView) findViewById(R.id.no_days)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
        ((Button) findViewById(R.id.set_days_button)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
    }

    /**
     * Picks the week to show at start. With one week it is 1. Otherwise it starts from the current
     * week. If that is week two and the copy prompt is still on, the prompt is offered when week
     * one has lessons. If week one is empty but week two is not, the prompt is switched off for
     * good. Finally, the other week is shown when ScheduleHelper reports today as after the day
     * found at today's index, and the selection still equals the current week.
     */
    private void updateWeekState() {
        if (scheduleStore.getTotalWeeks() == 1) {
            selectedWeek = 1;
        } else {
            int currentWeek = scheduleStore.getCurrentWeek();
            selectedWeek = currentWeek;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            if (currentWeek == 2) {
                boolean showCopyDialog = preferences.getBoolean("showCopyDialog", true);
                if (showCopyDialog) {
                    if (hasLessonsInWeek(1)) {
                        showCopyScheduleDialog();
                    } else if (hasLessonsInWeek(2)) {
                        preferences.edit().putBoolean("showCopyDialog", false).apply();
                    }
                }
            }
        }

        int firstDay = scheduleStore.getDayAt(scheduleStore.getDayIndex(scheduleStore.getTodayWeekday()));
        // Comparing with getCurrentWeek keeps this from flipping a selection that has already
        // moved away from the current week.
        if (scheduleStore.isAfterInWeek(scheduleStore.getTodayWeekday(), firstDay) && selectedWeek == scheduleStore.getCurrentWeek()) {
            selectedWeek = nextWeek(selectedWeek);
        }
    }

    /**
     * Sets the toggle icon to match selectedWeek; values other than 1 and 2 leave it unchanged.
     * optionsMenu must already exist.
     */
    private void updateMenuIcon() {
        if (selectedWeek == 1) {
            optionsMenu.getItem(0).setIcon(R.drawable.one);
        } else if (selectedWeek == 2) {
            optionsMenu.getItem(0).setIcon(R.drawable.two);
        }
    }

    /**
     * Shares the visible day as plain text through the system share sheet. The day comes from the
     * pager. It can only be -1 when no days are active and selectedDay still holds the -1 from
     * onCreate; then a warning toast asks the user to set active days.
     */
    private void shareDay() {
        selectedDay = currentDayIndex();
        if (selectedDay != -1) {
            String shareText = buildDayShareText(selectedDay, true);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntent.setType("text/plain");
            startActivity(shareIntent);
        } else {
            Toasty.warning(this, resources.getString(R.string.set_active_days), Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * Shares every active day of the selected week as one text. The text has the header, then the
     * week number in two-week mode, then each day's block after a blank line. Days are passed
     * without their own week suffix because the header already carries it. With "no" active days
     * only the header is sent.
     */
    private void shareWeek() {
        selectedDay = currentDayIndex();
        String scheduleDays = scheduleStore.getSelectedDays();

        String shareText = resources.getString(R.string.share_week_header);
        if (scheduleStore.getTotalWeeks() == 2) {
            shareText = shareText + " " + selectedWeek;
        }

        if (!scheduleDays.equals("no")) {
            for (int index = 0; index < scheduleDays.length(); index++) {
                shareText += "\n";
                shareText += "\n";
                int day = Integer.valueOf(Character.toString(scheduleDays.charAt(index)));
                shareText += buildDayShareText(day, false);
            }
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    /**
     * Shows the CertificationFailedDialog. onCreate calls this after logging the event when
     * CertificateChecker.isGenuine returns false, and startup then carries on.
     */
    private void showWelcomeDialog() {
        new CertificationFailedDialog(this).show();
    }

    /**
     * Shows the icon_changable message. showFirstWeekTip calls it the first time the week grid is
     * drawn.
     */
    private void showIconChangeTip() {
        String message = resources.getString(R.string.icon_changable);
        new MessageDialog(this, message).show();
    }

    /**
     * Shows the FixThemesDialog. ensureDataFiles calls it once, for installs that already had a
     * lessons file.
     */
    private void showPrivacyDialog() {
        new FixThemesDialog(this).show();
    }

    /**
     * Opens onboarding and finishes this activity, so pressing back does not return to a screen
     * that was never set up.
     */
    private void openOnBoarding() {
        Intent intent = new Intent(this, OnBoarding.class);
        startActivity(intent);
        finish();
    }

    /**
     * Flips between the two weeks. 1 gives 2, and any other value, including 2, gives 1.
     */
    private int nextWeek(int week) {
        if (week == 1) {
            return 2;
        }
        return 1;
    }

    /**
     * Makes the short day label for a week-grid column. index is a position in the active-days
     * string, not a day number: with days "246", index 1 reads digit 4 and gives the Wednesday
     * label. A digit outside 1 to 7 leaves the text empty. The view gets the given width and
     * centred text.
     */
    private TextView createDayHeader(int index, int width) {
        String dayName = "";
        int day = Integer.valueOf(String.valueOf(scheduleStore.getSelectedDays().charAt(index)));
        switch (day) {
            case 1:
                dayName = resources.getString(R.string.Sunday_short);
                break;
            case 2:
                dayName = resources.getString(R.string.Monday_short);
                break;
            case 3:
                dayName = resources.getString(R.string.Tuesday_short);
                break;
            case 4:
                dayName = resources.getString(R.string.Wednesday_short);
                break;
            case 5:
                dayName = resources.getString(R.string.Thursday_short);
                break;
            case 6:
                dayName = resources.getString(R.string.Friday_short);
                break;
            case 7:
                dayName = resources.getString(R.string.Saturday_short);
                break;
        }

        TextView view = new TextView(this);
        int textSize = AppUtils.getTextSizeSetting(this, 11);
        view.setTextSize(textSize);
        view.setText(dayName);
        view.setTextColor(theme.getTextColor());
        view.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * Builds one day's share text from the selectedWeek store. It has the header, the localized
     * day name, ", week N" only in two-week mode when asked, a colon, and then one line per item
     * as "id. lesson, cabinet". Example with cabinet 101 followed by an empty lesson:
     * "…Monday:\n1. Math, 101\n2. " plus the empty_lesson text. The comma is left out when the
     * cabinet is empty.
     */
    private String buildDayShareText(int day, boolean showWeekHeader) {
        ArrayList<ScheduleItem> lessons = scheduleStore.getDayLessons(selectedWeek, day).getAll();

        String shareText = resources.getString(R.string.share_day_header) + " " + AppUtils.getDayName(day, this);

        if (scheduleStore.getTotalWeeks() == 2 && showWeekHeader) {
            shareText += ", " + resources.getString(R.string.week).toLowerCase() + " " + selectedWeek;
        }

        shareText += ":";

        for (int index = 0; index < lessons.size(); index++) {
            int number = lessons.get(index).getId();
            String lesson = lessons.get(index).getLesson();
            String cabinet = lessons.get(index).getCabinet();
            boolean empty = lessons.get(index).isEmpty();

            shareText += "\n";
            shareText += number + ". ";

            if (!empty) {
                shareText += lesson;
                if (cabinet.length() > 0) {
                    shareText += ", " + cabinet;
                }
            } else {
                shareText += resources.getString(R.string.empty_lesson);
            }
        }
        return shareText;
    }

    /**
     * Builds one button per active day that has lessons in the given week, for the copy-day
     * dialog. A tap copies that day's items into the day shown in the pager through copyDayInto,
     * closes the dialog and rebuilds the page. Days with no items are skipped, so the list can be
     * empty.
     */
    private ArrayList<View> buildDayCopyButtons(int week, final AlertDialog dialog, final View contentView) {
        ArrayList<View> views = new ArrayList<>();

        String activeDays = scheduleStore.getSelectedDays();
        if (!activeDays.equals("no")) {
            for (int index = 0; index < activeDays.length(); index++) {
                int day = Character.getNumericValue(activeDays.charAt(index));

                final ScheduleDatabase dayLessons = scheduleStore.getDayLessons(week, day);
                if (dayLessons.count() <= 0) {
                    continue;
                }

                String dayTitle = AppUtils.getDayName(day, this);

                LayoutInflater itemInflater = getLayoutInflater();
                LinearLayout row = (LinearLayout) itemInflater.inflate(R.layout.item_day_to_copy, null);

                Button button = (Button) row.findViewById(R.id.button);
                LinearLayout background = (LinearLayout) row.findViewById(R.id.layout);

                int textSize = AppUtils.getTextSizeSetting(this, 12);

                GradientDrawable shape = (GradientDrawable) background.getBackground();
                shape.setColor(theme.getCardColor());
                // An alpha of 80 out of 255 leaves only a faint card colour behind the day name.
                shape.setAlpha(80);

                button.setText(dayTitle);
                button.setTextSize(textSize);
                button.setTextColor(theme.getTextColor());

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // copyDayInto reads the target day from the pager at tap time, not at the
                        // time this list was built.
                        copyDayInto(dayLessons);
                        dialog.cancel();

                        recreateViews(contentView);
                    }
                });
                views.add(row);
            }
        }

        return views;
    }

    /**
     * Lets the user fill an empty day by copying another day from either week. The columns are
     * filled before show so the dialog is measured with its buttons. Background and button colour
     * are set in the show listener because AlertDialog buttons exist only after show.
     */
    private void showCopyDayDialog(View contentView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_ask_day_copy, null);

        builder.setView(dialogView);

        DialogInterface.OnClickListener cancelClick;
        builder.setNegativeButton(resources.getString(R.string.cancel), cancelClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        fillWeekColumns(dialogView, contentView, dialog);

        dialog.setOnShowListener(new DialogInterface
                .OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window v = dialog.getWindow();
                Drawable d = resources.getDrawable(R.drawable.dialog_bg);
                d.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                v.setBackgroundDrawable(d);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getDialogTextColor());
            }
        });
        dialog.show();
    }

    /**
     * Wires the arrows on one day page. In left-to-right layouts the left button, held in
     * nextButton, goes to the lower page index, and the right one, held in previousButton, goes to
     * the higher. In right-to-left locales the directions swap. On the last page the forward-side
     * button is greyed and disabled, and on the first page the other one is. With a single day
     * both are disabled.
     */
    private void setupDayNavButtons(final View pageView, final int currentId, final int dayCount) {

        final ImageButton nextButton = (ImageButton) pageView.findViewById(R.id.button_left);
        final ImageButton previousButton = (ImageButton) pageView.findViewById(R.id.button_right);

        final RtlViewPager viewPager = (RtlViewPager) findViewById(R.id.myViewPager);

        //set buttons to disabled mode if we are on edges
        if (currentId + 1 == dayCount) {
            if (AppUtils.isRtlLocale(this)) {
                nextButton.setColorFilter(Color.parseColor("#cccccc"), PorterDuff.Mode.SRC_ATOP);
                nextButton.setEnabled(false);
            } else {
                previousButton.setColorFilter(Color.parseColor("#cccccc"), PorterDuff.Mode.SRC_ATOP);
                previousButton.setEnabled(false);
            }
        }

        if (currentId == 0) {
            if (AppUtils.isRtlLocale(this)) {
                previousButton.setColorFilter(Color.parseColor("#cccccc"), PorterDuff.Mode.SRC_ATOP);
                previousButton.setEnabled(false);
            } else {
                nextButton.setColorFilter(Color.parseColor("#cccccc"), PorterDuff.Mode.SRC_ATOP);
                nextButton.setEnabled(false);
            }
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button re-enables its partner on this page after moving. That way a page
                // entered from an edge can leave again in the other direction.
                if (nextButton.isEnabled()) {
                    if (AppUtils.isRtlLocale(Schedule.this)) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    }
                    if (!previousButton.isEnabled()) {
                        previousButton.setEnabled(true);
                    }
                }
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (previousButton.isEnabled()) {
                    if (AppUtils.isRtlLocale(Schedule.this)) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                    if (!nextButton.isEnabled()) {
                        nextButton.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * Fills the copy-day dialog. The headers and note are themed. Week two's column is built only
     * in two-week mode and hidden otherwise, then week one's column is built. dayCount holds the
     * number of week-two buttons. When neither week produced a button, the content is hidden and
     * the no_day message is shown instead.
     */
    private void fillWeekColumns(View dialogView, View contentView, AlertDialog dialog) {
        TextView header = (TextView) dialogView.findViewById(R.id.header);
        header.setTextColor(theme.getTextColor());
        header.setTextSize(AppUtils.getTextSizeSetting(this, 13));

        TextView note = (TextView) dialogView.findViewById(R.id.note);
        note.setTextColor(theme.getTextColor());
        note.setTextSize(AppUtils.getTextSizeSetting(this, 12));

        TextView oneWeekHeader = (TextView) dialogView.findViewById(R.id.week_one_header);
        oneWeekHeader.setText(resources.getString(R.string.week) + " " + 1);
        oneWeekHeader.setTextColor(theme.getTextColor());
        oneWeekHeader.setTextSize(AppUtils.getTextSizeSetting(this, 13));

        LinearLayout weekOneLayout = (LinearLayout) dialogView.findViewById(R.id.week_one_col);
        LinearLayout weekTwoLayout = (LinearLayout) dialogView.findViewById(R.id.week_two_col);
        int totalWeeks = scheduleStore.getTotalWeeks();

        int dayCount = 0;
        if (totalWeeks == 2) {
            TextView twoWeekHeader = (TextView) dialogView.findViewById(R.id.week_two_header);
            twoWeekHeader.setText(resources.getString(R.string.week) + " 2");
            twoWeekHeader.setTextColor(theme.getTextColor());
            twoWeekHeader.setTextSize(AppUtils.getTextSizeSetting(this, 13));

            final ArrayList<View> dayViews = buildDayCopyButtons(2, dialog, contentView);
            dayCount = dayViews.size();
            for (int index = 0; index < dayViews.size(); index++) {
                weekTwoLayout.addView(dayViews.get(index));
            }
        } else {
            weekTwoLayout.setVisibility(View.GONE);
        }

        final ArrayList<View> dayViews = buildDayCopyButtons(1, dialog, contentView);
        for (int index = 0; index < dayViews.size(); index++) {
            weekOneLayout.addView(dayViews.get(index));
        }

        if (dayViews.size() == 0 && dayCount == 0) {
            LinearLayout contentLayout = (LinearLayout) dialogView.findViewById(R.id.content_layout);
            contentLayout.setVisibility(View.GONE);

            TextView noDays = (TextView) dialogView.findViewById(R.id.no_day);
            noDays.setTextColor(theme.getTextColor());
            noDays.setTextSize(AppUtils.getTextSizeSetting(this, 12));
            noDays.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the icon grid for the lesson editor, three icons to a row. Each icon's tag is its
     * index in keys. A tap stores that key in selectedIcon, calls notify on lock to wake the
     * thread that editLesson started waiting on it, and closes the dialog.
     */
    void showIconPicker(IconResolver iconResolver, final Object lock) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_ask_icon, null);

        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();

        final LinearLayout parentLayout = (LinearLayout) dialogView.findViewById(R.id.parent);

        parentLayout.addView(createWeekRow());

        final String[] keys = iconResolver.getIconNames();

        int index = 0;
        int viewIndex = 0;

        while (index < keys.length) {

            ImageView image = createIconView();

            image.setImageResource(iconResolver.getIconRes(keys[index]));

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int key = (Integer) view.getTag();
                    selectedIcon = keys[key];
                    // notify must be called while holding the monitor of that same lock object;
                    // otherwise it throws IllegalMonitorStateException.
                    synchronized (lock) {
                        lock.notify();
                    }
                    dialog.cancel();

                }
            });

            image.setTag(index);

            LinearLayout layout = (LinearLayout) parentLayout.getChildAt(viewIndex);
            layout.addView(image);

            index++;
            // index has already been incremented, so a new row starts after the third, sixth and
            // later icons. Seven icons give rows of 3, 3 and 1. A count divisible by three leaves
            // an empty row at the end.
            if (index % 3 == 0) {
                viewIndex++;
                parentLayout.addView(createWeekRow());
            }
        }

        // Cell sizes depend on the dialog's width, which is known only after the window is shown.
        // Each cell is a square of a third of the decor width minus 10 px, padded by a fifth of
        // that. Example: a 900 px wide dialog gives 290 px cells with 58 px padding.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Window v = ((AlertDialog) dialog).getWindow();
                Drawable d = resources.getDrawable(R.drawable.dialog_bg);
                d.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                v.setBackgroundDrawable(d);

                for (int i = 0; i < parentLayout.getChildCount(); i++) {
                    LinearLayout child = (LinearLayout) parentLayout.getChildAt(i);
                    for (int q = 0; q < child.getChildCount(); q++) {
                        ImageView img = (ImageView) child.getChildAt(q);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img.getLayoutParams();
                        params.width = v.getDecorView().getWidth() / 3 - 10;
                        params.height = v.getDecorView().getWidth() / 3 - 10;
                        params.setMargins(0, 0, 0, 0);
                        img.setLayoutParams(params);
                        img.setPadding(params.width / 5, params.height / 5, params.width / 5, params.height / 5);
                    }
                }

            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                synchronized (lock) {
                    lock.notify();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Saves the editor's input into the selectedWeek store of the day shown in the pager. It goes
     * ahead when the lesson field holds something besides spaces, or when the empty-lesson box is
     * checked. Otherwise validateAndSave reports the error and reopens the editor. In "new" and
     * "was_empty" mode the item is added with id count + 1, so 4 after three lessons. In "edit"
     * mode it keeps its id and replaces the old item.
     */
    private void saveLesson(ScheduleItem item, final TextView lessonText, TextView cabText, MyAutoCompleteTextView inputLesson, EditText inputCab, AppCompatCheckBox checkBoxZero, AppCompatCheckBox checkBoxEmpty, String selection, View contentView) {
        selectedDay = currentDayIndex();
        // Only spaces are stripped. A field holding just tabs or line breaks still counts as
        // filled.
        boolean fieldsEmpty = inputLesson.getText().toString().replaceAll(" ", "").equals("");
        boolean empty = checkBoxEmpty.isChecked();

        if (!fieldsEmpty || empty) {
            ScheduleDatabase dayLessons = scheduleStore.getDayLessons(selectedWeek, selectedDay);

            if (selection.equals("new") || selection.equals("was_empty")) {
                ScheduleItem newLesson;
                int lessonId = dayLessons.count() + 1;

                newLesson = new ScheduleItem(lessonId, inputLesson.getText().toString(), inputCab.getText().toString(), checkBoxZero.isChecked(), checkBoxEmpty.isChecked(), selectedIcon);

                //if user changed state of checkBoxZero then id must be forced
                if (checkBoxZero.isChecked() && !item.isZero()) {
                    // Example: ticking the zero box on a new lesson stores id 0 instead of count +
                    // 1. The add button's placeholder item reports isZero false, so only this
                    // branch can apply to it.
                    newLesson.setId(0);
                } else if (!checkBoxZero.isChecked() && item.isZero()) {
                    newLesson.setId(1);
                }
                dayLessons.insertItem(newLesson);

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                // Adding a lesson to week two by hand turns the copy-from-week-one prompt off for
                // good.
                if (selectedWeek == 2 && preferences.getBoolean("showCopyDialog", true)) {
                    preferences.edit().putBoolean("showCopyDialog", false).apply();
                }

                recreateViews(contentView);
                item = newLesson;
                // The name and any chosen icon are also kept for the suggestion list, after the
                // page has already been rebuilt.
                addLessonName(item.getLesson(), item.getIcon());

            } else if (selection.equals("edit")) {
                ScheduleItem newLesson;
                newLesson = new ScheduleItem(item.getId(), inputLesson.getText().toString(), inputCab.getText().toString(), checkBoxZero.isChecked(), checkBoxEmpty.isChecked(), selectedIcon);

                //if user changed state of checkBoxZero then id must be forced
                if (checkBoxZero.isChecked() && !item.isZero()) {
                    newLesson.setId(0);
                } else if (!checkBoxZero.isChecked() && item.isZero()) {
                    newLesson.setId(1);
                }

                // replaceItem receives the original item so the store can find the entry being
                // replaced.
                dayLessons.replaceItem(item, newLesson);

                item = newLesson;

                addLessonName(item.getLesson(), item.getIcon());

                recreateViews(contentView);
            }

        } else {
            validateAndSave(item, lessonText, cabText, selection, contentView);
        }
    }

    /**
     * Lets Enter in the cabinet field act like OK: it saves and closes the dialog. Only
     * ACTION_DOWN is handled, so the matching key-up does not save a second time. Returning true
     * consumes Enter, while other keys return false and reach the field as normal typing.
     */
    private void bindEnterKey(final ScheduleItem lesson, final TextView lessonText, final TextView cabText, final MyAutoCompleteTextView inputLesson, final EditText inputCab, final AppCompatCheckBox checkBoxZero, final AppCompatCheckBox checkBoxEmpty, final String selection, final AlertDialog dialog, final View contentView) {
        inputCab.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        saveLesson(lesson, lessonText, cabText, inputLesson, inputCab, checkBoxZero, checkBoxEmpty, selection, contentView);
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Shows the empty_field_error message and opens the editor again when it is dismissed. A new
     * lesson comes back in "was_empty" mode, so the fields are refilled from the row text views.
     * An edited lesson comes back in "edit" mode.
     */
    private void validateAndSave(final ScheduleItem lesson, final TextView lessonText, final TextView cabText, final String selection, final View contentView) {
        String message = resources.getString(R.string.empty_field_error);
        MessageDialog dialog = new MessageDialog(this, message);

        Runnable editAction;
        dialog.setOnCancelAction(editAction = new Runnable() {
            @Override
            public void run() {
                if (selection.equals("new") || selection.equals("was_empty")) {
                    editLesson(lesson, "was_empty", lessonText, cabText, contentView);
                } else if (selection.equals("edit")) {
                    editLesson(lesson, "edit", lessonText, cabText, contentView);
                }
            }
        });
        dialog.show();
    }

    /**
     * Adds every item of the source day to the pager day of selectedWeek through insertItem,
     * keeping each item's own id. Items already in the target are not removed.
     */
    private void copyDayInto(ScheduleDatabase sourceLessons) {
        selectedDay = currentDayIndex();
        ScheduleDatabase targetDay = scheduleStore.getDayLessons(selectedWeek, selectedDay);

        ArrayList<ScheduleItem> list = sourceLessons.getAll();
        for (int i = 0; i < list.size(); i++) {
            targetDay.insertItem(list.get(i));
        }

        // Copying into week two counts as filling it, so the copy prompt is switched off.
        if (selectedWeek == 2) PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putBoolean("showCopyDialog", false).apply();
    }

    /**
     * Moves selectedDay forward until it is one of the active days. It wraps to 0 after 7 or from
     * a negative value and then counts up. Example: days "246" with selectedDay 7 goes 7, 0, 1, 2
     * and stops at 2; -1 goes 0, 1, 2. Nothing changes when the string is "no". Membership is a
     * substring test on the digit string.
     */
    private void nextDayInList(String days) {
        if (!days.contains(String.valueOf(selectedDay)) && !days.equals("no")) {
            if (selectedDay >= 7 || selectedDay < 0) {
                selectedDay = 0;
            } else {
                selectedDay++;
            }
            nextDayInList(days);
        }
    }

    /**
     * Offers the next three dates on which the lesson takes place, taken from getUpcomingDates, as
     * clickable lines "dd.mm, day name". Picking one opens renameHomework for that lesson and
     * date. The positive button only closes the dialog.
     */
    private void showHomeworkDayPicker(final String lessonName, final View contentView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_ask_homework_day, null);

        final TextView textView = (TextView) dialogView.findViewById(R.id.textView);
        textView.setText(lessonName);

        textView.setTextSize(AppUtils.getTextSizeSetting(this, 13));
        textView.setTextColor(theme.getTextColor());

        final LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.scrollLayout);

        final String[][] dateInfo = getUpcomingDates(lessonName);
        // Exactly three rows are built, matching the three entries getUpcomingDates fills.
        final TextView[] items = new TextView[3];

        for (int index = 0; index < 3; index++) {
            TextView dayText = new TextView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(5, 5, 5, 5);
            dayText.setLayoutParams(layoutParams);
            dayText.setText(lessonName);
            dayText.setTextSize(AppUtils.getTextSizeSetting(this, 12));
            dayText.setTextColor(theme.getTextColor());

            // The stored month is zero-based, so one is added to it for display
            String date = "";
            // Copies all but the last character of the stored "day.month", whose month is
            // zero-based, then appends that last digit plus one. "5.8" becomes "5.9", "3.9"
            // becomes "3.10", "15.11" becomes "15.12", and "3.10" becomes "3.11", since only the
            // final digit changes.
            for (int i2 = 0; i2 < dateInfo[index][0].length() - 1; i2++) {
                date += dateInfo[index][0].charAt(i2);
            }
            if (dateInfo[index][0].charAt(dateInfo[index][0].length() - 1) != '\t') {
                date += String.valueOf(Character.getNumericValue(dateInfo[index][0].charAt(dateInfo[index][0].length() - 1)) + 1);
            } else {
                date += "10";
            }
            // A one-digit month is padded, so "5.9" becomes "5.09". The day part is never padded.
            if (date.substring(date.indexOf(".") + 1).length() == 1) {
                date = date.substring(0, date.indexOf(".") + 1) + "0" + Character.getNumericValue(date.charAt(date.length() - 1));
            }
            dayText.setText(date + ", " + dateInfo[index][1]);

            layout.addView(dayText);
            LayoutInflater itemInflater = getLayoutInflater();
            layout.addView(itemInflater.inflate(R.layout.separator, null));
            items[index] = dayText;
        }
        // Drops the separator added after the last row, so the list does not end with a line.
        layout.removeViewAt(layout.getChildCount() - 1);

        builder.setView(dialogView);
        DialogInterface.OnClickListener cancelClick;
        builder.setPositiveButton(resources.getString(R.string.cancel), cancelClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();

        for (int i = 0; i < items.length; i++) {
            final int index = i;
            View.OnClickListener eventClick;
            items[i].setOnClickListener(eventClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stored form with its zero-based month, not the padded display text, is
                    // passed on with "." and the date's year appended, the next year when its
                    // month is before the current one. For example "5.8." followed by the year.
                    Calendar today = Calendar.getInstance();
                    int month = Integer.parseInt(dateInfo[index][0].substring(dateInfo[index][0].indexOf(".") + 1));
                    int year = today.get(Calendar.YEAR) + (month < today.get(Calendar.MONTH) ? 1 : 0);
                    renameHomework(lessonName, dateInfo[index][0] + "." + year, contentView);
                    dialog.cancel();
                }
            });
        }

        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnShowListener(new DialogInterface
                .OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window v = dialog.getWindow();
                Drawable d = resources.getDrawable(R.drawable.dialog_bg);
                d.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                v.setBackgroundDrawable(d);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getDialogTextColor());
            }
        });
        dialog.show();
    }

    /**
     * Adds a lesson name to the suggestion file if no line equals it exactly. When an icon was
     * chosen, it also records that name with its icon through AppUtils.saveLessonEntry. Names made
     * only of spaces are ignored. The match is case-sensitive: "math" is appended even when "Math"
     * is already there.
     */
    private void addLessonName(String lesson, String icon) {
        if (lesson.replaceAll(" ", "").equals("")) {
            return;
        }

        String[] lessons = AppUtils.readFileLines(AppUtils.getLessonsFile(this));

        boolean exist = false;
        for (int index = 0; index < lessons.length; index++) {
            if (lessons[index].equals(lesson)) {
                exist = true;
            }
        }

        if (!exist) {
            AppUtils.appendLine(lesson, AppUtils.getLessonsFile(this));
        }
        if (!icon.equals("")) {
            AppUtils.saveLessonEntry(this, lesson, icon);
        }
    }

    /**
     * Shown when the chosen date already has homework for this lesson. The field is prefilled as
     * "<cabName>; <homework>". renameHomework passes the old homework as cabName and the newly
     * typed text as homework, so the user sees "old; new" to merge.
     */
    private void showHomeworkEdit(final String lessonName, String cabName, String homework, final String date, final View contentView) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.dialog_ask_supplement_hometask, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        TextView textView = (TextView) dialogView.findViewById(R.id.textView);
        textView.setText(resources.getString(R.string.task_exist1) + " " + lessonName + "\n" + getString(R.string.task_exist2));
        textView.setTextColor(theme.getTextColor());
        textView.setTextSize(AppUtils.getTextSizeSetting(this, 12));

        final AppCompatEditText inputField = (AppCompatEditText) dialogView.findViewById(R.id.input_cab);

        AppUtils.setCursorColor(inputField, theme.getTextColor());
        inputField.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getTextColor()));

        inputField.setTextColor(theme.getTextColor());
        inputField.setText(cabName + "; " + homework);
        inputField.setSelection(inputField.getText().length());
        inputField.setTextSize(AppUtils.getTextSizeSetting(this, 10));

        // Apostrophes become "//~//" so the name matches entries stored the same way by
        // renameHomework.
        final String lesson = lessonName.replaceAll("'", "//~//");
        DialogInterface.OnClickListener saveClick;

        builder.setPositiveButton(resources.getString(R.string.save), saveClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HomeworkDatabaseHelper database = new HomeworkDatabaseHelper(Schedule.this);
                ArrayList<HomeworkEntry> entries = database.getItemsForDate(date);

                HomeworkEntry old = null;

                for (int i = 0; i < entries.size(); i++) {
                    HomeworkEntry entry = entries.get(i);
                    // When several entries match, the last one found in the list is the one that
                    // gets updated.
                    if (entry.getLesson().equals(lesson)) {
                        old = entry;
                    }
                }

                // entries.size() is used as the new entry's position, placing it after the
                // existing entries for that date.
                HomeworkEntry item = new HomeworkEntry(date, entries.size(), lesson, inputField.getText().toString(), false);

                if (old == null) {
                    database.addItem(item);

                } else {
                    database.updateItem(old, item);
                }
                Toasty.success(Schedule.this, resources.getString(R.string.homework_added), Toast.LENGTH_SHORT, true).show();

                recreateViews(contentView);
                dialog.cancel();
            }
        });
        builder.setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnShowListener(new DialogInterface
                .OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogI) {
                Window v = ((AlertDialog) dialogI).getWindow();
                Drawable d = resources.getDrawable(R.drawable.dialog_bg);
                d.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                v.setBackgroundDrawable(d);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getDialogTextColor());
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getDialogTextColor());

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(dialogView.findViewById(R.id.input_lesson), InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }

    /**
     * Draws the week grid: a narrow number column, then one column per active day. data holds one
     * list per active day, in days-string order. Each list is drawn as a stack of icon cells of
     * cellWidth height with separators between them. A null first cell is padding that refreshDay
     * adds to days without a zero lesson. Columns are padded with blank cells up to getMaxLessons,
     * so all have the same height.
     */
    private void renderWeekGrid(final ArrayList<ArrayList<ScheduleItem>> data) {
        // True when any day starts with a zero lesson or with padding for one; the number column
        // then counts from 0 instead of 1.
        boolean zeroLesson = false;

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).size() > 0) {
                if (data.get(i).get(0) == null || data.get(i).get(0).isZero()) {
                    zeroLesson = true;
                    break;
                }
            }
        }

        int maxLessons = scheduleStore.getMaxLessons(selectedWeek);

        LinearLayout weekLayout = new LinearLayout(this);
        weekLayout.setOrientation(LinearLayout.HORIZONTAL);
        weekLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Example: on a 1080 px screen with five days, each column gets 216 px, and cellWidth is
        // 216 - 216/10 = 195 px. The number column is half of that, 97 px. With three days the
        // width is based on four columns: 270 px, and cellWidth 270 - 45 = 225. The day columns
        // then share the remaining width by weight.
        int columnWidth = getScreenWidth() / data.size();
        boolean widthIsWeight = false;

        if (data.size() < 4) {
            columnWidth = getScreenWidth() / 4;
            widthIsWeight = true;
        }

        int cellWidth;
        cellWidth = columnWidth - (columnWidth / (data.size() * 2));

        // -1 stands for the number column, which is built first. Values from 0 up index into data.
        int day = -1;

        // The loop runs data.size() + 1 times. A vertical separator is added between columns, but
        // not after the last one.
        while (day < data.size()) {

            LinearLayout layout = new LinearLayout(this);

            layout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // The number column is half a cell wide. Day columns take cellWidth, or equal weights
            // when there are fewer than four days.
            if (day == -1) {
                params.width = cellWidth / 2;
            } else {
                if (widthIsWeight) {
                    params.weight = 1;
                } else {
                    params.width = cellWidth;
                }
            }

            layout.setLayoutParams(params);
            layout.setGravity(Gravity.CENTER);

            LayoutInflater inflater = getLayoutInflater();
            View horizontalSeparator = inflater.inflate(R.layout.horizontal_separator, null);
            horizontalSeparator.setAlpha(0.5f);
            LinearLayout.LayoutParams horizontalSepatatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            horizontalSeparator.setLayoutParams(horizontalSepatatorParams);

            if (day == -1) {

                // The number column gets a blank, invisible day header so its cells line up with
                // the real headers beside it. day + 1 is 0 here, so the first active day's label
                // is built and then cleared.
                final TextView headerView = createDayHeader(day + 1, cellWidth);

                headerView.setText("");
                headerView.setVisibility(View.INVISIBLE);

                LayoutInflater inflater1 = getLayoutInflater();
                View horizontalSeparator1 = inflater1.inflate(R.layout.horizontal_separator, null);
                LinearLayout.LayoutParams horizontalSepatatorParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                horizontalSeparator1.setAlpha(0.5f);
                horizontalSepatatorParams1.width = cellWidth / 2;
                horizontalSeparator1.setLayoutParams(horizontalSepatatorParams1);

                layout.addView(headerView);
                layout.addView(horizontalSeparator1);

                for (int subIndex = 0; subIndex < maxLessons; subIndex++) {
                    LayoutInflater inflater3 = getLayoutInflater();
                    View horizontalSeparator2 = inflater3.inflate(R.layout.horizontal_separator, null);
                    horizontalSeparator2.setAlpha(0.5f);
                    LinearLayout.LayoutParams horizontalSepatatorParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    horizontalSepatatorParams2.width = cellWidth / 2;
                    horizontalSeparator2.setLayoutParams(horizontalSepatatorParams2);

                    TextView numberView = new TextView(this);
                    if (zeroLesson) {
                        numberView.setText(String.valueOf(subIndex));
                    } else {
                        numberView.setText(String.valueOf(subIndex + 1));
                    }
                    numberView.setTextSize(AppUtils.getTextSizeSetting(this, 10));
                    numberView.setTextColor(theme.getTextColor());
                    LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    textViewParams.height = cellWidth;
                    textViewParams.width = cellWidth / 2;
                    numberView.setLayoutParams(textViewParams);
                    numberView.setGravity(Gravity.CENTER);

                    layout.addView(numberView);

                    if (subIndex + 1 < maxLessons) {
                        layout.addView(horizontalSeparator2);
                    }
                }
                weekLayout.addView(layout);

            } else {
                final TextView headerView = createDayHeader(day, cellWidth);
                layout.addView(headerView);
                layout.addView(horizontalSeparator);

                final int dayId = day;
                // Tapping a day header selects that day. selectDay also flips the stored view
                // type, which takes the user from the grid to that day's page.
                headerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String days = scheduleStore.getSelectedDays();
                        selectDay(Integer.valueOf(String.valueOf(days.charAt(dayId))));
                    }
                });

                int filledRows = 0;
                int overlap;

                // Neighbouring rows with the same lesson are merged into one taller cell
                for (int rowIndex = 0; rowIndex < data.get(day).size(); rowIndex += overlap) {
                    // A cell merges with the cells after it while the lesson names match.
                    // baseEmpty is set only when the run starts at row 0, so from later rows any
                    // empty cell ends the run. Example: Math, Math, Art gives one two-row Math
                    // cell and then Art. A null padding cell always stands alone.
                    ScheduleItem item = data.get(day).get(rowIndex);
                    if (item != null) {
                        boolean baseEmpty = false;
                        overlap = 0;
                        for (int check = rowIndex; check < data.get(day).size(); check++) {
                            if (check == 0) {
                                baseEmpty = data.get(day).get(check).isEmpty();
                            }

                            if (!item.getLesson().equals(data.get(day).get(check).getLesson()) || check != 0 && baseEmpty != data.get(day).get(check).isEmpty()) {
                                break;
                            }
                            overlap++;
                        }
                        // overlap is 0 when the starting cell itself ends the run, which happens
                        // for an empty cell after row 0. Raising it to 1 keeps the loop moving
                        // forward.
                        if (overlap == 0) {
                            overlap = 1;
                        }
                    } else {
                        overlap = 1;
                    }
                    final ImageButton icon = new ImageButton(this);
                    icon.setBackgroundColor(Color.TRANSPARENT);
                    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    if (overlap == 1) {
                        iconParams.height = cellWidth;
                    } else {
                        // A merged cell spans overlap rows plus the overlap - 1 one-dp separators
                        // between them. Three rows of 195 px at 3 px per dp come to 585 + 6 = 591
                        // px.
                        iconParams.height = (int) (cellWidth * overlap + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics()) * (overlap - 1));
                    }

                    iconParams.gravity = Gravity.CENTER;

                    icon.setLayoutParams(iconParams);
                    icon.setAdjustViewBounds(true);

                    int iconId;
                    if (item != null) {
                        if (item.getIcon().equals("")) {
                            iconId = AppUtils.getLessonIndex(item.getLesson(), this);
                        } else {
                            IconResolver iconResolver = new IconResolver(resources);
                            iconId = iconResolver.getIconRes(item.getIcon());
                        }
                    } else {
                        // Padding cells get a transparent image and no click handler.
                        iconId = android.R.color.transparent;
                    }

                    icon.setImageResource(iconId);
                    if (item != null && item.isEmpty()) {
                        icon.setImageResource(R.drawable.empty);
                    }

                    if (item != null) {
                        final int index = rowIndex;
                        final int subIndex = overlap;
                        final int finalDay = day;
                        icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TextView lesson = new TextView(Schedule.this);
                                lesson.setText(data.get(finalDay).get(index).getLesson());

                                TextView cab = new TextView(Schedule.this);
                                String cabText = "";
                                // For a merged cell, the cabinets of all its rows are joined with
                                // ", ", such as "101, 203". Passing null as contentView makes
                                // showLessonDetails leave out its edit and delete buttons.
                                for (int subCab = 0; subCab < subIndex; subCab++) {
                                    cabText += data.get(finalDay).get(index + subCab).getCabinet();
                                    if (subCab + 1 != subIndex) {
                                        cabText += ", ";
                                    }
                                }
                                cab.setText(cabText);

                                showLessonDetails(data.get(finalDay).get(index), lesson, cab, null);
                            }
                        });
                    }

                    // filledRows counts grid rows, not items, so a merged cell adds all the rows
                    // it spans.
                    filledRows += overlap;

                    LayoutInflater inflater2 = getLayoutInflater();
                    View horizontalSeparator2 = inflater2.inflate(R.layout.horizontal_separator, null);
                    horizontalSeparator2.setAlpha(0.5f);
                    LinearLayout.LayoutParams horizontalSepatatorParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    horizontalSeparator2.setLayoutParams(horizontalSepatatorParams2);

                    layout.addView(icon);

                    // No separator follows a cell whose rows reach maxLessons, so the column has
                    // no line at its bottom.
                    if (rowIndex + overlap < maxLessons) {
                        layout.addView(horizontalSeparator2);
                    }
                }
                // Blank cells fill the column up to maxLessons. A day with one three-row cell and
                // two single cells, out of seven rows, gets two blanks.
                while (filledRows < maxLessons) {

                    View place = new View(this);
                    LinearLayout.LayoutParams placeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    placeParams.height = cellWidth;
                    place.setLayoutParams(placeParams);
                    layout.addView(place);

                    LayoutInflater inflater3 = getLayoutInflater();
                    View horizontalSeparator3 = inflater3.inflate(R.layout.horizontal_separator, null);
                    horizontalSeparator3.setAlpha(0.5f);
                    LinearLayout.LayoutParams horizontalSepatatorParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    horizontalSeparator3.setLayoutParams(horizontalSepatatorParams3);

                    filledRows++;
                    if (filledRows < maxLessons) {
                        layout.addView(horizontalSeparator3);
                    }
                }
                weekLayout.addView(layout);
            }

            day++;
            if (day < data.size()) {
                LayoutInflater inflater2 = getLayoutInflater();
                View verticalSeparator = inflater2.inflate(R.layout.vertical_separator, null);
                verticalSeparator.setAlpha(0.5f);
                LinearLayout.LayoutParams verticalSepatatorParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // The vertical line spans the whole grid: maxLessons cells, 1 px per separator,
                // the header's text size converted from dp, plus 10 px.
                verticalSepatatorParams2.height = (int) (cellWidth * maxLessons + 1 * maxLessons + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getTextSizeSetting(this, 10), resources.getDisplayMetrics()) + 10);
                verticalSeparator.setLayoutParams(verticalSepatatorParams2);
                weekLayout.addView(verticalSeparator);
            }

        }

        // The finished grid is added to weekScrollableView. Callers clear that view with
        // clearWeekView first, so grids do not stack.
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.weekScrollableView);
        mainLayout.addView(weekLayout);
    }

    /**
     * Says whether the lesson has homework on the given weekday of the shown week. It moves
     * today's date by diff = day - today's DAY_OF_WEEK; with day 2 (Monday) while today is 4
     * (Wednesday), that is two days back. It returns true for any homework entry on that date
     * whose lesson matches, ignoring case. Otherwise it returns whether a photo file exists under
     * homework/<date>/photos/<lesson>.
     */
    private boolean hasHomeworkPhoto(String lesson, int day) {
        Calendar calendar = Calendar.getInstance();
        int neededDay = day;

        int diff = neededDay - calendar.get(Calendar.DAY_OF_WEEK);
        // 86400000 ms is one day. The L suffix makes the product a long before it is added.
        long diffMillis = calendar.getTimeInMillis() + diff * 86400000L;

        calendar.setTimeInMillis(diffMillis);

        int currentWeek = scheduleStore.getCurrentWeek();

        if ((currentWeek == 1 && selectedWeek == 2) || (currentWeek == 2 && selectedWeek == 1)) {
            // When the shown week is not the current one, the date moves seven days (604800000 ms)
            // ahead.
            calendar.setTimeInMillis(calendar.getTimeInMillis() + 604800000L);
        }

        HomeworkDatabaseHelper database = new HomeworkDatabaseHelper(this);

        ArrayList<HomeworkEntry> entries = database.getItemsForDate(calendar);

        for (int i = 0; i < entries.size(); i++) {
            HomeworkEntry entry = entries.get(i);
            if (entry.getLesson().toLowerCase().equals(lesson.toLowerCase())) {
                return true;
            }
        }

        String date = AppUtils.formatDayMonth(calendar) + "." + calendar.get(Calendar.YEAR);

        File photoFile = new File(getFilesDir(), "/homework/" + date + "/photos/" + lesson);
        return photoFile.exists();
    }

    /**
     * Asks whether to copy week one into week two. Yes copies every active day, turns the prompt
     * off for good and rebuilds with forceReload. "Not now" closes the dialog and turns the prompt
     * off only when the checkbox is ticked; otherwise it returns on a later switch to week two.
     */
    @SuppressLint("RestrictedApi")
    private void showCopyScheduleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_ask_copy_schedule, null);
        builder.setView(view);

        TextView header = (TextView) view.findViewById(R.id.header);
        TextView message = (TextView) view.findViewById(R.id.message);
        final AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(R.id.checkBox);

        header.setTextColor(theme.getTextColor());
        message.setTextColor(theme.getTextColor());
        checkBox.setTextColor(theme.getTextColor());

        header.setTextSize(AppUtils.getTextSizeSetting(this, 13));
        message.setTextSize(AppUtils.getTextSizeSetting(this, 12));
        checkBox.setTextSize(AppUtils.getTextSizeSetting(this, 12));

        // Both states map to the text colour, so the checkbox tint looks the same whether enabled
        // or not.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_enabled} // enabled
        };

        int[] colors = new int[]{
                theme.getTextColor(),
                theme.getTextColor()
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        // The tint list is applied only on API 17 and above.
        if (Build.VERSION.SDK_INT >= 17) {
            checkBox.setSupportButtonTintList(colorStateList);
        }

        LottieAnimationView animationView = (LottieAnimationView) view.findViewById(R.id.animation_view);
        animationView.loop(true);
        animationView.enableMergePathsForKitKatAndAbove(true);
        if (AppUtils.areAnimationsEnabled(this)) {
            animationView.playAnimation();
        }

        DialogInterface.OnClickListener yesClick;
        builder.setPositiveButton(resources.getString(R.string.yes), yesClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The copy runs before the rebuild, so the refreshed pages already show the copied
                // lessons.
                copyActiveDaysToWeekTwo();
                PreferenceManager.getDefaultSharedPreferences(Schedule.this).edit().putBoolean("showCopyDialog", false).apply();
                forceReload = true;
                refresh();
                dialog.cancel();
            }
        });

        builder.setNegativeButton(resources.getString(R.string.not_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked()) {
                    PreferenceManager.getDefaultSharedPreferences(Schedule.this).edit().putBoolean("showCopyDialog", false).apply();
                }
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface
                .OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window v = dialog.getWindow();
                Drawable d = resources.getDrawable(R.drawable.dialog_bg);
                d.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                v.setBackgroundDrawable(d);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getDialogTextColor());
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getDialogTextColor());
            }
        });
        dialog.show();
    }

    /**
     * Builds a grey placeholder row for an empty day. It has a number, the default lesson icon and
     * two done_overlay bars, all tinted with the blank colour. The homework mark is hidden at
     * random half of the time, so the placeholder rows differ from each other.
     */
    private View createScheduleRow(int dayNumber) {
        View view = View.inflate(this, R.layout.fragment_schedule_row, null);

        LinearLayout numberLayout = (LinearLayout) view.findViewById(R.id.numberLayout);
        LinearLayout lessonLayout = (LinearLayout) view.findViewById(R.id.lessonLayout);
        LinearLayout cabLayout = (LinearLayout) view.findViewById(R.id.cabLayout);

        LinearLayout lessonBackground = new LinearLayout(this);
        lessonBackground.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView numberText = new TextView(this);

        ImageView leftOverlay = new ImageView(this);
        ImageView rightOverlay = new ImageView(this);

        numberText.setText(dayNumber + ".");
        leftOverlay.setImageResource(R.drawable.done_overlay);
        rightOverlay.setImageResource(R.drawable.done_overlay);

        leftOverlay.setColorFilter(theme.getBlankColor());
        rightOverlay.setColorFilter(theme.getBlankColor());

        numberText.setTextSize(AppUtils.getTextSizeSetting(this, 10));
        numberText.setTextColor(theme.getBlankColor());

        leftOverlay.setPadding(10, 0, 10, 5);
        numberText.setPadding(0, 0, 0, 5);
        rightOverlay.setPadding(20, 0, 20, 5);

        ImageView lessonIcon = new ImageView(this);

        lessonIcon.setAdjustViewBounds(true);
        lessonIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        IconResolver iconResolver = new IconResolver(resources);
        int iconId = iconResolver.getDefaultIconRes();

        lessonIcon.setImageResource(iconId);
        lessonIcon.setColorFilter(theme.getBlankColor());

        int imageDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                50, resources.getDisplayMetrics());

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(imageDp, imageDp);
        lessonIcon.setLayoutParams(iconParams);

        ImageView homeworkIndicator = new ImageView(this);
        LinearLayout.LayoutParams homeworkParams = new LinearLayout.LayoutParams(0, 0);
        int homework_margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics());
        homeworkParams.setMargins(0, homework_margin, 0, 0);
        homeworkIndicator.setLayoutParams(homeworkParams);
        homeworkIndicator.setImageResource(R.drawable.schedule_homework);
        homeworkIndicator.setColorFilter(theme.getBlankColor());

        Random random = new Random();
        int number = random.nextInt(2);
        if (number == 1) {
            homeworkIndicator.setVisibility(View.GONE);
        }

        // The icon starts at 50 dp and is then set to twice 25 dp, which is again 50 dp. The
        // homework mark becomes half of 25 dp: 37 px on a screen with 3 px per dp.
        imageDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                25, resources.getDisplayMetrics());

        homeworkParams.width = imageDp / 2;
        homeworkParams.height = imageDp / 2;
        homeworkIndicator.setLayoutParams(homeworkParams);

        iconParams.height = imageDp * 2;
        iconParams.width = imageDp * 2;
        lessonIcon.setLayoutParams(iconParams);

        leftOverlay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageDp * 2));
        rightOverlay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageDp * 2));

        LinearLayout.LayoutParams lessonLayoutParams = (LinearLayout.LayoutParams) lessonLayout.getLayoutParams();
        // A weight of 7 gives the lesson column most of the row next to the number and cabinet
        // columns.
        lessonLayoutParams.weight = 7;
        lessonLayout.setLayoutParams(lessonLayoutParams);

        lessonBackground.addView(lessonIcon);
        lessonBackground.addView(leftOverlay);
        lessonBackground.addView(homeworkIndicator);

        numberLayout.addView(numberText);
        lessonLayout.addView(lessonBackground);
        cabLayout.addView(rightOverlay);

        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return view;
    }

    /**
     * Path of one older lesson file, schedule/<day>/<position>.txt. A missing file is created
     * empty and an IOException is ignored, so callers treat length 0 as "no lesson here". Just
     * asking for a file creates it.
     */
    private File getLessonFile(int day, int position) {
        File file = new File(getDayDir(day), position + ".txt");

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }

        return file;
    }

    /**
     * Reads selectedDay, which refreshDay sets to the page's day before calling. An empty day gets
     * the hint, the copy button and placeholder rows; any other day gets the header row.
     */
    private void showLessonDetailsOrEdit(View contentView) {
        boolean emptyDay = scheduleStore.getDayLessons(selectedWeek, selectedDay).count() == 0;
        if (emptyDay) {
            showEmptyDay(contentView);
        } else {
            showHeaderRow(contentView);
        }
    }

    /**
     * After the days dialog, the dialog's first day is selected, moved onto an active day and the
     * views rebuilt. The refresh follows loadActiveDays.
     */
    private void showDaysDialog(boolean firstLaunch) {
        final DaysDialog dialog = new DaysDialog(this);
        dialog.setOnOkAction(new Runnable() {
            @Override
            public void run() {
                saveDays(dialog.getView());
                selectedDay = scheduleStore.getDayAt(0);
                loadActiveDays();
                refresh();
            }
        });
        dialog.show();
    }

    /**
     * Finds the next three dates, today included, on which the lesson name appears exactly in that
     * day's store. Each is returned as "day.month" with Calendar's zero-based month, plus the
     * localized day name. The calendar advances one day per pass. index is decremented when a day
     * is inactive or lacks the lesson, so that slot is retried with the next date.
     */
    private String[][] getUpcomingDates(String lesson) {
        String[][] dates = new String[3][2];
        int totalWeeks = PreferenceManager.getDefaultSharedPreferences(this).getInt("totalWeeks", 1);
        Calendar calendar = Calendar.getInstance();
        int currentWeek = scheduleStore.getCurrentWeek();
        // With two weeks, the loop flips the week on every Monday it passes, today included.
        // Starting from the other week when today is Monday makes today use the current week.
        int week = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY && totalWeeks == 2 ? nextWeek(currentWeek) : currentWeek;
        String activeDays = scheduleStore.getSelectedDays();

        // Finds the next three days on which the lesson takes place
        for (int index = 0; index < 3; index++) {
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            if (day == Calendar.MONDAY && totalWeeks == 2) {
                week = nextWeek(week);
            }
            // The day is tested as a substring of the active digit string, such as "4" in "23456".
            if (activeDays.contains(String.valueOf(day))) {
                ArrayList<ScheduleItem> lessons = scheduleStore.getDayLessons(week, day).getAll();
                boolean found = false;
                for (int i = 0; i < lessons.size(); i++) {
                    if (lesson.equals(lessons.get(i).getLesson())) {
                        // Example: the 5th day of Calendar month 8 is stored as "5.8".
                        dates[index][0] = calendar.get(Calendar.DAY_OF_MONTH) + "." + calendar.get(Calendar.MONTH);
                        dates[index][1] = AppUtils.getDayName(day, this);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    index--;
                }
                calendar.setTimeInMillis(calendar.getTimeInMillis() + 86400000L);
            } else {
                calendar.setTimeInMillis(calendar.getTimeInMillis() + 86400000L);
                index--;
            }
        }
        return dates;
    }

    private void openBooks() {
        Intent intent = new Intent(this, Books.class);
        router.launchWithAd(intent);
    }

    /**
     * Numbered day folder inside the older schedule folder, such as schedule/2 for Monday, created
     * on demand.
     */
    private File getDayDir(int day) {
        File folder = new File(getScheduleDir(), String.valueOf(day));
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Empties the page's rows before adding placeholder rows, so a rebuild does not stack them.
     */
    private void showEmptyDay(View contentView) {
        ((TextView) contentView.findViewById(R.id.empty)).setText(resources.getString(R.string.tap_to_add));
        ((Button) contentView.findViewById(R.id.copy_day_button)).setVisibility(View.VISIBLE);
        deleteViews(contentView);
        addPlaceholderRows(contentView);
    }

    /**
     * Asks before deleting. The confirm action calls deleteLesson, which reads the day from the
     * pager when the user confirms.
     */
    private void confirmDeleteLesson(final ScheduleItem item, final View contentView) {
        String message = resources.getString(R.string.ask_delete_lesson) + " '" + item.getLesson() + "'?";
        String yes = resources.getString(R.string.yes);
        String no = resources.getString(R.string.no);
        Runnable deleteAction = new Runnable() {
            @Override
            public void run() {
                deleteLesson(item, contentView);
            }
        };
        PermissionDialog dialog = new PermissionDialog(this, message, yes, no, deleteAction);
        dialog.setAnimation(R.raw.trash);
        dialog.show();
    }

    /**
     * Start of the first-launch chain: first day, then the week question, then the days dialog.
     * When firstLaunch is true, each step is opened from the previous dialog's done action.
     */
    private void showFirstDayDialog(final boolean firstLaunch) {
        Runnable doneAction = new Runnable() {
            @Override
            public void run() {
                refresh();
                if (firstLaunch) {
                    showWeekDialog(true);
                }
            }
        };
        new AskFirstDayDialog(this, doneAction).show();
    }

    private void openHomework() {
        Intent intent = new Intent(this, Homework.class);
        router.launchWithAd(intent);
    }

    /**
     * Sets the day and moves it onto an active day. Then switchViewType flips the stored view type
     * between day and week before rebuilding, so from the week grid this opens the day pager.
     */
    private void selectDay(int day) {
        selectedDay = day;
        loadActiveDays();
        switchViewType();
        refresh();
    }

    /**
     * Builds the active-days string from the checkboxes, Monday first and Sunday last. Monday,
     * Wednesday and Sunday give "241", and that order becomes the page order. With no box ticked
     * it stores "no".
     */
    private void saveDays(View dialogView) {
        String days;
        if (((AppCompatCheckBox) dialogView.findViewById(R.id.monday)).isChecked()) {
            days = "" + String.valueOf(2);
        } else {
            days = "";
        }
        if (((AppCompatCheckBox) dialogView.findViewById(R.id.tuesday)).isChecked()) {
            days = days + String.valueOf(3);
        }
        if (((AppCompatCheckBox) dialogView.findViewById(R.id.wednesday)).isChecked()) {
            days = days + String.valueOf(4);
        }
        if (((AppCompatCheckBox) dialogView.findViewById(R.id.thursday)).isChecked()) {
            days = days + String.valueOf(5);
        }
        if (((AppCompatCheckBox) dialogView.findViewById(R.id.friday)).isChecked()) {
            days = days + String.valueOf(6);
        }
        if (((AppCompatCheckBox) dialogView.findViewById(R.id.saturday)).isChecked()) {
            days = days + String.valueOf(7);
        }
        if (((AppCompatCheckBox) dialogView.findViewById(R.id.sunday)).isChecked()) {
            days = days + String.valueOf(1);
        }
        String savedDays = days.equals("") ? "no" : days;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("days", savedDays).apply();
    }

    /**
     * Asks which week it is now and how many weeks there are. On done it stores the swap choice.
     * When the week count changed, it stores the new totalWeeks and this week's Monday as
     * firstWeekDate in dd.MM.yyyy. The week toggle is shown or hidden, and one week forces week 1.
     * The week is then recomputed, the icon updated and the view rebuilt. On first launch the days
     * dialog follows.
     */
    private void showWeekDialog(final boolean firstLaunch) {
        String message = resources.getString(R.string.which_week_is_now) + " (" + getWeekRangeText() + ")\n"
                + resources.getString(R.string.which_week_is_now_2);
        final WeekDialog dialog = new WeekDialog(this, firstLaunch, message);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dialog.setOnOk(new Runnable() {
            @Override
            public void run() {
                preferences.edit().putBoolean("swapWeeks", dialog.isSwapped()).apply();
                int totalWeeks = scheduleStore.getTotalWeeks();
                int chosenWeeks;
                if (dialog.isRightSelected()) {
                    chosenWeeks = 2;
                } else {
                    chosenWeeks = 1;
                }
                // Only a changed week count rewrites firstWeekDate, so confirming without changing
                // the count keeps the stored date.
                if (chosenWeeks != totalWeeks) {
                    preferences.edit().putInt("totalWeeks", chosenWeeks).apply();
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    String firstWeekDate = new SimpleDateFormat("dd.MM.yyyy").format(calendar.getTime());
                    preferences.edit().putString("firstWeekDate", firstWeekDate).apply();
                    if (chosenWeeks == 1) {
                        optionsMenu.getItem(0).setVisible(false);
                        selectedWeek = 1;
                    } else {
                        optionsMenu.getItem(0).setVisible(true);
                    }
                }
                updateWeekState();
                updateMenuIcon();
                refresh();
                if (firstLaunch) {
                    showDaysDialog(true);
                }
            }
        });
        // The dialog opens on the current week count and the current week.
        dialog.show(scheduleStore.getTotalWeeks(), scheduleStore.getCurrentWeek());
    }

    private void openTrigonometry() {
        Intent intent = new Intent(this, Trigonometry.class);
        router.launchWithAd(intent);
    }

    /**
     * Applies theme colours and text sizes to the lesson editor's labels and inputs before the
     * dialog is built.
     */
    private void styleLessonDialog(View dialogView) {
        ((LinearLayout) dialogView.findViewById(R.id.layout_root)).setBackgroundColor(theme.getBackgroundColor());
        TextView lesson = (TextView) dialogView.findViewById(R.id.lesson);
        lesson.setTextColor(theme.getTextColor());
        lesson.setTextSize(AppUtils.getTextSizeSetting(this, 12));
        TextView name = (TextView) dialogView.findViewById(R.id.name);
        name.setTextColor(theme.getTextColor());
        name.setTextSize(AppUtils.getTextSizeSetting(this, 12));
        AutoCompleteTextView inputLesson = (MyAutoCompleteTextView) dialogView.findViewById(R.id.input_lesson);
        inputLesson.setTextColor(theme.getTextColor());
        inputLesson.setTextSize(AppUtils.getTextSizeSetting(this, 12));
        EditText inputCab = (AppCompatEditText) dialogView.findViewById(R.id.input_cab);
        inputCab.setTextColor(theme.getTextColor());
        inputCab.setTextSize(AppUtils.getTextSizeSetting(this, 12));
        TextView header = (TextView) dialogView.findViewById(R.id.header);
        header.setTextColor(theme.getTextColor());
        header.setTextSize(AppUtils.getTextSizeSetting(this, 13));
    }

    private void runLoginTask(boolean firstStart) {
        AppUtils.addLessonStrings(resources, this, 2, firstStart);
    }

    /**
     * Scans getOrderedDays (all seven days) rather than the active days, so lessons left on a day
     * that is no longer active still count.
     */
    private boolean hasLessonsInWeek(int week) {
        String allDays = scheduleStore.getOrderedDays();
        for (int index = 0; index < allDays.length(); index++) {
            int day = Character.getNumericValue(allDays.charAt(index));
            if (scheduleStore.getDayLessons(week, day).count() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds 2 to 4 placeholder rows in portrait (nextInt(3) + 2) and 1 or 2 in landscape, numbered
     * from 1.
     */
    private void addPlaceholderRows(View contentView) {
        LinearLayout container = (LinearLayout) contentView.findViewById(R.id.scrollContainer);
        Random random = new Random();
        int rows = random.nextInt(3) + 2;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rows = random.nextInt(2) + 1;
        }
        int row = 0;
        while (row < rows) {
            row++;
            container.addView(createScheduleRow(row));
        }
    }

    /**
     * Errors while building the copy dialog are caught, and the page stays usable. A toast is
     * shown, and the stack trace is logged to Crashlytics with priority 6, the value of Log.ERROR.
     */
    private void setupCopyDayButton(final View pageView) {
        ((Button) pageView.findViewById(R.id.copy_day_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showCopyDayDialog(pageView);
                } catch (Exception exception) {
                    Toasty.error(Schedule.this, "Unexpected error. We'll fix it soon", Toast.LENGTH_SHORT, true).show();
                    StringWriter writer = new StringWriter();
                    exception.printStackTrace(new PrintWriter(writer));
                    Crashlytics.log(6, "School schedule", writer.toString());
                }
            }
        });
    }

    /**
     * Titles the page with the full name of selectedDay, which refreshDay sets to that page's day.
     */
    private void setDayTitle(View pageView) {
        ((TextView) pageView.findViewById(R.id.day)).setText(resources.getString(AppUtils.getDayNameResId(selectedDay)));
    }

    /**
     * Builds a header row with the same three-column layout as the lesson rows. It carries the
     * "lesson" and "cab" labels, and an empty transparent label in the number column. It also
     * clears the empty hint and hides the copy button, because the day has lessons.
     */
    private void showHeaderRow(View contentView) {
        View header = getLayoutInflater().inflate(R.layout.fragment_schedule_row, null);
        header.setClickable(false);
        header.setFocusable(false);
        header.setBackground(null);
        LinearLayout numberLayout = (LinearLayout) header.findViewById(R.id.numberLayout);
        LinearLayout lessonLayout = (LinearLayout) header.findViewById(R.id.lessonLayout);
        LinearLayout cabLayout = (LinearLayout) header.findViewById(R.id.cabLayout);

        TextView numberHeader = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        numberHeader.setTextColor(Color.TRANSPARENT);
        numberHeader.setTextSize(AppUtils.getTextSizeSetting(this, 10));
        numberHeader.setSingleLine(true);
        numberHeader.setPadding(0, 0, 0, 5);
        numberHeader.setLayoutParams(params);
        numberLayout.addView(numberHeader);

        TextView lessonHeader = new TextView(this);
        lessonHeader.setSingleLine(true);
        lessonHeader.setPadding(0, 0, 0, 5);
        lessonHeader.setLayoutParams(params);
        lessonHeader.setTextSize(AppUtils.getTextSizeSetting(this, 10));
        lessonHeader.setText(resources.getString(R.string.lesson));
        lessonHeader.setTextColor(theme.getTextColor());
        lessonLayout.addView(lessonHeader);

        TextView cabHeader = new TextView(this);
        cabHeader.setSingleLine(true);
        cabHeader.setPadding(0, 0, 0, 5);
        cabHeader.setLayoutParams(params);
        cabHeader.setTextSize(AppUtils.getTextSizeSetting(this, 10));
        cabHeader.setTextColor(theme.getTextColor());
        cabHeader.setText(resources.getString(R.string.cab));
        cabHeader.setGravity(Gravity.END);
        cabLayout.addView(cabHeader);

        ((LinearLayout) contentView.findViewById(R.id.scrollContainer)).addView(header, 0);
        ((TextView) contentView.findViewById(R.id.empty)).setText("");
        ((Button) contentView.findViewById(R.id.copy_day_button)).setVisibility(View.GONE);
        deleteViews(contentView);
    }

    private void styleCopyDayButton(View pageView) {
        ((Button) pageView.findViewById(R.id.copy_day_button)).setTextColor(theme.getButtonTextColor());
        ((RelativeLayout) pageView.findViewById(R.id.copy_day_layout)).getBackground()
                .setColorFilter(theme.getButtonColor(), PorterDuff.Mode.SRC_ATOP);
    }

    private void applyPageTextSizes(View pageView) {
        ((TextView) pageView.findViewById(R.id.day)).setTextSize(AppUtils.getTextSizeSetting(this, 11));
        ((TextView) pageView.findViewById(R.id.empty)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
        ((Button) pageView.findViewById(R.id.copy_day_button)).setTextSize(AppUtils.getTextSizeSetting(this, 10));
    }

    /**
     * Shows the add and copy tooltips once ever. The flag is saved before they are shown, so they
     * do not return even if the screen is left during the tour. The copy tooltip follows the add
     * one.
     */
    private void showPageTooltips(View pageView) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!preferences.getBoolean(PrefKeys.scheduleTooltipsShown, false)) {
            preferences.edit().putBoolean(PrefKeys.scheduleTooltipsShown, true).apply();
            View addButton = pageView.findViewById(R.id.fab_add);
            TooltipStep addStep = new TooltipStep(this, resources.getString(R.string.tooltip_add), addButton);
            addStep.setModal(false);
            addStep.show();
            View copyButton = pageView.findViewById(R.id.copy_day_button);
            TooltipStep copyStep = new TooltipStep(this, resources.getString(R.string.tooltip_copy_schedule), copyButton);
            copyStep.setModal(false);
            copyStep.attachTo(addStep);
        }
    }

    private void checkTimeToEndFiles() {
        String allDays = scheduleStore.getOrderedDays();
        for (int index = 0; index < allDays.length(); index++) {
            String day = Character.toString(allDays.charAt(index));
            File file = new File(getFilesDir(), "/TimeToEnd_day_" + day + ".txt");
            if (file.exists()) {
                String[] times = AppUtils.readFileLines(file);
                if (times.length != 0) {
                    String[] shifted = new String[times.length + 2];
                    shifted[0] = "08:00";
                    shifted[1] = "08:30";
                    for (int position = 2; position < shifted.length; position++) {
                        shifted[position] = times[position - 2];
                    }
                    AppUtils.writeLines(shifted, file);
                }
            }
        }
        File file = new File(getFilesDir(), "/clock.txt");
        if (file.exists()) {
            String[] times = AppUtils.readFileLines(file);
            if (times.length != 0) {
                String[] shifted = new String[times.length + 2];
                shifted[0] = "08:00";
                shifted[1] = "08:30";
                for (int position = 2; position < shifted.length; position++) {
                    shifted[position] = times[position - 2];
                }
                AppUtils.writeLines(shifted, file);
            }
        }
    }

    private void showThemeDialog() {
        new ThemeDialog(this).show();
    }

    /**
     * Confirms, then deletes every database file, rebuilds the now empty view and switches the
     * copy prompt back on.
     */
    private void showDeleteScheduleDialog() {
        String message = resources.getString(R.string.ask_delete_schedule);
        String yes = resources.getString(R.string.yes);
        String no = resources.getString(R.string.no);
        Runnable deleteAction = new Runnable() {
            @Override
            public void run() {
                deleteDatabases();
                refresh();
                PreferenceManager.getDefaultSharedPreferences(Schedule.this).edit().putBoolean("showCopyDialog", true)
                        .apply();
            }
        };
        PermissionDialog dialog = new PermissionDialog(this, message, yes, no, deleteAction);
        dialog.setAnimation(R.raw.trash);
        dialog.show();
    }

    /**
     * Asks whether to restore an external backup found at start. Yes restores at once. On API 23
     * and above without read permission, it first requests the permission and leaves the answer to
     * onRequestPermissionsResult. No calls clearExternalBackup and then ensureDataFiles, which onCreate
     * skipped while this question was open.
     */
    private void askBackupRestore() {
        String message = resources.getString(R.string.backup_permission);
        String yes = resources.getString(R.string.yes);
        String no = resources.getString(R.string.no);
        Runnable restoreAction = new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 23
                        && checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, storagePermissionRequestCode);
                } else {
                    startBackupRestore();
                }
                // Both answers mark backupAsked, so checkBackupPending does not ask again on later
                // starts.
                PreferenceManager.getDefaultSharedPreferences(Schedule.this).edit()
                        .putBoolean(PrefKeys.askedForBackup, true).apply();
            }
        };
        Runnable skipAction = new Runnable() {
            @Override
            public void run() {
                new BackupManager(Schedule.this).clearExternalBackup();
                ensureDataFiles();
                updateWeekState();
                refreshDay(true);
                PreferenceManager.getDefaultSharedPreferences(Schedule.this).edit()
                        .putBoolean(PrefKeys.askedForBackup, true).apply();
            }
        };
        PermissionDialog dialog = new PermissionDialog(this, message, yes, no, restoreAction, skipAction);
        dialog.setAnimation(R.raw.sync);
        dialog.show();
    }

    /**
     * Toggles the stored view type and cross-fades the two views in 150 ms steps. The visible view
     * fades out and is hidden, then the other fades in. Running animations are cancelled first, so
     * a quick second toggle does not leave an older end listener to fire. Callers refresh
     * afterwards to fill the view that is now shown.
     */
    private void switchViewType() {
        final RtlViewPager viewPager = (RtlViewPager) findViewById(R.id.myViewPager);
        final LinearLayout weekView = (LinearLayout) findViewById(R.id.weekScrollableView);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (preferences.getString("view_type", "day").equals("week")) {
            preferences.edit().putString("view_type", "day").apply();
            // The fade to the day view runs only when there are active days. The grid is cleared
            // once it is hidden.
            if (!scheduleStore.getSelectedDays().equals("no") && scheduleStore.getSelectedDays().length() != 0) {
                weekView.clearAnimation();
                weekView.animate().cancel();
                weekView.animate().alpha(0.0F).setDuration(150L).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animator) {}

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        weekView.setVisibility(View.INVISIBLE);
                        viewPager.clearAnimation();
                        viewPager.animate().cancel();
                        viewPager.animate().alpha(1.0F).setDuration(150L).setListener(null);
                        viewPager.setVisibility(View.VISIBLE);
                        clearWeekView();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {}

                    @Override
                    public void onAnimationStart(Animator animator) {}
                });
            }
            // No slide: the callers' refresh swaps the adapter next, and a slide still running
            // would then scroll the new pages by the old pages' offsets.
            viewPager.setCurrentItem(scheduleStore.getDayIndex(selectedDay), false);
        } else if (preferences.getString("view_type", "day").equals("day")) {
            preferences.edit().putString("view_type", "week").apply();
            // The pager's day is saved before the pager fades away, so the grid and later
            // refreshes keep the day the user was on.
            selectedDay = currentDayIndex();
            viewPager.clearAnimation();
            viewPager.animate().cancel();
            viewPager.animate().alpha(0.0F).setDuration(150L).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationEnd(Animator animator) {
                    viewPager.setVisibility(View.INVISIBLE);
                    weekView.clearAnimation();
                    weekView.animate().cancel();
                    weekView.animate().alpha(1.0F).setDuration(150L).setListener(null);
                    weekView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {}

                @Override
                public void onAnimationStart(Animator animator) {}
            });
        }
    }

    /**
     * An age counts as known once a non-zero birthday time is stored.
     */
    private boolean isAgeKnown() {
        return PreferenceManager.getDefaultSharedPreferences(this).getLong("birthday_millis", 0L) != 0L;
    }

    /**
     * Returns true when startup can go on. When a backup folder exists and the question was never
     * answered, it asks and returns false. The answer's handlers then run the remaining setup.
     */
    private boolean checkBackupPending() {
        File backupDir = new BackupManager(this).getExternalBackupDir();
        boolean asked = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PrefKeys.askedForBackup, false);
        if (backupDir.exists() && !asked) {
            askBackupRestore();
            return false;
        }
        return true;
    }

    /**
     * Falls back to Monday to Friday, "23456", when no days are stored, then moves selectedDay
     * onto an active day.
     */
    private void loadActiveDays() {
        nextDayInList(PreferenceManager.getDefaultSharedPreferences(this).getString("days", String.valueOf(2) + "3456"));
    }

    /**
     * The no-days hint and its button are shown only when "days" is missing or holds "no".
     */
    private void updateNoDaysHint() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        TextView noDays = (TextView) findViewById(R.id.no_days);
        Button button = (Button) findViewById(R.id.set_days_button);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.set_days_layout);
        int visibility;
        if (preferences.contains("days") && !preferences.getString("days", "no").equals("no")) {
            noDays.setText("");
            visibility = View.INVISIBLE;
        } else {
            noDays.setText(resources.getString(R.string.choose_days));
            visibility = View.VISIBLE;
        }
        layout.setVisibility(visibility);
    }

    /**
     * Decides which first-launch question to show. Older installs are recognized by their marker
     * files and marked as already asked. Then only the first unanswered question of first day,
     * weeks and days is shown, and the first-launch chain leads to the ones after it.
     */
    private void checkStartupDialogs() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.getBoolean("backgroundAnimationAsked", false);
        boolean firstDayAsked = preferences.getBoolean("askFirstDay", false);
        boolean weeksAsked = preferences.getBoolean("askWeeks", false);
        boolean daysAsked = preferences.getBoolean("askDays", false);
        File existUpdateFile = new File(getFilesDir(), "/exist_update.txt");
        File weekUpdateFile = new File(getFilesDir(), "/week_update.txt");
        File firstDayFile = new File(getFilesDir(), "/firstDay.txt");
        if (!firstDayAsked && firstDayFile.exists()) {
            preferences.edit().putBoolean("askFirstDay", true).apply();
            firstDayAsked = true;
        }
        if (!weeksAsked && weekUpdateFile.exists()) {
            preferences.edit().putBoolean("askWeeks", true).apply();
            weeksAsked = true;
        }
        if (!daysAsked && existUpdateFile.exists()) {
            preferences.edit().putBoolean("askDays", true).apply();
            daysAsked = true;
        }
        if (!firstDayAsked) {
            showFirstDayDialog(true);
        } else if (!weeksAsked) {
            showWeekDialog(true);
        } else if (!daysAsked) {
            showDaysDialog(true);
        }
    }

    /**
     * Returns true only when this start should go on to the normal setup; otherwise it has opened
     * another activity and finished this one. Without onboarding it goes there, and without a
     * known age it goes to AgeCheckActivity. Right after a restore, it clears afterBackup and
     * restarts itself. On a normal start it runs the login task, counts the launch and may show
     * one-time prompts.
     */
    private boolean runLaunchChecks() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean onBoardingShown = preferences.getBoolean(OnBoarding.PREF_ON_BOARDING_COMPLETED, false);
        boolean firstLaunchCompleted = preferences.getBoolean("firstLaunchCompleted", false);
        if (!onBoardingShown) {
            openOnBoarding();
            return false;
        }
        Intent intent;
        if (!isAgeKnown()) {
            intent = new Intent(this, AgeCheckActivity.class);
        } else {
            if (!preferences.getBoolean("afterBackup", false)) {
                runLoginTask(true);
                if (!firstLaunchCompleted) {
                    preferences.edit().putBoolean("firstLaunchCompleted", true).apply();
                }
                // The launch count drives the prompts. The theme dialog shows on the second
                // launch. The rate dialog shows once the count reaches its stored position,
                // default 3.
                int loginCount = preferences.getInt("loginCount", 0) + 1;
                preferences.edit().putInt("loginCount", loginCount).apply();
                if (loginCount == 2 && !preferences.getBoolean("themeLogin", false)) {
                    showThemeDialog();
                    preferences.edit().putBoolean("themeLogin", true).apply();
                }
                if (loginCount >= preferences.getInt("rateAppShowPosition", 3)
                        && !preferences.getBoolean("rateAppShown", false)) {
                    new RateAppDialog(this).show();
                }
                int proPosition = preferences.getInt("proVersionShowPosition", 7);
                if (loginCount >= proPosition && !preferences.getBoolean("proVersionShown", false)) {
                    if (preferences.getBoolean("rateAppShown", false)) {
                        new ProVersionDialog(this).show();
                    } else {
                        preferences.edit().putInt("proVersionShowPosition", proPosition + 1).apply();
                    }
                }
                // From here each prompt shows only when the previous prompt in the chain has its
                // shown flag set. Otherwise its stored position moves up, so it is tested again on
                // a later launch.
                int instaPosition = preferences.getInt("instaShowPosition", 9);
                if (loginCount >= instaPosition && !preferences.getBoolean("instaShown", false)) {
                    if (preferences.getBoolean("proVersionShown", false)) {
                        new FollowInstaDialog(this).show();
                    } else {
                        preferences.edit().putInt("instaShowPosition", instaPosition + 1).apply();
                    }
                }
                // Example: at launch 12, if the previous prompt has not been shown, the position
                // is stored as 13 and tested again next launch.
                int widgetsPosition = preferences.getInt("widgetsShowPosition", 12);
                if (loginCount >= widgetsPosition && !preferences.getBoolean("widgetsShown", false)) {
                    if (preferences.getBoolean("instaShown", false)) {
                        new WidgetsDialog(this).show();
                    } else {
                        preferences.edit().putInt("widgetsShowPosition", widgetsPosition + 1).apply();
                    }
                }
                int donuttiPosition = preferences.getInt("donuttiShowPosition", 15);
                if (loginCount >= donuttiPosition && !preferences.getBoolean("donuttiShown", false)) {
                    if (preferences.getBoolean("widgetsShown", false)) {
                        // The image ad prompts set their shown flag in onDismissed, and their
                        // positions move up by two while they wait.
                        new ImageAdDialog(this, R.drawable.donutti_ad, Color.WHITE, new AdDialogCallback() {
                            @Override
                            public void onDismissed() {
                                PreferenceManager.getDefaultSharedPreferences(Schedule.this).edit()
                                        .putBoolean("donuttiShown", true).apply();
                            }

                            @Override
                            public void onDownloadRequested() {
                                AppUtils.openAppPage(Schedule.this, AppUtils.donuttiPackage);
                            }
                        }).show();
                    } else {
                        preferences.edit().putInt("donuttiShowPosition", donuttiPosition + 2).apply();
                    }
                }
                int preliminaryPosition = preferences.getInt("preliminaryShowPosition", 18);
                if (loginCount >= preliminaryPosition && !preferences.getBoolean("preliminaryShown", false)) {
                    if (preferences.getBoolean("donuttiShown", false)) {
                        new ImageAdDialog(this, R.drawable.preliminary_ad, Color.BLACK, new AdDialogCallback() {
                            @Override
                            public void onDismissed() {
                                PreferenceManager.getDefaultSharedPreferences(Schedule.this).edit()
                                        .putBoolean("preliminaryShown", true).apply();
                            }

                            @Override
                            public void onDownloadRequested() {
                                AppUtils.openAppPage(Schedule.this, AppUtils.preliminaryPackage);
                            }
                        }).show();
                    } else {
                        preferences.edit().putInt("preliminaryShowPosition", preliminaryPosition + 2).apply();
                    }
                }
                // onBoardingShown is true at this point, so a normal start returns true.
                return onBoardingShown;
            }
            preferences.edit().putBoolean("afterBackup", false).apply();
            intent = new Intent(this, Schedule.class);
        }
        startActivity(intent);
        finish();
        return false;
    }

    /**
     * Shows the icon tip once, the first time the week grid is drawn.
     */
    private void showFirstWeekTip() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (preferences.getBoolean("first_week_show", true)) {
            preferences.edit().putBoolean("first_week_show", false).apply();
            showIconChangeTip();
        }
    }

    /**
     * One-time move of the older backup folder, guarded by its marker file. onCreate runs it
     * before the launch checks.
     */
    private void renameBackupCheck() {
        File file = new File(getFilesDir(), "/renameBackup.txt");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
            renameBackupFolder();
        }
    }

    private void migrateOldDayFiles() {
        for (int day = 1; day <= 7; day++) {
            File file = new File(getFilesDir(), day + ".txt");
            if (file.exists()) {
                String[] lines = AppUtils.readFileLines(file);
                for (int index = 0; index < lines.length; index += 2) {
                    int cabIndex = index + 1;
                    if (cabIndex != lines.length) {
                        File lessonFile = getLessonFile(day, (index + 2) / 2);
                        AppUtils.writeLines(new String[]{lines[index], lines[cabIndex]}, lessonFile);
                    }
                }
                file.delete();
            }
        }
    }

    /**
     * Appends one lesson row to a day page. The row shows the item id as its number, so a zero
     * lesson reads "0.", plus a colour mark from getLessonColor, the icon, the name and the
     * cabinet. An empty lesson shows the no_lesson text, no cabinet and the empty icon. It reads
     * selectedDay, so refreshDay must already have set it to this page's day.
     */
    public void addLessonRow(final ScheduleItem item, final View contentView) {
        View row = getLayoutInflater().inflate(R.layout.fragment_schedule_row, null);
        LinearLayout numberLayout = (LinearLayout) row.findViewById(R.id.numberLayout);
        LinearLayout lessonLayout = (LinearLayout) row.findViewById(R.id.lessonLayout);
        LinearLayout cabLayout = (LinearLayout) row.findViewById(R.id.cabLayout);
        LinearLayout lessonBackground = new LinearLayout(this);
        lessonBackground.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView numberText = new TextView(this);
        final TextView lessonText = new TextView(this);
        final TextView cabText = new TextView(this);
        cabText.setGravity(Gravity.END);
        numberText.setText(item.getId() + ".");
        lessonText.setText(item.getLesson());
        cabText.setText(item.getCabinet());
        numberText.setMaxLines(1);
        lessonText.setMaxLines(1);
        cabText.setMaxLines(1);
        lessonText.setEllipsize(TextUtils.TruncateAt.END);
        cabText.setEllipsize(TextUtils.TruncateAt.END);
        lessonText.setHorizontallyScrolling(true);
        cabText.setHorizontallyScrolling(true);
        numberText.setTextSize(AppUtils.getTextSizeSetting(this, 10));
        lessonText.setTextSize(AppUtils.getTextSizeSetting(this, 10));
        cabText.setTextSize(AppUtils.getTextSizeSetting(this, 10));
        lessonText.setTextColor(theme.getTextColor());
        cabText.setTextColor(theme.getTextColor());
        numberText.setTextColor(theme.getTextColor());
        lessonText.setPadding(10, 0, 10, 5);
        numberText.setPadding(0, 0, 0, 5);
        cabText.setPadding(0, 0, 0, 5);

        final View colorMark = new View(this);
        colorMark.setPadding(0, 5, 0, 5);
        final LinearLayout.LayoutParams markParams = new LinearLayout.LayoutParams(20, 0);
        markParams.gravity = Gravity.CENTER_VERTICAL;
        markParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics()), 0, 0, 0);
        colorMark.setLayoutParams(markParams);
        colorMark.setBackgroundColor(scheduleStore.getDayColor(item.getId(), selectedDay, selectedWeek));

        ImageView lessonIcon = new ImageView(this);
        lessonIcon.setAdjustViewBounds(true);
        lessonIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        lessonIcon.setImageResource(item.getIcon().equals("") ? AppUtils.getLessonIndex(item.getLesson(), this) : new IconResolver(resources).getIconRes(item.getIcon()));
        int imageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics());
        lessonIcon.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        if (item.isEmpty()) {
            lessonText.setText(resources.getString(R.string.no_lesson));
            cabText.setText("");
            lessonIcon.setImageResource(R.drawable.empty);
        }

        final ImageView homeworkIndicator = new ImageView(this);
        final LinearLayout.LayoutParams homeworkParams = new LinearLayout.LayoutParams(0, 0);
        homeworkParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics()), 0, 0);
        homeworkIndicator.setLayoutParams(homeworkParams);
        homeworkIndicator.setImageResource(R.drawable.schedule_homework);
        // The homework mark shows when hasHomeworkPhoto finds an entry or photo for this lesson on
        // that weekday of the shown week.
        if (!hasHomeworkPhoto(item.getLesson(), selectedDay)) {
            homeworkIndicator.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Returning true consumes the long press, so the click handler does not also open the
        // details dialog.
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showLessonActions(item, lessonText, cabText, contentView);
                return true;
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLessonDetails(item, lessonText, cabText, contentView);
            }
        });

        // Sizes the color mark and homework indicator after the lesson text is measured
        lessonText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: a measured text height of 60 px gives height 50. The colour mark
                // becomes 100 px tall and 10 px wide, and the homework mark 50 / 3 * 2 = 32 px.
                // The listener then removes itself so the sizing runs once.
                if (lessonText.getMeasuredHeight() > 0) {
                    int height = lessonText.getMeasuredHeight() - 10;
                    markParams.height = height * 2;
                    markParams.width = height / 5;
                    colorMark.setLayoutParams(markParams);
                    homeworkParams.width = homeworkParams.height = height / 3 * 2;
                    homeworkIndicator.setLayoutParams(homeworkParams);
                    lessonText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        LinearLayout.LayoutParams lessonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lessonParams.gravity = Gravity.CENTER_VERTICAL;
        numberText.setLayoutParams(wrapParams);
        lessonText.setLayoutParams(lessonParams);
        cabText.setLayoutParams(wrapParams);

        lessonBackground.addView(colorMark);
        lessonBackground.addView(lessonIcon);
        lessonBackground.addView(lessonText);
        lessonBackground.addView(homeworkIndicator);
        numberLayout.addView(numberText);
        lessonLayout.addView(lessonBackground);
        cabLayout.addView(cabText);
        ((LinearLayout) contentView.findViewById(R.id.scrollContainer)).addView(row);
    }

    /**
     * Offers delete, rename and add homework for a row. Rename opens the editor in "edit" mode.
     * Add homework passes the lesson's stored name to the date picker.
     */
    public void showLessonActions(final ScheduleItem item, final TextView lessonText, final TextView cabText, final View contentView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] actions = {resources.getString(R.string.delete), resources.getString(R.string.rename),
                resources.getString(R.string.add_homework)};
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_ask_action, null);
        TextView deleteItem = (TextView) dialogView.findViewById(R.id.itemOne);
        TextView renameItem = (TextView) dialogView.findViewById(R.id.itemTwo);
        TextView homeworkItem = (TextView) dialogView.findViewById(R.id.itemThree);
        homeworkItem.setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.separator2).setVisibility(View.VISIBLE);
        deleteItem.setTextColor(theme.getTextColor());
        renameItem.setTextColor(theme.getTextColor());
        homeworkItem.setTextColor(theme.getTextColor());
        deleteItem.setText(actions[0]);
        renameItem.setText(actions[1]);
        homeworkItem.setText(actions[2]);
        deleteItem.setTextSize(AppUtils.getTextSizeSetting(this, 12));
        renameItem.setTextSize(AppUtils.getTextSizeSetting(this, 12));
        homeworkItem.setTextSize(AppUtils.getTextSizeSetting(this, 12));
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeleteLesson(item, contentView);
                dialog.cancel();
            }
        });
        renameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editLesson(item, "edit", lessonText, cabText, contentView);
                dialog.cancel();
            }
        });
        homeworkItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHomeworkDayPicker(item.getLesson(), contentView);
                dialog.cancel();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window v = dialog.getWindow();
                Drawable d = resources.getDrawable(R.drawable.dialog_bg);
                d.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                v.setBackgroundDrawable(d);
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Opens the lesson editor. mode is "new" from the add button, "edit" from rename or details,
     * or "was_empty" when reopened after an empty-field error. selectedIcon is cleared for new and
     * taken from the item for edit. For was_empty it is left as it was, so an icon picked before
     * the error survives the retry.
     */
    @SuppressLint("RestrictedApi")
    public void editLesson(final ScheduleItem item, final String mode, final TextView lessonText, final TextView cabText, final View contentView) {
        final IconResolver iconResolver = new IconResolver(resources);
        if (mode.equals("new")) {
            selectedIcon = "";
        } else if (mode.equals("edit")) {
            selectedIcon = item.getIcon();
        }
        // The day is read from the pager when the dialog opens.
        ScheduleDatabase dayLessons = scheduleStore.getDayLessons(selectedWeek, currentDayIndex());
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_ask_lesson, null);
        styleLessonDialog(dialogView);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final MyAutoCompleteTextView inputLesson = (MyAutoCompleteTextView) dialogView.findViewById(R.id.input_lesson);
        inputLesson.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getTextColor()));
        AppUtils.setCursorColor(inputLesson, theme.getTextColor());
        final AppCompatEditText inputCab = (AppCompatEditText) dialogView.findViewById(R.id.input_cab);
        inputCab.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getTextColor()));
        AppUtils.setCursorColor(inputCab, theme.getTextColor());

        final AppCompatCheckBox checkBoxZero = (AppCompatCheckBox) dialogView.findViewById(R.id.zeroLesson);
        final AppCompatCheckBox checkBoxEmpty = (AppCompatCheckBox) dialogView.findViewById(R.id.emptyLesson);
        // The zero-lesson box is hidden once the day has other lessons: any lesson for a new one,
        // or more than one for edit and was_empty.
        if (dayLessons.count() > 0 && mode.equals("new") || dayLessons.count() > 1 && (mode.equals("was_empty") || mode.equals("edit"))) {
            checkBoxZero.setVisibility(View.GONE);
        }
        ColorStateList checkColors = new ColorStateList(new int[][]{{-android.R.attr.state_checked},
                {android.R.attr.state_checked}}, new int[]{theme.getFabNormalColor(), theme.getFabNormalColor()});
        checkBoxZero.setSupportButtonTintList(checkColors);
        checkBoxEmpty.setSupportButtonTintList(checkColors);
        checkBoxZero.setText(resources.getString(R.string.zero_lesson));
        checkBoxEmpty.setText(resources.getString(R.string.empty_lesson));
        checkBoxZero.setTextColor(theme.getTextColor());
        checkBoxEmpty.setTextColor(theme.getTextColor());
        checkBoxZero.setTextSize(AppUtils.getTextSizeSetting(this, 12));
        checkBoxEmpty.setTextSize(AppUtils.getTextSizeSetting(this, 12));
        // Checking "empty" disables both text fields. The listener is set before setChecked below,
        // so an item that is already empty opens with the fields disabled.
        checkBoxEmpty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                inputLesson.setEnabled(!checked);
                inputCab.setEnabled(!checked);
            }
        });
        checkBoxZero.setChecked(item.isZero());
        checkBoxEmpty.setChecked(item.isEmpty());
        builder.setView(dialogView);

        final ImageView image = (ImageView) dialogView.findViewById(R.id.image);
        if (mode.equals("edit")) {
            image.setImageResource(selectedIcon.equals("") ? AppUtils.getLessonIndex(item.getLesson(), this) : iconResolver.getIconRes(selectedIcon));
        }
        final String[] lessonNames = AppUtils.getSortedLessons(this);
        inputLesson.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, lessonNames));
        if (mode.equals("edit") || mode.equals("was_empty")) {
            inputLesson.setText(lessonText.getText().toString());
            inputLesson.dismissDropDown();
            inputCab.setText(cabText.getText().toString());
            inputLesson.setSelection(inputLesson.getText().length());
            inputCab.setSelection(inputCab.getText().length());
            if (!selectedIcon.equals("")) {
                image.setImageResource(iconResolver.getIconRes(selectedIcon));
            }
        }
        // For an empty lesson the row shows the no_lesson text, so the item's own stored name and
        // cabinet are put into the fields instead.
        if (item.isEmpty()) {
            inputLesson.setText(item.getLesson());
            inputCab.setText(item.getCabinet());
        }

        // Monitor shared with the icon picker. A background thread waits on it, and the picker's
        // click notifies it.
        final Object lock = new Object();
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String previousIcon = selectedIcon;
                showIconPicker(iconResolver, lock);
                // Waits in the background until the picker closes, then shows a newly picked icon
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            try {
                                // wait needs the lock's monitor, hence the synchronized block. An
                                // interrupt ends the thread without changing the image.
                                lock.wait();
                            } catch (InterruptedException exception) {
                                return;
                            }
                        }
                        if (selectedIcon.equals(previousIcon)) {
                            return;
                        }
                        // Views may only be changed on the UI thread, so the picked icon is shown
                        // through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                image.setImageResource(iconResolver.getIconRes(selectedIcon));
                            }
                        });
                    }
                }).start();
            }
        });
        inputLesson.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {}

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // The preview follows the typed name only while no icon has been picked
                // explicitly.
                if (selectedIcon.equals("")) {
                    String text = String.valueOf(sequence);
                    image.setImageResource(AppUtils.getLessonIndex(text, Schedule.this));
                }
            }
        });

        Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinner);
        spinner.setBackgroundResource(R.drawable.list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.ghost_text, lessonNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is never copied into the field. A Spinner reports its initial
                // selection once its adapter is set, and skipping position 0 keeps that first call
                // from overwriting the prefilled name.
                if (position != 0) {
                    inputLesson.setText(lessonNames[position]);
                    inputLesson.setSelection(inputLesson.getText().toString().length());
                }
                inputLesson.dismissDropDown();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        DialogInterface.OnClickListener okClick;
        builder.setPositiveButton(resources.getString(R.string.ok), okClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                saveLesson(item, lessonText, cabText, inputLesson, inputCab, checkBoxZero, checkBoxEmpty, mode, contentView);
                dialogInterface.cancel();
            }
        });
        builder.setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                showIconTooltip();
                KeyboardUtils.showKeyboard(inputLesson);
                KeyboardUtils.focusFirstEmptyField(new View[]{inputLesson});
                Window v = dialog.getWindow();
                Drawable d = resources.getDrawable(R.drawable.dialog_bg);
                d.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                v.setBackgroundDrawable(d);
                d.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                v.setBackgroundDrawable(d);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getDialogTextColor());
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getDialogTextColor());
            }

            private void showIconTooltip() {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Schedule.this);
                if (!preferences.getBoolean(PrefKeys.scheduleDialogEditTooltipsShown, false)) {
                    TooltipStep step = new TooltipStep(Schedule.this, resources.getString(R.string.choose_icon_tooltip), image);
                    step.setOffset(80);
                    step.setOutsideTouchDismiss(false);
                    step.show();
                    preferences.edit().putBoolean(PrefKeys.scheduleDialogEditTooltipsShown, true).apply();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Bound after show with the dialog passed in, so Enter can close the same dialog OK would.
        bindEnterKey(item, lessonText, cabText, inputLesson, inputCab, checkBoxZero, checkBoxEmpty, mode, dialog, contentView);
    }

    /**
     * Asks for homework text for a lesson on a date in the "day.month.year" form that
     * showHomeworkDayPicker builds. If the date already has homework for this lesson,
     * showHomeworkEdit opens to merge the old and new text. Otherwise a new entry is added at
     * position entries.size(), the view is rebuilt and a success toast is shown.
     */
    public void renameHomework(final String lessonName, final String date, final View contentView) {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_rename, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        TextView textView = (TextView) dialogView.findViewById(R.id.textView);
        final AppCompatEditText inputField = (AppCompatEditText) dialogView.findViewById(R.id.input_lesson);
        inputField.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getTextColor()));
        AppUtils.setCursorColor(inputField, theme.getTextColor());
        textView.setTextColor(theme.getTextColor());
        inputField.setTextColor(theme.getTextColor());
        textView.setTextSize(AppUtils.getTextSizeSetting(this, 12));
        inputField.setTextSize(AppUtils.getTextSizeSetting(this, 12));
        textView.setText(lessonName);
        // Apostrophes are stored as "//~//", and every lookup and insert below uses this escaped
        // form.
        final String lesson = lessonName.replaceAll("'", "//~//");
        String okText = resources.getString(R.string.ok);
        DialogInterface.OnClickListener okClick;
        okClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                HomeworkDatabaseHelper database = new HomeworkDatabaseHelper(Schedule.this);
                ArrayList<HomeworkEntry> entries = database.getItemsForDate(date);
                boolean exists = database.hasItem(date, lesson);
                if (exists) {
                    String oldHomework = "";
                    for (int i = 0; i < entries.size(); i++) {
                        HomeworkEntry entry = entries.get(i);
                        if (entry.getLesson().equals(lesson)) {
                            oldHomework = entry.getHomework();
                        }
                    }
                    showHomeworkEdit(lessonName, oldHomework, inputField.getText().toString(), date, contentView);
                } else {
                    database.addItem(new HomeworkEntry(date, entries.size(), lesson, inputField.getText().toString(), false));
                    // The pager day is read before recreateViews rebuilds the pager. If the
                    // rebuild left a different day selected, the pager is moved back to it.
                    int currentDay = currentDayIndex();
                    recreateViews(contentView);
                    if (selectedDay != currentDay) {
                        selectedDay = currentDay;
                        RtlViewPager viewPager = (RtlViewPager) findViewById(R.id.myViewPager);
                        viewPager.setCurrentItem(scheduleStore.getDayIndex(selectedDay));
                    }
                    Toasty.success(Schedule.this, resources.getString(R.string.homework_added), Toast.LENGTH_SHORT, true).show();
                }
                dialogInterface.cancel();
            }
        };
        builder.setPositiveButton(okText, okClick);
        builder.setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window v = dialog.getWindow();
                Drawable d = resources.getDrawable(R.drawable.dialog_bg);
                d.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                v.setBackgroundDrawable(d);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getDialogTextColor());
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getDialogTextColor());
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(dialogView.findViewById(R.id.input_lesson), InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Rebuilds the visible view from the stores. In day view it inflates a page for every active
     * day, installs a new adapter and applies the same week flip rule as updateWeekState. It then
     * opens the start page on first load, or the target day otherwise. In week view it builds one
     * item list per active day and draws the grid. With no active days both views are hidden.
     */
    public void refreshDay(boolean firstLoad) {
        updateNoDaysHint();
        String activeDays = scheduleStore.getSelectedDays();
        if (!activeDays.equals("no")) {
            if (getViewType().equals("day")) {
                int daySelected;
                // Only without forceReload is a -1 day replaced by today. Otherwise both branches
                // keep selectedDay.
                if (!forceReload) {
                    daySelected = selectedDay;
                    if (daySelected == -1) {
                        daySelected = scheduleStore.getTodayWeekday();
                    }
                } else {
                    daySelected = selectedDay;
                }
                // An empty days string is treated as Monday to Friday, the same default that
                // loadActiveDays uses.
                if (activeDays.length() == 0) {
                    activeDays = String.valueOf(2) + "3456";
                }
                View[] pages = new View[activeDays.length()];
                boolean hasLessons = false;
                for (int index = 0; index < activeDays.length(); index++) {
                    View page = View.inflate(this, R.layout.content_schedule_day_page, null);
                    // selectedDay is set to the page's day because setDayTitle,
                    // showLessonDetailsOrEdit and addLessonRow read it. It is restored from
                    // daySelected after the loop.
                    selectedDay = Integer.valueOf(String.valueOf(activeDays.charAt(index)));
                    setDayTitle(page);
                    setDayFABs(page);
                    showLessonDetailsOrEdit(page);
                    ((TextView) page.findViewById(R.id.day)).setTextColor(theme.getTextColor());
                    ArrayList<ScheduleItem> lessons = scheduleStore.getDayLessons(selectedWeek, Character.getNumericValue(activeDays.charAt(index))).getAll();
                    for (int lesson = 0; lesson < lessons.size(); lesson++) {
                        addLessonRow(lessons.get(lesson), page);
                        hasLessons = true;
                    }
                    // Only pages for empty days get the copy-day handler; showHeaderRow hides the
                    // button on the others.
                    if (lessons.size() == 0) {
                        setupCopyDayButton(page);
                    }
                    applyPageTextSizes(page);
                    styleCopyDayButton(page);
                    setupDayNavButtons(page, index, activeDays.length());
                    pages[index] = page;
                }
                RtlViewPager viewPager = (RtlViewPager) findViewById(R.id.myViewPager);
                viewPager.setVisibility(View.VISIBLE);
                ViewListPagerAdapter adapter = new ViewListPagerAdapter();
                adapter.setViews(pages, AppUtils.isRtlLocale(this));
                viewPager.setAdapter(adapter);
                if (pageChangeListener == null) {
                    pageChangeListener = createPageChangeListener();
                    viewPager.addOnPageChangeListener(pageChangeListener);
                }
                selectedDay = daySelected;
                int firstDay = scheduleStore.getDayAt(scheduleStore.getDayIndex(daySelected));
                // Same week flip as at start, now checked with the chosen day. The menu icon is
                // updated only once the menu exists.
                if (scheduleStore.isAfterInWeek(selectedDay, firstDay) && selectedWeek == scheduleStore.getCurrentWeek()) {
                    selectedWeek = nextWeek(selectedWeek);
                    if (optionsMenu != null) {
                        updateMenuIcon();
                    }
                }
                // On first load findDayIndex picks the opening page, using whether any day has
                // lessons. Later refreshes return to the selected day's page.
                viewPager.setCurrentItem(firstLoad ? scheduleStore.findDayIndex(hasLessons, selectedDay) : scheduleStore.getDayIndex(selectedDay));
                dayPagerIndicator.attachPager(viewPager, theme);
                // The tooltips are attached to the page that is actually shown.
                showPageTooltips(pages[viewPager.getCurrentItem()]);
            } else if (getViewType().equals("week")) {
                showFirstWeekTip();
                ArrayList<ArrayList<ScheduleItem>> weekData = new ArrayList<>();
                boolean hasZeroLesson = false;
                for (int index = 0; index < activeDays.length(); index++) {
                    if (scheduleStore.getDayLessons(selectedWeek, Character.getNumericValue(activeDays.charAt(index))).hasZeroFirst()) {
                        hasZeroLesson = true;
                        break;
                    }
                }
                // Days without a zero lesson get an empty first cell so the rows line up
                for (int index = 0; index < activeDays.length(); index++) {
                    ArrayList<ScheduleItem> lessons = scheduleStore.getDayLessons(selectedWeek, Character.getNumericValue(activeDays.charAt(index))).getAll();
                    // Example: if Monday starts with a zero lesson and Tuesday does not, Tuesday's
                    // list gets a leading null. Tuesday's first lesson then sits in row 1 beside
                    // Monday's.
                    if (lessons.size() > 0 && hasZeroLesson && !lessons.get(0).isZero()) {
                        lessons.add(0, null);
                    }
                    weekData.add(lessons);
                }
                clearWeekView();
                renderWeekGrid(weekData);
            }
        } else {
            clearWeekView();
            ((RtlViewPager) findViewById(R.id.myViewPager)).setVisibility(View.GONE);
        }
        // Cleared at the end, so forceReload affects only the one rebuild it was set for.
        forceReload = false;
    }

    /**
     * Closes the drawer, then opens the chosen screen. The Schedule entry does nothing because
     * this is that screen. Returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        if (id != R.id.Schedule) {
            if (id == R.id.Events) {
                openEvents();
            } else if (id == R.id.TimeToEnd) {
                openTimeToEnd();
            } else if (id == R.id.People) {
                openPeople();
            } else if (id == R.id.Trigonometry) {
                openTrigonometry();
            } else if (id == R.id.Homework) {
                openHomework();
            } else if (id == R.id.Settings) {
                openSettings();
            } else if (id == R.id.Handbook) {
                openHandbook();
            } else if (id == R.id.Notes) {
                openNotes();
            } else if (id == R.id.Books) {
                openBooks();
            } else if (id == R.id.Insta) {
                AppUtils.showInstagramDialog(this);
            } else if (id == R.id.Donutti) {
                AppUtils.showDonuttiDialog(this);
            } else if (id == R.id.Preliminary) {
                AppUtils.showPreliminaryDialog(this);
            }
        }
        return true;
    }

    /**
     * Wraps the base context with the app's locale, so resources resolve in the chosen language
     * from the very start.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(AppUtils.applyLocale(context));
    }

    /**
     * Deletes the item from the pager day of selectedWeek, then rebuilds.
     */
    public void deleteLesson(ScheduleItem item, View contentView) {
        selectedDay = currentDayIndex();
        scheduleStore.getDayLessons(selectedWeek, selectedDay).deleteItem(item);
        recreateViews(contentView);
    }

    /**
     * Read-only lesson dialog. Edit and Delete buttons are added only when contentView is given:
     * day-page rows pass one, and week-grid cells pass null. For an empty lesson, a notice is
     * shown with a square image sized to its text height, and the add-homework button is hidden.
     */
    public void showLessonDetails(final ScheduleItem item, final TextView lessonText, final TextView lessonCab, final View contentView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_show_lesson, null);

        builder.setView(dialogView);

        final TextView lesson = (TextView) dialogView.findViewById(R.id.lesson);
        final TextView cab = (TextView) dialogView.findViewById(R.id.cab);

        lesson.setTextSize(AppUtils.getTextSizeSetting(this, 13));
        cab.setTextSize(AppUtils.getTextSizeSetting(this, 13));

        lesson.setTextColor(theme.getTextColor());
        cab.setTextColor(theme.getTextColor());

        TextView inputLesson = (TextView) dialogView.findViewById(R.id.input_lesson);
        TextView inputCab = (TextView) dialogView.findViewById(R.id.input_cab);

        SpannableString lessonName = new SpannableString(item.getLesson());
        lessonName.setSpan(new UnderlineSpan(), 0, item.getLesson().length(), 0);
        inputLesson.setText(lessonName);

        SpannableString cabName = new SpannableString(item.getCabinet());
        cabName.setSpan(new UnderlineSpan(), 0, item.getCabinet().length(), 0);
        inputCab.setText(cabName);

        inputLesson.setTextColor(theme.getTextColor());
        inputCab.setTextColor(theme.getTextColor());

        inputLesson.setTextSize(AppUtils.getTextSizeSetting(this, 12));
        inputCab.setTextSize(AppUtils.getTextSizeSetting(this, 12));

        ImageView imageView = (ImageView) dialogView.findViewById(R.id.image);
        int iconId;
        if (!item.getIcon().equals("")) {
            IconResolver iconResolver = new IconResolver(resources);
            iconId = iconResolver.getIconRes(item.getIcon());
        } else {
            iconId = AppUtils.getLessonIndex(item.getLesson(), this);
        }
        imageView.setImageResource(iconId);

        LinearLayout emptyLayout = (LinearLayout) dialogView.findViewById(R.id.empty_layout);
        if (!item.isEmpty()) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            final ImageView emptyImage = (ImageView) dialogView.findViewById(R.id.empty_image);
            final TextView emptyText = (TextView) dialogView.findViewById(R.id.empty_text);

            emptyText.setTextColor(theme.getTextColor());
            emptyText.setTextSize(AppUtils.getTextSizeSetting(this, 12));

            emptyText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                    .OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int height = emptyText.getMeasuredHeight();
                    if (height > 0) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(height, height);
                        emptyImage.setLayoutParams(layoutParams);
                        // The listener removes itself once the text has a height, so the image is
                        // sized only once.
                        emptyText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }

        final ImageView addHomework = (ImageView) dialogView.findViewById(R.id.add_homework);
        final LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(0, 0);
        addHomework.setLayoutParams(addParams);

        addHomework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHomeworkDayPicker(lessonText.getText().toString(), contentView);
            }
        });

        if (item.isEmpty()) {
            addHomework.setVisibility(View.GONE);
        }

        if (contentView != null) {
            DialogInterface.OnClickListener editClick;
            builder.setNegativeButton(resources.getString(R.string.edit), editClick = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    editLesson(item, "edit", lessonText, lessonCab, contentView);
                    dialogInterface.cancel();
                }
            });
            builder.setNeutralButton(resources.getString(R.string.delete), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    confirmDeleteLesson(item, contentView);
                    dialogInterface.cancel();
                }
            });
        }

        DialogInterface.OnClickListener cancelClick;
        builder.setPositiveButton(resources.getString(R.string.ok), cancelClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface
                .OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                showAddHomeworkTooltip();
                Window v = dialog.getWindow();
                Drawable d = resources.getDrawable(R.drawable.dialog_bg);
                d.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                v.setBackgroundDrawable(d);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getDialogTextColor());
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getDialogTextColor());
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(theme.getDialogTextColor());

                // The add-homework button becomes a square of 1.5 times the lesson label's height,
                // so 60 px for a 40 px label. If the label has not been measured yet, the button
                // keeps its 0 by 0 size.
                if (lesson.getMeasuredHeight() > 0) {
                    int param = (int) (lesson.getMeasuredHeight() * 1.5f);
                    addParams.width = param;
                    addParams.height = param;
                    addHomework.setLayoutParams(addParams);
                }
            }

            // The tooltip on the add-homework button is shown once ever, and its flag is saved
            // right after it is shown.
            private void showAddHomeworkTooltip() {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Schedule.this);
                boolean tooltipsShown = preferences.getBoolean(PrefKeys.scheduleDialogShowTooltipsShown,
                        false);

                if (!tooltipsShown) {
                    TooltipStep step = new TooltipStep(Schedule.this,
                            resources.getString(R.string.add_homework_tooltip), addHomework);
                    step.setOffset(80);
                    step.setOutsideTouchDismiss(false);

                    step.show();

                    preferences.edit().putBoolean(PrefKeys.scheduleDialogShowTooltipsShown, true).apply();
                }
            }
        });

        dialog.show();

    }

    /**
     * Maps the pager position to a day number through the days string: with "23456", page 2
     * returns 4 (Wednesday). With "no", or a position past the end of the string, it returns
     * selectedDay unchanged.
     */
    public int currentDayIndex() {
        RtlViewPager viewPager = (RtlViewPager) findViewById(R.id.myViewPager);

        String days = scheduleStore.getSelectedDays();

        if ((!days.equals("no")) && days.length() > viewPager.getCurrentItem()) {
            return Character.getNumericValue(days.charAt(viewPager.getCurrentItem()));
        } else {
            return selectedDay;
        }
    }

    /**
     * Stores "day" the first time, so the key exists from then on and every reader sees the same
     * value.
     */
    public String getViewType() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!sharedPreferences.contains("view_type")) {
            sharedPreferences.edit().putString("view_type", "day").apply();
        }
        return sharedPreferences.getString("view_type", "day");
    }

    /**
     * Removes every row from the page's scroll container.
     */
    public void deleteViews(View contentView) {
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.scrollContainer);
        layout.removeAllViewsInLayout();
    }

    /**
     * Width of the default display in pixels. renderWeekGrid divides it among its columns.
     */
    public int getScreenWidth() {
        Display view = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        view.getSize(p);
        return p.x;
    }

    /**
     * Refresh without first-load behaviour, so the pager returns to selectedDay's page.
     */
    public void refresh() {
        refreshDay(false);
    }

    /**
     * Like the other open* methods, starts the screen through router.launchWithAd rather than
     * startActivity.
     */
    public void openEvents() {
        Intent intent = new Intent(this, EventsActivity.class);
        router.launchWithAd(intent);
    }

    public void openHandbook() {
        Intent intent = new Intent(this, Handbook.class);
        router.launchWithAd(intent);
    }

    public void openNotes() {
        Intent intent = new Intent(this, Notes.class);
        router.launchWithAd(intent);
    }

    public void openSettings() {
        Intent intent = new Intent(this, Settings.class);
        router.launchWithAd(intent);
    }

    public void openPeople() {
        Intent intent = new Intent(this, People.class);
        router.launchWithAd(intent);
    }

    public void openTimeToEnd() {
        Intent intent = new Intent(this, TimeToEnd.class);
        router.launchWithAd(intent);
    }

    /**
     * Handler for the set-days button. It takes the clicked View like any click handler and opens
     * the days dialog outside the first-launch chain.
     */
    public void onAskDaysButtonClick(View view) {
        showDaysDialog(false);
    }

    /**
     * Back closes an open drawer first and leaves the screen only when the drawer is closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The grid is cleared before the rebuild, and the day is taken from the pager so a rotation
     * keeps the shown day. refresh then rebuilds everything for the new screen width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String viewType = preferences.getString("view_type", "day");

        if (viewType.equals("week")) {
            clearWeekView();
        }

        selectedDay = currentDayIndex();
        refresh();
    }

    /**
     * Locale, resources, theme and store are set up first because everything after uses them. The
     * layout and the indicator must exist before applyTheme and refreshDay. If runLaunchChecks
     * sends the user elsewhere, the method returns before router exists. If a backup question is
     * pending, the rest of the setup is left to that question's handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyLocale(this);
        resources = AppUtils.getLocalizedResources(this);
        theme = new ThemeColors(this);
        scheduleStore = new ScheduleHelper(this);

        CertificateChecker checker = new CertificateChecker(this);
        boolean isGenuine = checker.isGenuine();
        if (!isGenuine) {
            AnalyticsLogger.logCertificationFailed(this);
            showWelcomeDialog();
        }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_schedule);

        AppUtils.setupBackgroundAnimation(this);
        AppUtils.setupNavigationDrawer(this, theme, resources, 0);
        setTitle(resources.getString(R.string.title_activity_schedule));

        WormDotsIndicator indicator = (WormDotsIndicator) findViewById(R.id.worm_dots_indicator);
        dayPagerIndicator = new DotsIndicatorAnimator(indicator);

        applyTheme();
        applyTextSizeSetting();
        setNoDaysTextSize();

        // -1 lets the first refreshDay open on today.
        selectedDay = -1;
        renameBackupCheck();

        if (!runLaunchChecks()) {
            return;
        }

        router = new AdManager(this);
        router.onLoginCount(true);

        if (checkBackupPending()) {
            showNotificationSetup();

            ensureDataFiles();

            updateWeekState();

            // true lets findDayIndex choose the opening page.
            refreshDay(true);

            // The automatic backup runs only after the data files and views are in place.
            BackupManager manager = new BackupManager(this);
            manager.runAutoBackup();
        }
    }

    /**
     * Item 0 is the week toggle, hidden when there is only one week. Its icon is set to two when
     * week two was chosen before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.schedule, menu);

        optionsMenu = menu;

        if (scheduleStore.getTotalWeeks() == 1) {
            menu.getItem(0).setVisible(false);
        } else {
            menu.getItem(0).setVisible(true);
        }

        if (selectedWeek == 2) {
            menu.getItem(0).setIcon(R.drawable.two);
        }

        return true;
    }

    /**
     * Most actions only open a dialog and return. Changing the view or the week falls through to
     * the refresh at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case R.id.action_ask_first_day:
                showFirstDayDialog(false);
                return true;

            case R.id.action_ask_week:
                showWeekDialog(false);
                return true;

            case R.id.action_share_day:
                shareDay();
                return true;

            case R.id.action_share_week:
                shareWeek();
                return true;

            case R.id.action_set_days:
                showDaysDialog(false);
                return true;

            case R.id.action_delete_schedule:
                showDeleteScheduleDialog();
                return true;

            case R.id.action_change_view:
                switchViewType();
                // loadActiveDays runs after the toggle, so selectedDay is an active day before the
                // rebuild.
                loadActiveDays();
                break;

            case R.id.action_change_week:
                if (selectedWeek == 1) {
                    selectedWeek = 2;
                    item.setIcon(R.drawable.two);
                    // Switching to week two offers the copy prompt under the same rules as at
                    // start.
                    if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showCopyDialog", true)) {
                        if (hasLessonsInWeek(1)) {
                            showCopyScheduleDialog();
                        } else if (hasLessonsInWeek(2)) {
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("showCopyDialog", false).apply();
                        }
                    }
                } else {
                    selectedWeek = 1;
                    item.setIcon(R.drawable.one);
                }
                selectedDay = currentDayIndex();
                // The pager's day is saved and forceReload set, so the rebuild for the other week
                // stays on the same day.
                forceReload = true;
                break;

            default:
                return true;
        }

        refresh();
        return true;
    }

    /**
     * A granted storage permission starts the restore. A denial or an empty result continues with
     * local data through ensureDataFiles.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == storagePermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startBackupRestore();
            } else {
                ensureDataFiles();
                updateWeekState();
                refreshDay(true);
            }
        }
    }

    /**
     * Applies the app locale again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.applyLocale(this);
    }

    /**
     * In day view the given page's rows are cleared first. refresh then rebuilds every page or the
     * grid.
     */
    public void recreateViews(View contentView) {
        String viewType = getViewType();
        if (viewType.equals("day")) {
            deleteViews(contentView);
        }
        refresh();
    }

    /**
     * Sets up the page's add button, which follows the page's scroll view. A tap opens the editor
     * in "new" mode with a placeholder item of id -1 and fresh text views that no row shows. Below
     * API 21 the pressed colour is applied directly; from API 21 it becomes the ripple colour.
     */
    public void setDayFABs(final View pageView) {
        ObservableScrollView scrollView = (ObservableScrollView) pageView.findViewById(R.id.scrollview);

        MyFloatingActionButton fabAdd = (MyFloatingActionButton) pageView.findViewById(R.id.fab_add);
        fabAdd.attachToScrollView(scrollView);

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScheduleItem scheduleItem = new ScheduleItem(-1, "", "", false, false, "");
                TextView lesson = new TextView(Schedule.this);
                TextView cab = new TextView(Schedule.this);
                editLesson(scheduleItem, "new", lesson, cab, pageView);
            }
        });

        fabAdd.setImageResource(R.drawable.add);
        fabAdd.setBackgroundColor(new ThemeColors(this).getFabNormalColor());

        fabAdd.setColor(theme.getFabAccentColor());

        fabAdd.setColorNormal(theme.getFabNormalColor());
        if (Build.VERSION.SDK_INT < 21) {
            fabAdd.setColorPressed(theme.getFabPressedColor());
        } else {
            fabAdd.setColorPressed(theme.getFabNormalColor());
            fabAdd.setColorRipple(theme.getFabPressedColor());
        }
        fabAdd.bringToFront();
    }
}
