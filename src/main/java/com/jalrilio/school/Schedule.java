/*
 * Runs the timetable screen. Each selected weekday's lessons appear on their own pager page, or
 * all days are laid out as a grid of lesson icons, and the user can add, rename and delete lessons
 * and attach homework to the next dates a lesson falls on. Lessons are stored in one SQLite
 * database per week and weekday through the nested helper, and the chosen weekdays are kept as a
 * digit string of Calendar day numbers in the "preferences" file. The fields Day and Week are
 * shared state read by most helpers, and setLessons rewrites Day while it builds pages. Dialogs
 * that change data end by calling setLessons, which rebuilds the whole view.
 */
package com.jalrilio.school;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ObservableScrollView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Schedule extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Name of the private preferences file that holds the "days" digit string and the "view_type"
     * flag. Most other keys, such as totalWeeks, firstWeekDate and showCopyDialog, live in the
     * default shared preferences instead, so a key must be read from the same store it was written
     * to.
     */
    String PREFS_NAME = "preferences";
    /**
     * Folder under the app's files directory that holds the older per-day lesson text files. Only
     * the migration helpers use it: getScheduleFolder builds on it, renameFolders moves day
     * folders inside it, and moveScheduleToDatabase copies its contents into the databases.
     */
    String schedulePath = "schedule";
    Resources resources;
    Menu menu;
    Theme theme;
    /**
     * Request code for the storage permission request made in checkBackup.
     * onRequestPermissionsResult compares against it before it offers a restore, so the two places
     * must use the same value.
     */
    private int READ_STORAGE_PERMISSION = 10;
    private InterstitialAd interstitial;
    /**
     * Marker string written into the older lesson files for an empty slot. getWeekLesson returns
     * it for missing data, and moveScheduleToDatabase skips any slot whose lesson or cabinet
     * equals it, so such slots never become database rows.
     */
    private String no_lesson = "school_no_lesson";
    /**
     * Weekday as a Calendar DAY_OF_WEEK value, 1 for Sunday up to 7 for Saturday. onCreate sets -1
     * so that the first setLessons picks today. setLessons overwrites it once per page while
     * building and restores it afterwards, and many helpers read it as the day being worked on.
     */
    int Day = 1;
    /**
     * Which of the two alternating weeks is shown, 1 or 2. It picks the database set used by every
     * read and write, and the change-week menu action toggles it.
     */
    int Week = 1;
    /**
     * True until the first onResume, which directly follows onCreate. That first resume skips the
     * rebuild because onCreate has just built the pages.
     */
    boolean firstStart = true;
    /**
     * One-shot flag set just before a rebuild caused by switching weeks or copying the schedule.
     * setLessons then keeps the current Day instead of looking up today, and it always clears the
     * flag at the end so later rebuilds are not affected.
     */
    boolean isWeekChanging = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored locale is chosen first, then applied, so that forceLocale and
        // getLocalizedResources find a language already recorded on a fresh install.
        checkLanguage();
        Utils.forceLocale(this);

        setContentView(R.layout.activity_schedule);

        // All visible strings come from these localized resources, not from getResources, so the
        // language picked in settings holds even when it differs from the device language.
        resources = Utils.getLocalizedResources(this);

        theme = new Theme(this);

        setNavigationView();

        setTitle(resources.getString(R.string.title_activity_schedule));

        setColors();

        checkTextSize();
        setTextSize();
        setNotifications();
        setAd();

        // The -1 tells setLessons to start on today's weekday. Later code replaces it with a real
        // weekday, for example the visible page's day.
        Day = -1;

        // These checks run before any page is built. checkBackup may offer a restore from external
        // storage. checkFirstStart may finish this activity and send the user to onboarding.
        // checkUpdates performs one-time migrations that fill the lesson databases, which setWeek
        // and setLessons then read. When checkBackup takes its else branch it also calls
        // checkFirstStart, so on the run that first sets firstLaunchCompleted, the second call
        // here goes on to Utils.backupData.
        checkBackup();
        checkFirstStart();
        checkUpdates();

        setWeek();
        setLessons();

        // The pager is positioned only after setLessons has given it an adapter. The helper then
        // moves to today's page, or to the next page once today's lessons are over.
        setFirstViewPagerDay();
    }

    @Override
    public void onBackPressed() {
        // Back only closes an open drawer. super is never called, so pressing back does not leave
        // this screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.schedule, menu);
        // The menu is kept in a field because the week dialog's OK handler shows or hides its
        // first item later, outside this callback.
        this.menu = menu;

        // Item 0 is the change-week action. It is hidden when the schedule has a single week,
        // because toggling would then switch to a week the user never set up.
        if (getTotalWeeks() == 1) {
            menu.getItem(0).setVisible(false);
        } else {
            menu.getItem(0).setVisible(true);
        }
        // The menu resource starts with the week-one icon, so only week two needs its icon
        // replaced. This matters when the menu is created after setWeek has already picked week 2.
        if (Week == 2) {
            menu.getItem(0).setIcon(R.drawable.two);
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume comes right after onCreate has built everything, so only later resumes
        // rebuild the pages. Those later resumes pick up changes made in other screens, such as
        // settings or lessons edited elsewhere.
        if (!firstStart) {
            setColors();
            setLessons();
            setNavigationView();
        } else {
            firstStart = false;
        }

        Utils.forceLocale(this);

        // A new Theme is read on every resume so colour changes made in settings take effect.
        // Colours and the drawer are then applied again with it.
        theme = new Theme(this);

        setColors();
        setNavigationView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.action_change_view: {
                // changeViewsVisibility flips the stored view_type first, so checkDay and
                // setLessons then build the view the user switched to. If the order were reversed,
                // the old view would be rebuilt.
                changeViewsVisibility();
                checkDay();
                setLessons();
                break;
            }
            case R.id.action_set_days: {
                askDays();
                break;
            }
            case R.id.action_delete_schedule: {
                askDeleteSchedule();
                break;
            }
            case R.id.action_change_week: {
                // Flips between week 1 and week 2 and swaps the toolbar icon to match. Moving to
                // week 2 may offer to copy week 1's lessons, unless the user turned that offer off
                // or week 2 already has data of its own.
                if (Week == 1) {
                    Week = 2;
                    item.setIcon(R.drawable.two);
                    if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showCopyDialog", true)) {
                        showWeekChangingDialog();
                    }
                } else {
                    Week = 1;
                    item.setIcon(R.drawable.one);
                }
                // The weekday of the visible page is kept before the rebuild, and isWeekChanging
                // makes setLessons reopen that same weekday in the other week rather than jumping
                // back to today.
                Day = getCurrentDay();
                isWeekChanging = true;
                setLessons();

                break;
            }
            case R.id.action_ask_week: {
                askWeek();
                break;
            }
        }

        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Choosing this screen's own entry does nothing. Each other entry leaves through
        // displayInterstitial, which finishes this activity once the target starts.
        if (id == R.id.Schedule) {
        } else if (id == R.id.People) {
            startTeachersActivity();
        } else if (id == R.id.TimeToEnd) {
            startTimeActivity();
        } else if (id == R.id.Trigonometry) {
            startTrigonometryActivity();
        } else if (id == R.id.Homework) {
            startHomeworkActivity();
        } else if (id == R.id.Settings) {
            startSettingsActivity();
        } else if (id == R.id.Handbook) {
            startHandbookActivity();
        } else if (id == R.id.Notes) {
            startNotesActivity();
        } else if (id == R.id.Books) {
            startBooksActivity();
        }

        // The drawer is closed for every entry, including the current screen's own entry.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the week grid depends on screen width, because createLessonBoxes sizes cells from
        // getScreenWidth. It is therefore cleared and rebuilt on rotation, while the day pages are
        // left alone.
        if (getSharedPreferences(PREFS_NAME, 0).getString("view_type", "day").equals("week")) {
            deleteWeekViews();
            Day = getCurrentDay();
            setLessons();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request whose first result is granted continues. It repeats the test
        // from checkBackup, so a restore is offered only if the backup folder exists and the user
        // was never asked before.
        if (requestCode == READ_STORAGE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            File backupFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/School_backup");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            boolean askedForBackup = preferences.getBoolean(Settings.askedForBackupKey, false);
            if (backupFile.exists() && !askedForBackup) {
                askToBackup();
            }
        }
    }

    /**
     * Rebuilds the whole visible schedule from the databases of the current Week. In day mode it
     * creates one fresh page per selected weekday and installs a new pager adapter. In week mode
     * it collects every day's lessons and redraws the grid. When no days are chosen it only clears
     * the grid and leaves the "choose days" prompt shown by checkDaysSet.
     */
    public void setLessons() {
        checkDaysSet();
        String days = getDays();
        if (!days.equals("no")) {
            if (getLastViewType().equals("day")) {
                int tempDay;
                // tempDay is the weekday to show once building is done. It stays as Day unless Day
                // is still the -1 from onCreate outside a week change; then getDay supplies today.
                if (!isWeekChanging) {
                    if (Day == -1) {
                        tempDay = getDay();
                    } else {
                        tempDay = Day;
                    }
                } else {
                    tempDay = Day;
                }

                // Fallback to Monday to Friday, the digits "23456", for the case where an empty
                // string was stored under the days key.
                if (days.length() == 0) {
                    days = String.valueOf(Calendar.MONDAY) + String.valueOf(Calendar.TUESDAY) + String.valueOf(Calendar.WEDNESDAY) +
                            String.valueOf(Calendar.THURSDAY) + String.valueOf(Calendar.FRIDAY);
                }

                // Pages are built in the order of the days string, so page k always stands for the
                // weekday written at position k in that string.
                View[] viewArray = new View[days.length()];

                for (int k = 0; k < days.length(); k++) {
                    View v = View.inflate(this, R.layout.content_schedule_day_page, null);

                    // Day is set to this page's weekday because setDay, checkEmptyWindow and
                    // createTextView read the field, not a parameter. For example, with days
                    // "2346" the page at k=2 is built with Day=4, Wednesday.
                    Day = Integer.valueOf(String.valueOf(days.charAt(k)));

                    setDay(v);
                    setDayFABs(v);
                    checkEmptyWindow(v);

                    TextView dayView = (TextView) v.findViewById(R.id.day);
                    dayView.setTextColor(theme.getContentTextColor());

                    // Opens the database named after the week and this weekday. The cursor columns
                    // are read by index in table order: ID, lesson, cabinet, isWindow, isEmpty.
                    DatabaseHelper helper = getDatabaseHelper(Week, Character.getNumericValue(days.charAt(k)));
                    Cursor cursor = helper.getAllData();
                    while (cursor.moveToNext()) {
                        Lesson lesson = new Lesson(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                                cursor.getInt(3), cursor.getInt(4));
                        createTextView(lesson, v);
                    }
                    cursor.close();

                    setPageTextSize(v);
                    // The page index and the page count decide which arrow buttons are greyed out:
                    // the left one on the first page, the right one on the last.
                    setPageButtons(v, k, days.length());

                    viewArray[k] = v;
                }

                ViewPager vp = (ViewPager) findViewById(R.id.myViewPager);
                MyPagerAdapter pageAdapter = new MyPagerAdapter();
                pageAdapter.initialize(viewArray);

                vp.setAdapter(pageAdapter);
                vp.bringToFront();

                // The loop left Day at the last page's weekday, so the saved day is restored
                // before it is turned into a page index.
                Day = tempDay;

                // getCurrentDayPosition finds Day in the stored days string. For example, Day 5 in
                // "2356" gives index 2.
                vp.setCurrentItem(getCurrentDayPosition());
            } else if (getLastViewType().equals("week")) {
                // May show a one-time hint dialog the first time the grid view is built.
                checkFirstWeekShow();
                ArrayList<ArrayList<Lesson>> lessons = new ArrayList<>();
                // The outer list follows the order of the days string. createLessonBoxes relies on
                // that order when it maps a column index back to a weekday for headers and header
                // clicks.
                for (int i = 0; i < days.length(); i++) {
                    ArrayList<Lesson> lessonsInDay = new ArrayList<>();

                    DatabaseHelper helper = getDatabaseHelper(Week, Character.getNumericValue(days.charAt(i)));
                    Cursor cursor = helper.getAllData();
                    while (cursor.moveToNext()) {
                        Lesson lesson = new Lesson(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                                cursor.getInt(3), cursor.getInt(4));
                        lessonsInDay.add(lesson);
                    }
                    cursor.close();

                    lessons.add(lessonsInDay);
                }

                // The old grid is removed first, because createLessonBoxes only adds a new grid
                // and never replaces one.
                deleteWeekViews();

                createLessonBoxes(lessons);
            }
        } else {
            deleteWeekViews();
        }

        // Cleared on every path, so the flag affects exactly one rebuild.
        isWeekChanging = false;
    }

    /**
     * Builds the database name from week and weekday, for example week 2 and Monday give
     * "week_2_day_2". The helper uses the same string as its table name. A new helper object is
     * made on every call.
     */
    private DatabaseHelper getDatabaseHelper(int week, int day) {
        String name = "week_" + String.valueOf(week) + "_day_" + String.valueOf(day);
        return new DatabaseHelper(this, name);
    }

    /**
     * The flag is written as false before the dialog appears, so the hint is shown once even if
     * the dialog is never closed properly.
     */
    private void checkFirstWeekShow() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (preferences.getBoolean("first_week_show", true)) {
            preferences.edit().putBoolean("first_week_show", false).apply();
            showIconStyleDialog();
        }
    }

    /**
     * Reuses the plain message-with-image layout to show a picture of the lesson editor together
     * with the hint text.
     */
    private void showIconStyleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_wrong_data, null);
        builder.setView(view);

        TextView tv = (TextView) view.findViewById(R.id.message);
        tv.setText(resources.getString(R.string.icon_changable));
        tv.setTextSize(Utils.getTextSize(this, 12));
        tv.setTextColor(theme.getContentTextColor());

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView3);
        imageView.setImageResource(R.drawable.lesson_editor);

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The window and its buttons exist only once the dialog is showing, so the tinted
                // background and the button colours are applied in onShow. The same pattern is
                // repeated in every dialog of this screen.
                android.view.Window view = alertDialog.getWindow();
                Drawable background = resources.getDrawable(R.drawable.dialog_bg);
                background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                view.setBackgroundDrawable(background);

                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getContentTextColor());
            }
        });
        alertDialog.show();
    }

    // Weeks alternate every seven days, counted from the saved first-week date.
    private int getCurrentWeek() {
        String dateForFirstWeek = PreferenceManager.getDefaultSharedPreferences(this).getString("firstWeekDate", null);

        // With no saved start date, or a one-week schedule, every day counts as week 1.
        if (dateForFirstWeek == null || getTotalWeeks() == 1) {
            return 1;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
        // Length of one week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604800000.
        long weekMills = 604800000;

        try {
            Date date = simpleDateFormat.parse(dateForFirstWeek);
            long millis = date.getTime();

            long now = System.currentTimeMillis();
            long diff = now - millis;

            // For a start date in the future, the gap is mirrored. For example, a start date three
            // days ahead gives diff = −3 days, then |−3 − 7| = 10 days, which is then read as week
            // 2.
            if (diff < 0) {
                diff = Math.abs(diff - weekMills);
            }

            // Reduces the gap modulo a two-week cycle. For example, 15 days becomes 1 day, while
            // 10 days stays as it is.
            while (diff >= weekMills * 2) {
                diff -= weekMills * 2;
            }

            // Up to and including exactly seven days into the cycle counts as week 1, and beyond
            // that as week 2. So 1 day gives week 1 and 10 days gives week 2. The stored date is
            // parsed as local midnight, so the switch happens at the time of day that matches that
            // midnight.
            return diff <= weekMills ? 1 : 2;
        } catch (ParseException e) {
            return 1;
        }
    }

    /**
     * A one-week schedule always shows week 1. A two-week schedule starts on whichever week the
     * calendar says is current.
     */
    private void setWeek() {
        if (getTotalWeeks() == 1) {
            Week = 1;
        } else {
            Week = getCurrentWeek();
        }
    }

    /**
     * Asks for confirmation before deleting the whole schedule. On yes it deletes every database,
     * rebuilds the now empty view, and turns the copy-week offer back on, since week 2 has become
     * empty again.
     */
    private void askDeleteSchedule() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.dialog_ask_permission, null);
        TextView tv = (TextView) v.findViewById(R.id.textView);
        tv.setTextColor(theme.getContentTextColor());
        tv.setText(resources.getString(R.string.ask_delete_schedule));
        tv.setTextSize(Utils.getTextSize(this, 12));
        builder.setView(v);
        builder.setPositiveButton(resources.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteSchedule();
                        setLessons();
                        PreferenceManager.getDefaultSharedPreferences(Schedule.this).edit().putBoolean("showCopyDialog", true).apply();
                        dialog.cancel();
                    }
                }
        )
                .setNegativeButton(resources.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Window view = ((AlertDialog) dialog).getWindow();
                Drawable background = resources.getDrawable(R.drawable.dialog_bg);
                background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                view.setBackgroundDrawable(background);

                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getContentTextColor());
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getContentTextColor());
            }
        });
        alertDialog.show();
    }

    /**
     * Deletes every file in the app's databases directory, which sits next to the files directory.
     * That removes every week and day at once. listFiles returns null when the directory does not
     * exist, which the check skips.
     */
    private void deleteSchedule() {
        File databasesDir = new File(getFilesDir().getParent(), "databases");
        File[] databases = databasesDir.listFiles();
        if (databases != null) {
            for (int i = 0; i < databases.length; i++) {
                databases[i].delete();
            }
        }
    }

    private String[] getWeekLesson(String[] input) {
        if ((input.length < 4 && Week == 2) || input.length < 2) {
            return new String[]{no_lesson, no_lesson};
        }
        return new String[]{input[(Week - 1) * 2], input[(Week * 2) - 1]};
    }

    /**
     * Each page has its own pair of arrows. The arrow pointing past the first or the last page is
     * greyed with a filter and disabled, and clicks move the pager that is shared by all pages.
     */
    private void setPageButtons(View v, int number, int count) {
        final ImageButton left = (ImageButton) v.findViewById(R.id.button_left);
        final ImageButton right = (ImageButton) v.findViewById(R.id.button_right);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.myViewPager);

        if (number + 1 == count) {
            right.setColorFilter(Color.parseColor("#cccccc"), PorterDuff.Mode.SRC_ATOP);
            right.setEnabled(false);
        }
        if (number == 0) {
            left.setColorFilter(Color.parseColor("#cccccc"), PorterDuff.Mode.SRC_ATOP);
            left.setEnabled(false);
        }
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After moving left, this page's right arrow is enabled again, since there is now
                // a page to the right to return to.
                if (left.isEnabled()) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    if (!right.isEnabled()) {
                        right.setEnabled(true);
                    }
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (right.isEnabled()) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    if (!left.isEnabled()) {
                        left.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * Shows the "choose days" prompt and its button only when no days are stored. Both views
     * belong to the activity layout, not to a page, so they stay visible whichever view type is
     * active.
     */
    private void checkDaysSet() {

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        TextView tv = (TextView) findViewById(R.id.no_days);
        Button b = (Button) findViewById(R.id.set_days_button);

        if (!settings.contains("days") || settings.getString("days", "no").equals("no")) {
            tv.setText(resources.getString(R.string.choose_days));
            b.setVisibility(View.VISIBLE);
        } else {
            tv.setText("");
            b.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Empties the grid container. The null check lets this run safely even when the layout has no
     * grid container.
     */
    private void deleteWeekViews() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.weekScrollableView);
        if (ll != null) {
            ll.removeAllViews();
        }
    }

    /**
     * Decides between column headers and the "tap to add" hint. It reads the Day and Week fields,
     * so setLessons must set Day to the page's weekday before calling it.
     */
    private void checkEmptyWindow(View v) {

        DatabaseHelper helper = getDatabaseHelper(Week, Day);
        boolean isEmpty = helper.getSize() == 0;

        if (!isEmpty) {
            setHeaderTextViews(v);
        } else {
            hideHeaderTextViews(v);
        }
    }

    /**
     * Adds one header to each of the three column layouts, so the first lesson row lines up across
     * them. Every lesson row is later split over these three separate columns.
     */
    private void setHeaderTextViews(View v) {
        LinearLayout numLayout = (LinearLayout) v.findViewById(R.id.numberLayout);
        LinearLayout lessonLayout = (LinearLayout) v.findViewById(R.id.lessonLayout);
        LinearLayout cabLayout = (LinearLayout) v.findViewById(R.id.cabLayout);

        // The number column gets an empty, transparent header with the same text size, single line
        // and padding as the others. Its only job is to take the same height, so numbers stay
        // level with their lesson names.
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setTextColor(Color.TRANSPARENT);
        tv.setTextSize(Utils.getTextSize(this, 10));
        tv.setSingleLine(true);
        tv.setPadding(0, 0, 0, 5);
        tv.setLayoutParams(lp);

        numLayout.addView(tv);

        TextView tv1 = new TextView(this);
        tv1.setSingleLine(true);
        tv1.setPadding(0, 0, 0, 5);
        tv1.setLayoutParams(lp);
        tv1.setTextSize(Utils.getTextSize(this, 10));
        tv1.setText(resources.getString(R.string.lesson));
        tv1.setTextColor(theme.getContentTextColor());

        lessonLayout.addView(tv1);

        TextView tv2 = new TextView(this);
        tv2.setSingleLine(true);
        tv2.setPadding(0, 0, 0, 5);
        tv2.setLayoutParams(lp);
        tv2.setTextSize(Utils.getTextSize(this, 10));
        tv2.setTextColor(theme.getContentTextColor());
        tv2.setText(resources.getString(R.string.cab));
        tv2.setGravity(Gravity.END);

        cabLayout.addView(tv2);

        TextView tv3 = (TextView) v.findViewById(R.id.empty);
        tv3.setText("");
    }

    /**
     * For an empty day the hint text is shown and any rows the three columns still hold are
     * removed.
     */
    private void hideHeaderTextViews(View v) {
        TextView tv = (TextView) v.findViewById(R.id.empty);
        tv.setText(resources.getString(R.string.tap_to_add));
        deleteViews(v);
    }

    /**
     * Moves through three launch states. Until onboarding is completed, the onboarding screen is
     * opened and this one finishes. The first launch after that only records that launch. Every
     * later launch runs Utils.backupData.
     */
    private void checkFirstStart() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!preferences.getBoolean(OnBoarding.IS_COMPLETED, false)) {
            showTutorial();
        } else if (!preferences.getBoolean("firstLaunchCompleted", false)) {
            preferences.edit().putBoolean("firstLaunchCompleted", true).apply();
        } else {
            Utils.backupData(this);
        }
    }

    /**
     * Each marker file in the files directory stands for a one-time step. A step runs when its
     * marker is missing and creates the marker, so it does not run on later starts. The file moves
     * in checkMoveFiles, the folder renames and the database copy run in that order because each
     * step reads what the one before produced.
     */
    private void checkUpdates() {
        checkMoveFiles();
        File lessonsFile = Utils.getLessonsFile(this);
        File updateFile = new File(getFilesDir(), "/exist_update.txt");
        File updateFile2 = new File(getFilesDir(), "/exist_update2.txt");
        File weekUpdateFile = new File(getFilesDir(), "/week_update.txt");
        File languageUpdateFile = new File(getFilesDir(), "/language_update.txt");
        File scheduleStructureUpdateFile = new File(getFilesDir(), "/schedule_fix.txt");
        File scheduleDatabaseUpdateFile = new File(getFilesDir(), "/schedule_db.txt");
        // The lesson-name list is created when missing and, when empty, seeded with the default
        // lesson names from resources. That list later feeds the autocomplete in the lesson
        // dialog.
        if (!lessonsFile.exists()) {
            try {
                lessonsFile.getParentFile().mkdirs();
                lessonsFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (Utils.read(lessonsFile).length == 0) {
            String[] lessons = resources.getStringArray(R.array.lessons);
            Utils.rewriteFile(lessons, lessonsFile);
        }

        // The themes notice needs exist_update.txt to exist already, and this check comes before
        // the block that creates that file. So on the run that first creates it, the notice waits
        // until the next start. Both blocks also wait until onboarding is completed.
        if (!updateFile2.exists() && updateFile.exists() && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(OnBoarding.IS_COMPLETED, false)) {
            try {
                updateFile2.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            showErrorDialog(resources.getString(R.string.new_themes));
        }

        // After onboarding, the weekday picker is opened once.
        if (!updateFile.exists() && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(OnBoarding.IS_COMPLETED, false)) {
            try {
                updateFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            askDays();
        }

        // After onboarding, the one-or-two-week dialog is opened once.
        if (!weekUpdateFile.exists() && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(OnBoarding.IS_COMPLETED, false)) {
            try {
                weekUpdateFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            askWeek();
        }

        // Day folders named after localized day names are renamed to weekday numbers, then the
        // locale is detected again.
        if (!scheduleStructureUpdateFile.exists()) {
            try {
                renameFolders();
                scheduleStructureUpdateFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            setLanguage();
        }

        if (!languageUpdateFile.exists()) {
            try {
                languageUpdateFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            setLanguage();
        }

        // The marker is written before the copy, so moving the lesson files into the databases
        // runs at most once, even if it stops partway.
        if (!scheduleDatabaseUpdateFile.exists()) {
            try {
                scheduleDatabaseUpdateFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            moveScheduleToDatabase();
        }
    }

    private void moveScheduleToDatabase() {
        String days = getDays();
        for (int i = 0; i < days.length(); i++) {
            int day = Character.getNumericValue(days.charAt(i));
            DatabaseHelper week1Helper = getDatabaseHelper(1, day);
            DatabaseHelper week2Helper = getDatabaseHelper(2, day);
            int lessonCount = 1;
            while (getScheduleDayLessonFile(day, lessonCount).length() != 0) {
                String[] read = Utils.read(getScheduleDayLessonFile(day, lessonCount));
                if (read.length >= 2 && !read[0].equals(no_lesson) && !read[1].equals(no_lesson)) {
                    Lesson lesson = new Lesson(lessonCount, read[0], read[1], false, false);
                    week1Helper.addData(lesson);
                }
                if (read.length == 4 && !read[2].equals(no_lesson) && !read[3].equals(no_lesson)) {
                    Lesson lesson = new Lesson(lessonCount, read[2], read[3], false, false);
                    week2Helper.addData(lesson);
                }
                lessonCount++;
            }
        }
    }

    /**
     * Older versions named day folders after the day names in the saved locale. Each folder found
     * is moved to its Calendar number: Monday becomes 2 through Saturday 7, and Sunday becomes 1.
     * getScheduleDayFolder creates the target directory before the rename.
     */
    private void renameFolders() {
        File scheduleDir = getScheduleFolder();

        String locale = PreferenceManager.getDefaultSharedPreferences(this).getString("locale", "en");

        File file = new File(scheduleDir, Utils.getLocalizedString(this, locale, R.string.Monday));
        if (file.exists()) {
            file.renameTo(getScheduleDayFolder(2));
        }
        file = new File(scheduleDir, Utils.getLocalizedString(this, locale, R.string.Tuesday));
        if (file.exists()) {
            file.renameTo(getScheduleDayFolder(3));
        }
        file = new File(scheduleDir, Utils.getLocalizedString(this, locale, R.string.Wednesday));
        if (file.exists()) {
            file.renameTo(getScheduleDayFolder(4));
        }
        file = new File(scheduleDir, Utils.getLocalizedString(this, locale, R.string.Thursday));
        if (file.exists()) {
            file.renameTo(getScheduleDayFolder(5));
        }
        file = new File(scheduleDir, Utils.getLocalizedString(this, locale, R.string.Friday));
        if (file.exists()) {
            file.renameTo(getScheduleDayFolder(6));
        }
        file = new File(scheduleDir, Utils.getLocalizedString(this, locale, R.string.Saturday));
        if (file.exists()) {
            file.renameTo(getScheduleDayFolder(7));
        }
        file = new File(scheduleDir, Utils.getLocalizedString(this, locale, R.string.Sunday));
        if (file.exists()) {
            file.renameTo(getScheduleDayFolder(1));
        }
    }

    /**
     * Lets the user choose between a one-week and a two-week schedule. It records the choice and
     * takes the current week as the first week of the cycle.
     */
    private void askWeek() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_ask_weeks, null);
        builder.setView(view);

        TextView header = (TextView) view.findViewById(R.id.header);
        TextView content = (TextView) view.findViewById(R.id.content);
        ImageView optionOne = (ImageView) view.findViewById(R.id.imageOne);
        ImageView optionTwo = (ImageView) view.findViewById(R.id.imageTwo);
        final AppCompatRadioButton one = (AppCompatRadioButton) view.findViewById(R.id.radioButtonOne);
        final AppCompatRadioButton two = (AppCompatRadioButton) view.findViewById(R.id.radioButtonTwo);

        header.setTextColor(theme.getContentTextColor());
        content.setTextColor(theme.getContentTextColor());
        header.setTextSize(Utils.getTextSize(this, 13));
        content.setTextSize(Utils.getTextSize(this, 12));

        // Tapping either picture checks the radio button that belongs to it.
        optionOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                one.setChecked(true);
            }
        });
        optionTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                two.setChecked(true);
            }
        });

        final TextView message = (TextView) view.findViewById(R.id.content2);
        message.setTextSize(Utils.getTextSize(this, 12));
        message.setTextColor(theme.getContentTextColor());

        // The note names the current Monday-to-Sunday range, so the user knows which dates will
        // count as the first week.
        message.setText(resources.getString(R.string.which_week_is_now) + " (" + getCurrentWeekDates() + ")" + "\n" +
                resources.getString(R.string.which_week_is_now_2));

        final ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_enabled}
                },
                new int[]{
                        theme.getContentTextColor(),
                        theme.getContentTextColor(),
                }
        );

        // Button tinting is applied only from API 17 onward. Older devices keep the default radio
        // colours.
        if (Build.VERSION.SDK_INT >= 17) {
            one.setSupportButtonTintList(colorStateList);
            two.setSupportButtonTintList(colorStateList);
            one.invalidate();
            two.invalidate();
        }

        // The two radio buttons are kept exclusive by hand: checking one unchecks the other. The
        // extra note is visible only while the two-week option is checked.
        one.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                two.setChecked(!isChecked);
                message.setVisibility(View.GONE);
            }
        });

        two.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                one.setChecked(!isChecked);
                message.setVisibility(View.VISIBLE);
            }
        });

        // The dialog opens on the current setting. Because the listeners are already attached,
        // this preselection also sets the note's visibility.
        if (getTotalWeeks() == 1) {
            one.setChecked(true);
        } else {
            two.setChecked(true);
        }

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int week = 1;
                        if (two.isChecked()) {
                            week = 2;
                        }
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Schedule.this);
                        preferences.edit().putInt("totalWeeks", week).apply();

                        // Saves the Monday of the current calendar week as the start of week 1,
                        // formatted dd.MM.yyyy, which is the format getCurrentWeek parses. Which
                        // Monday this is follows the week definition of the default Calendar.
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        String date = new SimpleDateFormat("dd.MM.yyyy").format(c.getTime());
                        preferences.edit().putString("firstWeekDate", date).apply();

                        // The change-week menu item is shown only for a two-week schedule, the
                        // same rule onCreateOptionsMenu follows.
                        if (week == 1) {
                            menu.getItem(0).setVisible(false);
                        } else {
                            menu.getItem(0).setVisible(true);
                        }

                        setLessons();

                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                android.view.Window view = alertDialog.getWindow();
                Drawable background = resources.getDrawable(R.drawable.dialog_bg);
                background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                view.setBackgroundDrawable(background);

                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getContentTextColor());
            }
        });

        alertDialog.show();
    }

    /**
     * Returns the range "Monday - Sunday" of the current week, both as dd.MM.yyyy. The two ends
     * come from setting DAY_OF_WEEK on the same Calendar, so their order follows that Calendar's
     * first day of the week.
     */
    private String getCurrentWeekDates() {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String date = format.format(c.getTime());
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        date += " - ";
        date += format.format(c.getTime());
        return date;
    }

    /**
     * Shows a single message with an OK button, using the shared message layout. checkUpdates uses
     * it for the themes notice.
     */
    private void showErrorDialog(String string) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_wrong_data, null);
        builder.setView(view);

        TextView tv = (TextView) view.findViewById(R.id.message);
        tv.setText(string);
        tv.setTextSize(Utils.getTextSize(this, 12));
        tv.setTextColor(theme.getContentTextColor());

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                android.view.Window view = alertDialog.getWindow();
                Drawable background = resources.getDrawable(R.drawable.dialog_bg);
                background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                view.setBackgroundDrawable(background);

                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getContentTextColor());
            }
        });
        alertDialog.show();
    }

    /**
     * A restore is offered only when the lesson-name list exists and has content, the backup
     * folder is on external storage, and the user has not been asked before. From Android M onward
     * the read permission is checked first. If it is missing, the request result arrives in
     * onRequestPermissionsResult. When no restore is offered, the first-start check runs here
     * instead.
     */
    private void checkBackup() {
        File lessonsFile = Utils.getLessonsFile(this);
        if (!lessonsFile.exists() || Utils.read(lessonsFile).length <= 0) {
            return;
        }
        File backupFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/School_backup");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean askedForBackup = preferences.getBoolean(Settings.askedForBackupKey, false);
        getFilesDir();
        if (backupFile.exists() && !askedForBackup) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    askToBackup();
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_PERMISSION);
                }
            } else {
                askToBackup();
            }
        } else {
            checkFirstStart();
        }
    }

    /**
     * Asks whether to restore from the external backup. The dialog cannot be dismissed by tapping
     * outside it, so the user must answer. Both answers record that the question was asked, so it
     * does not come back.
     */
    private void askToBackup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.dialog_ask_permission, null);
        TextView tv = (TextView) v.findViewById(R.id.textView);
        tv.setTextColor(theme.getContentTextColor());
        tv.setText(resources.getString(R.string.backup_permission));
        tv.setTextSize(Utils.getTextSize(this, 12));
        builder.setView(v);
        builder.setPositiveButton(resources.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        File backupFile;
                        try {
                            // Copies the backup's data folder into the files directory and its
                            // databases folder into the databases directory beside it. Then the
                            // weekday string is read from the first line of Days.cfg in the backup.
                            // An IOException is printed, and the remaining steps still run.
                            backupFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/School_backup/data");
                            File f = getFilesDir();
                            File databaseBackupFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/School_backup/databases");
                            Utils.copyDirectory(backupFile, f);
                            Utils.copyDirectory(databaseBackupFile, new File(f.getParent(), "databases"));
                            String[] read = Utils.read(new File(backupFile, "Days.cfg"));
                            if (read.length > 0) {
                                getSharedPreferences(PREFS_NAME, 0).edit().putString("days", read[0]).apply();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // After a restore the pages are rebuilt from the restored data and the
                        // pager moves to today.
                        setLessons();
                        setFirstViewPagerDay();
                        PreferenceManager.getDefaultSharedPreferences(Schedule.this).edit().putBoolean(Settings.askedForBackupKey, true).apply();
                        dialog.cancel();
                    }
                }
        )
                .setNegativeButton(resources.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceManager.getDefaultSharedPreferences(Schedule.this).edit().putBoolean(Settings.askedForBackupKey, true).apply();
                        // Declining goes on to the first-start check that the restore offer had
                        // held back.
                        checkFirstStart();
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                android.view.Window view = alertDialog.getWindow();
                Drawable background = resources.getDrawable(R.drawable.dialog_bg);
                background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                view.setBackgroundDrawable(background);

                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getContentTextColor());
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getContentTextColor());
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Has the View-parameter shape used by layout onClick attributes. It opens the weekday picker.
     */
    public void onAskDaysButtonClick(View v) {
        askDays();
    }

    /**
     * The current screen finishes after starting onboarding, so back does not return to an empty
     * schedule.
     */
    private void showTutorial() {
        Intent i = new Intent(this, OnBoarding.class);
        startActivity(i);
        finish();
    }

    /**
     * Writes the weekday name for the current Day field into the page header.
     */
    private void setDay(View v) {

        TextView textView = (TextView) v.findViewById(R.id.day);

        textView.setText(resources.getString(Utils.getDayNameId(Day)));
    }

    /**
     * Reports an empty lesson name, then opens the lesson dialog again. A failed "new" entry comes
     * back as "was_empty", so the reopened dialog prefills from the passed views and OK still adds
     * a row. A failed "edit" comes back as "edit".
     */
    private void showWrongDataDialog(final Lesson lesson, final TextView lessonView, final TextView cabView, final String action, final View v) {
        View view = getLayoutInflater().inflate(R.layout.dialog_wrong_data, null);
        TextView tv = (TextView) view.findViewById(R.id.message);
        tv.setText(resources.getString(R.string.empty_field_error));
        tv.setTextColor(theme.getContentTextColor());
        tv.setTextSize(Utils.getTextSize(this, 12));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (action.equals("new")) {
                            showDialog(lesson, "was_empty", lessonView, cabView, v);
                        } else if (action.equals("edit")) {
                            showDialog(lesson, "edit", lessonView, cabView, v);
                        }
                    }
                });

        final AlertDialog ad = builder.create();
        ad.setCanceledOnTouchOutside(false);
        ad.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Window view = ((AlertDialog) dialog).getWindow();
                Drawable background = resources.getDrawable(R.drawable.dialog_bg);
                background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                view.setBackgroundDrawable(background);

                ad.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getContentTextColor());
            }
        });
        ad.show();
    }

    /**
     * Confirms deleting one lesson by name. On yes, deleteElement removes it from the visible
     * day's database and rebuilds the pages.
     */
    private void askPermission(final Lesson lesson, final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.dialog_ask_permission, null);
        final TextView tv = (TextView) v.findViewById(R.id.textView);
        tv.setTextColor(theme.getContentTextColor());
        tv.setText(resources.getString(R.string.ask_delete_lesson) + " '" + lesson.getLesson() + "'?");
        tv.setTextSize(Utils.getTextSize(this, 12));
        builder.setView(v);
        builder.setPositiveButton(resources.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteElement(lesson, view);
                    }
                }
        )
                .setNegativeButton(resources.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Window view = ((AlertDialog) dialog).getWindow();
                Drawable background = resources.getDrawable(R.drawable.dialog_bg);
                background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                view.setBackgroundDrawable(background);

                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getContentTextColor());
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getContentTextColor());
            }

        });
        alertDialog.show();
    }

    /**
     * Long-press menu for a lesson row with three entries: delete, rename and add homework. The
     * third entry and its separator are hidden in the layout, so they are made visible here. Each
     * entry opens the next dialog and closes this one.
     */
    public void askAction(final Lesson lesson, final TextView lessonView, final TextView cabView, final View v) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        String[] options = new String[]{resources.getString(R.string.delete), resources.getString(R.string.rename),
                resources.getString(R.string.add_homework)};

        View view = getLayoutInflater().inflate(R.layout.dialog_ask_action, null);
        TextView tvOne = (TextView) view.findViewById(R.id.itemOne);
        TextView tvTwo = (TextView) view.findViewById(R.id.itemTwo);
        TextView tvThree = (TextView) view.findViewById(R.id.itemThree);
        tvThree.setVisibility(View.VISIBLE);
        view.findViewById(R.id.separator2).setVisibility(View.VISIBLE);

        tvOne.setTextColor(theme.getContentTextColor());
        tvTwo.setTextColor(theme.getContentTextColor());
        tvThree.setTextColor(theme.getContentTextColor());
        tvOne.setText(options[0]);
        tvTwo.setText(options[1]);
        tvThree.setText(options[2]);

        tvOne.setTextSize(Utils.getTextSize(this, 12));
        tvTwo.setTextSize(Utils.getTextSize(this, 12));
        tvThree.setTextSize(Utils.getTextSize(this, 12));

        ad.setView(view);

        final AlertDialog alertDialog = ad.create();
        tvOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v2) {
                askPermission(lesson, v);
                alertDialog.cancel();
            }
        });
        tvTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v2) {
                showDialog(lesson, "edit", lessonView, cabView, v);
                alertDialog.cancel();
            }
        });
        tvThree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v2) {
                askHomeworkDay(lessonView.getText().toString());
                alertDialog.cancel();
            }
        });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Window view = alertDialog.getWindow();
                Drawable background = resources.getDrawable(R.drawable.dialog_bg);
                background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                view.setBackgroundDrawable(background);

            }

        });
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Lists the next three dates on which this lesson takes place, as found by getLessonDates.
     * Picking one opens the homework editor for that date.
     */
    private void askHomeworkDay(String lesson) {
        final String lessonString = lesson;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_ask_homework_day, null);
        TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setText(lesson);
        tv.setTextSize(Utils.getTextSize(this, 13));
        tv.setTextColor(theme.getContentTextColor());

        LinearLayout scrollLayout = (LinearLayout) view.findViewById(R.id.scrollLayout);

        final String[][] lessonDates = getLessonDates(lesson);

        final TextView[] tvList = new TextView[3];
        for (int u = 0; u < 3; u++) {
            final TextView day = new TextView(this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.setMargins(5, 5, 5, 5);
            day.setLayoutParams(param);
            day.setText(lesson);
            day.setTextSize(Utils.getTextSize(this, 12));
            day.setTextColor(theme.getContentTextColor());

            String dateString = "";
            // The stored date is "day.month" with a zero-based month. Everything except the last
            // character is copied, then the last digit is raised by one. For example, "5.0"
            // becomes "5.1", and "3.9" becomes "3.10".
            for (int i = 0; i < lessonDates[u][0].length() - 1; i++) {
                dateString += lessonDates[u][0].charAt(i);
            }
            if (lessonDates[u][0].charAt(lessonDates[u][0].length() - 1) != '\t') {
                char b = lessonDates[u][0].charAt(lessonDates[u][0].length() - 1);
                int old = Character.getNumericValue(b);
                dateString += String.valueOf(old + 1);
            } else {
                dateString += "10";
            }

            // A one-digit month is padded, so "5.1" is shown as "5.01". The day is not padded.
            if (dateString.substring(dateString.indexOf(".") + 1, dateString.length()).length() == 1) {
                dateString = dateString.substring(0, dateString.indexOf(".") + 1) + "0" + String.valueOf(Character.getNumericValue(dateString.charAt(dateString.length() - 1)));
            }

            day.setText(dateString + ", " + lessonDates[u][1]);

            scrollLayout.addView(day);

            View vv = getLayoutInflater().inflate(R.layout.separator, null);
            scrollLayout.addView(vv);

            tvList[u] = day;
        }

        // Removes the separator that follows the last date row.
        scrollLayout.removeViewAt(scrollLayout.getChildCount() - 1);

        builder.setView(view);
        builder.setPositiveButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();

        for (int i = 0; i < tvList.length; i++) {
            final int finalI = i;
            tvList[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The homework file key is built from the raw stored date, with its zero-based
                    // month, plus the current year. For example "5.0" becomes "5.0.<year>", which
                    // differs from the one-based date shown in the list.
                    askHomework(lessonString, lessonDates[finalI][0] + "." + Calendar.getInstance().get(Calendar.YEAR), v);
                    dialog.cancel();
                }
            });
        }

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog2) {
                Window view = dialog.getWindow();
                Drawable background = resources.getDrawable(R.drawable.dialog_bg);
                background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                view.setBackgroundDrawable(background);

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getContentTextColor());
            }

        });
        dialog.show();
    }

    /**
     * Walks forward one day at a time from today and collects the first three days that contain
     * this lesson in the database of the matching week. Each entry holds the date as "day.month",
     * with Calendar's zero-based month, and the weekday name. Whenever a day is not selected or
     * lacks the lesson, i-- repeats the same slot.
     */
    private String[][] getLessonDates(String lesson) {
        String[][] result = new String[3][2];
        Calendar c = Calendar.getInstance();
        int week = getCurrentWeek();
        // The loop flips the week on every Monday it meets, including today. Flipping once in
        // advance cancels that first flip. For example, on a Monday in week 1 this gives 2, and
        // the loop turns it back to 1.
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            week = changeWeek(week);
        }
        String days = getDays();
        for (int i = 0; i < 3; i++) {
            int day = c.get(Calendar.DAY_OF_WEEK);
            if (day == Calendar.MONDAY) {
                week = changeWeek(week);
            }
            if (days.contains(String.valueOf(day))) {
                DatabaseHelper helper = getDatabaseHelper(week, day);
                Cursor cursor = helper.getAllData();
                boolean found = false;
                while (cursor.moveToNext()) {
                    if (lesson.equals(cursor.getString(1))) {
                        found = true;
                        result[i][0] = String.valueOf(c.get(Calendar.DATE)) + "." + String.valueOf(c.get(Calendar.MONTH));
                        result[i][1] = Utils.getDayString(day, this);
                        break;
                    }
                }
                cursor.close();
                helper.close();
                if (!found) {
                    i--;
                }
                // Moves forward by exactly 86400000 ms, which is one day.
                c.setTimeInMillis(c.getTimeInMillis() + (86400000));
            } else {
                c.setTimeInMillis(c.getTimeInMillis() + (86400000));
                i--;
            }
        }
        return result;
    }

    private int changeWeek(int week) {
        return week == 1 ? 2 : 1;
    }

    /**
     * Adds a homework text for a lesson on one date. The date's file stores pairs of lines, a
     * lesson name then its task. If the lesson is not yet in the file, the pair is appended and
     * the pages are rebuilt. If it is, the user is asked how to combine the old and new task.
     */
    public void askHomework(final String lessonString, final String date, final View v) {
        LayoutInflater li = LayoutInflater.from(this);
        final View promptsView = li.inflate(R.layout.dialog_rename, null);
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
        mDialogBuilder.setView(promptsView);

        TextView lesson = (TextView) promptsView
                .findViewById(R.id.textView);
        final AppCompatEditText task = (AppCompatEditText) promptsView
                .findViewById(R.id.input_lesson);
        task.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getContentTextColor()));
        Utils.setCursorDrawableColor(task, theme.getContentTextColor());

        lesson.setTextColor(theme.getContentTextColor());
        task.setTextColor(theme.getContentTextColor());
        lesson.setTextSize(Utils.getTextSize(this, 12));
        task.setTextSize(Utils.getTextSize(this, 12));

        lesson.setText(lessonString);

        mDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        File f = Utils.getFile(Schedule.this, date);
                        if (!f.exists()) {
                            try {
                                f.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        String[] imp = Utils.read(f);
                        int line = -1;
                        // line points at the task line that follows the last matching lesson name,
                        // so imp[line] is that lesson's existing task.
                        for (int i = 0; i < imp.length; i++) {
                            if (imp[i].equals(lessonString)) {
                                line = i + 1;
                            }
                        }
                        if (line == -1) {
                            Utils.writeInFile(lessonString, f);
                            Utils.writeInFile(task.getText().toString(), f);
                            recreateViews(v);
                        } else {
                            showHometaskExistsDialog(task.getText().toString(), imp[line], line, f);
                        }
                        dialog.cancel();
                    }
                })
                .setNegativeButton(resources.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        final AlertDialog alertDialog = mDialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Window view = alertDialog.getWindow();
                Drawable background = resources.getDrawable(R.drawable.dialog_bg);
                background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                view.setBackgroundDrawable(background);

                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getContentTextColor());
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getContentTextColor());

                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(promptsView.findViewById(R.id.input_lesson),
                        InputMethodManager.SHOW_IMPLICIT);
            }

        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Offers to merge a new task into the existing one. The field is prefilled as "old; new" with
     * the cursor at the end. Saving replaces just that task line and rewrites the whole file.
     */
    private void showHometaskExistsDialog(final String task, String oldTask, final int line, final File f) {
        final AlertDialog ad;
        final LayoutInflater li = LayoutInflater.from(this);
        final View promptsView = li.inflate(R.layout.dialog_ask_supplement_hometask, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(promptsView);

        TextView tv = (TextView) promptsView
                .findViewById(R.id.textView);
        tv.setText(resources.getString(R.string.task_exist1) + " " + oldTask + "\n" + getString(R.string.task_exist2));
        tv.setTextColor(theme.getContentTextColor());
        tv.setTextSize(Utils.getTextSize(this, 12));

        final AppCompatEditText input = (AppCompatEditText) promptsView
                .findViewById(R.id.input_cab);
        Utils.setCursorDrawableColor(input, theme.getContentTextColor());
        input.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getContentTextColor()));
        input.setTextColor(theme.getContentTextColor());
        input.setText(oldTask + "; " + task);
        input.setSelection(input.getText().length());
        input.setTextSize(Utils.getTextSize(this, 10));

        builder.setPositiveButton(resources.getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String newTask = input.getText().toString();
                        String[] imp = Utils.read(f);
                        imp[line] = newTask;
                        Utils.rewriteFile(imp, f);
                        dialog.cancel();
                    }
                })
                .setNegativeButton(resources.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        ad = builder.create();
        ad.setCanceledOnTouchOutside(false);
        ad.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Window view = ((AlertDialog) dialog).getWindow();
                view.setBackgroundDrawableResource(R.drawable.dialog_bg);

                ad.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getContentTextColor());
                ad.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getContentTextColor());

                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(promptsView.findViewById(R.id.input_lesson),
                        InputMethodManager.SHOW_IMPLICIT);
            }
        });
        ad.show();
    }

    /**
     * Removes a lesson button from its grid column. Only the view changes, not the database.
     */
    private void deleteElementWeek(ImageButton ib) {
        LinearLayout ll = (LinearLayout) ib.getParent();
        ll.removeView(ib);
    }

    /**
     * Builds the week grid as one horizontal row. It holds a half-width column of lesson numbers,
     * then one column per selected day, with vertical separators between columns. Each column has
     * a header and maxLessons square slots, padded with blank squares, so all columns are the same
     * height. Consecutive identical lessons share one taller icon button.
     */
    private void createLessonBoxes(final ArrayList<ArrayList<Lesson>> lessons) {
        int maxLessons = getMaxLessons();
        LinearLayout parent = new LinearLayout(this);
        parent.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.setLayoutParams(lp);

        View horizontalSeparator;

        // Cell width is the screen width divided by the number of days, but never more than a
        // quarter of it, and is then shrunk to leave room for the number column. For example, 1080
        // px and 5 days give 216 − 216/10 = 195 px. 3 days give 270 − 270/6 = 225 px.
        int width = getScreenWidth() / lessons.size();
        if (lessons.size() < 4) {
            width = getScreenWidth() / 4;
        }
        width -= width / (lessons.size() * 2);
        for (int i = -1; i < lessons.size(); i++) {
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
            lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i != -1) {
                lp.width = width;
            } else {
                // The number column is half a cell wide.
                lp.width = width / 2;
            }
            ll.setLayoutParams(lp);
            ll.setGravity(Gravity.CENTER);

            horizontalSeparator = getLayoutInflater().inflate(R.layout.horizontal_separator, null);
            horizontalSeparator.setAlpha(0.5f);
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.width = width;
            horizontalSeparator.setLayoutParams(lp);
            if (i != -1) {
                TextView tv = createDayHeader(i, width);
                ll.addView(tv);
                ll.addView(horizontalSeparator);
                final int headerIndex = i;
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String days = getDays();
                        // The weekday is read again from stored days at click time, then the day
                        // view opens on it.
                        openDay(Integer.valueOf(String.valueOf(days.charAt(headerIndex))));
                    }
                });

                int k = 0;
                int sameLessonCount;
                for (int j = 0; j < lessons.get(i).size(); j = j + sameLessonCount) {
                    // Counts how many lessons in a row, starting at j, have the same name as
                    // lesson j. That run is drawn as one button.
                    sameLessonCount = 0;
                    for (int o = j; o < lessons.get(i).size(); o++) {
                        if (lessons.get(i).get(j).getLesson().equals(lessons.get(i).get(o).getLesson())) {
                            sameLessonCount++;
                        } else {
                            break;
                        }
                    }

                    ImageButton ib = new ImageButton(this);
                    ib.setBackgroundColor(0);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    param.width = width;
                    // A run of n equal lessons is n cells tall plus one pixel per separator it
                    // spans. For example, two lessons at width 195 give 392 px. A single lesson is
                    // exactly one square.
                    if (sameLessonCount == 1) {
                        param.height = (width * sameLessonCount) + sameLessonCount - 1;
                    } else {
                        param.height = (width * sameLessonCount) + sameLessonCount;
                    }
                    param.gravity = Gravity.CENTER;
                    ib.setLayoutParams(param);
                    ib.setAdjustViewBounds(true);

                    // The icon comes from the lesson name through Utils.getImageId.
                    int id = Utils.getImageId(lessons.get(i).get(j).getLesson(), this);
                    ib.setImageResource(id);
                    final int dayIndex = i;
                    final int lessonStart = j;
                    final int sameCount = sameLessonCount;

                    ib.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap shows the lesson with every cabinet in its run joined by ", ".
                            // The null page view makes showFullText leave out its edit and delete
                            // buttons.
                            TextView tv = new TextView(Schedule.this);
                            tv.setText(lessons.get(dayIndex).get(lessonStart).getLesson());
                            TextView tv2 = new TextView(Schedule.this);
                            String cabs = "";
                            for (int z = 0; z < sameCount; z++) {
                                cabs = cabs + lessons.get(dayIndex).get(lessonStart + z).getCabinet();
                                if (z + 1 != sameCount) {
                                    cabs += ", ";
                                }
                            }
                            tv2.setText(cabs);
                            showFullText(lessons.get(dayIndex).get(lessonStart), tv, tv2, null);
                        }
                    });

                    k += sameLessonCount;

                    horizontalSeparator = getLayoutInflater().inflate(R.layout.horizontal_separator, null);
                    horizontalSeparator.setAlpha(0.5f);
                    lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.width = width;
                    horizontalSeparator.setLayoutParams(lp);

                    ll.addView(ib);
                    // A separator follows a box only while more slots remain in the column, so the
                    // last row has no trailing line.
                    if (j + sameLessonCount < maxLessons) {
                        ll.addView(horizontalSeparator);
                    }
                }

                // k counts the slots already filled. Blank squares pad the column up to the
                // busiest day's lesson count.
                for (int z = k; z < maxLessons; z++) {
                    View v = new View(this);
                    lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.width = width;
                    lp.height = width;
                    v.setLayoutParams(lp);

                    ll.addView(v);

                    horizontalSeparator = getLayoutInflater().inflate(R.layout.horizontal_separator, null);
                    horizontalSeparator.setAlpha(0.5f);
                    lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.width = width;
                    horizontalSeparator.setLayoutParams(lp);
                    if (z + 1 < maxLessons) {
                        ll.addView(horizontalSeparator);
                    }
                }
                parent.addView(ll);
            } else {
                // An invisible header gives the number column the same header height as the day
                // columns, so the numbers line up with the rows.
                TextView tv = createDayHeader(i + 1, width);
                tv.setText("");
                tv.setVisibility(View.INVISIBLE);
                horizontalSeparator = getLayoutInflater().inflate(R.layout.horizontal_separator, null);
                lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                horizontalSeparator.setAlpha(0.5f);
                lp.width = width / 2;
                horizontalSeparator.setLayoutParams(lp);

                ll.addView(tv);
                ll.addView(horizontalSeparator);

                for (int k = 0; k < maxLessons; k++) {
                    horizontalSeparator = getLayoutInflater().inflate(R.layout.horizontal_separator, null);
                    horizontalSeparator.setAlpha(0.5f);
                    lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.width = width / 2;
                    horizontalSeparator.setLayoutParams(lp);

                    tv = new TextView(this);
                    tv.setText(String.valueOf(k + 1));
                    tv.setTextSize(Utils.getTextSize(this, 10));
                    tv.setTextColor(theme.getContentTextColor());

                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.height = width;
                    lp.width = width / 2;
                    tv.setLayoutParams(lp);
                    tv.setGravity(Gravity.CENTER);

                    ll.addView(tv);
                    if (k + 1 < maxLessons) {
                        ll.addView(horizontalSeparator);
                    }
                }
                parent.addView(ll);
            }
            if ((i + 1) < lessons.size()) {
                View verticalSeparator = getLayoutInflater().inflate(R.layout.vertical_separator, null);
                verticalSeparator.setAlpha(0.5f);
                lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The vertical separator is as tall as all slots plus their one-pixel gaps, the
                // header text height in pixels, and 10. The header size is given in dp and is
                // converted with the display metrics.
                int wid = (width + 1) * maxLessons;
                int dimSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        Utils.getTextSize(this, 10), resources.getDisplayMetrics());
                wid += dimSize + 10;
                lp.height = wid;
                verticalSeparator.setLayoutParams(lp);
                parent.addView(verticalSeparator);
            }
        }


        LinearLayout ll = (LinearLayout) findViewById(R.id.weekScrollableView);
        ll.addView(parent);
    }

    /**
     * Switches from the grid to the page of the given weekday. checkDay moves a day that is not
     * selected on to the next selected one, and setLessons then builds the pages and opens that
     * day.
     */
    private void openDay(int i) {
        Day = i;
        checkDay();
        changeViewsVisibility();
        setLessons();
    }

    /**
     * Shows a one-item menu whose only entry removes the given button from the grid.
     */
    private void askActionWeek(final ImageButton ib) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        String[] options = new String[]{resources.getString(R.string.delete)};
        ad.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        deleteElementWeek(ib);
                        break;
                }
            }
        });

        ad.setCancelable(true);
        ad.show();
    }

    /**
     * Flips the stored view type and cross-fades the pager and the grid: 150 ms out, then 150 ms
     * in. When going to the grid, Day is first taken from the visible page. When going back to
     * pages, the fade runs only if days are selected, and the grid's views are removed after it
     * fades out.
     */
    private void changeViewsVisibility() {
        final ViewPager vp = (ViewPager) findViewById(R.id.myViewPager);
        final LinearLayout week = (LinearLayout) findViewById(R.id.weekScrollableView);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        if (settings.getString("view_type", "day").equals("week")) {
            settings.edit().putString("view_type", "day").apply();

            if (!getDays().equals("no") && getDays().length() != 0) {
                week.clearAnimation();
                week.animate().cancel();
                week.animate().alpha(0f).setDuration(150).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        week.setVisibility(View.INVISIBLE);
                        vp.clearAnimation();
                        vp.animate().cancel();
                        vp.animate().alpha(1f).setDuration(150).setListener(null);
                        vp.setVisibility(View.VISIBLE);
                        deleteWeekViews();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            // setLessons later installs a new adapter and selects the page again through
            // getCurrentDayPosition.
            vp.setCurrentItem(Day);

        } else if (settings.getString("view_type", "day").equals("day")) {
            settings.edit().putString("view_type", "week").apply();

            Day = getCurrentDay();

            vp.clearAnimation();
            vp.animate().cancel();
            vp.animate().alpha(0f).setDuration(150).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    vp.setVisibility(View.INVISIBLE);
                    week.clearAnimation();
                    week.animate().cancel();
                    week.animate().alpha(1f).setDuration(150).setListener(null);
                    week.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Adds one lesson row to a page, spread over three column layouts: number, lesson and cabinet.
     * The lesson part is itself a row with a colour bar, the name and a homework icon. The bar
     * colour and the icon both use the Day field, so Day must be this page's weekday. Tap shows
     * the full text, and a long press opens the action menu.
     */
    public void createTextView(final Lesson lesson, final View v) {

        LinearLayout numLayout = (LinearLayout) v.findViewById(R.id.numberLayout);
        LinearLayout lessonLayout = (LinearLayout) v.findViewById(R.id.lessonLayout);
        LinearLayout cabLayout = (LinearLayout) v.findViewById(R.id.cabLayout);

        LinearLayout lessonRow = new LinearLayout(this);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lessonRow.setLayoutParams(rowParams);

        final TextView numView = new TextView(this);
        final TextView lessonView = new TextView(this);
        final TextView cabView = new TextView(this);
        cabView.setGravity(Gravity.END);

        numView.setText(String.valueOf(lesson.getPosition()) + ".");
        lessonView.setText(lesson.getLesson());
        cabView.setText(lesson.getCabinet());

        numView.setMaxLines(1);
        lessonView.setMaxLines(1);
        cabView.setMaxLines(1);

        lessonView.setEllipsize(TextUtils.TruncateAt.END);
        cabView.setEllipsize(TextUtils.TruncateAt.END);

        lessonView.setHorizontallyScrolling(true);
        cabView.setHorizontallyScrolling(true);

        numView.setTextSize(Utils.getTextSize(this, 10));
        lessonView.setTextSize(Utils.getTextSize(this, 10));
        cabView.setTextSize(Utils.getTextSize(this, 10));

        lessonView.setTextColor(theme.getContentTextColor());
        cabView.setTextColor(theme.getContentTextColor());
        numView.setTextColor(theme.getContentTextColor());

        lessonView.setPadding(10, 0, 0, 5);
        numView.setPadding(0, 0, 0, 5);
        cabView.setPadding(0, 0, 0, 5);

        final View lessonIndicator = new View(this);
        lessonIndicator.setPadding(0, 5, 0, 5);
        lessonIndicator.setBackgroundColor(getIndicatorColor(lesson.getPosition(), Day));
        final ImageView homeworkIndicator = new ImageView(this);
        // The homework icon and the colour bar start at zero height, so they take no space until
        // the first layout gives the lesson text its measured height.
        final LinearLayout.LayoutParams homeworkIndicatorParam = new LinearLayout.LayoutParams(0, 0);
        homeworkIndicator.setLayoutParams(homeworkIndicatorParam);
        homeworkIndicator.setImageResource(R.drawable.schedule_homework);

        // The icon is hidden when neither a homework entry nor a photo folder exists for this
        // lesson on the date of the Day field.
        if (!homeworkExists(lesson.getLesson(), Day)) {
            homeworkIndicator.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams param =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        lessonRow.setOnLongClickListener(
                new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        askAction(lesson, lessonView, cabView, v);
                        return false;
                    }
                });

        cabView.setOnLongClickListener(
                new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        askAction(lesson, lessonView, cabView, v);
                        return false;
                    }
                });

        lessonRow.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showFullText(lesson, lessonView, cabView, v);
                    }
                });

        cabView.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showFullText(lesson, lessonView, cabView, v);
                    }
                });

        final LinearLayout.LayoutParams indicatorParam = new LinearLayout.LayoutParams(20, 0);
        lessonIndicator.setLayoutParams(indicatorParam);

        // Once the lesson text has a height, the bar and icon are sized from it and the listener
        // removes itself. For example, a height of 60 gives 50, so the bar is 10 wide and 50 tall
        // and the icon is 32 by 32.
        lessonView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (lessonView.getMeasuredHeight() > 0) {
                    int height = lessonView.getMeasuredHeight() - 10;
                    indicatorParam.height = height;
                    indicatorParam.width = height / 5;
                    lessonIndicator.setLayoutParams(indicatorParam);

                    homeworkIndicatorParam.height = (height / 3) * 2;
                    homeworkIndicatorParam.width = (height / 3) * 2;
                    homeworkIndicator.setLayoutParams(homeworkIndicatorParam);
                    lessonView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        numView.setLayoutParams(param);
        lessonView.setLayoutParams(param);
        cabView.setLayoutParams(param);
        lessonRow.addView(lessonIndicator);
        lessonRow.addView(lessonView);
        lessonRow.addView(homeworkIndicator);
        numLayout.addView(numView);
        lessonLayout.addView(lessonRow);
        cabLayout.addView(cabView);
    }

    /**
     * Finds the date that the Day field falls on in the displayed week, then looks for this lesson
     * in that date's homework file. If it is not there, it looks for a photos folder. For example,
     * on Wednesday (4) with Day set to Friday (6), the date is two days ahead, and a shown week
     * that differs from the current one adds seven days more.
     */
    private boolean homeworkExists(String lesson, int day) {
        Calendar c = Calendar.getInstance();
        int nowDay = c.get(Calendar.DAY_OF_WEEK);
        int diff = day - nowDay;
        c.setTimeInMillis(c.getTimeInMillis() + diff * 86400000L);
        int currentWeek = getCurrentWeek();
        if ((currentWeek == 1 && Week == 2) || (currentWeek == 2 && Week == 1)) {
            c.setTimeInMillis(c.getTimeInMillis() + 86400000L * 7);
        }
        String date = Utils.getFileDate(c) + "." + String.valueOf(c.get(Calendar.YEAR));
        File newFile = Utils.getFile(this, date);
        String[] read = Utils.read(newFile);
        // Even lines of the homework file hold lesson names. They are compared without regard to
        // case.
        for (int i = 0; i < read.length; i += 2) {
            if (read[i].toLowerCase().equals(lesson.toLowerCase())) {
                return true;
            }
        }
        File photoFolder = new File(getFilesDir(), "/homework/" + date + "/photos/" + lesson);
        return photoFolder.exists();
    }

    /**
     * Chooses the row bar colour. A week that is not the current one is all future. Otherwise the
     * weekday is compared with today, and for today the current time is compared with the lesson's
     * start and end. Times come from the per-day file, else from time.txt, and a missing file
     * makes every lesson past.
     */
    private int getIndicatorColor(int number, int day) {
        int color;
        if ((getCurrentWeek() == 1 && Week == 2) || (getCurrentWeek() == 2 && Week == 1)) {
            color = ContextCompat.getColor(this, R.color.indicator_future);
        } else {
            File file = new File(getFilesDir(), "/TimeToEnd_day_" + String.valueOf(day) + ".txt");
            if (!file.exists()) {
                file = new File(getFilesDir(), "/time.txt");
            }
            if (!file.exists()) {
                return ContextCompat.getColor(this, R.color.indicator_past);
            } else if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) < day) {
                color = ContextCompat.getColor(this, R.color.indicator_future);
            } else if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) > day) {
                color = ContextCompat.getColor(this, R.color.indicator_past);
            } else {
                if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == day) {
                    String[] timemas = Utils.read(file);
                    // The times file alternates start and end lines. Lesson n needs at least 2n
                    // lines, otherwise it counts as past.
                    if (timemas.length < number * 2 || timemas.length == 0) {
                        return ContextCompat.getColor(this, R.color.indicator_past);
                    }
                    // The current time is formatted and parsed again with the same HH:mm:ss
                    // pattern, so both sides fall on the same reference date and only the time of
                    // day is compared.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    Calendar c = Calendar.getInstance();
                    String formattedDate = sdf.format(c.getTime());
                    Date curTime = null;
                    try {
                        curTime = sdf.parse(formattedDate);
                        Date lessonStartDate = sdf.parse(timemas[(number - 1) * 2]);
                        Date lessonEndDate = sdf.parse(timemas[number * 2 - 1]);
                        if (curTime.compareTo(lessonStartDate) < 0) {
                            return ContextCompat.getColor(this, R.color.indicator_future);
                        } else {
                            if (number > 1 && curTime.compareTo(sdf.parse(timemas[number * 2 - 2])) >= 0 && curTime.compareTo(lessonStartDate) < 0) {
                                return ContextCompat.getColor(this, R.color.indicator_present);
                            } else if (curTime.compareTo(lessonStartDate) >= 0 && curTime.compareTo(lessonEndDate) < 0) {
                                return ContextCompat.getColor(this, R.color.indicator_present);
                            } else if (curTime.compareTo(lessonEndDate) > 0) {
                                return ContextCompat.getColor(this, R.color.indicator_past);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Reached when the time equals the end exactly or a time does not parse. Both
                // cases are coloured as past.
                color = ContextCompat.getColor(this, R.color.indicator_past);
            }
        }
        return color;
    }

    /**
     * Makes the short weekday label for grid column i. The digit at position i of the stored days
     * string is turned into a name, and Monday to Friday is used when no days key exists.
     */
    private TextView createDayHeader(int i, int width) {
        String text = "";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        String days = settings.getString("days",
                String.valueOf(Calendar.MONDAY) + String.valueOf(Calendar.TUESDAY) +
                        String.valueOf(Calendar.WEDNESDAY) + String.valueOf(Calendar.THURSDAY) + String.valueOf(Calendar.FRIDAY));
        switch (Integer.valueOf(String.valueOf(days.charAt(i)))) {
            case Calendar.MONDAY:
                text = resources.getString(R.string.Monday_short);
                break;
            case Calendar.TUESDAY:
                text = resources.getString(R.string.Tuesday_short);
                break;
            case Calendar.WEDNESDAY:
                text = resources.getString(R.string.Wednesday_short);
                break;
            case Calendar.THURSDAY:
                text = resources.getString(R.string.Thursday_short);
                break;
            case Calendar.FRIDAY:
                text = resources.getString(R.string.Friday_short);
                break;
            case Calendar.SATURDAY:
                text = resources.getString(R.string.Saturday_short);
                break;
            case Calendar.SUNDAY:
                text = resources.getString(R.string.Sunday_short);
                break;
        }

        TextView tv = new TextView(this);
        tv.setTextSize(Utils.getTextSize(this, 11));
        tv.setText(text);
        tv.setTextColor(theme.getContentTextColor());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * Offers to copy week 1's lessons into week 2. Yes copies them, turns the offer off for good
     * and rebuilds on the same weekday. "Not now" turns the offer off only when its checkbox is
     * ticked.
     */
    private void showWeekChangingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_ask_copy_schedule, null);
        builder.setView(view);

        TextView header = (TextView) view.findViewById(R.id.header);
        TextView content = (TextView) view.findViewById(R.id.message);
        final AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(R.id.checkBox);

        header.setTextColor(theme.getContentTextColor());
        content.setTextColor(theme.getContentTextColor());
        checkBox.setTextColor(theme.getContentTextColor());

        header.setTextSize(Utils.getTextSize(this, 13));
        content.setTextSize(Utils.getTextSize(this, 12));
        checkBox.setTextSize(Utils.getTextSize(this, 12));

        final ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_enabled}
                },
                new int[]{
                        theme.getContentTextColor(),
                        theme.getContentTextColor(),
                }
        );

        if (Build.VERSION.SDK_INT >= 17) {
            checkBox.setSupportButtonTintList(colorStateList);
        }

        builder.setPositiveButton(resources.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        copySchedule();
                        PreferenceManager.getDefaultSharedPreferences(Schedule.this).edit().putBoolean("showCopyDialog", false).apply();
                        isWeekChanging = true;
                        setLessons();
                        dialog.cancel();
                    }
                }
        )
                .setNegativeButton(resources.getString(R.string.not_now), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (checkBox.isChecked()) {
                            PreferenceManager.getDefaultSharedPreferences(Schedule.this).edit().putBoolean("showCopyDialog", false).apply();
                        }
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Window view = alertDialog.getWindow();
                Drawable background = resources.getDrawable(R.drawable.dialog_bg);
                background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                view.setBackgroundDrawable(background);

                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getContentTextColor());
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getContentTextColor());
            }

        });
        alertDialog.show();
    }

    /**
     * Appends each selected day's week 1 rows to the matching week 2 database. Existing week 2
     * rows stay, and addData numbers the copies after them. For example, two existing rows and
     * three copied give IDs 3, 4 and 5.
     */
    private void copySchedule() {
        String days = getDays();
        for (int i = 0; i < days.length(); i++) {
            int day = Character.getNumericValue(days.charAt(i));
            DatabaseHelper helper1 = getDatabaseHelper(1, day);
            DatabaseHelper helper2 = getDatabaseHelper(2, day);

            Cursor cursor = helper1.getAllData();
            while (cursor.moveToNext()) {
                Lesson lesson = new Lesson(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3), cursor.getInt(4));
                helper2.addData(lesson);
            }
            cursor.close();
        }
    }

    /**
     * The visible page decides the weekday. The lesson is deleted by its position and the
     * remaining rows are renumbered, after which the pages are rebuilt.
     */
    public void deleteElement(Lesson lesson, View v) {
        Day = getCurrentDay();
        DatabaseHelper helper = getDatabaseHelper(Week, Day);
        helper.deleteName(lesson);

        recreateViews(v);
    }

    /**
     * Empties the three column layouts of one page. Each lookup is checked for null before use.
     */
    public void deleteViews(View v) {
        LinearLayout ll = (LinearLayout) v.findViewById(R.id.numberLayout);
        LinearLayout ll2 = (LinearLayout) v.findViewById(R.id.lessonLayout);
        LinearLayout ll3 = (LinearLayout) v.findViewById(R.id.cabLayout);

        if (ll != null) {
            ll.removeAllViewsInLayout();
        }
        if (ll2 != null) {
            ll2.removeAllViewsInLayout();
        }
        if (ll3 != null) {
            ll3.removeAllViewsInLayout();
        }
    }

    /**
     * Clears the given page, then rebuilds every page and a new adapter from the databases.
     */
    public void recreateViews(View v) {
        deleteViews(v);
        setLessons();
    }

    /**
     * Opens the lesson editor. "new" starts empty and adds a row. "edit" prefills from the given
     * views and renames the row. "was_empty" prefills but adds, like "new". Lesson names can be
     * typed with autocomplete or picked from a spinner, both filled from the saved lesson-name
     * list.
     */
    public void showDialog(final Lesson currentLesson, final String action, final TextView lessonOldView, final TextView cabOldView, final View v) {
        LayoutInflater li = LayoutInflater.from(this);
        final View promptsView = li.inflate(R.layout.dialog_ask_lesson, null);

        setAskLessonViewParams(promptsView);

        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
        final MyAutoCompleteTextView lessonTextView =
                (MyAutoCompleteTextView) promptsView.findViewById(R.id.input_lesson);
        lessonTextView.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getContentTextColor()));
        Utils.setCursorDrawableColor(lessonTextView, theme.getContentTextColor());
        final AppCompatEditText cabinetTextView =
                (AppCompatEditText) promptsView.findViewById(R.id.input_cab);
        cabinetTextView.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getContentTextColor()));
        Utils.setCursorDrawableColor(cabinetTextView, theme.getContentTextColor());
        AppCompatImageView imageView = (AppCompatImageView) promptsView.findViewById(R.id.add_homework);
        imageView.setVisibility(View.GONE);

        mDialogBuilder.setView(promptsView);

        final ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_dropdown_item_1line,
                Utils.addSpinnerElement(Utils.read(Utils.getLessonsFile(this)), this));
        lessonTextView.setAdapter(adapter);

        // Setting the text starts the autocomplete filter, so the dropdown is closed straight away
        // and the cursor moved to the end of each field.
        if (action.equals("edit") || action.equals("was_empty")) {
            lessonTextView.setText(lessonOldView.getText().toString());
            lessonTextView.dismissDropDown();
            cabinetTextView.setText(cabOldView.getText().toString());
            lessonTextView.setSelection(lessonTextView.getText().length());
            cabinetTextView.setSelection(cabinetTextView.getText().length());
        }

        Spinner spinner = (Spinner) promptsView.findViewById(R.id.spinner);
        final ArrayAdapter<?> adapterLessons = new ArrayAdapter<CharSequence>(this, R.layout.ghost_text
                , Utils.addSpinnerElement(Utils.read(Utils.getLessonsFile(this)), this));
        adapterLessons.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterLessons);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 never replaces the text. That also covers the selection callback the
                // spinner sends when it first appears, which would otherwise overwrite a prefilled
                // name.
                if (position != 0) {
                    String[] choose = Utils.addSpinnerElement(Utils.read(Utils.getLessonsFile(Schedule.this)), Schedule.this);
                    lessonTextView.setText(choose[position]);
                }
                lessonTextView.dismissDropDown();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        mDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        performOnOkPress(currentLesson, lessonOldView, cabOldView, lessonTextView, cabinetTextView, action, v);
                        dialog.cancel();
                    }
                })
                .setNegativeButton(resources.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        final AlertDialog alertDialog = mDialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Window view = alertDialog.getWindow();

                Drawable background = resources.getDrawable(R.drawable.dialog_bg);
                background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                view.setBackgroundDrawable(background);
                background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                view.setBackgroundDrawable(background);

                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getContentTextColor());
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getContentTextColor());

                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(lessonTextView,
                        InputMethodManager.SHOW_IMPLICIT);

            }

        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // Enter in the cabinet field does the same as OK. It is wired after show, with the dialog
        // passed in so the key handler can close it.
        setFocusChanger(currentLesson, lessonOldView, cabOldView, lessonTextView,
                cabinetTextView, action, alertDialog, v);

    }

    private void setAskLessonViewParams(View v) {
        LinearLayout mainLayout = (LinearLayout) v.findViewById(R.id.layout_root);
        mainLayout.setBackgroundColor(theme.getBackgroundColor());

        TextView tv = (TextView) v.findViewById(R.id.lesson);
        tv.setTextColor(theme.getContentTextColor());
        tv.setTextSize(Utils.getTextSize(this, 12));

        TextView tv1 = (TextView) v.findViewById(R.id.name);
        tv1.setTextColor(theme.getContentTextColor());
        tv1.setTextSize(Utils.getTextSize(this, 12));

        MyAutoCompleteTextView editText = (MyAutoCompleteTextView) v.findViewById(R.id.input_lesson);
        editText.setTextColor(theme.getContentTextColor());
        editText.setTextSize(Utils.getTextSize(this, 12));

        AppCompatEditText et = (AppCompatEditText) v.findViewById(R.id.input_cab);
        et.setTextColor(theme.getContentTextColor());
        et.setTextSize(Utils.getTextSize(this, 12));

        TextView header = (TextView) v.findViewById(R.id.header);
        header.setTextColor(theme.getContentTextColor());
        header.setTextSize(Utils.getTextSize(this, 13));
    }

    /**
     * Commits the editor's fields into the database of the visible weekday and current Week. An
     * empty lesson name shows the error dialog instead, which reopens the editor. The cabinet may
     * be empty.
     */
    private void performOnOkPress(Lesson lesson, TextView oldLessonView, TextView oldCabView, MyAutoCompleteTextView lessonTextView,
                                  EditText cabTextView, String action, View v) {
        Day = getCurrentDay();
        if (!lessonTextView.getText().toString().equals("")) {
            DatabaseHelper helper = getDatabaseHelper(Week, Day);

            if (action.equals("new") || action.equals("was_empty")) {
                Lesson newLesson = new Lesson(helper.getSize() + 1, lessonTextView.getText().toString(),
                        cabTextView.getText().toString(), false, false);
                helper.addData(newLesson);
                // Adding a lesson to week 2 turns off the copy-week offer, since week 2 now has
                // data of its own.
                if (Week == 2 && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showCopyDialog", true)) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("showCopyDialog", false).apply();
                }
                recreateViews(v);
                saveLessonName(newLesson.getLesson());
            } else if (action.equals("edit")) {
                // An edit keeps the old position and updates the visible row's text in place
                // without a rebuild. renameData finds the old row by matching all five of its
                // columns.
                Lesson newLesson = new Lesson(lesson.getPosition(), lessonTextView.getText().toString(),
                        cabTextView.getText().toString(), false, false);
                oldLessonView.setText(newLesson.getLesson());
                oldCabView.setText(newLesson.getCabinet());
                helper.renameData(lesson, newLesson);
                lesson.setLesson(newLesson.getLesson());
                lesson.setCabinet(newLesson.getCabinet());
                // New names are added to the autocomplete list, so they are offered the next time.
                saveLessonName(newLesson.getLesson());
            }
        } else {
            showWrongDataDialog(lesson, oldLessonView, oldCabView, action, v);
        }
    }

    /**
     * Lets Enter in the cabinet field save the lesson and close the dialog.
     */
    private void setFocusChanger(final Lesson lesson, final TextView lessonOldView, final TextView cabOldView,
                                 final MyAutoCompleteTextView lessonTextView, final EditText cabinetTextView,
                                 final String action, final AlertDialog dialog, final View v) {
        cabinetTextView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key-down, so one Enter press saves once and not again on key-up.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    performOnOkPress(lesson, lessonOldView, cabOldView, lessonTextView, cabinetTextView, action, v);
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows a lesson's name and cabinet underlined. A page view passed in adds edit and delete
     * buttons. The grid passes null, so only OK is shown there. The add-homework button starts at
     * zero size and is sized to the header height once the dialog is showing.
     */
    public void showFullText(final Lesson lesson, final TextView lessonTextView,
                             final TextView cabTextView, final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.dialog_show_lesson, null);

        builder.setView(view);

        final TextView lessonHeaderView = (TextView) view.findViewById(R.id.lesson);
        TextView homeworkHeaderView = (TextView) view.findViewById(R.id.cab);

        lessonHeaderView.setTextSize(Utils.getTextSize(this, 13));
        homeworkHeaderView.setTextSize(Utils.getTextSize(this, 13));

        lessonHeaderView.setTextColor(theme.getContentTextColor());
        homeworkHeaderView.setTextColor(theme.getContentTextColor());

        TextView lessonView = (TextView) view.findViewById(R.id.input_lesson);
        TextView homeworkView = (TextView) view.findViewById(R.id.input_cab);
        SpannableString lessonSpan = new SpannableString(lessonTextView.getText().toString());
        lessonSpan.setSpan(new UnderlineSpan(), 0, lessonTextView.getText().toString().length(), 0);
        lessonView.setText(lessonSpan);
        SpannableString cabinetSpan = new SpannableString(cabTextView.getText().toString());
        cabinetSpan.setSpan(new UnderlineSpan(), 0, cabTextView.getText().toString().length(), 0);
        homeworkView.setText(cabinetSpan);

        lessonView.setTextColor(theme.getContentTextColor());
        homeworkView.setTextColor(theme.getContentTextColor());
        lessonView.setTextSize(Utils.getTextSize(this, 12));
        homeworkView.setTextSize(Utils.getTextSize(this, 12));

        final ImageButton addHomework = (ImageButton) view.findViewById(R.id.add_homework);

        final RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(0, 0);
        addHomework.setLayoutParams(imageParam);
        addHomework.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                askHomeworkDay(lessonTextView.getText().toString());
            }
        });

        if (v != null) {
            builder.setNegativeButton(resources.getString(R.string.edit),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            showDialog(lesson, "edit", lessonTextView, cabTextView, v);
                            dialog.cancel();
                        }
                    });

            builder.setNeutralButton(resources.getString(R.string.delete),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            askPermission(lesson, v);
                            dialog.cancel();
                        }
                    });
        }

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Window view = alertDialog.getWindow();

                Drawable background = resources.getDrawable(R.drawable.dialog_bg);
                background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                view.setBackgroundDrawable(background);

                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getContentTextColor());
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getContentTextColor());
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(theme.getContentTextColor());

                if (lessonHeaderView.getMeasuredHeight() > 0) {
                    int size = lessonHeaderView.getMeasuredHeight();
                    imageParam.width = size;
                    imageParam.height = size;
                    addHomework.setLayoutParams(imageParam);
                }

            }

        });
        alertDialog.show();
    }


    /**
     * All the screen launchers go through displayInterstitial, which starts the target and
     * finishes this activity.
     */
    public void startTeachersActivity() {
        Intent intent = new Intent(this, People.class);

        displayInterstitial(intent);
    }

    public void startTimeActivity() {
        Intent intent = new Intent(this, TimeToEnd.class);

        displayInterstitial(intent);
    }

    private void startTrigonometryActivity() {
        Intent intent = new Intent(this, Trigonometry.class);

        displayInterstitial(intent);
    }

    private void startHomeworkActivity() {
        Intent intent = new Intent(this, Homework.class);

        displayInterstitial(intent);
    }

    public void startSettingsActivity() {
        Intent intent = new Intent(this, Settings.class);

        displayInterstitial(intent);
    }

    /**
     * Opens another app directly when its launch intent exists. Otherwise it opens the store
     * listing through the market: scheme, and if no app handles that, the same listing on the web.
     */
    public void startVocabularyActivity() {
        final String appPackageName = "com.flaringapp.myvocabulary";
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appPackageName);
        if (launchIntent != null) {
            startActivity(launchIntent);
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    }

    private void setNotifications() {
    }

    public void startHandbookActivity() {
        Intent intent = new Intent(this, Handbook.class);

        displayInterstitial(intent);
    }

    private void startBooksActivity() {
        Intent intent = new Intent(this, Books.class);

        displayInterstitial(intent);
    }

    public void startNotesActivity() {
        Intent intent = new Intent(this, Notes.class);

        displayInterstitial(intent);
    }

    /**
     * Appends the text and a newline to the file, opening it in append mode on each call.
     */
    public void writeInFile(String text, File f) {
        try {
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(f, true));
            bufferedWriter.append(text);
            bufferedWriter.append('\n');
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Today's weekday as Calendar DAY_OF_WEEK, from 1 (Sunday) to 7 (Saturday).
     */
    public static int getDay() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Weekday picker prefilled from the stored days. OK saves the choice, moves Day onto a
     * selected day, rebuilds and jumps to today. Cancel also rebuilds, so the screen always
     * matches what is stored. The dialog cannot be dismissed by tapping outside it.
     */
    private void askDays() {
        LayoutInflater li = LayoutInflater.from(this);
        final View promptsView = li.inflate(R.layout.dialog_ask_days, null);

        setAskDaysTextParams(promptsView);

        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
        mDialogBuilder.setView(promptsView);
        fillCheckboxes(promptsView);
        mDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        saveDays(promptsView);

                        checkDay();
                        setLessons();
                        setFirstViewPagerDay();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(resources.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                setLessons();
                                dialog.cancel();
                            }
                        });
        final AlertDialog alertDialog = mDialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Window view = ((AlertDialog) dialog).getWindow();
                Drawable background = resources.getDrawable(R.drawable.dialog_bg);
                background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                view.setBackgroundDrawable(background);

                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getContentTextColor());
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getContentTextColor());
            }

        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Builds the days string in Monday-to-Sunday order, so Sunday's digit 1 comes last. For
     * example, Monday, Wednesday and Sunday give "241", and the pages follow that order. No
     * selection is stored as "no" and hides the pager.
     */
    private void saveDays(View promptsView) {
        String days = "";

        AppCompatCheckBox mondayBox = (AppCompatCheckBox) promptsView.findViewById(R.id.monday);
        if (mondayBox.isChecked()) {
            days += String.valueOf(Calendar.MONDAY);
        }

        AppCompatCheckBox tuesdayBox = (AppCompatCheckBox) promptsView.findViewById(R.id.tuesday);
        if (tuesdayBox.isChecked()) {
            days += String.valueOf(Calendar.TUESDAY);
        }

        AppCompatCheckBox wednesdayBox = (AppCompatCheckBox) promptsView.findViewById(R.id.wednesday);
        if (wednesdayBox.isChecked()) {
            days += String.valueOf(Calendar.WEDNESDAY);
        }

        AppCompatCheckBox thursdayBox = (AppCompatCheckBox) promptsView.findViewById(R.id.thursday);
        if (thursdayBox.isChecked()) {
            days += String.valueOf(Calendar.THURSDAY);
        }

        AppCompatCheckBox fridayBox = (AppCompatCheckBox) promptsView.findViewById(R.id.friday);
        if (fridayBox.isChecked()) {
            days += String.valueOf(Calendar.FRIDAY);
        }

        AppCompatCheckBox saturdayBox = (AppCompatCheckBox) promptsView.findViewById(R.id.saturday);
        if (saturdayBox.isChecked()) {
            days += String.valueOf(Calendar.SATURDAY);
        }

        AppCompatCheckBox sundayBox = (AppCompatCheckBox) promptsView.findViewById(R.id.sunday);
        if (sundayBox.isChecked()) {
            days += String.valueOf(Calendar.SUNDAY);
        }

        ViewPager vp = (ViewPager) findViewById(R.id.myViewPager);

        if (days.length() == 0) {
            days = "no";
            vp.setVisibility(View.GONE);
        } else {
            vp.setVisibility(View.VISIBLE);
        }

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        settings.edit().putString("days", days).apply();
    }

    /**
     * If Day is not a selected day, it moves forward to the next day that is, wrapping from
     * Saturday (7) through 0 to Sunday (1). For example, with "23456", Day 7 becomes 0, then 1,
     * then 2. Each step calls itself again until a selected digit is found. "no" stops the search.
     */
    private void checkDay() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        String days = settings.getString("days", String.valueOf(Calendar.MONDAY) + String.valueOf(Calendar.TUESDAY) +
                String.valueOf(Calendar.WEDNESDAY) + String.valueOf(Calendar.THURSDAY) + String.valueOf(Calendar.FRIDAY));
        if (!days.contains(String.valueOf(Day)) && !days.equals("no")) {
            if (Day == Calendar.SATURDAY) {
                Day = 0;
            } else {
                Day++;
            }
            checkDay();
        }
    }

    /**
     * Wires the page's add button. It hides and shows as the page scrolls, and it opens the editor
     * in "new" mode with two blank text views standing for the old values.
     */
    public void setDayFABs(final View v) {
        final ObservableScrollView sv = (ObservableScrollView) v.findViewById(R.id.scrollview);
        FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fab_add);
        fab.attachToScrollView(sv);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(null, "new", new TextView(Schedule.this), new TextView(Schedule.this), v);
            }
        });
        fab.setBackgroundColor(new Theme(this).getStatusBarColor());
        fab.bringToFront();
    }

    /**
     * Checks each weekday box whose digit is in the stored days, using Monday to Friday when the
     * key is missing. A stored "no" contains no digit, so every box starts unchecked. All boxes
     * get the theme text colour whether checked or not.
     */
    @SuppressLint("RestrictedApi")
    private void fillCheckboxes(View promptsView) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        String days = settings.getString("days", String.valueOf(Calendar.MONDAY) + String.valueOf(Calendar.TUESDAY) +
                String.valueOf(Calendar.WEDNESDAY) + String.valueOf(Calendar.THURSDAY) + String.valueOf(Calendar.FRIDAY));

        final ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked},

                },
                new int[]{
                        theme.getContentTextColor(),
                        theme.getContentTextColor(),
                }
        );
        AppCompatCheckBox mondayBox = (AppCompatCheckBox) promptsView.findViewById(R.id.monday);
        if (days.contains(String.valueOf(Calendar.MONDAY))) {
            mondayBox.setChecked(true);
        }
        mondayBox.setSupportButtonTintList(colorStateList);

        AppCompatCheckBox tuesdayBox = (AppCompatCheckBox) promptsView.findViewById(R.id.tuesday);
        if (days.contains(String.valueOf(Calendar.TUESDAY))) {
            tuesdayBox.setChecked(true);
        }
        tuesdayBox.setSupportButtonTintList(colorStateList);

        AppCompatCheckBox wednesdayBox = (AppCompatCheckBox) promptsView.findViewById(R.id.wednesday);
        if (days.contains(String.valueOf(Calendar.WEDNESDAY))) {
            wednesdayBox.setChecked(true);
        }
        wednesdayBox.setSupportButtonTintList(colorStateList);

        AppCompatCheckBox thursdayBox = (AppCompatCheckBox) promptsView.findViewById(R.id.thursday);
        if (days.contains(String.valueOf(Calendar.THURSDAY))) {
            thursdayBox.setChecked(true);
        }
        thursdayBox.setSupportButtonTintList(colorStateList);

        AppCompatCheckBox fridayBox = (AppCompatCheckBox) promptsView.findViewById(R.id.friday);
        if (days.contains(String.valueOf(Calendar.FRIDAY))) {
            fridayBox.setChecked(true);
        }
        fridayBox.setSupportButtonTintList(colorStateList);

        AppCompatCheckBox saturdayBox = (AppCompatCheckBox) promptsView.findViewById(R.id.saturday);
        if (days.contains(String.valueOf(Calendar.SATURDAY))) {
            saturdayBox.setChecked(true);
        }
        saturdayBox.setSupportButtonTintList(colorStateList);

        AppCompatCheckBox sundayBox = (AppCompatCheckBox) promptsView.findViewById(R.id.sunday);
        if (days.contains(String.valueOf(Calendar.SUNDAY))) {
            sundayBox.setChecked(true);
        }
        sundayBox.setSupportButtonTintList(colorStateList);
    }

    /**
     * Starts the settings screen's background save only when the automatic backup setting is on.
     */
    private void backupData() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Settings.backupKey, false)) {
            Settings.SaveDataThread saveDataThread = new Settings.SaveDataThread(this, false);
            saveDataThread.execute();
        }
    }

    /**
     * Writes the "day" default on first use, so later reads and changeViewsVisibility always find
     * a stored value.
     */
    public String getLastViewType() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        if (!settings.contains("view_type")) {
            settings.edit().putString("view_type", "day").apply();
        }

        return settings.getString("view_type", "day");
    }

    /**
     * Width of the default display in pixels, used to size the grid cells.
     */
    public int getScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size.x;
    }

    /**
     * Appends the name to the lesson-name list only if no line matches it exactly, so the list
     * holds no duplicates.
     */
    private void saveLessonName(String lesson) {
        String[] lessons = Utils.read(Utils.getLessonsFile(this));
        boolean exists = false;
        for (int i = 0; i < lessons.length; i++) {
            if (lessons[i].equals(lesson)) {
                exists = true;
            }
        }
        if (!exists) {
            Utils.writeInFile(lesson, Utils.getLessonsFile(this));
        }
    }

    /**
     * Largest lesson count of any selected day in the current Week. It sets how many rows every
     * grid column gets.
     */
    private int getMaxLessons() {
        int maxSize = 0;
        String days = getDays();
        for (int i = 0; i < days.length(); i++) {
            DatabaseHelper helper = getDatabaseHelper(Week, Character.getNumericValue(days.charAt(i)));
            int size = helper.getSize();
            if (size > maxSize) {
                maxSize = size;
            }
        }
        return maxSize;
    }

    private void checkMoveFiles() {
        for (int i = 1; i <= 7; i++) {
            File oldDayFile = new File(getFilesDir(), String.valueOf(i) + ".txt");
            if (oldDayFile.exists()) {
                String[] read = Utils.read(oldDayFile);
                for (int j = 0; j < read.length; j += 2) {
                    if (j + 1 != read.length) {
                        File f = getScheduleDayLessonFile(i, (j + 2) / 2);
                        Utils.rewriteFile(new String[]{read[j], read[j + 1]}, f);
                    }
                }
                oldDayFile.delete();
            }
        }
    }

    /**
     * Returns the legacy schedule folder, creating it when missing.
     */
    private File getScheduleFolder() {
        File f = new File(getFilesDir(), schedulePath);
        if (!f.exists()) f.mkdirs();
        return f;
    }

    /**
     * Returns a weekday's folder under the schedule folder, creating it when missing.
     */
    private File getScheduleDayFolder(int day) {
        File f = new File(getScheduleFolder(), String.valueOf(day));
        if (!f.exists()) f.mkdirs();
        return f;
    }

    /**
     * Creates the lesson file empty when it is missing. moveScheduleToDatabase relies on that zero
     * length to find where a day's lessons end.
     */
    private File getScheduleDayLessonFile(int day, int lesson) {
        File f = new File(getScheduleDayFolder(day), lesson + ".txt");
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
            }
        }
        return f;
    }

    /**
     * On the first run, stores the four text sizes of the small preset. A marker then stops this
     * from overwriting sizes the user chose later.
     */
    private void checkTextSize() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (preferences.getString("text_size_first", "no").equals("no")) {
            int[] textSizes = TextSizeParams.getSmallSize();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("main_text_size", textSizes[0]).apply();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("header_text_size", textSizes[1]).apply();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("dialog_main_text_size", textSizes[2]).apply();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("dialog_header_text_size", textSizes[3]).apply();
            preferences.edit().putString("text_size_first", "yes").apply();
        }
    }

    /**
     * The locale is chosen only until "language_set" is recorded, so a language picked by hand is
     * kept.
     */
    private void checkLanguage() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("language_set", "no").equals("no")) {
            setLanguage();
        }
    }

    /**
     * Maps the device language onto a supported locale: ru, uk, tr or es, with en for everything
     * else. A substring test is used, not equality.
     */
    private void setLanguage() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String locale = Locale.getDefault().getLanguage().toLowerCase();
        if (locale.contains("ru")) {
            preferences.edit().putString("locale", "ru").apply();
        } else if (locale.contains("uk")) {
            preferences.edit().putString("locale", "uk").apply();
        } else if (locale.contains("tr")) {
            preferences.edit().putString("locale", "tr").apply();
        } else if (locale.contains("es")) {
            preferences.edit().putString("locale", "es").apply();
        } else {
            preferences.edit().putString("locale", "en").apply();
        }
        preferences.edit().putString("language_set", "yes").apply();
    }

    /**
     * Weekday of the visible page, read from the days string at the pager's current index. When no
     * days are selected it returns the Day field unchanged.
     */
    public int getCurrentDay() {
        ViewPager vp = (ViewPager) findViewById(R.id.myViewPager);
        String days = getSharedPreferences(PREFS_NAME, 0).getString("days", String.valueOf(Calendar.MONDAY) + String.valueOf(Calendar.TUESDAY) +
                String.valueOf(Calendar.WEDNESDAY) + String.valueOf(Calendar.THURSDAY) + String.valueOf(Calendar.FRIDAY));
        if (!days.equals("no")) {
            return Integer.valueOf(String.valueOf(days.charAt(vp.getCurrentItem())));
        }
        return Day;
    }

    /**
     * Index of Day within the days string, or -1 if absent. For example, Day 5 in "2356" gives 2.
     */
    public int getCurrentDayPosition() {
        String days = getSharedPreferences(PREFS_NAME, 0).getString("days", String.valueOf(Calendar.MONDAY) + String.valueOf(Calendar.TUESDAY) +
                String.valueOf(Calendar.WEDNESDAY) + String.valueOf(Calendar.THURSDAY) + String.valueOf(Calendar.FRIDAY));
        return days.indexOf(String.valueOf(Day));
    }

    /**
     * Moves the pager to today's page, or, after checkDay, to the next selected day. It does
     * nothing while the pager has no adapter.
     */
    public void setFirstViewPagerDay() {
        ViewPager vp = (ViewPager) findViewById(R.id.myViewPager);
        checkDay();
        if (vp.getAdapter() != null) {
            if (vp.getAdapter().getCount() > getCurrentDayPosition() && !getDays().equals("no")) {
                vp.setCurrentItem(getCurrentDayPosition());
            }
            // Once today's lessons are over, move on to the next day
            if (dayIsEnded(getCurrentDay())) {
                // Going past the last page wraps back to the first.
                if (vp.getCurrentItem() != vp.getAdapter().getCount() - 1) {
                    vp.setCurrentItem(vp.getCurrentItem() + 1);
                } else {
                    vp.setCurrentItem(0);
                }
            }
        }
    }

    /**
     * True when the current time of day is later than the last line of the day's times file, which
     * is the last lesson's end. The per-day file is preferred over time.txt. A missing or empty
     * file, or a time that does not parse, gives false.
     */
    private boolean dayIsEnded(int day) {
        File file = new File(getFilesDir(), "/TimeToEnd_day_" + String.valueOf(day) + ".txt");
        if (!file.exists()) {
            file = new File(getFilesDir(), "/time.txt");
        }
        if (file.exists()) {
            String[] timemas = Utils.read(file);
            if (timemas.length != 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                Calendar c = Calendar.getInstance();
                String formattedDate = sdf.format(c.getTime());
                try {
                    Date curTime = sdf.parse(formattedDate);
                    Date lessonEndDate = sdf.parse(timemas[timemas.length - 1]);
                    if (curTime.compareTo(lessonEndDate) > 0) {
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Applies theme colours to the task entry in recents (from Lollipop onward), the days button,
     * the action bar, the title, the background and the status bar.
     */
    private void setColors() {
        ActionBar actionBar = getSupportActionBar();
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(resources.getString(R.string.app_name),
                    BitmapFactory.decodeResource(resources, R.drawable.logo), theme.getStatusBarColor());
            setTaskDescription(taskDescription);
        }

        Button b = (Button) findViewById(R.id.set_days_button);
        b.setBackgroundColor(theme.getCardColor());
        b.setTextColor(theme.getContentTextColor());

        actionBar.setBackgroundDrawable(new ColorDrawable(theme.getActionBarColor()));
        mainLayout.setBackgroundColor(theme.getBackgroundColor());
        // The title is wrapped in an HTML font tag with the theme's header colour, because the
        // action bar has no separate title colour here.
        actionBar.setTitle(Html.fromHtml("<font color='#" + theme.getHeaderTextColor() + "'>" + actionBar.getTitle() + "</font>"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(theme.getStatusBarColor());
        }
    }

    /**
     * Installs the toolbar and themes the drawer. Item 0 is marked as the current screen. A null
     * icon tint keeps each icon's own colours, and top padding clears the status bar.
     */
    private void setNavigationView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setBackgroundColor(theme.getNavigationBarBackgroundColor());
        navigationView.setItemTextColor(ColorStateList.valueOf(theme.getNavigationBarTextColor()));
        navigationView.getMenu().getItem(0).setChecked(true);
        navigationView.setItemIconTintList(null);
        navigationView.setPadding(0, Utils.getStatusBarHeight(this), 0, 0);

        ImageView iv = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.navImageView);
        iv.setImageResource(theme.getNavImageResourceId());

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the hamburger icon to the drawer. syncState draws the icon in the
        // drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // Scale the overflow and navigation icons to the action bar height
        int height = Utils.getActionBarHeight(this);
        if (height != 0) {
            Drawable drawable = getResources().getDrawable(R.drawable.three_dots);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            Drawable newdrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, height, height, true));
            toolbar.setOverflowIcon(newdrawable);

            Drawable drawable2 = getResources().getDrawable(R.drawable.three_lines);
            Bitmap bitmap2 = ((BitmapDrawable) drawable2).getBitmap();
            Drawable newdrawable2 = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap2, height, height, true));
            toolbar.setNavigationIcon(newdrawable2);
        }
    }

    /**
     * Applies the user's text size to the no-days prompt and its button.
     */
    private void setTextSize() {
        TextView tv = (TextView) findViewById(R.id.no_days);
        tv.setTextSize(Utils.getTextSize(this, 10));

        Button b = (Button) findViewById(R.id.set_days_button);
        b.setTextSize(Utils.getTextSize(this, 10));
    }

    /**
     * Applies the user's text size to one page's day title and its empty-day hint.
     */
    private void setPageTextSize(View view) {
        TextView tv = (TextView) view.findViewById(R.id.day);
        tv.setTextSize(Utils.getTextSize(this, 11));

        TextView tv1 = (TextView) view.findViewById(R.id.empty);
        tv1.setTextSize(Utils.getTextSize(this, 10));
    }

    /**
     * Returns "no" when no days are stored or "no" itself is stored. Otherwise it returns the
     * stored digit string. Callers test for "no" before reading digits.
     */
    private String getDays() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        if (settings.contains("days") && !settings.getString("days", "no").equals("no")) {
            return settings.getString("days", String.valueOf(Calendar.MONDAY) + String.valueOf(Calendar.TUESDAY) +
                    String.valueOf(Calendar.WEDNESDAY) + String.valueOf(Calendar.THURSDAY) + String.valueOf(Calendar.FRIDAY));
        }
        return "no";
    }

    /**
     * Loads the banner ad, which is shown only after it loads and hidden if it fails. It also
     * preloads the full-screen ad that displayInterstitial shows when leaving the screen.
     */
    private void setAd() {
        final AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int error) {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest2 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest2);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int error) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    /**
     * Themes the picker's labels and lets a tap on each label toggle its checkbox, which gives a
     * larger tap area.
     */
    private void setAskDaysTextParams(final View view) {
        TextView tv = (TextView) view.findViewById(R.id.textView1);
        tv.setTextColor(theme.getContentTextColor());
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatCheckBox cb = (AppCompatCheckBox) view.findViewById(R.id.monday);
                cb.setChecked(!cb.isChecked());
            }
        });
        tv.setTextSize(Utils.getTextSize(this, 12));

        TextView tv1 = (TextView) view.findViewById(R.id.textView2);
        tv1.setTextColor(theme.getContentTextColor());
        tv1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatCheckBox cb = (AppCompatCheckBox) view.findViewById(R.id.tuesday);
                cb.setChecked(!cb.isChecked());
            }
        });
        tv1.setTextSize(Utils.getTextSize(this, 12));

        TextView tv3 = (TextView) view.findViewById(R.id.textView3);
        tv3.setTextColor(theme.getContentTextColor());
        tv3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatCheckBox cb = (AppCompatCheckBox) view.findViewById(R.id.wednesday);
                cb.setChecked(!cb.isChecked());
            }
        });
        tv3.setTextSize(Utils.getTextSize(this, 12));

        TextView tv4 = (TextView) view.findViewById(R.id.textView4);
        tv4.setTextColor(theme.getContentTextColor());
        tv4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatCheckBox cb = (AppCompatCheckBox) view.findViewById(R.id.thursday);
                cb.setChecked(!cb.isChecked());
            }
        });
        tv4.setTextSize(Utils.getTextSize(this, 12));

        TextView tv5 = (TextView) view.findViewById(R.id.textView5);
        tv5.setTextColor(theme.getContentTextColor());
        tv5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatCheckBox cb = (AppCompatCheckBox) view.findViewById(R.id.friday);
                cb.setChecked(!cb.isChecked());
            }
        });
        tv5.setTextSize(Utils.getTextSize(this, 12));

        TextView tv6 = (TextView) view.findViewById(R.id.textView6);
        tv6.setTextColor(theme.getContentTextColor());
        tv6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatCheckBox cb = (AppCompatCheckBox) view.findViewById(R.id.saturday);
                cb.setChecked(!cb.isChecked());
            }
        });
        tv6.setTextSize(Utils.getTextSize(this, 12));

        TextView tv7 = (TextView) view.findViewById(R.id.textView7);
        tv7.setTextColor(theme.getContentTextColor());
        tv7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatCheckBox cb = (AppCompatCheckBox) view.findViewById(R.id.sunday);
                cb.setChecked(!cb.isChecked());
            }
        });
        tv7.setTextSize(Utils.getTextSize(this, 12));

        TextView header = (TextView) view.findViewById(R.id.header);
        header.setTextColor(theme.getContentTextColor());
        header.setTextSize(Utils.getTextSize(this, 13));
    }

    // Shows the interstitial if loaded and opens the target activity afterwards
    private void displayInterstitial(final Intent intent) {
        // If the ad is ready, its listener is replaced so that closing the ad starts the target
        // and finishes this screen. If not, both happen at once. Either way the user leaves this
        // screen.
        if (interstitial.isLoaded()) {
            interstitial.show();
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onAdFailedToLoad(int error) {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
        } else {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Number of weeks in the cycle, 1 or 2, with 1 when nothing has been saved.
     */
    private int getTotalWeeks() {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt("totalWeeks", 1);
    }

    /**
     * One row of a day's database. position is the 1-based row number kept in the ID column. The
     * two flags are stored and copied, but the drawing code shown here does not read them.
     */
    private class Lesson {

        private int position;
        private String lesson;
        private String cabinet;
        private boolean isWindow;
        private boolean isEmpty;

        /**
         * Takes the flags as stored integers: exactly 1 means true, and any other value means
         * false.
         */
        public Lesson(int position, String lesson, String cabinet, int isWindow, int isEmpty) {
            this.position = position;
            this.lesson = lesson;
            this.cabinet = cabinet;
            this.isWindow = isWindow == 1;
            this.isEmpty = isEmpty == 1;
        }

        public Lesson(int position, String lesson, String cabinet, boolean isWindow, boolean isEmpty) {
            this.position = position;
            this.lesson = lesson;
            this.cabinet = cabinet;
            this.isWindow = isWindow;
            this.isEmpty = isEmpty;
        }

        public int getPosition() {
            return position;
        }

        public String getLesson() {
            return lesson;
        }

        public String getCabinet() {
            return cabinet;
        }

        public boolean isWindow() {
            return isWindow;
        }

        public boolean isEmpty() {
            return isEmpty;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setLesson(String lesson) {
            this.lesson = lesson;
        }

        public void setCabinet(String cabinet) {
            this.cabinet = cabinet;
        }
    }

    /**
     * Opens one SQLite database per week and weekday. Each holds a single table of the same name
     * with the columns ID, lesson, cabinet, isWindow and isEmpty, created on first open at schema
     * version 1.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        private String TAG = "DB_ACTION";

        private String TABLE_NAME;
        private final String COL_ID = "ID";
        private final String COL_LESSON = "lesson";
        private final String COL_CABINET = "cabinet";
        private final String COL_WINDOW = "isWindow";
        private final String COL_EMPTY = "isEmpty";

        public DatabaseHelper(Context context, String name) {
            super(context, name, null, 1);
            TABLE_NAME = name;
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            String createTable = "CREATE TABLE " + TABLE_NAME + " (" + COL_ID + " INTEGER, " + COL_LESSON + " TEXT, " + COL_CABINET + " TEXT, " +
                    COL_WINDOW + " INTEGER, " + COL_EMPTY + " INTEGER)";

            sqLiteDatabase.execSQL(createTable);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        }

        public String getName() {
            return TABLE_NAME;
        }

        /**
         * Appends a row. The ID is set to the current row count plus one, whatever position the
         * lesson holds, so rows stay numbered 1..n. Returns false if the insert fails.
         */
        public boolean addData(Lesson lesson) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = getContentValues(lesson);
            contentValues.put(COL_ID, getSize() + 1);
            long result = db.insert(TABLE_NAME, null, contentValues);

            return result != -1;
        }

        /**
         * Turns a lesson into column values, storing each flag as 0 or 1.
         */
        private ContentValues getContentValues(Lesson lesson) {
            Integer window = 0;
            Integer empty = 0;
            if (lesson.isWindow()) {
                window = 1;
            }
            if (lesson.isEmpty()) {
                empty = 1;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(COL_ID, lesson.getPosition());
            contentValues.put(COL_LESSON, lesson.getLesson());
            Log.d(TAG, "addData: Adding " + lesson.getLesson() + " to " + TABLE_NAME);
            contentValues.put(COL_CABINET, lesson.getCabinet());
            Log.d(TAG, "addData: Adding " + lesson.getCabinet() + " to " + TABLE_NAME);
            contentValues.put(COL_WINDOW, window);
            contentValues.put(COL_EMPTY, empty);
            return contentValues;
        }

        /**
         * Updates the row whose five columns all equal the old lesson's values, with the flags
         * turned to 0/1 the same way they are stored. If nothing matches exactly, no row changes.
         */
        public void renameData(Lesson oldLesson, Lesson newLesson) {
            ContentValues newContentValues = getContentValues(newLesson);

            Integer window = 0;
            Integer empty = 0;
            if (oldLesson.isWindow()) {
                window = 1;
            }
            if (oldLesson.isEmpty()) {
                empty = 1;
            }

            SQLiteDatabase db = this.getWritableDatabase();
            db.update(TABLE_NAME, newContentValues, COL_ID + " = ? and " + COL_LESSON + " = ? and "
                            + COL_CABINET + " = ? and " + COL_WINDOW + " = ? and " + COL_EMPTY + " = ?",
                    new String[]{String.valueOf(oldLesson.getPosition()), String.valueOf(oldLesson.getLesson()),
                            String.valueOf(oldLesson.getCabinet()), String.valueOf(window), String.valueOf(empty)});
        }

        /**
         * Returns every row of the table. The caller must close the cursor.
         */
        public Cursor getAllData() {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "SELECT * FROM " + TABLE_NAME;
            Cursor data = db.rawQuery(query, null);
            return data;
        }

        /**
         * Returns the lesson at 1-based position number, or null when number is beyond the row
         * count. The result takes number as its position.
         */
        public Lesson getData(int number) {
            Cursor cursor = getAllData();
            if (number > cursor.getCount()) {
                return null;
            }
            cursor.moveToPosition(number - 1);
            Lesson lesson = new Lesson(number, cursor.getString(1), cursor.getString(2),
                    cursor.getInt(3), cursor.getInt(4));
            cursor.close();
            return lesson;
        }

        public void deleteName(Lesson lesson) {
            SQLiteDatabase db = this.getWritableDatabase();
            // Deletes the row with this ID, then renumbers the rest. For example, deleting 2 from
            // rows 1–4 leaves 1, 3, 4, which become 1, 2, 3. Each row is updated by its old ID.
            String id = String.valueOf(lesson.getPosition());
            String query = "DELETE FROM " + TABLE_NAME
                    + " WHERE " + COL_ID + " = '" + id + "'";
            Log.d(TAG, "deleteName: Deleting " + lesson.getLesson() + " from database.");
            Log.d(TAG, "deleteName: query: " + query);
            db.execSQL(query);
            // Renumber the remaining lessons so positions stay consecutive
            Cursor cursor = getAllData();
            int i = 1;
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put(COL_ID, i);
                values.put(COL_LESSON, cursor.getString(1));
                values.put(COL_CABINET, cursor.getString(2));
                values.put(COL_WINDOW, cursor.getInt(3));
                values.put(COL_EMPTY, cursor.getInt(4));

                db.update(TABLE_NAME, values, COL_ID + " = " + String.valueOf(cursor.getInt(0)), null);
                i++;
            }
            cursor.close();
        }

        /**
         * Row count of the day's table. addData and the add dialog use it for the next position.
         */
        public int getSize() {
            SQLiteDatabase db = this.getReadableDatabase();
            int count = (int) DatabaseUtils.queryNumEntries(db, TABLE_NAME);
            return count;
        }
    }
}
